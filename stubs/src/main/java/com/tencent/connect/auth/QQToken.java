/*
 * Stand-in for the Tencent QQ connect SDK: the app's QQ session (app id, openid, access token,
 * expiry). The QQ account signed in on this device is kept in the app's SharedPreferences named
 * "tencent_qq_account": key "uin" is the QQ account (absent = nobody signed in), the other
 * entries are the profile fields UserInfo reports (nickname, gender, province, city,
 * figureurl_qq_1, figureurl_qq_2, ...). The openid is derived from app id and account.
 */
package com.tencent.connect.auth;

import java.nio.charset.Charset;
import java.util.Locale;
import java.util.UUID;

public class QQToken {
	public static final String ACCOUNT_PREFS = "tencent_qq_account";

	private final String appId;
	private String openId;
	private String accessToken;
	private long expiresAt;

	public QQToken(String appId) {
		this.appId = appId;
	}

	/**
	 * 同一应用下同一 QQ 账号的 openid 固定，不同应用不同
	 */
	public static String openIdFor(String appId, String uin) {
		return UUID.nameUUIDFromBytes((appId + ":" + uin).getBytes(Charset.forName("UTF-8"))).toString()
				.replace("-", "").toUpperCase(Locale.US);
	}

	public String getAppId() {
		return appId;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	/**
	 * @param expiresIn 有效秒数
	 */
	public void setAccessToken(String accessToken, String expiresIn) {
		this.accessToken = accessToken;
		this.expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public boolean isSessionValid() {
		return accessToken != null && openId != null && System.currentTimeMillis() < expiresAt;
	}

	public void clear() {
		openId = null;
		accessToken = null;
		expiresAt = 0;
	}
}
