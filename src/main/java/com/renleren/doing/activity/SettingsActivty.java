/*
 * Settings menu that sends each row to its own screen, shows the combined size of the image and
 * video caches, clears those caches, and logs out. Cache clearing runs on a background thread
 * while a spinner dialog is shown. A Timer counts down and posts a message through handler, whose
 * stopTime cancels the timer and hides the dialog. The size label is computed once in findViews
 * with getFolderSize and getFormatSize.
 */
package com.renleren.doing.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.renleren.doing.R;
import com.renleren.doing.util.DoingApp;
import com.renleren.doing.util.FileOperationUtil;
import com.renleren.doing.util.SharePerfenceUtils;
import com.yixia.camera.util.StringUtils;

import java.io.File;
import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 设置
 */
public class SettingsActivty extends Activity implements View.OnClickListener {

	private Context context;
	private LinearLayout llImage;
	private LinearLayout settingsLlMyinfo;
	private LinearLayout settingsLlPwd;
	private LinearLayout settingsLlAccount;
	private LinearLayout settingsLlBlacklist;
	private LinearLayout settingsLlCache;
	private LinearLayout settingsLlUpdate;
	private TextView showCache;
	private Button exit;
	private LinearLayout settingsLlGrade;
	private LinearLayout settingsLlFeedback;
	/**
	 * Countdown ticks left before the progress dialog is hidden; startTime resets it to 2.
	 */
	private int times = 2;
	private Timer timer;
	private TimerTask timerTask;
	private ProgressDialog mProgressDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DoingApp.getInstance().addActiivty(this);
		setContentView(R.layout.activity_settings);
		context = this;
		findViews();
	}

	private void findViews() {
		llImage = (LinearLayout) findViewById(R.id.ll_image);
		settingsLlMyinfo = (LinearLayout) findViewById(R.id.settings_ll_myinfo);
		settingsLlPwd = (LinearLayout) findViewById(R.id.settings_ll_pwd);
		settingsLlAccount = (LinearLayout) findViewById(R.id.settings_ll_account);
		settingsLlBlacklist = (LinearLayout) findViewById(R.id.settings_ll_blacklist);
		settingsLlCache = (LinearLayout) findViewById(R.id.settings_ll_cache);
		settingsLlUpdate = (LinearLayout) findViewById(R.id.settings_ll_update);
		settingsLlGrade = (LinearLayout) findViewById(R.id.settings_ll_grade);
		settingsLlFeedback = (LinearLayout) findViewById(R.id.settings_ll_feedback);
		showCache = (TextView) findViewById(R.id.showCache);
		// The size shown is the image cache plus the local video folder, measured on the UI thread
		// while the screen opens.
		File cacheDir = StorageUtils.getCacheDirectory(this);
		String videoPath = FileOperationUtil.getLocalVideoPath(context);
		String videoDir = videoPath.substring(0, videoPath.length() - 1);//去除最后/
		long imageCacheSize = getFolderSize(cacheDir);
		long videoCacheSize = getFolderSize(new File(videoDir));
		String totalSize = getFormatSize(imageCacheSize+videoCacheSize);
		showCache.setText(totalSize);
		exit = (Button) findViewById(R.id.exit);
		llImage.setOnClickListener(this);
		settingsLlMyinfo.setOnClickListener(this);
		settingsLlPwd.setOnClickListener(this);
		settingsLlAccount.setOnClickListener(this);
		settingsLlBlacklist.setOnClickListener(this);
		settingsLlCache.setOnClickListener(this);
		settingsLlUpdate.setOnClickListener(this);
		settingsLlGrade.setOnClickListener(this);
		settingsLlFeedback.setOnClickListener(this);
		exit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_image:
			finish();
			break;
		case R.id.settings_ll_myinfo: //个人资料
			Intent userInfoIntent = new Intent(this,UpdateUserInfoActivity.class);
			startActivity(userInfoIntent);
			break;
		case R.id.settings_ll_pwd:
			Intent changePassIntent = new Intent(this,ChangePassActivity.class);
			startActivity(changePassIntent);
			break;
		case R.id.settings_ll_account: //账号绑定
			Intent bindingIntent = new Intent(this,BindingActivity.class);
			startActivity(bindingIntent);
			break;
		case R.id.settings_ll_blacklist: //黑名单
			Intent blacklistIntent = new Intent(this,BlacklistActivity.class);
			startActivity(blacklistIntent);
			break;
		case R.id.settings_ll_cache://缓存清理
			showPg();
			// The label is set to 0kb right away, without waiting for the background clearing to
			// finish.
			showCache.setText("0kb");
			break;
		case R.id.settings_ll_feedback: //反馈意见
			Intent feedbackIntent = new Intent(this,FeedbackActivity.class);
			startActivity(feedbackIntent);
			break;
		case R.id.exit:
			// Logging out clears the stored password and sets the account type to "0" before
			// returning to the login screen.
			SharePerfenceUtils.getInstance(this).setPassword("");//清除密码
			SharePerfenceUtils.getInstance(this).setAccount_Type("0");
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
	}

	/**
	 * 清理图片和视频缓存
	 */
	private void showPg() {
		showProgress();
		// The clearing work runs off the UI thread, and nothing reports back when it ends.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.clearMemoryCache();// 清除内存缓存
				imageLoader.clearDiscCache();
				FileOperationUtil.delAllFile(FileOperationUtil.getLocalVideoPath(SettingsActivty.this));
			}
		}).start();
		// The dialog is hidden by the timer, not by the thread above, so it stays up for about one
		// second however long the clearing takes.
		startTime();
	}
	
	/**
	 * 倒计时
	 */
	protected void startTime() {
		// Trace: the task first runs at once (times becomes 1), then after 1000 ms (times becomes
		// 0), which posts what=1. Any later run takes times below zero and posts nothing.
		times = 2;
		timerTask = new TimerTask() {

			@Override
			public void run() { 
				Message msg = new Message();
				times--;
				if (times == 0) {
					msg.what = 1;
					SettingsActivty.this.handler.sendMessage(msg);
				}
			}
		};
		timer = new Timer();
		timer.schedule(timerTask, 0, 1000);
	}
	
	/**
	 * Created on the UI thread, so handleMessage runs there and can touch the dialog even though
	 * the message is sent from the timer thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				stopTime();
				break;

			}
		}
	};
	
	/**
	 * 结束
	 */
	private void stopTime() { 
		// The null checks let stopTime run when nothing was started. Clearing the fields makes the
		// next startTime create fresh ones.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		hideProgress();
	}
	
	/**
	 * 计算文件夹下所有文件的大小
	 */
	public static long getFolderSize(java.io.File file) {
		// Sums file lengths recursively through subfolders. If listFiles returns null, for example
		// for a missing folder, the resulting exception is caught and the total so far is
		// returned, which is 0 for the top folder.
		long size = 0;
		try {
			java.io.File[] fileList = file.listFiles();
			for (int i = 0; i < fileList.length; i++) {
				if (fileList[i].isDirectory()) {
					size = size + getFolderSize(fileList[i]);

				} else {
					size = size + fileList[i].length();

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	/**
	 * Divides by 1024 until the value at the next unit would drop below 1, then rounds half up to
	 * two decimals. Examples: 500 gives "500.0Byte(s)", 1536 gives "1.50KB", and 3145728 gives
	 * "3.00MB".
	 */
	public String getFormatSize(double size) {
		double kiloByte = size / 1024;
		String sizeStr = null;
		if (kiloByte < 1) {
			sizeStr = size + "Byte(s)";
			return sizeStr;
		}

		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			// Double.toString gives BigDecimal the short decimal form, so rounding starts from the
			// printed value rather than the exact binary one.
			BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
			sizeStr = result1.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "KB";
			return sizeStr;
		}

		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
			sizeStr = result2.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "MB";
			return sizeStr;
		}

		double teraBytes = gigaByte / 1024;
		if (teraBytes < 1) {
			BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
			sizeStr = result3.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "GB";
			return sizeStr;
		}
		BigDecimal result4 = new BigDecimal(teraBytes);
		sizeStr = result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
				+ "TB";
		return sizeStr;
	}
	
	public void showProgress() {
		String message = "正在清理缓存...";
		String title = "";
		// theme is fixed at -1, so the default ProgressDialog constructor is always used. title is
		// empty, so setTitle is skipped.
		final int theme = -1;
		// The dialog is built once and reused on later clears; only the message and show run each
		// time.
		if (mProgressDialog == null) {
			if (theme > 0) {
				mProgressDialog = new ProgressDialog(this, theme);
			} else {
				mProgressDialog = new ProgressDialog(this);
			}
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setIndeterminate(true);
		}
		if (!StringUtils.isEmpty(title)) {
			mProgressDialog.setTitle(title);
		}

		mProgressDialog.setMessage(message);
		mProgressDialog.show();
	}
	
	public void hideProgress() {
		// Does nothing if no dialog has been built yet.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
}
