/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent, which no registry serves: the app only
 * reports pages and sessions to it and reads nothing back, so every call does nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void c(Context context) {
	}

	public static void a(boolean enabled) {
	}
}
