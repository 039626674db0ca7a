package com.obdario.schedule.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** Deletes one of the user's schedules on the server. */
public class ScheduleDeleteRequest extends BaseRequest {
	public ScheduleDeleteRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/schedule/delete";
	}

	public void setScheduleId(String id) {
		put("id", id);
	}
}
