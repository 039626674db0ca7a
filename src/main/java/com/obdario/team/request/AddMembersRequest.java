/*
 * Sends groupId and the invitee's id to /team/invite; each is set separately and stored under its
 * own key.
 */
package com.obdario.team.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** Invites user id into the team. */
public class AddMembersRequest extends BaseRequest {
	public AddMembersRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/team/invite";
	}

	public void setGroupId(String groupId) {
		put("groupId", groupId);
	}

	public void setId(String id) {
		put("id", id);
	}
}
