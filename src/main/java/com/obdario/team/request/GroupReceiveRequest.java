/*
 * Sends the invitation's logId to /team/accept; GroupRefuseRequest uses the same key for a
 * refusal.
 */
package com.obdario.team.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** Accepts an invitation into a team. */
public class GroupReceiveRequest extends BaseRequest {
	public GroupReceiveRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/team/accept";
	}

	public void setLogId(String logId) {
		put("logId", logId);
	}
}
