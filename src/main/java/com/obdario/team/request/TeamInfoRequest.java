package com.obdario.team.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** A team's details, by team or by a member's user id; msg is {info:{...}}. */
public class TeamInfoRequest extends BaseRequest {
	public TeamInfoRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/team/info";
	}

	public void setTeamId(String teamId) {
		put("teamId", teamId);
	}

	public void setUserId(String userId) {
		put("userId", userId);
	}
}
