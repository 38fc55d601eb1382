/*
 * Posts the app's status notifications. Warning, network-changed and network-off alerts are built
 * by buildColoredNotification, and a per-country notice with a flag icon is built by
 * buildNotification. Every one uses the same channel and the same notification id, so each new
 * post replaces whatever this class showed before. All of them pass through post, which drops the
 * notification when the key_show_notification preference is false, and each one opens the app's
 * launch activity when tapped.
 */
package com.free.base.action;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.b.logging.Logger;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.IntentUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.free.base.R;

public class NotificationHelper {
	/**
	 * Shared channel id for every notification built here; on Android 8 and later the channel is
	 * created with low importance under the app's name.
	 */
	private static final String NET_CHANNEL_ID = "my_channel_01";
	/**
	 * A single id for all posts, so at most one notification from this class is visible at a time.
	 */
	private static final int NET_NOTIFY_ID = 199;

	public static void notifyWarning(Context context, String content) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Level 1 picks the warning color; the notification is not ongoing, so the user can swipe
		// it away.
		Notification notification = buildColoredNotification(context, manager, AppUtils.getAppName(), content, false, 1);
		post(manager, NET_NOTIFY_ID, notification);
	}

	public static void notifyNetChanged(Context context) {
		Logger.debug("startNetChangeNotify");
		String title = context.getString(R.string.notify_net_changed_title);
		String content = context.getString(R.string.notify_net_changed_content);

		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Ongoing and in the error color (level 0), so it stays until it is replaced or canceled.
		Notification notification = buildColoredNotification(context, manager, title, content, true, 0);
		post(manager, NET_NOTIFY_ID, notification);
	}

	public static void notifyNetworkOff(Context context) {
		// Any failure while building or posting, such as a missing resource, is printed and
		// swallowed.
		try {
			String title = context.getString(R.string.notify_is_off_title, AppUtils.getAppName());
			String content = Utils.getApp().getString(R.string.notify_is_off_content);

			NotificationManager manager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = buildColoredNotification(context, manager, title, content, true, 0);
			post(manager, NET_NOTIFY_ID, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showNotification(Context context, String countryIsoCode, String value) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = buildNotification(context, manager, countryIsoCode, value, false);
		post(manager, NET_NOTIFY_ID, notification);
	}

	private static void post(NotificationManager manager, int notifyId, Notification notification) {
		// The preference defaults to true, so notifications show until the user turns them off.
		if (SPUtils.getInstance().getBoolean("key_show_notification", true)) {
			manager.notify(notifyId, notification);
		}
	}

	//此函数为通知
	private static Notification buildNotification(Context context, NotificationManager manager, String countryIsoCode, String value, boolean ongoing) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String name = AppUtils.getAppName();
			NotificationChannel channelOne = new NotificationChannel(
					NET_CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
			// Creating a channel whose id already exists keeps that channel's importance and user
			// settings, so running this on every build does no harm.
			manager.createNotificationChannel(channelOne);
		}

		NotificationCompat.Builder builder =
				new NotificationCompat.Builder(
						context, NET_CHANNEL_ID);

		builder.setSmallIcon(R.drawable.ic_notification);//小图标

		//大图标start
		String countryName = FlagImages.countryName(countryIsoCode);
		// countryName returns null for an unknown code, and a null name is formatted as the text
		// "null".
		String title = context.getString(R.string.notify_network_speed_title, countryName);
		// loadSquareFlag returns null when no flag asset exists, which leaves the large icon
		// unset.
		builder.setLargeIcon(FlagImages.loadSquareFlag(countryIsoCode));
		//大图标end

		builder.setContentTitle(title);//标题
		builder.setContentText(value);//内容
		builder.setAutoCancel(true);//设置单击后自动删除通知
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Public visibility shows the full content on the lock screen; the call is skipped
			// below Lollipop.
			builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
		}
		builder.setOngoing(ongoing);
		builder.setCategory(NotificationCompat.CATEGORY_SERVICE);
		//下列代码可以让notification变色
		builder.setColor(
				ContextCompat.getColor(context, R.color.success_text));

		// Creates an Intent for the Activity
		Intent notifyIntent =
				IntentUtils.getLaunchAppIntent(AppUtils.getAppPackageName());

		// Creates the PendingIntent
		PendingIntent notifyPendingIntent =
				PendingIntent.getActivity(
						context,
						0,
						notifyIntent,
						PendingIntent.FLAG_UPDATE_CURRENT
				);
		//跳到对应的activity
		builder.setContentIntent(notifyPendingIntent);

		// The tap intent uses request code 0 with FLAG_UPDATE_CURRENT, so every notification here
		// shares one PendingIntent that opens the app's launch activity.
		return builder.build();
	}

	//此函数为通知
	private static Notification buildColoredNotification(Context context, NotificationManager manager, String title, String value, boolean ongoing, int level) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String name = AppUtils.getAppName();
			NotificationChannel channelOne = new NotificationChannel(
					NET_CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
			manager.createNotificationChannel(channelOne);
		}

		NotificationCompat.Builder builder =
				new NotificationCompat.Builder(
						context, NET_CHANNEL_ID);

		builder.setSmallIcon(R.drawable.ic_notification);//小图标


		//大图标start
		Bitmap appIcon = ImageUtils.drawable2Bitmap(AppUtils.getAppIcon());
		builder.setLargeIcon(appIcon);
		//大图标end

		builder.setContentTitle(title);//标题
		builder.setContentText(value);//内容
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
		}
		// Unlike buildNotification, auto-cancel is not set, so tapping leaves the notification in
		// place.
		builder.setOngoing(ongoing);
		builder.setCategory(NotificationCompat.CATEGORY_SERVICE);
		//下列代码可以让notification变色
		switch (level) {
			// Level 0 is error, 1 is warning and 2 is success; any other level leaves the default
			// color.
			case 0:
				builder.setColor(ContextCompat.getColor(context, R.color.error_text));
				break;
			case 1:
				builder.setColor(ContextCompat.getColor(context, R.color.warning_text));
				break;
			case 2:
				builder.setColor(ContextCompat.getColor(context, R.color.success_text));
				break;
		}

		// Creates an Intent for the Activity
		Intent notifyIntent =
				IntentUtils.getLaunchAppIntent(AppUtils.getAppPackageName());

		// Creates the PendingIntent
		PendingIntent notifyPendingIntent =
				PendingIntent.getActivity(
						context,
						0,
						notifyIntent,
						PendingIntent.FLAG_UPDATE_CURRENT
				);
		//跳到对应的activity
		builder.setContentIntent(notifyPendingIntent);

		return builder.build();
	}
}
