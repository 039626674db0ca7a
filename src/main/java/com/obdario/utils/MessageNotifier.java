/*
 * Shows a system notification and sends one of the app's own broadcasts for two kinds of pushed
 * event, a new friend request and a team message. Each public method passes its own id, icon and
 * text to notify, which builds and posts the notification, and then calls ReceiverUtils.send so
 * any screen registered through ReceiverUtils can react at once.
 */
package com.obdario.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.viewgroup.zongdongyuan.R;

/**
 * Tells the user of a pushed event: a notification that opens the app, and the app's broadcast
 * for the screens that are open.
 */
public class MessageNotifier {
	private static final String CHANNEL = "messages";
	/**
	 * Used both as the notification id and as the PendingIntent request code, so a second friend
	 * notice replaces the first instead of stacking, and the two kinds keep separate intents.
	 */
	static final int NEW_FRIEND = 1;
	static final int TEAM = 2;

	public static void notifyNewFriend(Context context) {
		notify(context, NEW_FRIEND, R.drawable.icon_friend_normal, "新的好友请求");
		ReceiverUtils.send(context, ReceiverUtils.FRIEND);
	}

	public static void notifyTeamMessage(Context context) {
		notify(context, TEAM, R.drawable.icon_team2, "团队消息");
		ReceiverUtils.send(context, ReceiverUtils.TEAM);
	}

	private static void notify(Context context, int id, int icon, String text) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// From API 26 a notification must name a channel; creating a channel that already exists
		// again does not add a second one.
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL, "消息", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}
		// Null when the package has no launcher activity; then the notification opens nothing when
		// tapped.
		Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (open != null) {
			builder.setContentIntent(PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_IMMUTABLE));
		}
		// The title is the app's label, and auto-cancel removes the notification once it is
		// tapped.
		builder.setSmallIcon(icon)
				.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
				.setContentText(text).setAutoCancel(true);
		nm.notify(id, builder.build());
	}
}
