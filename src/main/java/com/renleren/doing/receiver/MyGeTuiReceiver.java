/*
 * Handles GeTui push broadcasts by branching on the integer "action" extra. The payload branch
 * first acknowledges the message to PushManager, then parses the payload as JSON. For three known
 * operation names it rebroadcasts the inner data string inside this app's package, under the
 * action "push" with a "type" extra, and it also saves private messages locally. The client-id
 * branch takes the id from the extras, or asks PushManager when it is absent, and posts it to the
 * server for binding, logging the reply asynchronously.
 */
package com.renleren.doing.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renleren.doing.db.xutils.DbUtils;
import com.renleren.doing.db.xutils.exception.DbException;
import com.renleren.doing.resultentity.ResultPrivateMsgEntity;
import com.renleren.doing.sendentity.SendGeTuiBindEntity;
import com.renleren.doing.util.NetOperacationUtils;
import com.renleren.doing.util.SharePerfenceUtils;
import com.renleren.doing.util.Utils;

import org.apache.http.Header;

/**
 * getui第三方推送接收
 */
public class MyGeTuiReceiver extends BroadcastReceiver {
	private DbUtils db;

	@Override
	public void onReceive(Context context, Intent intent) {
		// A new DbUtils is created on every broadcast, so the field only holds the handle for the
		// current call.
		db = DbUtils.create(context);
		Bundle bundle = intent.getExtras();
		switch (bundle.getInt("action")) {
		case 10001:
			// 获取透传数据(byte[] payload是透传数据的原始数据)
			byte[] payload = bundle.getByteArray("payload");
			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");

			// 第三方回执调用接口
			boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
			Utils.LogE("第三方回执接口调用" + (result ? "成功" : "失败"));

			if (payload != null) {
				String data = new String(payload);
				JSONObject jsonObject = JSON.parseObject(data);
				String operation = jsonObject.getString("operation");// 接口名字
				String result_string = jsonObject.getString("data");// 数据
				if (result_string != null && !result_string.equals("")) {// 数据不为空
					Intent pushIntent = new Intent();
					String type = null;
					pushIntent.setAction("push");
					// Setting the package limits delivery to receivers inside this app.
					pushIntent.setPackage(context.getPackageName());
					// Operations other than the three below are not broadcast: the receivers
					// read the type extra.
					if (operation.equals("UnreadMessage-1")) {// 推送消息计数
						type = "push_msg";
						pushIntent.putExtra("type", type);
					} else if (operation.equals("Privatemsg-1")) {// 私信列表
						type = "push_private_msg_list";
						pushIntent.putExtra("type", type);
					} else if (operation.equals("Privatemsg-4")) {// 接收的私信内容
						type = "push_private_msg_content";
						pushIntent.putExtra("type", type);
						ResultPrivateMsgEntity entity = JSON.parseObject(result_string, ResultPrivateMsgEntity.class);
						// Swaps u_id and author_id when u_id is not the logged-in user. Example:
						// u_id "B", author_id "A", current user "A" is saved as u_id "A",
						// author_id "B".
						if (!entity.getU_id().equals(SharePerfenceUtils.getInstance(context).getU_id())) {
							String temp = entity.getU_id();
							entity.setU_id(entity.getAuthor_id());
							entity.setAuthor_id(temp);
						}
						try {
							// A failed save is only printed; the broadcast below still goes out.
							db.save(entity);
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
					pushIntent.putExtra("data", result_string);
					if (type != null) context.sendBroadcast(pushIntent);
				}
			}

			break;
		case 10002:
			// 获取ClientID(CID)并上传到服务器进行绑定
			String cid = bundle.getString("clientid");
			if (cid == null) {
				cid = PushManager.getInstance().getClientid(context);
				Utils.LogE("cid:" + cid);
			}

			SendGeTuiBindEntity entity = new SendGeTuiBindEntity();
			entity.setPushCID(cid);
			NetOperacationUtils.httpPostObject(context, "http://203.0.113.10:8000/parameter/parameterOpt", "Igetui_BindCID", "Igetui_BindCID",
					entity, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							// The body is decoded with the platform default charset.
							String result = new String(responseBody);
							Utils.LogE(result);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							Utils.LogE("code:" + statusCode);
						}
					});
			break;
		default:
			break;
		}
	}
}
