/*
 * Builds and sends a signed GET request to an open API and returns the response body as text. The
 * parameters are sorted once, and that order drives both the signature and the query string. The
 * base address passes through serverUrl, so the server override applies here too.
 */
package com.renleren.doing.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * 带签名的开放平台 GET 请求
 */
public class DemoApiTool {

	/**
	 * 参数按名排序，签名为 SHA1(appkey + 依次的 名值 + secret) 的大写十六进制，
	 * 以 appkey、sign 和各参数组成查询串发出 GET，返回响应正文；失败返回 null
	 */
	public static String requestApi(String apiUrl, String appKey, String secret,
			Map<String, String> paramMap) {
		// TreeMap orders parameters by key, so any input map order gives the same signature. A
		// null map throws here.
		TreeMap<String, String> sorted = new TreeMap<String, String>(paramMap);
		StringBuilder signSource = new StringBuilder(appKey);
		for (Map.Entry<String, String> entry : sorted.entrySet()) {
			// Example: appKey K, secret S and params {b=2, a=1} give the sign source Ka1b2S, built
			// from raw values rather than URL-encoded ones.
			signSource.append(entry.getKey()).append(entry.getValue());
		}
		signSource.append(secret);

		HttpURLConnection conn = null;
		try {
			StringBuilder query = new StringBuilder();
			query.append("appkey=").append(encode(appKey));
			query.append("&sign=").append(sha1Upper(signSource.toString()));
			for (Map.Entry<String, String> entry : sorted.entrySet()) {
				query.append('&').append(encode(entry.getKey())).append('=')
						.append(encode(entry.getValue()));
			}
			URL url = new URL(NetOperacationUtils.serverUrl(apiUrl) + "?" + query);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// An HTTP error status makes getInputStream throw IOException, which ends in the null
			// return below.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String encode(String s) throws UnsupportedEncodingException {
		return URLEncoder.encode(s, "UTF-8");
	}

	private static String sha1Upper(String s) throws UnsupportedEncodingException {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(
					s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			// Masking with 0xff stops negative bytes from sign-extending, so each byte yields
			// exactly two uppercase hex digits.
			for (byte b : digest) {
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
