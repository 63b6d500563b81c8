/*
 * Logs the user back in in the background from credentials kept in shared preferences, then stores
 * the returned session and profile. onStartCommand reads the account, password, account type and
 * location, fills the shared entity and posts it, and handlerLogin parses the reply. On result
 * code 0 the profile fields are written back to preferences, SyncRecordService is started and this
 * service stops. Codes 3 and 4 go to Utils.goLogin, and any other code or a transport failure
 * broadcasts the action login_service and stops.
 */
package com.renleren.doing.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renleren.doing.resultentity.PhotoEntity;
import com.renleren.doing.sendentity.SendLoginEntity;
import com.renleren.doing.sendentity.SendRegisterEntity;
import com.renleren.doing.util.NetOperacationUtils;
import com.renleren.doing.util.SharePerfenceUtils;
import com.renleren.doing.util.Utils;

import org.apache.http.Header;

public class LoginService extends Service {

	private Context context;

	private SharedPreferences sharedPreferences;

	/**
	 * Kept as a field because handlerLogin reads the password back from it on success, so the
	 * value saved is the one sent by the latest start.
	 */
	private SendLoginEntity entity = new SendLoginEntity();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		context = this;
		String account = SharePerfenceUtils.getInstance(context).getDoing();
		String password = SharePerfenceUtils.getInstance(context).getPassword();
		String type = SharePerfenceUtils.getInstance(context).getAccount_Type();
		Utils.LogE(account + "  " + type);
		// An empty stored type is treated as type 0, which logs in with the doing id and is
		// checked for a password below; any other type switches to the stored account.
		if (type.length() == 0) {
			type = "0";
		} else if (!type.equals("0")) {
			// third-party accounts log in with the stored account instead of the doing id
			account = SharePerfenceUtils.getInstance(context).getAccount();
		}

		// With no stored account, nothing is posted.
		if (account != null && account.length() != 0 && !account.equals("")) {
			if (type.equals("0") && (password == null || password.length() == 0 || password.equals(""))) {
				this.stopSelf();
			}

			entity.setAccount(account);
			entity.setAccount_type(type);
			entity.setPassword(password);
			entity.setLongitude(SharePerfenceUtils.getInstance(context).getLongitude());
			entity.setLatitude(SharePerfenceUtils.getInstance(context).getAtitude());
			NetOperacationUtils.httpPostObject(context, "http://203.0.113.10:8000/user/accountOpt", "Account-4", "Account-4", entity, handlerLogin);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	AsyncHttpResponseHandler handlerLogin = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String responseStr = new String(responseBody);
			Utils.LogE(responseStr);
			JSONObject responseJSONObject = JSONObject.parseObject(responseStr);
			String dataStr;
			String sessionStr;
			switch (Utils.getPostResCode(context, responseStr)) {
			case 0:
				dataStr = responseJSONObject.getString("data");
				sessionStr = responseJSONObject.getString("session");
				SharePerfenceUtils.getInstance(context).setSession(sessionStr);
				SendRegisterEntity resultLoginEntity = JSONObject.parseObject(dataStr, SendRegisterEntity.class);
				SharePerfenceUtils.getInstance(context).setU_id(resultLoginEntity.getU_id());
				SharePerfenceUtils.getInstance(context).setDoing(resultLoginEntity.getDoing());
				SharePerfenceUtils.getInstance(context).setNickName(resultLoginEntity.getNickname());
				SharePerfenceUtils.getInstance(context).setSex(resultLoginEntity.getSex());
				SharePerfenceUtils.getInstance(context).setIntroduce(resultLoginEntity.getIntroduce());
				SharePerfenceUtils.getInstance(context).setInfoCity(resultLoginEntity.getCity());
				SharePerfenceUtils.getInstance(context).setCountry(resultLoginEntity.getCountry());
				SharePerfenceUtils.getInstance(context).setInfoProvince(resultLoginEntity.getProvince());
				SharePerfenceUtils.getInstance(context).setState(resultLoginEntity.getOwnness());
				// headphoto_url holds a JSON string of its own; it is parsed into PhotoEntity and
				// only its big picture URL is stored.
				SharePerfenceUtils.getInstance(context).setPhotoUrl(JSONObject.parseObject(resultLoginEntity.getHeadphoto_url(), PhotoEntity.class)
						.getBig_picture());
				// The password is saved only after a successful login, and it is taken from the
				// entity that was sent.
				SharePerfenceUtils.getInstance(context).setPassword(entity.getPassword());
				Intent intent=new Intent(context,SyncRecordService.class);
				startService(intent);
				stopSelf();
				break;
			case 3:
			case 4:
				Utils.goLogin(context);
				break;
			default:
				// Any result code other than 0, 3 or 4 sends the same login_service broadcast as a
				// transport failure and stops the service.
				Intent reloginIntent = new Intent();
				reloginIntent.setAction("login_service");
				sendBroadcast(reloginIntent);
				LoginService.this.stopSelf();
				break;
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			Intent reloginIntent = new Intent();
			reloginIntent.setAction("login_service");
			sendBroadcast(reloginIntent);
			LoginService.this.stopSelf();
		}
	};
}
