/*
 * Uploads locally saved topic posts one row at a time, picking unsent rows whose is_anonymous is
 * like "0". Images not yet named in photo_url are uploaded one after another through the
 * UploadManager, with each completion starting the next. Once photo_url holds count names, the
 * record is posted together with its topic fields. On success the row is deleted, the returned
 * record is broadcast for the square list, and findUnUp picks the next row. A failed step calls
 * stopSelf and leaves the row for a later start. The row, the image lists and the upOk and count
 * counters are shared by the worker threads and the callbacks.
 */
package com.renleren.doing.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renleren.doing.db.xutils.DbUtils;
import com.renleren.doing.db.xutils.db.sqlite.Selector;
import com.renleren.doing.db.xutils.db.sqlite.WhereBuilder;
import com.renleren.doing.db.xutils.exception.DbException;
import com.renleren.doing.localentity.LocalTrendsEntity;
import com.renleren.doing.resultentity.ResultTrendsEntity;
import com.renleren.doing.sendentity.SendPhotoArray;
import com.renleren.doing.sendentity.SendTrendsEntity;
import com.renleren.doing.util.ImageUtils;
import com.renleren.doing.util.NetOperacationUtils;
import com.renleren.doing.util.RecodeJson2EntityUtils;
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

public class UploadTopicService extends Service {

	/**
	 * Set by findUnUp and still non-null afterwards; while it is non-null, onStartCommand skips a
	 * new scan.
	 */
	private LocalTrendsEntity entity;// 等待上传的动态
	private DbUtils db;
	private Context context;

	/**
	 * Key and local path of each image share an index, and photo_url grows as uploads finish.
	 */
	private ArrayList<String> photo_key = new ArrayList<String>();
	private ArrayList<String> photo_local = new ArrayList<String>();
	private ArrayList<String> photo_url = new ArrayList<String>();
	/**
	 * upOk indexes the next image to upload, and count is the row's total image count.
	 */
	private int upOk = 0;
	private int count = 0;
	
	private UploadManager uploadManager = NetOperacationUtils.newUploadManager();

	private String url = "http://203.0.113.10:8000/records/recordOpt";
	private String op = "Record-6";
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Utils.LogE("UploadImgTxtTrendsService onStartCommand");
		db = DbUtils.create(this);
		context = this;
		// After each successful post, the running chain calls findUnUp itself, so a start during
		// an upload only refreshes db and context.
		if (entity != null) {// 上一条动态还在上传，它结束后会接着找下一条
			return super.onStartCommand(intent, flags, startId);
		}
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
			// Takes the first matching row; no row, or a row without a data_key, stops the
			// service.
			entity = db.findFirst(Selector.from(LocalTrendsEntity.class).where(
					"upDoing", "=", "0").and("is_anonymous", "like", "0"));
			if (entity != null && entity.getData_key() != null) {
				startUpload();
			} else {
				stopSelf();
			}
		} catch (DbException e) {
			// A DbException is only printed, and the service stays up without uploading.
			e.printStackTrace();
		}
	}

	private void startUpload() {
		Utils.LogE("UploadImgTxtTrendsService startUpload()");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Order matters: getData fills upOk and count before upData compares them.
				getData();
				upData();
			}
		}).start();

	}

	private void upData() {
		Utils.LogE("upOk:" + upOk + "count:" + count);
		// Zero images, or all of them already in photo_url, go straight to posting.
		if (upOk == count) {// 全部上传完成 去发送动态
			up2Doing();
		} else { // 去上传图片
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Random suffix from 0 to 28194, e.g. 3*100 + 50*10 + 9 = 809. It is appended
					// to the photo key before MD5, so each attempt gets a new object name ending
					// in ".jpg".
					int random = (int) (Math.random() * 255) * 100
							+ (int) (Math.random() * 255) * 10
							+ (int) (Math.random() * 255);
					String imgKey = StringUtils.getMD5(photo_key.get(upOk)
							+ random);
					uploadManager.put(ImageUtils.image2Byte(photo_local.get(upOk)), imgKey + ".jpg",
							SharePerfenceUtils.getInstance(context).getRecord_uploadtoken(), upCompletionHandler, null);
				}
			}).start();
		}
	}

	private void getData() {
		photo_key.clear();
		photo_local.clear();
		photo_url.clear();
		Utils.LogE("getLocalPhoto:" + entity.getLocalPhoto());
		photo_key.addAll(StringUtils.keyStr2Array(entity.getPhotoKey()));
		photo_local.addAll(StringUtils.keyStr2Array(entity.getLocalPhoto()));
		photo_url.addAll(StringUtils.keyStr2Array(entity.getPhoto_url()));
		// Resume point: with 2 of 4 names already in photo_url, upOk is 2 and image index 2 is
		// uploaded next.
		upOk = photo_url.size();
		count = entity.getCount();
	}

	private void up2Doing() {
		SendTrendsEntity sendTrendsEntity = new SendTrendsEntity();
		sendTrendsEntity.setData_key(entity.getData_key());
		sendTrendsEntity.setContent(StringUtils.encode64String(entity.getContent()));
		sendTrendsEntity.setVisible_type(entity.getVisible_type());
		sendTrendsEntity.setLocation(entity.getLocation());
		sendTrendsEntity.setLongitude(entity.getLongitude());
		sendTrendsEntity.setLatitude(entity.getAtitude());
		sendTrendsEntity.setVideo_url("");
		sendTrendsEntity.setVideo_thumbnail("");
		sendTrendsEntity.setMsg_type(entity.getMsg_type());
		// Topic fields are copied from the row, while the anonymous fields are fixed to "0" and
		// empty strings, in line with the is_anonymous filter in findUnUp.
		sendTrendsEntity.setTopic_id(entity.getTopic_id());
		sendTrendsEntity.setOnly_topic(entity.getOnly_topic());
		sendTrendsEntity.setIs_anonymous("0");
		sendTrendsEntity.setAnonymous_name("");
		sendTrendsEntity.setAnonymous_headphoto("");
		
		// A null or empty city, country or province becomes "".
		if(entity.getCity() != null && !entity.getCity().equals(""))
			sendTrendsEntity.setCity(entity.getCity());
		else
			sendTrendsEntity.setCity("");
		
		if(entity.getCountry() != null && !entity.getCountry().equals(""))
			sendTrendsEntity.setCountry(entity.getCountry());
		else 
			sendTrendsEntity.setCountry("");
		
		if(entity.getProvince() != null && !entity.getProvince().equals(""))
			sendTrendsEntity.setProvince(entity.getProvince());
		else 
			sendTrendsEntity.setProvince("");
		
		
		List<SendPhotoArray> photo_array = new ArrayList<SendPhotoArray>();
		// Builds one entry per image from photo_key[ii] and photo_url[ii]; both lists must hold
		// count entries.
		for (int ii = 0; ii < count; ii++) {
			SendPhotoArray photoArray = new SendPhotoArray();
			photoArray.setPhoto_key(photo_key.get(ii));
			photoArray.setPhoto_url(photo_url.get(ii));
			photo_array.add(photoArray);
		}
		sendTrendsEntity.setPhoto_array(photo_array);
		
		NetOperacationUtils.httpPostObject(context, url, op, op, sendTrendsEntity, handler);
	}

	/**
	 * Each success appends the returned key. When photo_url reaches count the record is posted;
	 * otherwise progress is saved, upOk advances and the next image starts on a new thread. A
	 * failed upload stops the service.
	 */
	UpCompletionHandler upCompletionHandler = new UpCompletionHandler() {
		@Override
		public void complete(String key, ResponseInfo info, JSONObject response) {
			if (info.isOK()) {
				photo_url.add(key);
				if (photo_url.size() == count) {// 全部上传完成 去发送动态
					up2Doing();
				} else {
					// Stores the list's toString form in photo_url and the index just finished in
					// uploadNum so that a later run can resume.
					entity.setPhoto_url(photo_url.toString());
					entity.setUploadNum(upOk);
					try {
						db.update(entity,
								WhereBuilder.b("id", "=", entity.getId()),
								"photo_url", "uploadNum");
					} catch (DbException e) {
						e.printStackTrace();
					}
					upOk++;
					new Thread(new Runnable() {
						@Override
						public void run() {
							int random = (int) (Math.random() * 255) * 100
									+ (int) (Math.random() * 255) * 10
									+ (int) (Math.random() * 255);
							String imgKey = StringUtils
									.getMD5(photo_key.get(upOk) + random);
							uploadManager.put(ImageUtils.image2Byte(photo_local.get(upOk)),
									imgKey + ".jpg",
									SharePerfenceUtils.getInstance(context).getRecord_uploadtoken(),
									upCompletionHandler, null);
						}
					}).start();
				}
			} else {
				// 上传失败，结束这次上传，动态留待下次启动
				stopSelf();
			}
		}
	};

	/**
	 * Dispatches on Utils.getPostResCode of the reply body.
	 */
	AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
			String jsonstr = new String(bytes);
			Utils.LogE(jsonstr);
			com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(jsonstr);
			switch (Utils.getPostResCode(context, jsonstr)) {
			case 0:// 发送成功
				// Code 0 deletes the local row, once as an entity and once by id.
				try {
					db.delete(entity);
					db.delete(LocalTrendsEntity.class, WhereBuilder.b("id", "=",
							entity.getId()));
				} catch (DbException e) {
					e.printStackTrace();
				}
				//更新UI
				com.alibaba.fastjson.JSONObject obj = jsonObject.getJSONObject("record_data");
				ResultTrendsEntity bean = RecodeJson2EntityUtils.getTrendsEntity(obj);
				Intent castIntent = new Intent();
				
				castIntent.setAction("action_trends_square");
				castIntent.putExtra("itemAction", "replace");
				castIntent.putExtra("data", JSON.toJSONString(bean));
				sendBroadcast(castIntent);
				// Moves on to the next pending row.
				findUnUp();
				break;
			// Code -3001 deletes the row the same way, with no broadcast, then continues.
			case -3001:
				try {
					db.delete(entity);
					db.delete(LocalTrendsEntity.class, WhereBuilder.b("id", "=",
							entity.getId()));
				} catch (DbException e) {
					e.printStackTrace();
				}
				findUnUp();
				break;
			// Codes 3 and 4 send the user to login and stop, keeping the row.
			case 3:
			case 4:
				Utils.goLogin(context);
				stopSelf();
				break;
			// Code -3002 posts the same record again.
			case -3002:
				up2Doing();
				break;
			// Any other code stops the service, and the row stays pending.
			default:
				stopSelf();
				break;
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable e) {
			Utils.LogE("onFailure");
			// Logs the failure details and the status code, then stops; the row stays pending.
			Utils.LogE(String.valueOf(bytes)+"\n"+e +"\n"+statusCode);
			stopSelf();
		}
	};

	/**
	 * Does no cleanup of its own.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
