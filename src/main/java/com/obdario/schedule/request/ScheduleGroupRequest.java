package com.obdario.schedule.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** My team's members with their five slots on one date; msg is {posts}. */
public class ScheduleGroupRequest extends BaseRequest {
	public ScheduleGroupRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/schedule/group";
	}

	public void setDate(String date) {
		put("date", date);
	}

	public void setType(String type) {
		put("type", type);
	}
}
