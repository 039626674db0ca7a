/*
 * Sends groupId and the new admin's userId to /team/setAdmin, each set through its own setter.
 */
package com.obdario.team.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** Hands the team's admin role to member userId. */
public class SetAdminRequest extends BaseRequest {
	public SetAdminRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/team/setAdmin";
	}

	public void setGroupId(String groupId) {
		put("groupId", groupId);
	}

	public void setUserId(String userId) {
		put("userId", userId);
	}
}
