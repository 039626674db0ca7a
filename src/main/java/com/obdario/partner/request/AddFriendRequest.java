/*
 * Builds the friend-add request. Setters store friendId, message, remark, source and
 * installationId as named parameters. getFriendId reads the stored id back, so the target user can
 * be recovered from the request after it is sent.
 */
package com.obdario.partner.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** Sends a friend request, or accepts one: code 2 = request sent, 3 = now friends. */
public class AddFriendRequest extends BaseRequest {
	public AddFriendRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/friend/add";
	}

	public String getFriendId() {
		return get("friendId");
	}

	public void setFriendId(String friendId) {
		put("friendId", friendId);
	}

	public void setMessage(String message) {
		put("message", message);
	}

	public void setRemark(String remark) {
		put("remark", remark);
	}

	public void setSource(String source) {
		put("source", source);
	}

	public void setInstallationId(String installationId) {
		put("installationId", installationId);
	}
}
