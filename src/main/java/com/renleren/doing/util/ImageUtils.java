/*
 * Image and media helpers built around the public DCIM/Doing folder. getPath is where file
 * locations come from: saveBitmap writes timestamped JPEGs there, and saveImageToGallery asks the
 * media scanner to index a file there. The other helpers read the media store, make a video
 * thumbnail, or turn bitmaps and files into JPEG or PNG bytes.
 */
package com.renleren.doing.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ImageUtils {

	/**
	 * 拍照、裁剪、缩略图等图片的存放位置：相册目录 DCIM/Doing/ 下的 name
	 */
	public static File getPath(String name) {
		File dir = new File(Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Doing");
		// Creates the folder on every call so writers can open the file; the returned File itself
		// may not exist yet.
		dir.mkdirs();
		return new File(dir, name);
	}

	/**
	 * 通知媒体库扫描 getPath(imageName)，使照片出现在相册中
	 */
	@SuppressWarnings("deprecation")
	public static void saveImageToGallery(Context context, String imageName) {
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		// The scan target is rebuilt from the name alone, so the file must already be in
		// DCIM/Doing.
		intent.setData(Uri.fromFile(getPath(imageName)));
		context.sendBroadcast(intent);
	}

	/**
	 * 媒体库中的全部图片路径，新的在前
	 */
	@SuppressWarnings("deprecation")
	public static ArrayList<String> getSdCardImageList(Context context) {
		ArrayList<String> list = new ArrayList<String>();
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor == null) {
			// A null cursor gives an empty list rather than null.
			return list;
		}
		while (cursor.moveToNext()) {
			list.add(cursor.getString(0));
		}
		cursor.close();
		return list;
	}

	/**
	 * 视频第一帧缩略图
	 */
	@SuppressWarnings("deprecation")
	public static Bitmap createVideoThumbnail(String videoPath) {
		return ThumbnailUtils.createVideoThumbnail(videoPath,
				MediaStore.Images.Thumbnails.MINI_KIND);
	}

	/**
	 * 保存为 JPEG，返回可直接显示的地址 file://...
	 */
	public static String saveBitmap(Bitmap bitmap, int quality) {
		// Millisecond timestamp names keep successive thumbnails from overwriting each other,
		// unless two are saved in the same millisecond.
		File file = getPath(System.currentTimeMillis() + "_thumb.jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return "file://" + file.getAbsolutePath();
	}

	/**
	 * 位图转 JPEG 字节
	 */
	public static byte[] bitmap2Byte(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 100 gives the largest JPEG. The PNG variant below is lossless, so its quality
		// value has no effect.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	/**
	 * 头像位图转 PNG 字节（头像以 .png 上传）
	 */
	public static byte[] getBitmapByte(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * 读取本地图片文件的字节
	 */
	public static byte[] image2Byte(String path) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			// A missing or unreadable file gives null.
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
