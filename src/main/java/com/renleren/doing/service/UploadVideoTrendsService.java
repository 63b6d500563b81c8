/*
 * Uploads locally saved video records one at a time. It picks the first row with upDoing 0 and
 * msg_type 1, uploads a thumbnail frame and then the video file to Qiniu, and posts the record
 * with both storage keys to the server. Each finished step writes its key back to the row, so
 * upData can resume at the first step still missing after a restart. The shared entity field holds
 * the record in progress. Callbacks advance it, and a successful post loops back to findUnUp until
 * no row is left and the service stops itself.
 */
package com.renleren.doing.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renleren.doing.db.xutils.DbUtils;
import com.renleren.doing.db.xutils.db.sqlite.Selector;
import com.renleren.doing.db.xutils.db.sqlite.WhereBuilder;
import com.renleren.doing.db.xutils.exception.DbException;
import com.renleren.doing.localentity.LocalTrendsEntity;
import com.renleren.doing.sendentity.SendPhotoArray;
import com.renleren.doing.sendentity.SendTrendsEntity;
import com.renleren.doing.util.HttpUrls;
import com.renleren.doing.util.ImageUtils;
import com.renleren.doing.util.NetOperacationUtils;
import com.renleren.doing.util.NotificationUtils;
import com.renleren.doing.util.OperationConfig;
import com.renleren.doing.util.SharePerfenceUtils;
import com.renleren.doing.util.StringUtils;
import com.renleren.doing.util.Utils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class UploadVideoTrendsService extends Service{

	private DbUtils db;
	private UploadManager uploadManager = NetOperacationUtils.newUploadManager();
	/**
	 * The record being uploaded; a non-null value tells onStartCommand that a chain is already
	 * running. Worker threads and upload callbacks all read and replace it.
	 */
	private LocalTrendsEntity entity;
	private Context context;
	private String url = HttpUrls.USER_RECODE;
	private String op = OperationConfig.OPERTION_UPTRENDS;
	UpCompletionHandler upCompletionHandler = new UpCompletionHandler() {

		@Override
		public void complete(String key, ResponseInfo info, JSONObject response) {
			if (info.isOK()) {
				// The suffix chosen in upThumb or upVideo decides the next step: .jpg leads to the
				// video upload, and .mp4 leads to the server post.
				if (key.endsWith(".jpg")) {
					entity.setVideo_photo(key);
					try {
						// Persisting the key now lets upData skip this upload if the chain stops
						// later.
						db.update(
								entity,
								WhereBuilder.b("id", "=", entity.getId()),
								"video_photo");
					} catch (DbException e) {
						e.printStackTrace();
					}
					upVideo();
				} else if (key.endsWith(".mp4")) {
					entity.setVoide_url(key);
					try {
						db.update(
								entity,
								WhereBuilder.b("id", "=", entity.getId()),
								"voide_url");
					} catch (DbException e) {
						e.printStackTrace();
					}
					up2Doing();
				}
			} else {
				// 上传失败时结束这次上传，记录留待下次启动
				stopSelf();
			}
		}
	};
	AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String response = new String(responseBody);
			Utils.LogE(response);
			com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSONObject.parseObject(response);
			int code = Utils.getPostResCode(context, response);
			switch (code) {
			case 0:
				// Setting upDoing to 1 takes the row out of findUnUp's query, so it is not sent
				// again.
				entity.setUpDoing(1);
				try {
					db.update(
							entity,
							WhereBuilder.b("id", "=", entity.getId()),
							"upDoing");
				} catch (DbException e) {
					e.printStackTrace();
				}
				
				// Records whose visible_type is "2" only get a local notification. Others are
				// announced by broadcast with the item action "action_local_replace", carrying the
				// data_key and record_id from the response's data object.
				if (entity.getVisible_type().equals("2")) {
					NotificationUtils.simpleNotify(context, "私密记录发送完成");
				} else {
					com.alibaba.fastjson.JSONObject jsonObject = json.getJSONObject("data");
					Intent intent = new Intent();
					intent.setAction("action_trends_frends");
					intent.putExtra("itemAction", "action_local_replace");
					intent.putExtra("data_key", jsonObject.getString("data_key"));
					intent.putExtra("record_id", jsonObject.getString("record_id"));
					sendBroadcast(intent);
				}
				// The next record is processed on this callback's thread, without going back
				// through onStartCommand.
				findUnUp();
				break;
			case 3:
			case 4:
				Utils.goLogin(context);
				stopSelf();
				break;
			case -3001:
				try {
					// Deleting the row is what lets findUnUp move past it; if it were left in
					// place, it would be chosen again.
					db.delete(entity);
				} catch (DbException e) {
					e.printStackTrace();
				}
				findUnUp();
				break;
			case -3002://重新提交
				up2Doing();
				break;
			default:
				stopSelf();
				break;
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			Utils.LogE("onFailure");
			Utils.LogE(responseBody + "\n" + error + "\n" + statusCode);
			// A network failure leaves the row as it is, so the next start retries from the last
			// saved step.
			stopSelf();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Utils.LogE("UploadImgTxtTrendsService onStartCommand");
		db = DbUtils.create(this);
		context = this;

		if (entity != null) {// 上一条记录还在上传，它结束后会接着找下一条
			return super.onStartCommand(intent, flags, startId);
		}
		// findUnUp does database work, so it runs off the main thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				findUnUp();
			}
		}).start();
		return super.onStartCommand(intent, flags, startId);
	}

	private void findUnUp() {
		Utils.LogE("UploadImgTxtTrendsService findUnUp()");
		try {
			entity = db.findFirst(Selector
					.from(LocalTrendsEntity.class)
					.where("upDoing", "=", "0")
					.and("msg_type", "like", "1"));
			// A row without a data_key is not uploaded; the service stops instead.
			if (entity != null && entity.getData_key() != null) {
				startUpload();
			} else {
				stopSelf();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	private void startUpload() {
		Utils.LogE("UploadImgTxtTrendsService startUpload()");
		new Thread(new Runnable() {

			@Override
			public void run() {
				upData();
			}
		}).start();
	}

	private void upData() {
		// Resumes at the first missing key: thumbnail, then video, then the post. Both fields must
		// be non-null, since empty means not yet uploaded.
		if (entity.getVideo_photo().length() > 0) {
			if (entity.getVoide_url().length() > 0) {
				up2Doing();
			} else {
				upVideo();
			}
		} else {
			upThumb();
		}
	}

	private void upVideo() {
		long time = System.currentTimeMillis();
		// Each term multiplies a value from 0 to 254, so random ranges from 0 to 28194. It is
		// added numerically to time before becoming a string: time 1000 and random 5 hash "1005".
		int random = (int) (Math.random() * 255) * 100
				+ (int) (Math.random() * 255) * 10 + (int) (Math.random() * 255);
		String key = StringUtils.getMD5(time + random + "");
		uploadManager.put(entity.getLocalVoide(), key + ".mp4",
				SharePerfenceUtils.getInstance(context).getRecord_uploadtoken(),
				upCompletionHandler, null);
	}

	private void upThumb() {
		long time = System.currentTimeMillis();
		int random = (int) (Math.random() * 255) * 100
				+ (int) (Math.random() * 255) * 10 + (int) (Math.random() * 255);
		String key = StringUtils.getMD5(time + random + "");
		// The thumbnail is taken from the local video file and turned into bytes in memory before
		// upload.
		uploadManager.put(ImageUtils.bitmap2Byte(ImageUtils
				.createVideoThumbnail(entity.getLocalVoide())), key + ".jpg",
				SharePerfenceUtils.getInstance(context).getRecord_uploadtoken(),
				upCompletionHandler, null);
	}

	private void up2Doing() {
		SendTrendsEntity sendTrendsEntity = new SendTrendsEntity();
		sendTrendsEntity.setData_key(entity.getData_key());
		sendTrendsEntity.setContent(StringUtils.encode64String(entity
				.getContent()));
		sendTrendsEntity.setVisible_type(entity.getVisible_type());
		sendTrendsEntity.setLocation(entity.getLocation());
		sendTrendsEntity.setLongitude(entity.getLongitude());
		sendTrendsEntity.setLatitude(entity.getAtitude());
		sendTrendsEntity.setVideo_url(entity.getVoide_url());
		sendTrendsEntity.setVideo_thumbnail(entity.getVideo_photo());
		sendTrendsEntity.setMsg_type(entity.getMsg_type());
		// Null or empty location names are sent as empty strings.
		if (entity.getCity() != null && !entity.getCity().equals("")) {
			sendTrendsEntity.setCity(entity.getCity());
		} else {
			sendTrendsEntity.setCity("");
		}
		if (entity.getCountry() != null && !entity.getCountry().equals("")) {
			sendTrendsEntity.setCountry(entity.getCountry());
		} else {
			sendTrendsEntity.setCountry("");
		}
		if (entity.getProvince() != null && !entity.getProvince().equals("")) {
			sendTrendsEntity.setProvince(entity.getProvince());
		} else {
			sendTrendsEntity.setProvince("");
		}
		// Video records always carry an empty photo_array.
		List<SendPhotoArray> photo_array = new ArrayList<SendPhotoArray>();
		sendTrendsEntity.setPhoto_array(photo_array);
		// The same op code is passed for both op parameters; the reply arrives in handler.
		NetOperacationUtils.httpPostObject(context, url, op, op,
				sendTrendsEntity, handler);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
