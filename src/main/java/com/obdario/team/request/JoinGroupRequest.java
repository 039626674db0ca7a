/*
 * Sends the groupId of the team being applied to to /team/join; CancelJoinRequest withdraws such
 * an application by logId.
 */
package com.obdario.team.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** Applies to join a team. */
public class JoinGroupRequest extends BaseRequest {
	public JoinGroupRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/team/join";
	}

	public void setGroupId(String groupId) {
		put("groupId", groupId);
	}
}
