/*
 * Runs the login screen, which offers QQ, Sina Weibo and phone login. QQ login goes through
 * mTencent.login, then onActivityResult and loginListener, which stores the openid and token.
 * updateUserInfo then fetches the profile, and mHandler fills sendRegisterEntity and posts entity.
 * Sina login goes from showUser to the PlatformActionListener callbacks, which repost through
 * UIHandler to handleMessage; that fills the same two entities and posts. Both paths share
 * open_id, loginType and handlerLogin. On result code 0, handlerLogin saves the session and
 * profile, starts the services and MainActivity; on -201 it opens UserInfoActivity with the
 * collected profile.
 */
package com.renleren.doing.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renleren.doing.R;
import com.renleren.doing.resultentity.PhotoEntity;
import com.renleren.doing.sendentity.SendLoginEntity;
import com.renleren.doing.sendentity.SendRegisterEntity;
import com.renleren.doing.service.GetQiniuTokenService;
import com.renleren.doing.service.LocationService;
import com.renleren.doing.service.SyncRecordService;
import com.renleren.doing.util.DoingApp;
import com.renleren.doing.util.NetOperacationUtils;
import com.renleren.doing.util.SharePerfenceUtils;
import com.renleren.doing.util.Utils;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.yixia.camera.util.StringUtils;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * @Title: LoginActivity
 * @Package com.renleren.doing.activity
 * @Description: 登陆界面
 */
public class LoginActivity extends FragmentActivity implements
		View.OnClickListener, PlatformActionListener, Handler.Callback {

	/**
	 * Values stored in loginType; 0 stands for phone login, set in onClick.
	 */
	private static final int TYPE_QQ = 1, TYPE_SINA = 2;
	private LinearLayout startLoginLayout, loginForQQ, loginForSINA,
			loginForPhone;
	private TextView startInitTextView;
	private IntentFilter filter;
	private Platform plat_sina;
	/**
	 * Filled by initOpenidAndToken for QQ or by handleMessage for Sina before the login request,
	 * then saved as the account by handlerLogin on success.
	 */
	private String open_id = "";
	/**
	 * Must be set in onClick before any platform callback, because handleMessage picks the
	 * platform by it and handlerLogin saves it as the account type.
	 */
	private int loginType = 0;
	/**
	 * Profile gathered from QQ or Sina; it only leaves this class when the server answers -201 and
	 * startUserInfoActivity serialises it.
	 */
	private SendRegisterEntity sendRegisterEntity = new SendRegisterEntity();
	private ProgressDialog mProgressDialog;

	/**
	 * Runs on the main thread. what 0 comes from updateUserInfo with the raw profile; what 1
	 * follows later from a worker thread, and only when the profile has figureurl_qq_1.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				JSONObject response = (JSONObject) msg.obj;
				if (response.has("nickname")) {
					try {
						System.out.println(response.get("nickname"));
						SharePerfenceUtils.getInstance(LoginActivity.this)
								.setNickName((String) response.get("nickname"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}else if(msg.what == 1){
				JSONObject response = (JSONObject) msg.obj;
				try {
					// If any get throws, the remaining fields stay unfilled, but the catch falls
					// through and the login request below is still sent.
					sendRegisterEntity.setNickname(response.get("nickname").toString());
					sendRegisterEntity.setSex(response.get("gender").toString());
					sendRegisterEntity.setIntroduce("");
					sendRegisterEntity.setCity(response.get("city").toString());
					sendRegisterEntity.setCountry("中国");
					sendRegisterEntity.setProvince(response.getString("province"));
					// "1" is the same code as TYPE_QQ.
					sendRegisterEntity.setAccount_type("1");
					sendRegisterEntity.setAccount(open_id);
					sendRegisterEntity.setOwnness("保密");
					sendRegisterEntity.setHeadphoto_url(response.get("figureurl_qq_2").toString());
					sendRegisterEntity.setPassword("");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// entity is what the server receives; sendRegisterEntity is kept locally for a
				// possible registration.
				entity.setAccount(open_id);
	    		entity.setAccount_type("1");
	    		entity.setPassword("");
				entity.setLongitude(SharePerfenceUtils.getInstance(getApplicationContext()).getLongitude());
				entity.setLatitude(SharePerfenceUtils.getInstance(getApplicationContext()).getAtitude());
				showProgress();
				NetOperacationUtils.httpPostObject(getApplicationContext(),"http://203.0.113.1:8000/user/accountOpt","Account-4", "Account-4", entity, handlerLogin);
			}
		}
	};
	/**
	 * The token must be stored before the profile fetch, since updateUserInfo checks
	 * isSessionValid and reads getQQToken.
	 */
	IUiListener loginListener = new BaseUiListener() {
		@Override
		protected void doComplete(JSONObject values) {
			initOpenidAndToken(values);
			updateUserInfo();
		}
	};

	/**
	 * Shared login payload for both QQ and Sina; the password is always empty on these paths.
	 */
	private SendLoginEntity entity = new SendLoginEntity();

	/***
	 * @Description: 登陆
	 */
	AsyncHttpResponseHandler handlerLogin = new AsyncHttpResponseHandler() {
		// Dismisses the spinner before showing the network error toast, so the screen is usable
		// again.
		public void onFailure(int i, Header[] headers, byte[] bytes,
				Throwable throwable) {
			hideProgress();
			Utils.makeToast(LoginActivity.this, "网络错误，请检查网络配置",
					loginForPhone);
		};

		public void onSuccess(final int i, final Header[] headers,
				final byte[] bytes) {
			hideProgress();
			// Decodes with the platform default charset.
			String jsonStr = new String(bytes);
			com.alibaba.fastjson.JSONObject object = com.alibaba.fastjson.JSONObject.parseObject(jsonStr);
			// 0 means logged in. -201 leads to the registration screen with the third-party
			// profile. Any other code shows the network error toast.
			int resCode = Utils.getPostResCode(getApplicationContext(), jsonStr);
			switch (resCode) {
			case 0:
				String data = object.getString("data");
				String session = object.getString("session");
				SharePerfenceUtils.getInstance(getApplicationContext()).setSession(session);
				// This local variable shadows the field, so the profile kept for registration is
				// not replaced by server data.
				SendRegisterEntity sendRegisterEntity = com.alibaba.fastjson.JSONObject.parseObject(data, SendRegisterEntity.class);
				SharePerfenceUtils.getInstance(getApplicationContext()).setU_id(sendRegisterEntity.getU_id());
				SharePerfenceUtils.getInstance(getApplicationContext()).setDoing(sendRegisterEntity.getDoing());
				SharePerfenceUtils.getInstance(getApplicationContext()).setAccount(open_id);
				SharePerfenceUtils.getInstance(getApplicationContext()).setAccount_Type("" + loginType);
				SharePerfenceUtils.getInstance(getApplicationContext()).setNickName(sendRegisterEntity.getNickname());
				SharePerfenceUtils.getInstance(getApplicationContext()).setSex(sendRegisterEntity.getSex());
				SharePerfenceUtils.getInstance(getApplicationContext()).setIntroduce(sendRegisterEntity.getIntroduce());
				SharePerfenceUtils.getInstance(getApplicationContext()).setInfoCity(sendRegisterEntity.getCity());
				SharePerfenceUtils.getInstance(getApplicationContext()).setCountry(sendRegisterEntity.getCountry());
				SharePerfenceUtils.getInstance(getApplicationContext()).setInfoProvince(sendRegisterEntity.getProvince());
				SharePerfenceUtils.getInstance(getApplicationContext()).setState(sendRegisterEntity.getOwnness());
				// headphoto_url holds a JSON string of its own; it is parsed as PhotoEntity and
				// only the big picture URL is stored.
				SharePerfenceUtils.getInstance(getApplicationContext()).setPhotoUrl(com.alibaba.fastjson.JSONObject.parseObject(sendRegisterEntity.getHeadphoto_url(), PhotoEntity.class).getBig_picture());
				SharePerfenceUtils.getInstance(getApplicationContext()).setPassword(entity.getPassword());
				
				// The services start only after the session and profile are written to
				// preferences.
				startService(new Intent(getApplicationContext(), LocationService.class));
				startService(new Intent(getApplicationContext(), GetQiniuTokenService.class));
				startService(new Intent(LoginActivity.this, SyncRecordService.class));
				startActivity(new Intent(getApplicationContext(), MainActivity.class));
				// Finishing removes the login screen, so Back from MainActivity does not return
				// here.
				finish();
				break;
			case -201:
				startUserInfoActivity();
				break;
			default:
				Utils.makeToast(LoginActivity.this, "网络错误，请检查网络配置",
						loginForPhone);
				break;
			}
		};
	};

	/***
	 * @Description: 找到对应的控件
	 */
	private void findViews() {
		startLoginLayout = (LinearLayout) findViewById(R.id.startLoginLayout);
		loginForQQ = (LinearLayout) findViewById(R.id.loginForQQ);
		loginForSINA = (LinearLayout) findViewById(R.id.loginForSINA);
		loginForPhone = (LinearLayout) findViewById(R.id.loginForPhone);
		startInitTextView = (TextView) findViewById(R.id.startInitTextView);

		loginForQQ.setOnClickListener(this);
		loginForSINA.setOnClickListener(this);
		loginForPhone.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		DoingApp.getInstance().exit();
		findViews();
		ShareSDK.initSDK(LoginActivity.this);
		plat_sina = ShareSDK.getPlatform(SinaWeibo.NAME);
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		plat_sina.setPlatformActionListener(this);
	}

	/**
	 * Static, so it is shared by every instance; each onCreate replaces it.
	 */
	public static Tencent mTencent;
	private UserInfo mInfo;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Logging out on destroy means the next QQ click sees no valid session and starts a fresh
		// login.
		mTencent.logout(this);
		mTencent.releaseResource();
		DoingApp.getInstance().finishActiivty(this);
	}

	private void updateUserInfo() {
		// Without a valid session this returns silently, with no toast.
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
					// Message 0 is queued before this thread starts, so the nickname is saved
					// before message 1 triggers the login request.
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

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only this request and result pair is handed to Tencent.handleResultData; every result
		// still reaches super afterwards.
		if (requestCode == 10100) {
			if (resultCode == 10101) {
				Tencent.handleResultData(data, loginListener);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Casts the response to JSONObject for subclasses that override doComplete; errors and cancels
	 * both show the failure toast.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			JSONObject jsonResponse = (JSONObject) response;
			doComplete(jsonResponse);
		}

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

	private void initOpenidAndToken(JSONObject jsonObject) {
		try {
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");
			// open_id is overwritten before the emptiness check, so even a rejected response
			// replaces it.
			open_id = openId;
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
					&& !TextUtils.isEmpty(openId)) {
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
		Toast.makeText(LoginActivity.this, "登录失败，请重试！", Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loginForQQ:
			loginType = TYPE_QQ;
			// A login is started only when no valid session exists; otherwise the click does
			// nothing further.
			if (!mTencent.isSessionValid()) {
				mTencent.login(LoginActivity.this, "all", loginListener);
			}
			break;
		case R.id.loginForSINA:
			loginType = TYPE_SINA;
			plat_sina.SSOSetting(true);
			// With SSO enabled, showUser(null) authorises and loads the user, and the result
			// returns through this activity's onComplete, onError or onCancel.
			plat_sina.showUser(null);
			break;
		case R.id.loginForPhone:
			loginType = 0;
			Intent intent = new Intent(LoginActivity.this, DoingLoginActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCancel(Platform plat, int action) {
		// arg1 codes used by handleMessage: 1 complete, 2 error, 3 cancel. UIHandler delivers the
		// message to handleMessage on the UI thread.
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {
		// 此处已经授权完毕，可以开始获取用户资料
		Message msg = new Message();
		msg.arg1 = 1;
		msg.what = 1;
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

	@SuppressWarnings("unchecked")
	@Override
	public boolean handleMessage(Message msg) {
		// Dispatches on arg1, not what; case 1 carries the Sina user map in obj.
		switch (msg.arg1) {
		case 1: {
			Platform pf = null;
			switch (loginType) {
			case TYPE_QQ:
				break;
			case TYPE_SINA:
				pf = ShareSDK.getPlatform(this, SinaWeibo.NAME);
				break;
			}
			// A gender of "m" maps to 男 (male), and any other value maps to 女.
			String sex = "男";
			if (pf.getDb().getUserGender().equals("m")) {
				sex = "男";
			} else {
				sex = "女";
			}
			HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
			// location is split on spaces into province then city, for example "北京 海淀" gives
			// province 北京 and city 海淀.
			String[] location = res.get("location").toString().split(" ");
            open_id = res.get("id").toString();
            
            sendRegisterEntity.setNickname(res.get("screen_name").toString());
            sendRegisterEntity.setSex(sex);
            sendRegisterEntity.setIntroduce(res.get("description").toString());
            sendRegisterEntity.setCity(location[1]);
            sendRegisterEntity.setCountry("中国");
            sendRegisterEntity.setProvince(location[0]);
            sendRegisterEntity.setAccount_type("2");
            sendRegisterEntity.setAccount(open_id);
            sendRegisterEntity.setOwnness("保密");
            sendRegisterEntity.setHeadphoto_url(pf.getDb().getUserIcon());
            sendRegisterEntity.setPassword("");
            
            entity.setAccount(res.get("id").toString());
    		entity.setAccount_type("2");
    		entity.setPassword("");
			entity.setLongitude(
					SharePerfenceUtils.getInstance(this).getLongitude());
			entity.setLatitude(
					SharePerfenceUtils.getInstance(this).getAtitude());
			showProgress();
			NetOperacationUtils.httpPostObject(this,"http://203.0.113.1:8000/user/accountOpt","Account-4", "Account-4", entity, handlerLogin);
		}
			break;
		case 2:
		case 3:
			toastLoginFail();
			break;
		}
		// Returns false for every message, handled or not.
		return false;
	}
	
    /**
     * Hands the gathered third-party profile to the registration screen as JSON under "data".
     */
    private void startUserInfoActivity(){
		Intent intent = new Intent(this, UserInfoActivity.class);
		intent.putExtra("data", JSON.toJSONString(sendRegisterEntity));
		startActivity(intent);
    }
    
    /**
     * Reloaded from preferences on each Back press, so the timestamp survives recreating the
     * activity.
     */
    private long firstTime;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			exit();
			break;
		}
		// Returns true for every key, so all key events are consumed here.
		return true;
	}
	
    /**
     * 退出程序
     */
	private void exit() {
		SharedPreferences share = getSharedPreferences("systemInfo", Context.MODE_PRIVATE);
		firstTime = share.getLong("lastbackkey", 0);
		long secondTime = System.currentTimeMillis();
		// Example: Back at t saves t. Back again at t+2000 gives 2000 ≤ 3000 and finishes. Back at
		// t+4000 instead shows the toast and saves the new time.
		if (secondTime - firstTime > 3000) {
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			share.edit().putLong("lastbackkey", secondTime).commit();
		} else {
			finish();
		}
	}
	

	/**
	 * title is empty and theme is -1, so the title and themed-constructor branches never run. The
	 * dialog is built once and reused for later logins.
	 */
	public void showProgress() {
		String title = "";
		String message = "正在登录";
		int theme = -1;
		if (mProgressDialog == null) {
			if (theme > 0) {
				mProgressDialog = new ProgressDialog(this, theme);
			} else {
				mProgressDialog = new ProgressDialog(this);
			}
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setIndeterminate(true);
		}
		if (!StringUtils.isEmpty(title)) {
			mProgressDialog.setTitle(title);
		}
		mProgressDialog.setMessage(message);
		mProgressDialog.show();
	}

	public void hideProgress() {
		// Does nothing if showProgress has never created the dialog.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

}
