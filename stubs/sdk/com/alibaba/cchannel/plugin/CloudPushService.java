/*
 * Stand-in for the Alibaba cloud push service, which no registry serves. register gives this
 * installation a device id (kept in its own preferences) and answers onSuccess(null) on the main
 * thread; bindAccount keeps the account pushes are addressed to. Pushes reach the app as the
 * broadcast CPushMessageReceiver.ACTION.
 */
package com.alibaba.cchannel.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.cchannel.core.task.RunnableCallbackAdapter;

import java.util.UUID;

public class CloudPushService {
	private String deviceId;
	private String account;

	public void register(Context context, final RunnableCallbackAdapter callback) {
		SharedPreferences prefs = context.getSharedPreferences("cchannel", Context.MODE_PRIVATE);
		String id = prefs.getString("deviceId", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("deviceId", id).apply();
		}
		deviceId = id;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(null);
			}
		});
	}

	public String getDeviceID() {
		return deviceId;
	}

	public void bindAccount(String account) {
		this.account = account;
	}

	public void unbindAccount() {
		account = null;
	}
}
