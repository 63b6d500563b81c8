package com.renleren.doing.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.RemoteViews;

import com.renleren.doing.R;

public class NotificationUtils {
	
	public static void simpleNotify(Context context, String notifyStr) {
		NotificationManager notificationManager=(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// 定义一个通知，指定图标、概要、时间
		int icon=R.drawable.ic_launcher;
		long when=System.currentTimeMillis();
		Notification notification = new Notification(icon,notifyStr, when);
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),R.layout.notify_layout);
		remoteViews.setTextViewText(R.id.tv,notifyStr);
		notification.contentView = remoteViews;
		notificationManager.notify(1234,notification);
	}
	
}
