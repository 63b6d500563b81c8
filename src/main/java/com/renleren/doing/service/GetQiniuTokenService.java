/*
 * Background job that asks the server for Qiniu upload tokens each time it is started, then stops
 * itself. onStartCommand stores the service as context and posts the Qiniu_UploadToken operation.
 * The shared handler then reads result_code. On 0 it saves both tokens to local preferences, on 3
 * or 4 it sends the user to login, and on anything else it logs the reply. It calls stopSelf after
 * each of these outcomes and after an HTTP failure.
 */
package com.renleren.doing.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renleren.doing.util.HttpUrls;
import com.renleren.doing.util.NetOperacationUtils;
import com.renleren.doing.util.SharePerfenceUtils;
import com.renleren.doing.util.Utils;

import org.apache.http.Header;

/**
 * 获取七牛上传头像和上传日志用的 token，存入本地后结束
 */
public class GetQiniuTokenService extends Service {

	private Context context;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Set before the request so that the handler, which reads this field, has a context when
		// the response arrives.
		context = this;
		NetOperacationUtils.httpPostObject(context, HttpUrls.QINIU_TOKEN, "Qiniu_UploadToken",
				"Qiniu_UploadToken", null, handler);
		return super.onStartCommand(intent, flags, startId);
	}

	AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String str = new String(responseBody);
			JSONObject object = JSONObject.parseObject(str);
			switch (Utils.getPostResCode(context, str)) {
			case 0:
				JSONObject data = object.getJSONObject("data");
				SharePerfenceUtils.getInstance(context).setHeadphoto_uploadtoken(data.getString("headphoto_uploadtoken"));
				SharePerfenceUtils.getInstance(context).setRecord_uploadtoken(data.getString("record_uploadtoken"));
				break;
			case 3:
			case 4:
				Utils.goLogin(context);
				break;
			default:
				Utils.LogE("Qiniu_UploadToken: " + str);
				break;
			}
			// Reached after every result_code branch, so the service stops once the request is
			// answered, whatever the code.
			stopSelf();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			Utils.LogE("Qiniu_UploadToken code:" + statusCode);
			stopSelf();
		}
	};
}
