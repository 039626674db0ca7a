/*
 * Reads and writes the app's settings in the private preferences file "app_config". Each setter
 * uses apply, which updates the in-memory values at once and writes the file in the background.
 */
package com.obdario.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's configuration, kept in its own preferences file.
 */
public class AppConfig {
	private static final String NAME = "app_config";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static void setBaseUrl(Context context, String url) {
		prefs(context).edit().putString("baseUrl", url).apply();
	}

	public static String getBaseUrl(Context context) {
		// Returns null until setBaseUrl has stored a value.
		return prefs(context).getString("baseUrl", null);
	}

	public static void setImageUrl(Context context, String url) {
		prefs(context).edit().putString("imageUrl", url).apply();
	}

	/** The logged-in user's data directory. */
	public static void saveCacheDir(Context context, String dir) {
		prefs(context).edit().putString("cacheDir", dir).apply();
	}
}
