/*
 * Typed wrappers over the app's default SharedPreferences, fetched from the given context on each
 * call. Every getter returns a fixed default for a missing key: "", false (true in
 * getBooleanDefaultTrue), 0 or 0L; a key stored with another type makes the getter throw
 * ClassCastException.
 */
package com.obdario.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's default shared preferences.
 */
public class PreferenceUtils {

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static String getString(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	public static void putString(Context context, String key, String value) {
		// apply updates memory at once and writes the file in the background, so a get right after
		// sees the new value.
		prefs(context).edit().putString(key, value).apply();
	}

	public static boolean getBoolean(Context context, String key) {
		return prefs(context).getBoolean(key, false);
	}

	/**
	 * For flags that are on until the user turns them off.
	 */
	public static boolean getBooleanDefaultTrue(Context context, String key) {
		return prefs(context).getBoolean(key, true);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).apply();
	}

	public static int getInt(Context context, String key) {
		return prefs(context).getInt(key, 0);
	}

	public static void putInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).apply();
	}

	public static long getLong(Context context, String key) {
		return prefs(context).getLong(key, 0);
	}

	public static void putLong(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).apply();
	}
}
