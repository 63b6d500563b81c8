package com.renleren.doing.util;

import android.content.Context;

import cn.sharesdk.framework.ShareSDK;
import onekeyshare.OnekeyShare;

/**
 * 分享工具
 */
public class ShareUtils {

	/**
	 * 一键分享：弹出分享平台选择，分享文字、图片和链接；给出删除监听时多一个“删除”选项
	 * 
	 * @param context 用于弹出选择框，需为 Activity
	 * @param imageUrl 分享的图片地址
	 * @param text 分享的文字
	 * @param url 分享的链接
	 * @param onDeleteListener 选择删除时回调
	 */
	public static void onekeyShare(Context context, String imageUrl, String text, String url,
			OnekeyShare.OnDeleteListener onDeleteListener) {
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		oks.setText(text);
		oks.setImageUrl(imageUrl);
		oks.setUrl(url);
		oks.setOnDeleteListener(onDeleteListener);
		oks.show(context);
	}
}
