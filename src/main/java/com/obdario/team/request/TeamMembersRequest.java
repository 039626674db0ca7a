package com.obdario.team.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** People of one job (or found by keyword) to invite into a team; msg is {posts, loadMore}. */
public class TeamMembersRequest extends BaseRequest {
	public TeamMembersRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/team/candidates";
	}

	public void setGroupId(String groupId) {
		put("groupId", groupId);
	}

	public void setClassify(String classify) {
		put("classify", classify);
	}

	public void setKeyword(String keyword) {
		put("keyword", keyword);
	}
}
