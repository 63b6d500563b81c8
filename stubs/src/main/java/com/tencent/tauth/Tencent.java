/*
 * Stand-in for the Tencent QQ connect SDK: QQ sign-in and share. No network: login answers
 * with the QQ account signed in on the device (see QQToken) or cancels when there is none;
 * shareToQQ hands the content to the device's share chooser and reports the chooser's result
 * through onActivityResult. Listeners are answered on the main thread.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.UUID;

/**
 * Unlike the QQ SDK, login shows no authorization screen. It accepts the account stored on the
 * device and makes up a random access token valid for SESSION_SECONDS.
 */
public class Tencent {
	/**
	 * 登录会话有效期（秒）
	 */
	private static final long SESSION_SECONDS = 90L * 24 * 60 * 60;
	private static final int REQUEST_SHARE = 10200;
	/**
	 * handleResultData 从结果 Intent 的这一项读取应答 JSON
	 */
	private static final String KEY_RESPONSE = "key_response";

	private final Context context;
	private final QQToken token;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private IUiListener shareListener;

	private Tencent(String appId, Context context) {
		this.context = context;
		this.token = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId, context.getApplicationContext());
	}

	/**
	 * 以设备上登录的 QQ 账号登录，应答 openid / access_token / expires_in
	 */
	public void login(Activity activity, String scope, final IUiListener listener) {
		SharedPreferences account = context.getSharedPreferences(QQToken.ACCOUNT_PREFS, Context.MODE_PRIVATE);
		final String uin = account.getString("uin", null);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (uin == null) {
					listener.onCancel();
					return;
				}
				String openId = QQToken.openIdFor(token.getAppId(), uin);
				String accessToken = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US);
				String expiresIn = String.valueOf(SESSION_SECONDS);
				JSONObject values = new JSONObject();
				try {
					values.put("ret", 0);
					values.put("openid", openId);
					values.put("access_token", accessToken);
					values.put("expires_in", expiresIn);
				} catch (JSONException e) {
					listener.onError(new UiError(-1, e.getMessage(), null));
					return;
				}
				token.setAccessToken(accessToken, expiresIn);
				token.setOpenId(openId);
				listener.onComplete(values);
			}
		});
	}

	public boolean isSessionValid() {
		return token.isSessionValid();
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		token.setAccessToken(accessToken, expiresIn);
	}

	public void setOpenId(String openId) {
		token.setOpenId(openId);
	}

	public QQToken getQQToken() {
		return token;
	}

	/**
	 * The context argument is ignored and only this object's token is cleared. The device account
	 * stays, so the next login succeeds again without asking the user, where the QQ SDK would show
	 * its authorization screen.
	 */
	public void logout(Context context) {
		token.clear();
	}

	/**
	 * 丢弃尚未送出的应答
	 */
	public void releaseResource() {
		handler.removeCallbacksAndMessages(null);
		shareListener = null;
	}

	/**
	 * 把登录结果 Intent 中的应答交给监听者；没有应答视为取消
	 */
	public static void handleResultData(Intent data, IUiListener listener) {
		String response = data == null ? null : data.getStringExtra(KEY_RESPONSE);
		if (response == null) {
			listener.onCancel();
			return;
		}
		try {
			listener.onComplete(new JSONObject(response));
		} catch (JSONException e) {
			listener.onError(new UiError(-1, e.getMessage(), response));
		}
	}

	/**
	 * 分享图文：title、summary、targetUrl、imageUrl、appName
	 */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, params.getString("title"));
		StringBuilder text = new StringBuilder();
		if (params.getString("summary") != null) {
			text.append(params.getString("summary"));
		}
		if (!TextUtils.isEmpty(params.getString("targetUrl"))) {
			if (text.length() > 0) {
				text.append('\n');
			}
			text.append(params.getString("targetUrl"));
		}
		send.putExtra(Intent.EXTRA_TEXT, text.toString());
		if (!TextUtils.isEmpty(params.getString("imageUrl"))) {
			send.putExtra(Intent.EXTRA_STREAM, Uri.parse(params.getString("imageUrl")));
		}
		shareListener = listener;
		activity.startActivityForResult(Intent.createChooser(send, params.getString("appName")), REQUEST_SHARE);
	}

	/**
	 * 分享选择器返回时应答分享监听：RESULT_OK 为完成，否则为取消。不是本 SDK 的请求返回 false
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_SHARE || shareListener == null) {
			return false;
		}
		IUiListener listener = shareListener;
		shareListener = null;
		if (resultCode == Activity.RESULT_OK) {
			listener.onComplete(new JSONObject());
		} else {
			listener.onCancel();
		}
		return true;
	}
}
