package com.obdario.team.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** A team's members, a page at a time; msg is {posts, loadMore}. */
public class TeamMemberListRequest extends BaseRequest {
	public TeamMemberListRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/team/members";
	}

	public void setTeamId(String teamId) {
		put("teamId", teamId);
	}

	public void setPageSize(int pageSize) {
		put("pageSize", pageSize);
	}
}
