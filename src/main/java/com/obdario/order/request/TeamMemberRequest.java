package com.obdario.order.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** My team's members with their slots on the date of schedule sid, and whether each is already booked into it. */
public class TeamMemberRequest extends BaseRequest {
	public TeamMemberRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/order/teamMembers";
	}

	public void setSid(String sid) {
		put("sid", sid);
	}

	public void setPageSize(int pageSize) {
		put("pageSize", pageSize);
	}
}
