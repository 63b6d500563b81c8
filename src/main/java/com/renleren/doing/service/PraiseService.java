/*
 * Sends a praise or an un-praise for one record in the background. onStartCommand builds the
 * request from the intent extras c_id and c_uid and the flag praise. The handler stops the service
 * on result code 0, goes to Utils.goLogin on 3 or 4, and posts the same op and entity again on
 * -3302.
 */
package com.renleren.doing.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renleren.doing.sendentity.SendPriseEntity;
import com.renleren.doing.util.NetOperacationUtils;
import com.renleren.doing.util.Utils;

import org.apache.http.Header;

public class PraiseService extends Service {

	private Context context;
	private SendPriseEntity entity;
	private String op = "";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Utils.LogE("UploadImgTxtTrendsService onStartCommand");
		context = this;
		// A restarted service can be handed a null intent; with no extras to send, it stops and
		// asks not to be restarted.
		if (intent == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		entity = new SendPriseEntity();
		entity.setRecord_id(intent.getStringExtra("c_id"));
		entity.setRecord_uid(intent.getStringExtra("c_uid"));
		// The flag defaults to true, so an intent without it sends op Record-4; false sends
		// Record-104.
		boolean isPraise = intent.getBooleanExtra("praise", true);
		if (isPraise) {
			op = "Record-4";
		} else {
			op = "Record-104";
		}
		NetOperacationUtils.httpPostObject(context, "http://203.0.113.10:8000/records/recordOpt", op, op, entity, handler);
		return super.onStartCommand(intent, flags, startId);
	}

	AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String responseStr = new String(responseBody);
			Utils.LogE(responseStr);
			switch (Utils.getPostResCode(context, responseStr)) {
			case 0:
				PraiseService.this.stopSelf();
				break;
			case 3:
			case 4:
				Utils.goLogin(context);
				break;
			case -3302:
				// send the same request again
				NetOperacationUtils.httpPostObject(context, "http://203.0.113.10:8000/records/recordOpt", op, op, entity, handler);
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
