/*
 * Posts a comment on a record, either as a new review or as a reply to an existing comment.
 * onStartCommand parses the JSON in the extra data into SendReviewLowEntity, picks the op and
 * body, and keeps the body in sent. The handler stops on result code 0, goes to Utils.goLogin on 3
 * or 4, and on -3302 posts sent again with the same op.
 */
package com.renleren.doing.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renleren.doing.sendentity.SendReviewEntity;
import com.renleren.doing.sendentity.SendReviewLowEntity;
import com.renleren.doing.util.NetOperacationUtils;
import com.renleren.doing.util.Utils;

import org.apache.http.Header;

public class ReviewService extends Service {

	private Context context;
	private SendReviewLowEntity entity;
	/**
	 * Declared as SendReviewEntity yet assigned either request, so SendReviewLowEntity must be
	 * assignable to it. Holding the exact body that was posted lets a resend repeat it unchanged.
	 */
	private SendReviewEntity sent;
	private String op = "";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Utils.LogE("UploadImgTxtTrendsService onStartCommand");
		context = this;
		// Without an intent or its data extra there is nothing to post, so the service stops at
		// once.
		if (intent == null || !intent.hasExtra("data")) {
			stopSelf();
			return super.onStartCommand(intent, flags, startId);
		}
		String data = intent.getStringExtra("data");
		entity = JSONObject.parseObject(data, SendReviewLowEntity.class);
		// without a comment id this is a top-level review, otherwise a reply to a comment
		if (null == entity.getComment_id() || entity.getComment_id().length() == 0) {
			op = "Record-2";
			// A top-level review is sent as a new SendReviewEntity that copies six fields from the
			// parsed data, with audio set to empty.
			SendReviewEntity reviewEntity = new SendReviewEntity();
			reviewEntity.setData_key(entity.getData_key());
			reviewEntity.setContent(entity.getContent());
			reviewEntity.setVisible_type(entity.getVisible_type());
			reviewEntity.setRecord_id(entity.getRecord_id());
			reviewEntity.setRecord_uid(entity.getRecord_uid());
			reviewEntity.setMsg_type(entity.getMsg_type());
			reviewEntity.setAudio("");
			NetOperacationUtils.httpPostObject(context, "http://203.0.113.10:8000/records/recordOpt", op, op, sent = reviewEntity, handler);
		} else {
			op = "Record-3";
			// A reply posts the parsed entity as it came, comment id included.
			NetOperacationUtils.httpPostObject(context, "http://203.0.113.10:8000/records/recordOpt", op, op, sent = entity, handler);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String responseStr = new String(responseBody);
			Utils.LogE(responseStr);
			switch (Utils.getPostResCode(context, responseStr)) {
			case 0:
				ReviewService.this.stopSelf();
				break;
			case 3:
			case 4:
				Utils.goLogin(context);
				break;
			case -3302:
				// send the same request again
				NetOperacationUtils.httpPostObject(context, "http://203.0.113.10:8000/records/recordOpt", op, op, sent, handler);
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
