/*
 * Stand-in for the Tencent QQ connect SDK: the signed-in QQ user's profile. Answers with the
 * profile fields of the QQ account on the device (see QQToken) when the session belongs to it,
 * otherwise with an error. Listeners are answered on the main thread.
 */
package com.tencent.connect;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class UserInfo {
	private final Context context;
	private final QQToken token;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public UserInfo(Context context, QQToken token) {
		this.context = context.getApplicationContext();
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		final SharedPreferences account = context.getSharedPreferences(QQToken.ACCOUNT_PREFS, Context.MODE_PRIVATE);
		handler.post(new Runnable() {
			@Override
			public void run() {
				String uin = account.getString("uin", null);
				if (!token.isSessionValid() || uin == null
						|| !QQToken.openIdFor(token.getAppId(), uin).equals(token.getOpenId())) {
					listener.onError(new UiError(-1, "session invalid", null));
					return;
				}
				JSONObject json = new JSONObject();
				try {
					json.put("ret", 0);
					for (Map.Entry<String, ?> entry : account.getAll().entrySet()) {
						if (!entry.getKey().equals("uin")) {
							json.put(entry.getKey(), entry.getValue());
						}
					}
				} catch (JSONException e) {
					listener.onError(new UiError(-1, e.getMessage(), null));
					return;
				}
				listener.onComplete(json);
			}
		});
	}
}
