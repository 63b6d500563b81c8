/*
 * Creates a topic with a photo in two steps. Each start parses the "data" extra into a
 * SendCreateTopicEntity and, on a worker thread, uploads the photo's bytes to Qiniu under a
 * generated key. When the upload completes, the photo field is replaced by that key and the entity
 * is posted to the square endpoint as Topic-3. The topics map links each upload key back to its
 * entity between the two steps. Results go out as an "action_createtopic_img" broadcast, with
 * topic_id on success, and the service stops after a created topic, a failed upload or a failed
 * post.
 */
package com.renleren.doing.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renleren.doing.sendentity.SendCreateTopicEntity;
import com.renleren.doing.util.ImageUtils;
import com.renleren.doing.util.NetOperacationUtils;
import com.renleren.doing.util.SharePerfenceUtils;
import com.renleren.doing.util.StringUtils;
import com.renleren.doing.util.Utils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.Header;
import org.json.JSONObject;

public class CreateTopicService extends Service {
	private Context context;
	/**
	 * The topic of each upload, by its storage key: a second topic can start before the first is sent.
	 */
	private Map<String, SendCreateTopicEntity> topics = new ConcurrentHashMap<String, SendCreateTopicEntity>();
	/**
	 * One manager serves every upload.
	 */
	private UploadManager uploadManager = NetOperacationUtils.newUploadManager();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		context = this;
		if (intent == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		String dataStr = intent.getStringExtra("data");
		// Fastjson maps the extra's JSON to the entity; the final local lets the worker thread
		// read it.
		final SendCreateTopicEntity sendCreateTopicEntity = JSON.parseObject(dataStr,
				SendCreateTopicEntity.class);
		// A worker thread keeps reading the photo into bytes and starting the upload off the main
		// thread that calls onStartCommand.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Each Math.random() * 255 truncates to 0..254, so random lies in 0..28194; draws
				// of 1, 2 and 3 give 100 + 20 + 3 = 123.
				int random = (int) (Math.random() * 255) * 100
						+ (int) (Math.random() * 255) * 10
						+ (int) (Math.random() * 255);
				// The key is the MD5 of photo plus random with ".jpg" appended, so the same photo
				// gets a new key on each start.
				String qiniuKey = StringUtils
						.getMD5(sendCreateTopicEntity.getPhoto() + random)
						+ ".jpg";
				// Stored before the upload starts, so the completion callback, which looks the
				// entity up by key, can find it.
				topics.put(qiniuKey, sendCreateTopicEntity);
				// Uploads with the stored record upload token and no extra options; the result
				// arrives in upCompletionHandler together with this key.
				uploadManager.put(
						ImageUtils.image2Byte(sendCreateTopicEntity.getPhoto()),
						qiniuKey, SharePerfenceUtils.getInstance(context)
								.getRecord_uploadtoken(), upCompletionHandler,
						null);
			}
		}).start();
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Called by the upload manager when an upload ends, with the key that was passed to put.
	 */
	UpCompletionHandler upCompletionHandler = new UpCompletionHandler() {
		@Override
		public void complete(String key, ResponseInfo info,
				JSONObject response) {
			// remove both fetches the entity and drops its map entry, so each key is handled once.
			SendCreateTopicEntity sendCreateTopicEntity = topics.remove(key);
			if (info.isOK()) {
				// From here on the photo field holds the storage key, not the value used to read
				// the image.
				sendCreateTopicEntity.setPhoto(key);
				NetOperacationUtils.httpPostObject(context,
						"http://203.0.113.1:8000/records/squareOpt", "Topic-3",
						"Topic-3", sendCreateTopicEntity, handler);
			} else {
				// 上传失败，结束这次创建，话题列表刷新
				Intent castIntent = new Intent("action_createtopic_img");
				castIntent.putExtra("img", false);
				sendBroadcast(castIntent);
				stopSelf();
			}
		}
	};

	AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String res_str = new String(responseBody);
			Utils.LogE(res_str);
			// Parsed here only to reach the data object; the result code is read separately from
			// the raw text.
			com.alibaba.fastjson.JSONObject obj = com.alibaba.fastjson.JSONObject
					.parseObject(res_str);
			int errorCode = Utils.getPostResCode(context, res_str);
			// Only 0 broadcasts and stops; 3 and 4 send the user to login and leave the service
			// running, and any other code is only logged above.
			switch (errorCode) {
			case 0:
				com.alibaba.fastjson.JSONObject object = obj
						.getJSONObject("data");
				// 创建topic成功
				Intent castIntent = new Intent();
				castIntent.setAction("action_createtopic_img");
				castIntent.putExtra("topic_id",
						object.getString("topic_id"));
				// img is false in every broadcast this service sends, success or failure.
				castIntent.putExtra("img", false);
				sendBroadcast(castIntent);
				stopSelf();
				break;
			case 3:
			case 4:
				Utils.goLogin(context);
				break;
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			Utils.LogE("onFailure");
			Utils.LogE(String.valueOf(responseBody) + "\n" + error + "\n" + statusCode);
			// 创建失败，话题列表刷新
			Intent castIntent = new Intent("action_createtopic_img");
			castIntent.putExtra("img", false);
			sendBroadcast(castIntent);
			stopSelf();
		}
	};

	@Override
	public void onDestroy() {

		super.onDestroy();
	}
}
