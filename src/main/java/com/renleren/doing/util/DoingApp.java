/*
 * Sets up process-wide services when the app starts. It stores itself in a static field, builds
 * two image display option sets, points the VCamera recording cache at a Doing folder under DCIM,
 * initializes VCamera, configures the shared ImageLoader and installs CrashHandler. It also keeps
 * a list of activities that callers register and unregister, so exit can finish them together.
 */
package com.renleren.doing.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.renleren.doing.R;
import com.renleren.doing.handler.CrashHandler;
import com.yixia.camera.VCamera;
import com.yixia.camera.util.DeviceUtils;

import java.io.File;
import java.util.LinkedList;

public class DoingApp extends Application
{
	private LinkedList<Activity> activityList = new LinkedList<Activity>();

	/**
	 * Set in onCreate; getInstance returns null before that.
	 */
	private static DoingApp instance;

	public DisplayImageOptions photo_options;
	public DisplayImageOptions head_options;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		photo_options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.doing_photo_default)
				.showImageForEmptyUri(R.drawable.doing_photo_default)
				.showImageOnFail(R.drawable.doing_photo_default).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

		// Same as photo_options, except that images are drawn with corners rounded by 10.
		head_options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.doing_photo_default)
				.showImageForEmptyUri(R.drawable.doing_photo_default)
				.showImageOnFail(R.drawable.doing_photo_default).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new RoundedBitmapDisplayer(10)).build();

		File dcim = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		// On ZTE devices whose reported DCIM folder does not exist, "/sdcard/" in the path is
		// swapped for "/sdcard-ext/", so /sdcard/DCIM becomes /sdcard-ext/DCIM/Camera/Doing/.
		// Paths without that segment pass through unchanged.
		if (DeviceUtils.isZte()) {
			if (dcim.exists()) {
				VCamera.setVideoCachePath(dcim + "/Camera/Doing/");
			} else {
				VCamera.setVideoCachePath(dcim.getPath().replace("/sdcard/",
						"/sdcard-ext/") + "/Camera/Doing/");
			}
		} else {
			VCamera.setVideoCachePath(dcim + "/Camera/Doing/");
		}
		// 关闭log输出
		VCamera.setDebugMode(false);

		// 初始化拍摄SDK，必须
		VCamera.initialize(this);
		// ImageLoader has to be initialized here, before any screen loads images with these
		// options.
		initImageLoader(getApplicationContext());
		CrashHandler.getInstance().init(this);

	}

	public static DoingApp getInstance() {
		return instance;
	}

	public void addActiivty(Activity activity) {
		activityList.add(activity);
	}

	public void finishActiivty(Activity activity) {
		if (activityList.contains(activity)) {
			activityList.remove(activity);
		}
	}

	/**
	 * Finishes activities in registration order; the list itself only shrinks as each activity
	 * calls finishActiivty.
	 */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
	}

	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache((int) (Runtime.getRuntime().maxMemory() / 8)))
				.memoryCacheSize((int) (Runtime.getRuntime().maxMemory() / 8))
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(1024 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

}
