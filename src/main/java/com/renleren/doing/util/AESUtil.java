/*
 * Encrypts and decrypts short text with DES in CBC mode and PKCS5 padding, producing and reading
 * Base64. Both methods build the key from the UTF-8 bytes of the key string and use its first 8
 * bytes as the IV. As a result, decryptDES reverses encryptDES only when it is given the same key.
 */
package com.renleren.doing.util;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 本地保存敏感配置时使用的对称加密（DES/CBC/PKCS5Padding，输出 BASE64）
 */
public class AESUtil {

	/** 本地加密用密钥（DES 取前 8 字节） */
	public static final String KEY = "d0ing8kY";

	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static String encryptDES(String data, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		// DESKeySpec and the 8-byte IV slice each need at least 8 key bytes, so a shorter key
		// throws.
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
				.generateSecret(new DESKeySpec(key.getBytes(UTF8))),
				new IvParameterSpec(key.getBytes(UTF8), 0, 8));
		return Base64.encodeToString(cipher.doFinal(data.getBytes(UTF8)),
				Base64.NO_WRAP);
	}

	public static String decryptDES(String data, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
				.generateSecret(new DESKeySpec(key.getBytes(UTF8))),
				new IvParameterSpec(key.getBytes(UTF8), 0, 8));
		return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)),
				UTF8);
	}
}
