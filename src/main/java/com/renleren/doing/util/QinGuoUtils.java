/*
 * Starts the system gallery picker and the system crop screen for a result. imageScale names a new
 * crop file under DCIM/Doing, tells the crop app to write its JPEG there, and returns that File at
 * once. The file has contents only after the crop activity returns with requestCode.
 */
package com.renleren.doing.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 相册选图与系统裁剪
 */
public class QinGuoUtils {

	/**
	 * 打开相册选一张图片，结果的 data.getData() 为图片 Uri
	 */
	public static void callCallery(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 打开系统裁剪，裁剪结果写入返回的文件（每次一个新文件）。
	 * aspectX、aspectY 为 0 时不限比例。
	 */
	public static File imageScale(Uri uri, Activity activity, int requestCode,
			int aspectX, int aspectY) {
		File file = ImageUtils.getPath(System.currentTimeMillis() + "_crop.jpg");
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// Lets the crop app read the picked image's Uri.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("scale", true);
		// The cropped image comes back through EXTRA_OUTPUT, not as a bitmap in the result Intent.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		intent.putExtra("outputFormat", "JPEG");
		activity.startActivityForResult(intent, requestCode);
		return file;
	}
}
