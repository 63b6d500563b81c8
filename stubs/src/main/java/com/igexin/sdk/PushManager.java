/*
 * Stand-in for the GeTui push SDK: the device's push client. The client id is made once on the
 * device and kept in the app's SharedPreferences "getui_push"; message receipts (feedback) are
 * recorded there too. With the doing.server setting set, once initialize has run it fetches its
 * client id's pushes from the stand-in server (operation GeTui-Pull) every few seconds and
 * delivers each to the app as GeTui delivers a pass-through message (action 10001); without it,
 * only the client id is handed over.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PushManager {
	private static final String PREFS = "getui_push";
	private static final long PULL_DELAY = 3000;
	private static PushManager instance;
	/** The app the pushes are delivered to: the one that called initialize last. */
	private volatile Context appContext;
	private Thread puller;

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
		appContext = context.getApplicationContext();
		String server = System.getProperty("doing.server");
		if (server != null && puller == null) {
			puller = new Thread(() -> pull(server), "getui-pull");
			puller.setDaemon(true);
			puller.start();
		}
	}

	/** Fetches this client id's pushes every PULL_DELAY and hands each to the app's receiver. */
	private void pull(String server) {
		while (true) {
			try {
				Thread.sleep(PULL_DELAY);
				Context context = appContext;
				JSONObject data = new JSONObject();
				data.put("cid", getClientid(context));
				JSONObject request = new JSONObject();
				request.put("operation", "GeTui-Pull");
				request.put("key", "GeTui-Pull");
				request.put("session", "");
				request.put("data", data);
				JSONArray pushes = JSON.parseObject(post(server, request.toJSONString())).getJSONArray("data");
				for (int i = 0; pushes != null && i < pushes.size(); i++) {
					deliver(context, pushes.getJSONObject(i).toJSONString().getBytes(StandardCharsets.UTF_8));
				}
			} catch (InterruptedException e) {
				return;
			} catch (Exception e) {
				// the server is not up (yet): try again at the next round
			}
		}
	}

	private static String post(String server, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(new URL(server), "getui/pull").openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** A pass-through message, on the main thread: action 10001 with the payload, taskid and messageid. */
	private static void deliver(final Context context, byte[] payload) {
		final android.content.Intent intent = new android.content.Intent("com.igexin.sdk.action.doing");
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", 10001);
		intent.putExtra("payload", payload);
		intent.putExtra("taskid", "pull");
		intent.putExtra("messageid", UUID.randomUUID().toString());
		new Handler(Looper.getMainLooper()).post(() -> context.sendBroadcast(intent));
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
