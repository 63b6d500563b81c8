/*
 * Networking entry point: one shared async HTTP client, JSON operation posts, file download into a
 * VideoView, and a Qiniu upload manager. Every address passes through serverUrl. When the
 * doing.server system property is set, serverUrl swaps in its scheme, host and port, so one
 * property redirects both API calls and uploads. httpPostObject wraps each call in an envelope
 * that carries the operation, the key, the stored session and the data.
 */
package com.renleren.doing.util;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.Zone;
import com.renleren.doing.mediarecorder.ui.VideoView;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;

public class NetOperacationUtils {

	/** 设置后替换所有请求地址的协议、主机和端口，如 http://127.0.0.1:18000/ */
	private static final String SERVER_PROPERTY = "doing.server";

	/**
	 * Static, so every caller shares one client and its settings.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient() {

		/** 每个请求用自己的子上下文：共用的上下文会让同时进行的请求互相取到对方的连接 */
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client,
				HttpContext httpContext, HttpUriRequest uriRequest,
				String contentType, ResponseHandlerInterface responseHandler,
				Context context) {
			// A BasicHttpContext with a parent reads the shared attributes but keeps its own
			// writes local to this request.
			return super.newAsyncHttpRequest(client, new BasicHttpContext(
					httpContext), uriRequest, contentType, responseHandler,
					context);
		}
	};

	/**
	 * 把地址的协议、主机和端口换成 doing.server 指定的服务器，未设置时原样返回
	 */
	public static String serverUrl(String url) {
		String server = System.getProperty(SERVER_PROPERTY);
		if (server == null || server.length() == 0) {
			return url;
		}
		if (server.endsWith("/")) {
			// The trailing slash is dropped because the path appended below starts with its own
			// slash.
			server = server.substring(0, server.length() - 1);
		}
		int pathStart = url.indexOf('/', url.indexOf("://") + 3);
		return pathStart < 0 ? server : server + url.substring(pathStart);
	}

	/**
	 * 七牛上传，设置了 doing.server 时上传到该服务器
	 */
	public static UploadManager newUploadManager() {
		String server = System.getProperty(SERVER_PROPERTY);
		if (server == null || server.length() == 0) {
			return new UploadManager();
		}
		try {
			URL u = new URL(server);
			// Without an explicit port, the scheme default is used: 80 for http and 443 for https.
			int port = u.getPort() == -1 ? u.getDefaultPort() : u.getPort();
			// The override host is passed for each of the Zone's three addresses.
			Zone zone = new Zone(u.getHost(), u.getHost(), u.getHost());
			Configuration config = new Configuration.Builder().zone(zone)
					.upPort(port).build();
			return new UploadManager(config);
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(SERVER_PROPERTY + ": " + server, e);
		}
	}

	/**
	 * 以 JSON 提交操作：{"operation", "key", "session", "data"}
	 */
	public static void httpPostObject(Context context, String url, String op,
			String key, Object entity, AsyncHttpResponseHandler handler) {
		JSONObject object = new JSONObject();
		object.put("operation", op);
		object.put("key", key);
		object.put("session", SharePerfenceUtils.getInstance(context)
				.getSession());
		// A null entity becomes an empty string. Any other entity is turned by fastjson into a
		// JSON tree nested under data.
		object.put("data", entity == null ? "" : JSON.toJSON(entity));
		try {
			StringEntity body = new StringEntity(object.toJSONString(), "UTF-8");
			client.post(context, serverUrl(url), body, "application/json",
					handler);
		} catch (UnsupportedEncodingException e) {
			// If encoding fails, nothing is sent and the handler is never called.
			e.printStackTrace();
		}
	}

	/**
	 * 下载文件到 savePath（位于目录 dir 下），完成后在 videoView 中播放
	 */
	public static void httpGetFile(Context context, String dir, final String savePath,
			String url, final VideoView videoView) {
		// The directory must exist before the handler can create savePath inside it.
		FileOperationUtil.mkdir(dir);
		client.get(context, serverUrl(url), new FileAsyncHttpResponseHandler(
				new File(savePath)) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				videoView.setVideoPath("file://" + file.getAbsolutePath());
				videoView.start();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, File file) {
				Utils.LogE("download failed: " + statusCode + " " + throwable);
				// Deletes whatever part of the file was written.
				file.delete();
			}
		});
	}
}
