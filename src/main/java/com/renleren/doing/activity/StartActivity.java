/*
 * Runs the start screen: it starts LocationService, registers for "login_service", makes sure an
 * app id is stored, then checks for db_weather.db in an "ourDoing/" folder under public pictures.
 * If the file is missing, it copies it from assets and opens LoginActivity at once. If it exists,
 * autoLogin sets isGoMain, may start LoginService, and starts a timer whose second tick posts
 * message 1. The handler then opens MainActivity or LoginActivity. A "login_service" broadcast
 * that arrives first cancels the timer and opens LoginActivity.
 */
package com.renleren.doing.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.renleren.doing.Manifest;
import com.renleren.doing.R;
import com.renleren.doing.sendentity.SendLoginEntity;
import com.renleren.doing.service.GetQiniuTokenService;
import com.renleren.doing.service.LocationService;
import com.renleren.doing.service.LoginService;
import com.renleren.doing.service.UpDeviceInfoService;
import com.renleren.doing.util.DoingApp;
import com.renleren.doing.util.FileOperationUtil;
import com.renleren.doing.util.SharePerfenceUtils;
import com.renleren.doing.util.Utils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 开始界面
 * 
 */
public class StartActivity extends Activity {

	private Context context;
	private MyReceiver myReceiver;

	private Timer timer;
	private TimerTask timerTask;
	private SendLoginEntity entity = new SendLoginEntity();

	/**
	 * Countdown: the tick at 0 ms makes it 1 and the tick at 1000 ms makes it 0, which sends
	 * message 1. Later ticks go negative and send nothing.
	 */
	private int times = 2;
	/**
	 * Set by autoLogin and read by the handler to choose the next screen.
	 */
	private boolean isGoMain = true;
	/**
	 * Created on the main thread, so the timer thread's message switches screens on the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (isGoMain) {
					stopTimeGoMain();
				} else {
					stopTimeGoLogin();
				}
				break;
			}
		}
	};
	private boolean isReg = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DoingApp.getInstance().addActiivty(this);
		context = this;
		startService(new Intent(context, LocationService.class));
		setContentView(R.layout.activity_start);

		// Same registration rules as elsewhere: not exported on API 33 and up, otherwise gated by
		// the app's BROADCAST permission.
		if (!isReg) {
			myReceiver = new MyReceiver();
			IntentFilter filter = new IntentFilter(
					"login_service");
			if (Build.VERSION.SDK_INT >= 33) {
				registerReceiver(myReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(myReceiver, filter, Manifest.permission.BROADCAST, null);
			}
			isReg = true;
		}

		getAppid();

		DoingApp.getInstance().addActiivty(this);

		// The File's path is joined directly to "ourDoing/". The same expression is rebuilt for f
		// below, so the two must be kept alike.
		String path = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
				+ "ourDoing/";
		if (FileOperationUtil.isFileExist(path + "db_weather.db")) {
			autoLogin();
		} else {
			if (!FileOperationUtil.isFileExist(path)) {
				FileOperationUtil.mkdir(path);
			}
			File f = new File(Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_PICTURES) + "ourDoing/db_weather.db");
			// If the copy fails, only a toast appears and the screen stays here with no timer.
			if (FileOperationUtil.copyFileFromAssets(StartActivity.this,
					"db_weather.db", f)) {
				startService(new Intent(context, GetQiniuTokenService.class));
				startActivity(new Intent(StartActivity.this,
						LoginActivity.class));
				finish();
			} else {
				Toast.makeText(StartActivity.this, "不成功", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void autoLogin() {
		String code = SharePerfenceUtils.getInstance(context).getDoing();
		String pass = SharePerfenceUtils.getInstance(context).getPassword();
		// Account type "0" with a password under 6 characters goes to login, a non-empty code
		// starts LoginService and goes to main, and anything else goes to login.
		if (SharePerfenceUtils.getInstance(context).getAccount_Type()
				.equals("0")
				&& pass.length() < 6) {
			isGoMain = false;
		} else if (code.length() != 0 && code != null) {
			isGoMain = true;
			startService(new Intent(context, LoginService.class));
		} else {
			isGoMain = false;
		}

		// Device info is sent and the countdown starts whichever branch was taken.
		startService(new Intent(context, UpDeviceInfoService.class));
		startTime();
	}

	/**
	 * 获取Mac地址
	 */
	public String getLocalMacAddress() {
		String mac = "";
		// 获取wifi管理器
		WifiManager wifiMan = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMan.getConnectionInfo();
		mac = wifiInfo.getMacAddress();
		return mac;
	}

	/**
	 * 计时开始
	 */
	protected void startTime() {

		timerTask = new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();

				// Runs on the timer thread, and only the handler acts on the result.
				times--;
				switch (times) {
				case 0:
					msg.what = 1;
					handler.sendMessage(msg);
					break;
				}
			}
		};
		timer = new Timer();
		timer.schedule(timerTask, 0, 1000);
	}

	private void getAppid() {
		String app_id = SharePerfenceUtils.getInstance(StartActivity.this)
				.getApp_id();
		if (app_id == null || app_id.length() == 0) {
			// Stored once as "IMEI_<imei>_MAC_<mac>_SYST_<millis>" and kept across launches, since
			// this only runs when no id is stored.
			SharePerfenceUtils.getInstance(StartActivity.this).setApp_id(
					"IMEI_" + Utils.getIMEI(StartActivity.this) + "_MAC_"
							+ getLocalMacAddress() + "_SYST_"
							+ System.currentTimeMillis());
		}

	}

	/**
	 * 停止计时
	 */
	private void stopTimeGoLogin() {
		// The timer and task are cancelled and nulled so no further tick fires and onDestroy skips
		// them. Location and token services start before the screen changes.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}

		startService(new Intent(this, LocationService.class));
		startService(new Intent(context, GetQiniuTokenService.class));
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}

	private void stopTimeGoMain() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		startService(new Intent(context, LocationService.class));
		startService(new Intent(context, GetQiniuTokenService.class));
		startActivity(new Intent(context, MainActivity.class));
		finish();
	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		// Drops a pending message 1 so it cannot open a screen after destroy.
		handler.removeMessages(1);
		if (isReg) {
			unregisterReceiver(myReceiver);
			isReg = false;
		}

		super.onDestroy();
	}

	/* 广播接受 */
	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			intent.getExtras();

			// This broadcast overrides the countdown: it stops the timer and opens login whatever
			// isGoMain holds.
			if (action.equals("login_service")) {
				if (timer != null) {
					timer.cancel();
					timer = null;
				}

				if (timerTask != null) {
					timerTask.cancel();
					timerTask = null;
				}

				startActivity(new Intent(context, LoginActivity.class));
				finish();
			}
		}
	}
}
