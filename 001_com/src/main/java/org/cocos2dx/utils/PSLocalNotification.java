/*
 * init must run first. It stores the application context, the activity class that a tap opens, the
 * app name used as both title and channel name, and the icon id. pushNotification then builds a
 * tap intent for that class and posts a notification under the given id.
 */
package org.cocos2dx.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * The game's local notifications; a tap opens the class given to init.
 */
public class PSLocalNotification {

	private static final String CHANNEL_ID = "local";
	private static Context mContext;
	private static String mClassName;
	private static String mAppName;
	private static int mIcon;

	public static void init(Context context, String className, String appName, String iconName) {
		mContext = context.getApplicationContext();
		mClassName = className;
		mAppName = appName;
		// getIdentifier returns 0 when no drawable of that name exists.
		mIcon = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
	}

	/** The Lua game's call: posts a notification with the message. */
	@SuppressWarnings("deprecation")
	public static void pushNotification(int id, String message) {
		NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent().setClassName(mContext, mClassName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The id is also the request code, so notifications with different ids never share a
		// PendingIntent, and the same id reuses and updates its own.
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder;
		// Android 8.0 and later need a channel; creating one again with the same id has no effect.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, mAppName, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(mContext, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(mContext);
		}
		// Posting an id again replaces the earlier notification, and auto-cancel removes it when
		// tapped.
		manager.notify(id, builder.setSmallIcon(mIcon).setContentTitle(mAppName).setContentText(message)
				.setContentIntent(pendingIntent).setAutoCancel(true).build());
	}

	public static void cancelAllNotify() {
		// Does nothing before init has stored a context.
		if (mContext != null) {
			((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		}
	}
}
