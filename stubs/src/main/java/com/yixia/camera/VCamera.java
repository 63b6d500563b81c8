/*
 * Stand-in for the Yixia VCamera video recording SDK: keeps the video cache directory and the
 * debug switch; initialize makes the cache directory.
 */
package com.yixia.camera;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class VCamera {
	private static final String TAG = "VCamera";
	private static String videoCachePath;
	private static boolean debugMode;

	public static void setVideoCachePath(String path) {
		videoCachePath = path;
	}

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	/**
	 * 建立视频缓存目录，需先 setVideoCachePath
	 */
	public static void initialize(Context context) {
		boolean ready = new File(videoCachePath).mkdirs() || new File(videoCachePath).isDirectory();
		if (debugMode) {
			Log.d(TAG, "video cache " + videoCachePath + (ready ? "" : " not available"));
		}
	}
}
