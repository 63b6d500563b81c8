/*
 * Stand-in for the ShareSDK social sharing / sign-in SDK: entry point that hands out platforms
 * by name. Each getPlatform call gives a new Platform object (its own listener); the signed-in
 * account behind it is shared through PlatformDb.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {
	private static Context appContext;

	public static void initSDK(Context context) {
		appContext = context.getApplicationContext();
	}

	/**
	 * 需先 initSDK
	 */
	public static Platform getPlatform(String name) {
		return getPlatform(appContext, name);
	}

	/**
	 * 未知平台名返回 null
	 */
	public static Platform getPlatform(Context context, String name) {
		if (SinaWeibo.NAME.equals(name)) {
			return new SinaWeibo(context);
		} else if (Wechat.NAME.equals(name)) {
			return new Wechat(context);
		}
		return null;
	}
}
