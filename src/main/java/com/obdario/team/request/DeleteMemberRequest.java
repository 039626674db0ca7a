package com.obdario.team.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** Removes a member from the team; the caller removing themself leaves it, or disbands it as admin. */
public class DeleteMemberRequest extends BaseRequest {
	public DeleteMemberRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/team/removeMember";
	}

	public void setTeamId(String teamId) {
		put("teamId", teamId);
	}

	public void setMemberId(String memberId) {
		put("memberId", memberId);
	}

	public String getMemberId() {
		return get("memberId");
	}
}
