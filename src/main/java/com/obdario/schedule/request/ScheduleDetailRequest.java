package com.obdario.schedule.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** One schedule as the caller sees it: its info, members and the booking that brought the caller in. */
public class ScheduleDetailRequest extends BaseRequest {
	public ScheduleDetailRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/schedule/detail";
	}

	public void setScheduleId(String scheduleId) {
		put("scheduleId", scheduleId);
	}
}
