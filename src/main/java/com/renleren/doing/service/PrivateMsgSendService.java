/*
 * Uploads the current user's unsent private text messages from the local database one at a time.
 * findUnUpEntity loads the first stored message for the user's u_id whose content_id is -1, and
 * upLoadEntity posts it. On result code 0, handlerPost marks it sent by setting content_id to 0
 * and calls findUnUpEntity again. The chain runs until no unsent message is left and the service
 * stops. localEntity holds the message in flight between the post and its reply.
 */
package com.renleren.doing.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renleren.doing.db.xutils.DbUtils;
import com.renleren.doing.db.xutils.db.sqlite.Selector;
import com.renleren.doing.db.xutils.db.sqlite.WhereBuilder;
import com.renleren.doing.db.xutils.exception.DbException;
import com.renleren.doing.resultentity.ResultPrivateMsgEntity;
import com.renleren.doing.sendentity.SendPriseEntity;
import com.renleren.doing.sendentity.SendPrivateMsgPostEntity;
import com.renleren.doing.util.NetOperacationUtils;
import com.renleren.doing.util.SharePerfenceUtils;
import com.renleren.doing.util.Utils;

import org.apache.http.Header;

public class PrivateMsgSendService extends Service {

	private Context context;
	private SendPriseEntity entity;
	private String op = "";
	private ResultPrivateMsgEntity localEntity = null;
	private DbUtils db;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Utils.LogE("UploadImgTxtTrendsService onStartCommand");
		context = this;
		// A new DbUtils is created on each start; findUnUpEntity and handlerPost both use this
		// field.
		db = DbUtils.create(context);
		findUnUpEntity();
		return super.onStartCommand(intent, flags, startId);
	}

	// messages with content_id "-1" have not been sent yet
	private void findUnUpEntity() {
		try {
			// With no wildcard in the given values, like compares u_id and content_id against the
			// whole stored value.
			localEntity = db.findFirst(Selector.from(ResultPrivateMsgEntity.class)
					.where("u_id", "like", SharePerfenceUtils.getInstance(context).getU_id()).and("content_id", "like", "-1"));
			if (localEntity != null) {
				upLoadEntity();
			} else {
				stopSelf();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	private void upLoadEntity() {
		SendPrivateMsgPostEntity sendPrivateMsgPostEntity = new SendPrivateMsgPostEntity();
		String txt = localEntity.getContent();
		sendPrivateMsgPostEntity.setData_key(localEntity.getData_key());
		sendPrivateMsgPostEntity.setAuthor_id(localEntity.getAuthor_id());
		sendPrivateMsgPostEntity.setContent(txt);
		// Only text is sent: msg_type is 0 and every media field is empty.
		sendPrivateMsgPostEntity.setMsg_type("0");
		sendPrivateMsgPostEntity.setPhoto_url("");
		sendPrivateMsgPostEntity.setAudio("");
		sendPrivateMsgPostEntity.setVideo_thumbnail("");
		sendPrivateMsgPostEntity.setVideo_url("");
		NetOperacationUtils.httpPostObject(context, "http://203.0.113.10:8000/message/privatemsgOpt", "Privatemsg-5", "Privatemsg-5",
				sendPrivateMsgPostEntity, handlerPost);
	}

	AsyncHttpResponseHandler handlerPost = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String responseStr = new String(responseBody);
			Utils.LogE(responseStr);
			JSONObject responseJSONObject = JSONObject.parseObject(responseStr);
			switch (Utils.getPostResCode(context, responseStr)) {
			case 0:
				localEntity.setContent_id("0");
				try {
					// Only the content_id column of the row with this id is written, so the other
					// columns of the stored message are left as they are.
					db.update(localEntity, WhereBuilder.b("id", "=", localEntity.getId()), "content_id");
				} catch (DbException e) {
					e.printStackTrace();
				}
				findUnUpEntity();
				break;
			case 3:
			case 4:
				Utils.goLogin(context);
				break;
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			// On a transport failure the message keeps content_id -1, so the next start of the
			// service picks it up again.
			stopSelf();
		}
	};
}
