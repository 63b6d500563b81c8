/*
 * UI and app helpers: error logging under one tag, toasts, reading result_code from server JSON,
 * forcing a fresh login, loading images with the app's shared display options, showing and hiding
 * the soft keyboard, list scrolling, and reading the device id.
 */
package com.renleren.doing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renleren.doing.activity.LoginActivity;

public class Utils {

	private static final String TAG = "doing";

	/**
	 * 输出错误级别日志
	 */
	public static void LogE(String msg) {
		Log.e(TAG, msg);
	}

	/**
	 * 弹出提示
	 */
	public static void makeToast(Context context, String msg, View view) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 取得服务器返回的 result_code
	 */
	public static int getPostResCode(Context context, String result) {
		// fastjson's getIntValue returns 0 when result_code is absent, so a reply without it reads
		// the same as code 0.
		return JSON.parseObject(result).getIntValue("result_code");
	}

	/**
	 * session 失效，关闭已打开的页面并重新登录
	 */
	public static void goLogin(Context context) {
		DoingApp.getInstance().exit();
		Intent intent = new Intent(context, LoginActivity.class);
		// NEW_TASK is needed because context may be a Service, as with the token service, which
		// has no task to start the activity in.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	/**
	 * 加载头像（圆角）
	 */
	public static void setHeadImage(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView,
				DoingApp.getInstance().head_options);
	}

	/**
	 * 加载图片
	 */
	public static void setImage(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView,
				DoingApp.getInstance().photo_options);
	}

	/**
	 * 打开软键盘
	 */
	public static void openEditText(EditText editText) {
		// Making the field focusable first lets requestFocus succeed, and the keyboard only shows
		// for a focused view.
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) editText.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * 关闭软键盘
	 */
	public static void closeEditText(EditText editText) {
		InputMethodManager imm = (InputMethodManager) editText.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding uses the field's window token, so it works only while the field is attached to a
		// window.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * 列表立即向上滚动 y 像素（负数向下）
	 */
	public static void scrollVertical(ListView listView, Activity activity, int y) {
		listView.scrollListBy(y);
	}

	/**
	 * 设备 IMEI，系统不允许读取时返回空串
	 */
	@SuppressWarnings("deprecation")
	public static String getIMEI(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// Without the phone-state permission the call throws SecurityException, which is
			// turned into an empty string here.
			return tm.getDeviceId();
		} catch (SecurityException e) {
			return "";
		}
	}
}
