/*
 * Stand-in for the Alibaba IM SDK's YWAPI, which no registry serves: starts the SDK and gives its
 * one kit.
 */
package com.alibaba.mobileim;

import android.app.Application;

public class YWAPI {
	private static final YWIMKit kit = new YWIMKit();

	public static void init(Application application) {
		YWChannel.application = application;
	}

	public static YWIMKit getIMKitInstance() {
		return kit;
	}
}
