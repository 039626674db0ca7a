/*
 * Builds the request that drops one friend request. Unlike DeleteFriendRequest, it puts the other
 * user's id in the toUid parameter.
 */
package com.obdario.partner.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** Removes one entry from my friend requests. */
public class DeleteFriendRequest2 extends BaseRequest {
	public DeleteFriendRequest2(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/friend/deleteRequest";
	}

	public void setToUid(String toUid) {
		put("toUid", toUid);
	}
}
