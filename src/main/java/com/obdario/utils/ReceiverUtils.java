package com.obdario.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * The app's own broadcasts. A receiver registered here gets all of them and checks the action.
 */
public class ReceiverUtils {
	public static final String CONTACT = "com.obdario.contact";
	public static final String FRIEND = "com.obdario.friendreceiver";
	public static final String NEW_ORDER = "com.obdario.neworder";
	public static final String TEAM = "com.obdario.teamreceiver";
	public static final String SAME_CITY = "SAMECITY";

	public static void register(Context context, BroadcastReceiver receiver) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(CONTACT);
		filter.addAction(FRIEND);
		filter.addAction(NEW_ORDER);
		filter.addAction(TEAM);
		filter.addAction(SAME_CITY);
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	/** Sends one of the app's broadcasts to its own receivers. */
	public static void send(Context context, String action) {
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	/** Asks the friends screen to show the same-city users. */
	public static void switchToSameCityUsers(Context context) {
		send(context, SAME_CITY);
	}
}
