/*
 * Stand-in for the Alibaba OneSDK entry point, which no registry serves: asyncInit starts the
 * services (here the cloud push service) and answers through the callback on the main thread;
 * getService gives a started service, or null before init.
 */
package com.alibaba.sdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.cchannel.plugin.CloudPushService;
import com.alibaba.sdk.android.callback.InitResultCallback;

import java.util.HashMap;
import java.util.Map;

public class AlibabaSDK {
	private static final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();

	public static void asyncInit(final Context context, final InitResultCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				synchronized (services) {
					if (!services.containsKey(CloudPushService.class)) {
						services.put(CloudPushService.class, new CloudPushService());
					}
				}
				callback.onSuccess();
			}
		});
	}

	public static <T> T getService(Class<T> type) {
		synchronized (services) {
			return type.cast(services.get(type));
		}
	}
}
