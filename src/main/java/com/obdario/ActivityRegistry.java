package com.obdario;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities, so that logging out or exiting can finish them all.
 */
public class ActivityRegistry {
	private static final ActivityRegistry instance = new ActivityRegistry();
	private final List<Activity> activities = new ArrayList<Activity>();

	public static ActivityRegistry getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * Finishes every registered activity. Works on a copy, since onDestroy removes entries.
	 */
	public void finishAll() {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
	}

	/** Finishes every registered activity and ends the app's process. */
	public void exitAll() {
		finishAll();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
