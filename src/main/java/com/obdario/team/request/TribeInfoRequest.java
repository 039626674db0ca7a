package com.obdario.team.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** Makes sure the caller is in the team's IM tribe before its chat opens. */
public class TribeInfoRequest extends BaseRequest {
	public TribeInfoRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/team/tribe";
	}

	public void setGroupId(String groupId) {
		put("groupId", groupId);
	}
}
