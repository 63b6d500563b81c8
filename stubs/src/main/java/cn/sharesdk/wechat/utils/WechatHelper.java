/*
 * Stand-in for the ShareSDK social sharing / sign-in SDK: WeChat share parameters.
 */
package cn.sharesdk.wechat.utils;

import cn.sharesdk.framework.Platform;

public class WechatHelper {
	/**
	 * 与 Platform.ShareParams 相同的分享内容，shareType 为微信的分享类型
	 */
	public static class ShareParams extends Platform.ShareParams {
	}
}
