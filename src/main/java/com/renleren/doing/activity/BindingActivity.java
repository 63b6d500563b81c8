/*
 * Shows which third-party accounts are bound to the signed-in user and lets the user bind or
 * unbind a QQ or Sina Weibo account. onCreate loads the bound entries from the server into list,
 * and setBtnState redraws both buttons from that list; each later bind or unbind changes list and
 * calls setBtnState again. A Sina login reports through the PlatformActionListener callbacks,
 * which repost into handleMessage. A QQ login goes through loginListener, updateUserInfo and
 * mHandler. Both paths end in a bind request answered by handlerLogin, while cancelBind and
 * handlerCancel carry out unbinding.
 */
package com.renleren.doing.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renleren.doing.R;
import com.renleren.doing.sendentity.SendBindEntity;
import com.renleren.doing.sendentity.SendCreateTopicEntity;
import com.renleren.doing.util.DoingApp;
import com.renleren.doing.util.NetOperacationUtils;
import com.renleren.doing.util.SharePerfenceUtils;
import com.renleren.doing.util.Utils;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * @description 绑定第三方登录
 */
public class BindingActivity extends Activity implements View.OnClickListener, PlatformActionListener, Handler.Callback {
	private Context context;
	private LinearLayout back;
	private LinearLayout bindSina;
	private LinearLayout bindQQ;
	private TextView bindingState;
	/**
	 * Bound-account entries from the server; setBtnState reads its size and each entry's account
	 * type, binds append to it and cancelBind removes from it.
	 */
	private List<SendBindEntity> list = new ArrayList<SendBindEntity>();
	private TextView sina;
	private static final int TYPE_QQ = 1;
	private static final int TYPE_SINA = 2;
	private Platform plat_sina;
	private TextView qq;
	/**
	 * Static, so one client is shared by every instance of this activity; onCreate replaces it and
	 * onDestroy logs out and releases it.
	 */
	public static Tencent mTencent;
	private UserInfo mInfo;
	/**
	 * Becomes true only when list holds three entries; while true, tapping either button unbinds
	 * instead of starting a login, and that tap resets it.
	 */
	private boolean canCancel = false;
	/**
	 * Set to 1 by the QQ button and 2 by the Sina button; handleMessage only checks for 2.
	 */
	private int loginType = 0;
	/**
	 * Filled from the Sina result's "id" or the QQ login's "openid"; mHandler sends it when the QQ
	 * user info arrives, so it must be set before that.
	 */
	private String open_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DoingApp.getInstance().addActiivty(this);
		context = this;
		setContentView(R.layout.activity_binding);
		findViews();
		// The SDK is initialised before getPlatform is called on the next line.
		ShareSDK.initSDK(this);
		/** 腾讯QQ授权 **/
		plat_sina = ShareSDK.getPlatform(SinaWeibo.NAME);
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getApplicationContext());
		// With this activity registered, the results of plat_sina.showUser arrive in onComplete,
		// onError and onCancel below.
		plat_sina.setPlatformActionListener(this);
		// Initial load: on result code 0 each element of the "data" array is parsed into list and
		// the buttons are redrawn; any other code or a failed request leaves list empty and the
		// buttons as laid out.
		NetOperacationUtils.httpPostObject(context, "http://203.0.113.10:8000/setup/accountbindOpt", "Accountbind-1",
				"Accountbind-1", new SendCreateTopicEntity(), new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String result = new String(responseBody);
						Utils.LogE(result);
						com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSONObject.parseObject(result);
						switch (Utils.getPostResCode(context, result)) {
						case 0:
							JSONArray array = json.getJSONArray("data");
							for (int i = 0; i < array.size(); i++) {
								SendBindEntity send = JSON.parseObject(array.get(i).toString(), SendBindEntity.class);
								list.add(send);
							}
							setBtnState();
							break;

						default:
							break;
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

					}
				});

	}

	// 根据三方账号绑定状态设置文字及界面显示
	private void setBtnState() {
		// 如果三方都绑定了则显示解除绑定
		if (list.size() == 3) {
			// Three entries switch both buttons to the grey unbind style and enable canCancel.
			sina.setText("解除绑定");
			sina.setTextColor(getResources().getColor(R.color.grey_txt_line_color));
			sina.setBackgroundResource(R.drawable.shape_send_null);
			qq.setText("解除绑定");
			qq.setTextColor(getResources().getColor(R.color.grey_txt_line_color));
			qq.setBackgroundResource(R.drawable.shape_send_null);
			canCancel = true;
		}
		// 如果只绑定了一种则显示绑定
		else if (list.size() == 1) {
			// Exactly one entry shows both buttons with the bind label and makes both visible.
			sina.setText("绑定");
			sina.setTextColor(getResources().getColor(R.color.white));
			sina.setBackgroundResource(R.drawable.shape_send_have);
			qq.setText("绑定");
			qq.setTextColor(getResources().getColor(R.color.white));
			qq.setBackgroundResource(R.drawable.shape_send_have);
			sina.setVisibility(View.VISIBLE);
			qq.setVisibility(View.VISIBLE);

		} else {
			// Any other count is resolved entry by entry: type "1" shows sina and hides qq, type
			// "2" the reverse, so the last matching entry wins; for example types "1","2" end with
			// qq visible and sina gone, and an empty list changes nothing.
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getAccount_type().equals("1")) {
					sina.setText("绑定");
					sina.setTextColor(getResources().getColor(R.color.white));
					sina.setBackgroundResource(R.drawable.shape_send_have);
					sina.setVisibility(View.VISIBLE);
					qq.setVisibility(View.GONE);

				} else if (list.get(i).getAccount_type().equals("2")) {
					qq.setText("绑定");
					qq.setTextColor(getResources().getColor(R.color.white));
					qq.setBackgroundResource(R.drawable.shape_send_have);
					qq.setVisibility(View.VISIBLE);
					sina.setVisibility(View.GONE);
				}

			}
		}

	}

	private void findViews() {
		back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
		bindingState = (TextView) findViewById(R.id.binding_state);
		bindSina = (LinearLayout) findViewById(R.id.bindSina);
		sina = (TextView) findViewById(R.id.sina);
		sina.setOnClickListener(this);
		bindQQ = (LinearLayout) findViewById(R.id.bindQQ);
		qq = (TextView) findViewById(R.id.qq);
		qq.setOnClickListener(this);
		// 当前登录状态为doing账号
		if (SharePerfenceUtils.getInstance(context).getAccount_Type().equals("0")) {
			bindingState.setText("正在使用doing账号登陆");
		}
		// 当前登录状态为qq
		else if (SharePerfenceUtils.getInstance(context).getAccount_Type().equals("1")) {
			bindingState.setText("正在使用QQ账号登陆");
		} else {
			bindingState.setText("正在使用sina.weibo账号登陆");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.qq:
			// 已绑定则解除
			if (canCancel) {
				// Clearing the flag first means a further tap on either button starts a login
				// rather than a second unbind.
				canCancel = false;
				cancelBind("1");
			} else {
				loginType = 1;
				// A login starts only when no valid session exists; with a valid one the tap does
				// nothing further.
				if (!mTencent.isSessionValid()) {
					// The login result returns through onActivityResult and
					// Tencent.handleResultData to loginListener.
					mTencent.login(this, "all", loginListener);
				}
			}
			break;

		case R.id.back:
			finish();
			break;
		case R.id.sina:
			// 已绑定则解除
			if (canCancel) {
				canCancel = false;
				cancelBind("2");
			} else {
				loginType = 2;
				plat_sina.SSOSetting(true);
				// Starts the Sina authorization; its outcome comes back through the
				// PlatformActionListener callbacks.
				plat_sina.showUser(null);
			}

			break;
		default:
			break;
		}
	}

	// 新浪登录回调消息的处理
	@Override
	public boolean handleMessage(Message msg) {
		// arg1 carries the outcome code set by onComplete (1), onError (2) or onCancel (3).
		switch (msg.arg1) {
		case 1: {

			switch (loginType) {
			// 新浪授权成功
			case 2:
				ShareSDK.getPlatform(this, SinaWeibo.NAME);

				break;

			default:
				break;
			}
			// Reads the "id" key from the map onComplete placed in obj and sends it as the account
			// with type "2" through handlerLogin.
			open_id = ((HashMap) msg.obj).get("id").toString();
			SendBindEntity sendBindEntity = new SendBindEntity();
			sendBindEntity.setAccount(open_id);
			sendBindEntity.setAccount_type("2");
			NetOperacationUtils.httpPostObject(getApplicationContext(), "http://203.0.113.10:8000/setup/accountbindOpt",
					"Accountbind-2", "Accountbind-2", sendBindEntity, handlerLogin);
			break;
		}

		case 2:
		case 3: {
			// 失败
			toastLoginFail();

		}
			break;
		}
		return false;
	}

	/** 新浪登陆的回调函数 **/
	@Override
	public void onCancel(Platform plat, int action) {
		// The callbacks forward their outcome to handleMessage through UIHandler instead of
		// touching views directly.
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);

	}

	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		Message msg = new Message();
		msg.arg1 = 1;
		msg.what = 1;
		// On success obj is the result map that handleMessage reads "id" from; onError and
		// onCancel put the Platform there instead, which handleMessage ignores.
		msg.obj = res;
		UIHandler.sendMessage(msg, this);

	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);

	}

	/**
	 * Reply handler shared by the Sina and QQ bind requests: code 0 parses "data" as a single
	 * entry, appends it to list and redraws; any other code shows the server's result_message.
	 */
	AsyncHttpResponseHandler handlerLogin = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String result = new String(responseBody);
			Utils.LogE(result);
			com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSONObject.parseObject(result);
			switch (Utils.getPostResCode(getApplicationContext(), result)) {
			case 0:
				String data = json.getString("data");
				SendBindEntity send = JSON.parseObject(data, SendBindEntity.class);
				list.add(send);
				setBtnState();
				break;

			default:
				Utils.makeToast(BindingActivity.this, json.getString("result_message"), bindingState);
				break;
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			Utils.makeToast(BindingActivity.this, "网络错误，请检查网络配置", bindingState);

		}
	};

	// 解除绑定的回调：列表已在cancelBind中移除，成功后刷新按钮
	AsyncHttpResponseHandler handlerCancel = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String result = new String(responseBody);
			// Code 0 redraws from list, which cancelBind has already trimmed; any other code only
			// shows result_message and leaves list as it is.
			if (Utils.getPostResCode(getApplicationContext(), result) == 0) {
				setBtnState();
			} else {
				Utils.makeToast(BindingActivity.this, com.alibaba.fastjson.JSONObject.parseObject(result).getString("result_message"), bindingState);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			Utils.makeToast(BindingActivity.this, "网络错误，请检查网络配置", bindingState);
		}
	};

	/**
	 * 实现登录回调监听
	 */
	IUiListener loginListener = new BaseUiListener() {
		@Override
		protected void doComplete(JSONObject values) {
			initOpenidAndToken(values);
			updateUserInfo();
		}
	};

	/**
	 * 当自定义的监听器实现IUIListener接口后，必须要实现接口的三个方法， onComplete
	 * onCancel onError 分别表示第三方登录成功，取消 ，错误。
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			// Subclasses override only doComplete, so for every such listener an error or cancel
			// always ends in toastLoginFail.
			JSONObject jsonResponse = (JSONObject) response;
			doComplete(jsonResponse);
		}

		/**
		 * Does nothing by default; loginListener overrides it to store the token and fetch user
		 * info.
		 */
		protected void doComplete(JSONObject values) {
		}

		@Override
		public void onError(UiError e) {
			toastLoginFail();

		}

		@Override
		public void onCancel() {
			toastLoginFail();
		}

	}

	/**
	 * A what of 1 submits the QQ bind: open_id is posted with account type "1" through
	 * handlerLogin; a what of 0 triggers no request.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				JSONObject response = (JSONObject) msg.obj;
			} else if (msg.what == 1) {
				SendBindEntity sendBindEntity = new SendBindEntity();
				sendBindEntity.setAccount(open_id);
				sendBindEntity.setAccount_type("1");
				NetOperacationUtils.httpPostObject(getApplicationContext(), "http://203.0.113.10:8000/setup/accountbindOpt",
						"Accountbind-2", "Accountbind-2", sendBindEntity, handlerLogin);
			}
		}

	};

	/**
	 * Acts only with a live session: it fetches QQ user info and, when the reply has
	 * "figureurl_qq_1", sends what 1 to mHandler, which submits the bind.
	 */
	private void updateUserInfo() {
		if (mTencent != null && mTencent.isSessionValid()) {
			IUiListener listener = new IUiListener() {
				@Override
				public void onError(UiError e) {

					toastLoginFail();
				}

				@Override
				public void onComplete(final Object response) {
					Message msg = new Message();
					msg.obj = response;
					msg.what = 0;
					mHandler.sendMessage(msg);

					// The key check runs on a new thread and its result goes back through
					// mHandler, so the bind request is started from mHandler's thread.
					new Thread() {

						@Override
						public void run() {
							JSONObject json = (JSONObject) response;
							if (json.has("figureurl_qq_1")) {

								Message msg = new Message();
								msg.obj = json;
								msg.what = 1;
								mHandler.sendMessage(msg);
							}
						}

					}.start();
				}

				@Override
				public void onCancel() {
					toastLoginFail();
				}
			};
			mInfo = new UserInfo(this, mTencent.getQQToken());
			mInfo.getUserInfo(listener);

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only this request and result code pair is handed to the QQ SDK; every result still
		// reaches super.
		if (requestCode == 10100 && resultCode == 10101) {
			Tencent.handleResultData(data, loginListener);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A missing key makes getString throw into the catch; the session token and openid are set on
	 * the client only when all three values are non-empty, otherwise the failure toast shows.
	 */
	private void initOpenidAndToken(JSONObject jsonObject) {
		try {
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");
			open_id = openId;
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
				mTencent.setAccessToken(token, expires);
				mTencent.setOpenId(openId);
			} else {
				toastLoginFail();
			}
		} catch (Exception e) {
			toastLoginFail();
		}
	}

	private void toastLoginFail() {
		Utils.makeToast(context, "登录失败，请重试", bindQQ);
	}

	private void cancelBind(String accountType) {
		// Walking backwards keeps indexes of unvisited entries valid as items are removed; each
		// entry of the given type gets its own unbind request and is dropped from list at once,
		// before any reply.
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).getAccount_type().equals(accountType)) {
				NetOperacationUtils.httpPostObject(getApplicationContext(), "http://203.0.113.10:8000/setup/accountbindOpt",
						"Accountbind-3", "Accountbind-3", list.get(i), handlerCancel);
				list.remove(i);
			}
		}

	}
	@Override
	protected void onDestroy() {
		// Ends the QQ session and frees the shared client before the activity is removed from the
		// app's registry.
		super.onDestroy();
		mTencent.logout(this);
		mTencent.releaseResource();
		DoingApp.getInstance().finishActiivty(this);
	}
}
