package com.obdario.schedule.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** Asks for the user's schedule version; answers currentVersion and msg.loadMore. */
public class ScheduleVersionRequest extends BaseRequest {
	public ScheduleVersionRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/sync/schedule";
	}
}
