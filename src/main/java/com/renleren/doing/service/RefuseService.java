/*
 * Posts a change to whether messages from one author are refused, taking the author id and an
 * is_refuse value from the intent extras id and is_refuse. The reply's result code decides the
 * rest: 0 stops the service, 3 or 4 go to Utils.goLogin, and -2001 and -1 are only logged.
 */
package com.renleren.doing.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renleren.doing.sendentity.SendRefuseEntity;
import com.renleren.doing.util.NetOperacationUtils;
import com.renleren.doing.util.Utils;

import org.apache.http.Header;

public class RefuseService extends Service {

	private String id = "";
	private String is_refuse = "";
	private Context context;
	private SendRefuseEntity entity;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Utils.LogE("UploadImgTxtTrendsService onStartCommand");
		context = this;
		// A restart can deliver a null intent; the service then stops and returns START_NOT_STICKY
		// instead of posting empty values.
		if (intent == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		id = intent.getStringExtra("id");
		is_refuse = intent.getStringExtra("is_refuse");

		entity = new SendRefuseEntity();
		entity.setAuthor_id(id);
		// is_refuse is passed through as the string from the intent, without checking its value.
		entity.setIs_refuse(is_refuse);

		NetOperacationUtils.httpPostObject(context, "http://203.0.113.10:8000/message/privatemsgOpt", "Privatemsg-6", "Privatemsg-6", entity,
				handler);

		return super.onStartCommand(intent, flags, startId);
	}

	AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String responseStr = new String(responseBody);
			Utils.LogE(responseStr);
			switch (Utils.getPostResCode(context, responseStr)) {
			case -2001:
				Utils.LogE("已是拉黑用户");
				break;
			case -1:
				Utils.LogE("操作失败");
				break;
			case 0:
				RefuseService.this.stopSelf();
				break;
			case 3:
			case 4:
				Utils.goLogin(context);
				break;
			default:
				break;
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

		}
	};

}
