package com.obdario.team.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** The team's clients, a page at a time; msg is {posts, loadMore}. */
public class TeamCustomerRequest extends BaseRequest {
	public TeamCustomerRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/team/partyaList";
	}

	public void setGroupId(String groupId) {
		put("groupId", groupId);
	}
}
