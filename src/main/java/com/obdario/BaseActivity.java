/*
 * Base for screens: it registers each activity with ActivityRegistry when created, removes it when
 * destroyed, and reports resume and pause to MobclickAgent. Subclasses that override these
 * callbacks must call super to keep this bookkeeping.
 */
package com.obdario;

import android.app.Activity;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;

/**
 * Activity基类
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityRegistry.getInstance().addActivity(this);
	}

	/**
	 * The log flag is never read. This overload does the same as onCreate(Bundle) and runs only
	 * when a subclass calls it directly.
	 */
	protected void onCreate(Bundle savedInstanceState,boolean log) {
		super.onCreate(savedInstanceState);
		ActivityRegistry.getInstance().addActivity(this);
	}
	
	protected void onDestroy() {
		ActivityRegistry.getInstance().removeActivity(this);
		super.onDestroy();
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
