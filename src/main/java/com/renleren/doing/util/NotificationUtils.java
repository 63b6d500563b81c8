/*
 * Posts a one-line notification whose custom layout shows the given text. On Android 8.0 and later
 * it first registers the "doing" channel and rebuilds the notification with that channel. Every
 * call uses id 1234, so a new notification replaces the previous one instead of stacking.
 */
package com.renleren.doing.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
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
		if (Build.VERSION.SDK_INT >= 26) {// 8.0起没有渠道的通知不显示
			// Registering an existing channel id again does not create a duplicate, so repeated
			// calls are fine.
			notificationManager.createNotificationChannel(new NotificationChannel("doing", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			notification = Notification.Builder.recoverBuilder(context, notification).setChannelId("doing").build();
		}
		notificationManager.notify(1234,notification);
	}
	
}
