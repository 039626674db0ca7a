/*
 * Sends the invitation's logId to /team/refuse, the same key that GroupReceiveRequest uses to
 * accept.
 */
package com.obdario.team.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** Refuses an invitation into a team. */
public class GroupRefuseRequest extends BaseRequest {
	public GroupRefuseRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/team/refuse";
	}

	public void setLogId(String logId) {
		put("logId", logId);
	}
}
