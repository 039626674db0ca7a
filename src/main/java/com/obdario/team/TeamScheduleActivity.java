/*
 * Team schedule screen; its creation only delegates to the base activity.
 */
package com.obdario.team;

import android.os.Bundle;

import com.obdario.BaseActivity;

/**
 * 团队日程
 */
public class TeamScheduleActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
