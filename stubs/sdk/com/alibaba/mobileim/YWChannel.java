/*
 * Stand-in for the Alibaba IM SDK's YWChannel, which no registry serves: the application the SDK
 * was started with (YWAPI.init).
 */
package com.alibaba.mobileim;

import android.app.Application;

public class YWChannel {
	static Application application;

	public static Application getApplication() {
		return application;
	}
}
