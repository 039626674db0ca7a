/*
 * Reads the app's version code, version name and label from the package manager for the running
 * package.
 */
package com.obdario.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInfoUtils {
	/** The manifest's versionCode, sent with every request as "version". */
	public static int getVersionCode(Context context) {
		// The lookup throws a checked exception for a missing package, so callers get 0 here and
		// "" from getVersionName.
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** The manifest's versionName, e.g. "1.0". */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** The application's label. */
	public static String getAppName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}
}
