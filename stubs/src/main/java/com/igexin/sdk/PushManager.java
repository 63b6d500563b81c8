/*
 * Stand-in for the GeTui push SDK: the device's push client. No push server: the client id is
 * made once on the device and kept in the app's SharedPreferences "getui_push"; message receipts
 * (feedback) are recorded there too.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
	private static final String PREFS = "getui_push";
	private static PushManager instance;

	private PushManager() {
	}

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	/**
	 * 启动推送：把本设备的 ClientID 交给应用的接收器（action 10002）
	 */
	public void initialize(Context context) {
		android.content.Intent intent = new android.content.Intent("com.igexin.sdk.action.doing");
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", 10002);
		intent.putExtra("clientid", getClientid(context));
		context.sendBroadcast(intent);
	}

	/**
	 * 本设备的推送 ClientID，首次调用时生成
	 */
	public synchronized String getClientid(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String clientId = prefs.getString("clientid", null);
		if (clientId == null) {
			clientId = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("clientid", clientId).commit();
		}
		return clientId;
	}

	/**
	 * 记录透传消息的回执；缺 taskid 或 messageid 时不能回执，返回 false
	 */
	public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
		if (taskid == null || messageid == null) {
			return false;
		}
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		return prefs.edit().putInt("feedback." + taskid + "." + messageid, actionid).commit();
	}
}
