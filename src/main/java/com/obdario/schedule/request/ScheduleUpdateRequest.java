package com.obdario.schedule.request;

import android.content.Context;

/** Uploads an edited schedule the user administers, with UploadScheduleRequest's fields. */
public class ScheduleUpdateRequest extends UploadScheduleRequest {
	public ScheduleUpdateRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/schedule/update";
	}
}
