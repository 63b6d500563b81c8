/*
 * Installs itself as the process-wide default handler for uncaught exceptions. For each crash it
 * logs the error, writes the stack trace to a timestamped file under the app's files directory,
 * then passes the throwable to the handler that was installed before it. init must run before any
 * crash, because saveCrashInfo uses the stored Context.
 */
package com.renleren.doing.handler;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：把崩溃信息写入 files/crash/ 下的日志文件并输出日志，再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";

	/**
	 * Created eagerly, so getInstance returns the same object every time.
	 */
	private static CrashHandler instance = new CrashHandler();

	private Thread.UncaughtExceptionHandler defaultHandler;

	private Context context;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		Thread.UncaughtExceptionHandler current = Thread
				.getDefaultUncaughtExceptionHandler();
		// 重复初始化时不把自己当作原处理器
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
		// The file is written before delegating, because the previous handler typically ends the
		// process.
		saveCrashInfo(thread, ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * 写入 files/crash/crash-时间.log
	 */
	private void saveCrashInfo(Thread thread, Throwable ex) {
		// Milliseconds in the name keep two crashes in the same second from overwriting each
		// other's file.
		String time = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US)
				.format(new Date());
		File dir = new File(context.getFilesDir(), "crash");
		// The result of mkdirs is ignored. If the folder cannot be made, FileWriter throws
		// IOException, which is only logged.
		dir.mkdirs();
		File file = new File(dir, "crash-" + time + ".log");
		PrintWriter writer = null;
		try {
			writer = new PrintWriter(new FileWriter(file));
			writer.println("time: " + time);
			writer.println("thread: " + thread.getName());
			ex.printStackTrace(writer);
		} catch (IOException e) {
			Log.e(TAG, "can not write crash log", e);
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}
}
