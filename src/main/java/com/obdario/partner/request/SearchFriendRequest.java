package com.obdario.partner.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** Finds users by phone number; msg.info is an array. */
public class SearchFriendRequest extends BaseRequest {
	public SearchFriendRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/user/search";
	}

	public void setPhone(String phone) {
		put("phone", phone);
	}
}
