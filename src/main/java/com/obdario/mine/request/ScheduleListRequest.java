package com.obdario.mine.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** A user's calendar of booked days, grouped by month, a page of months at a time. */
public class ScheduleListRequest extends BaseRequest {
	public ScheduleListRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/schedule/userCalendar";
	}

	public void setUserId(String userId) {
		put("userId", userId);
	}
}
