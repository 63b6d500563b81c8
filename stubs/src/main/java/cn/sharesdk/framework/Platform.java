/*
 * Stand-in for the ShareSDK social sharing / sign-in SDK: one sharing / sign-in platform.
 * No network: showUser answers with the account signed in on the device (see PlatformDb) or
 * cancels when there is none; share hands the content to the device's own share chooser
 * (ACTION_SEND). Results reach the PlatformActionListener on the main thread.
 */
package cn.sharesdk.framework;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * Unlike ShareSDK, nothing is authorized or sent to a server, and results are only posted to the
 * main thread, so no listener method runs before showUser or share returns.
 */
public abstract class Platform {
	private static final int ACTION_USER_INFO = 1;
	private static final int ACTION_SHARE = 2;

	private final Context context;
	private final String name;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private PlatformActionListener listener;
	/**
	 * true: 不走客户端授权。本替身只有设备上已登录的账号一种方式，不受此项影响
	 */
	private boolean ssoDisabled;

	protected Platform(Context context, String name) {
		this.context = context.getApplicationContext();
		this.name = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void SSOSetting(boolean disabled) {
		ssoDisabled = disabled;
	}

	public PlatformDb getDb() {
		return new PlatformDb(context, name);
	}

	/**
	 * 取用户资料；account 为 null 时取设备上已登录的账号
	 */
	public void showUser(final String account) {
		PlatformDb db = getDb();
		final String userId = db.getUserId();
		final HashMap<String, Object> profile = db.getUserProfile();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (userId == null) {
					listener.onCancel(Platform.this, ACTION_USER_INFO);
				} else if (account != null && !account.equals(userId)) {
					// A non-null account that differs from the stored id gives an error here,
					// whereas ShareSDK would look that user up.
					listener.onError(Platform.this, ACTION_USER_INFO, new IllegalArgumentException("unknown user " + account));
				} else {
					listener.onComplete(Platform.this, ACTION_USER_INFO, profile);
				}
			}
		});
	}

	/**
	 * 交给系统分享选择器：标题、文字加链接、图片地址
	 */
	public void share(ShareParams sp) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		if (sp.getTitle() != null) {
			send.putExtra(Intent.EXTRA_SUBJECT, sp.getTitle());
		}
		StringBuilder text = new StringBuilder();
		if (sp.getText() != null) {
			text.append(sp.getText());
		}
		if (!TextUtils.isEmpty(sp.getUrl())) {
			if (text.length() > 0) {
				text.append('\n');
			}
			text.append(sp.getUrl());
		}
		send.putExtra(Intent.EXTRA_TEXT, text.toString());
		if (!TextUtils.isEmpty(sp.getImageUrl())) {
			send.putExtra(Intent.EXTRA_STREAM, Uri.parse(sp.getImageUrl()));
		}
		Intent chooser = Intent.createChooser(send, name);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(chooser);
			// Success is reported once the chooser opens, before the user picks a target or backs
			// out; ShareSDK reports after the platform answers.
			report(null);
		} catch (ActivityNotFoundException e) {
			report(e);
		}
	}

	private void report(final Throwable error) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (error == null) {
					listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
				} else {
					listener.onError(Platform.this, ACTION_SHARE, error);
				}
			}
		});
	}

	/**
	 * 分享内容
	 */
	public static class ShareParams {
		private String title;
		private String text;
		private String imageUrl;
		private String url;
		private int shareType;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public int getShareType() {
			return shareType;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}
	}
}
