/*
 * Stand-in for the Alibaba cloud push receiver base class, which no registry serves: a delivered
 * push arrives as the broadcast ACTION with its payload in the String extra "content", which
 * becomes a CPushMessage handed to onMessage.
 */
package com.alibaba.cchannel.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

public abstract class CPushMessageReceiver extends BroadcastReceiver {
	public static final String ACTION = "com.alibaba.cchannel.MESSAGE";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION.equals(intent.getAction())) {
			onMessage(context, new CPushMessage(intent.getStringExtra("content")));
		}
	}

	protected abstract void onMessage(Context context, CPushMessage message);

	protected abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

	protected abstract void onNotificationOpened(Context context, String title, String summary, String extraMap);

	protected abstract void onNotificationRemoved(Context context, long msgId);

	protected abstract void onChannelStatusChanged(Context context, ChannelStatus status);
}
