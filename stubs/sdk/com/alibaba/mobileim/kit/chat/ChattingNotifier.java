/*
 * The Alibaba IM SDK's message notification, as the IM stand-in gives it (no registry serves the
 * SDK): a message arriving for the logged-in account is announced unless the bound IMNotification
 * advice asks for quiet, with sound and vibration as it allows; tapping it opens the chat.
 */
package com.alibaba.mobileim.kit.chat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMNotification;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;

public class ChattingNotifier {
	private static final String CHANNEL = "im_messages";

	public static void notifyMessage(YWConversation conversation, YWMessage message) {
		IMNotification advice = Pointcut.createAdvice(IMNotification.class);
		Context context = YWChannel.getApplication();
		if (advice == null || context == null || advice.needQuiet(conversation, message)) {
			return;
		}
		int defaults = 0;
		if (advice.needSound(conversation, message)) {
			defaults |= Notification.DEFAULT_SOUND;
		}
		if (advice.needVibrator(conversation, message)) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, "IM", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}
		PendingIntent open = PendingIntent.getActivity(context, conversation.getConversationId().hashCode(),
				ChattingActivity.intentFor(context, conversation.getConversationId()),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notification = builder.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(message.getAuthorUserId())
				.setContentText(message.getMessageBody().getSummary())
				.setDefaults(defaults)
				.setAutoCancel(true)
				.setContentIntent(open)
				.build();
		manager.notify(conversation.getConversationId().hashCode(), notification);
	}
}
