package com.obdario.schedule.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** A team's members with their slots on one date, a page at a time. */
public class ScheduleListRequest extends BaseRequest {
	public ScheduleListRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/schedule/teamDay";
	}

	public void setDate(String date) {
		put("date", date);
	}

	public void setGroupId(String groupId) {
		put("groupId", groupId);
	}
}
