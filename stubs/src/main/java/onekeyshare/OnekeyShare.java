/*
 * Stand-in for the ShareSDK one-key share panel: a dialog listing the share platforms, plus a
 * "删除" (delete) choice when a delete listener is set.
 */
package onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

public class OnekeyShare {
	/**
	 * Only these two platforms are offered, in a plain list dialog, unlike the ShareSDK one-key
	 * share panel, which shows every platform configured for the app.
	 */
	private static final String[] PLATFORMS = { SinaWeibo.NAME, Wechat.NAME };
	private static final String[] PLATFORM_LABELS = { "新浪微博", "微信好友" };

	private String text;
	private String imageUrl;
	private String url;
	private OnDeleteListener onDeleteListener;

	public interface OnDeleteListener {
		void onDelete();
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
		this.onDeleteListener = onDeleteListener;
	}

	/**
	 * 弹出选择框，context 需为 Activity
	 */
	public void show(final Context context) {
		List<String> items = new ArrayList<String>();
		for (String label : PLATFORM_LABELS) {
			items.add(label);
		}
		if (onDeleteListener != null) {
			items.add("删除");
		}
		new AlertDialog.Builder(context).setItems(items.toArray(new String[items.size()]),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which < PLATFORMS.length) {
							Platform platform = ShareSDK.getPlatform(context, PLATFORMS[which]);
							Platform.ShareParams sp = new Platform.ShareParams();
							sp.setText(text);
							sp.setImageUrl(imageUrl);
							sp.setUrl(url);
							platform.share(sp);
						} else {
							onDeleteListener.onDelete();
						}
					}
				}).show();
	}
}
