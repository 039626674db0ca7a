package com.obdario.team.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** The caller's pending applications and invitations; msg is {requestArr, inviteArr}. */
public class GroupLogsRequest extends BaseRequest {
	public GroupLogsRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/team/logs";
	}
}
