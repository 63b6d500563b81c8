/*
 * String conversions: Base64 over UTF-8, lowercase hex MD5, formatting of server times given in
 * seconds, and parsing the text form of a list back into its items.
 */
package com.renleren.doing.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class StringUtils {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * 文字转为 BASE64（UTF-8）
	 */
	public static String encode64String(String str) {
		// NO_WRAP keeps the output free of inserted line breaks.
		return Base64.encodeToString(str.getBytes(UTF8), Base64.NO_WRAP);
	}

	/**
	 * BASE64 还原为文字（UTF-8）
	 */
	public static String decode64String(String str) {
		return new String(Base64.decode(str, Base64.DEFAULT), UTF8);
	}

	/**
	 * 小写十六进制 MD5
	 */
	public static String getMD5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes(UTF8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 服务器时间（秒）按 pattern 格式化
	 */
	public static String getStringTime(String seconds, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
		// Seconds are multiplied by 1000 for Date. Non-numeric text throws NumberFormatException.
		return format.format(new Date(Long.parseLong(seconds) * 1000));
	}

	/**
	 * List.toString() 的逆操作："[a, b]" -> a, b；"[]" -> 空列表
	 */
	public static ArrayList<String> keyStr2Array(String str) {
		ArrayList<String> list = new ArrayList<String>();
		// Strips the brackets. Input shorter than two characters throws.
		String body = str.substring(1, str.length() - 1);
		if (body.length() == 0) {
			return list;
		}
		// Example: "[a, b]" splits into a and b. An item that itself contains ", " comes back as
		// two items.
		for (String s : body.split(", ")) {
			list.add(s);
		}
		return list;
	}
}
