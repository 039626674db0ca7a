/*
 * Builds the request that ends one friendship; setUserId puts the other user's id in the userId
 * parameter.
 */
package com.obdario.partner.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** Ends a friendship, for both users. */
public class DeleteFriendRequest extends BaseRequest {
	public DeleteFriendRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/friend/delete";
	}

	public void setUserId(String userId) {
		put("userId", userId);
	}
}
