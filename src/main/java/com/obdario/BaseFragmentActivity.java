/*
 * Gives FragmentActivity screens the same lifecycle bookkeeping as BaseActivity: registry add in
 * onCreate, removal in onDestroy, and MobclickAgent resume and pause reporting.
 */
package com.obdario;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.umeng.analytics.MobclickAgent;

public class BaseFragmentActivity extends FragmentActivity  {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityRegistry.getInstance().addActivity(this);
	}
	
	/**
	 * Behaves like the one-argument onCreate; the log flag is not read.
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
