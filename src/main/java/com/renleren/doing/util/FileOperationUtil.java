/*
 * Small file helpers: existence checks, directory creation, copying an asset out to a file,
 * recursively emptying a directory, and the app's internal video cache path.
 */
package com.renleren.doing.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileOperationUtil {

	/**
	 * 文件或目录是否存在
	 */
	public static boolean isFileExist(String path) {
		return new File(path).exists();
	}

	/**
	 * 创建目录（含上级目录）
	 */
	public static boolean mkdir(String path) {
		// mkdirs returns false when the directory already exists, so false alone does not mean
		// failure.
		return new File(path).mkdirs();
	}

	/**
	 * 把 assets 中的文件复制到 target
	 */
	public static boolean copyFileFromAssets(Context context, String assetName, File target) {
		InputStream in = null;
		FileOutputStream out = null;
		try {
			in = context.getAssets().open(assetName);
			out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			// Removes the partly written target so a failed copy leaves no truncated file behind.
			target.delete();
			return false;
		} finally {
			close(in);
			close(out);
		}
	}

	/**
	 * 删除目录下的所有文件和子目录，目录本身保留
	 */
	public static void delAllFile(String path) {
		File[] files = new File(path).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// The subdirectory is emptied first because File.delete only removes empty
				// directories.
				delAllFile(file.getPath());
			}
			file.delete();
		}
	}

	/**
	 * 本地视频缓存目录，以 / 结尾
	 */
	public static String getLocalVideoPath(Context context) {
		File dir = new File(context.getFilesDir(), "video");
		dir.mkdirs();
		// The trailing slash lets callers append a file name directly.
		return dir.getPath() + "/";
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
