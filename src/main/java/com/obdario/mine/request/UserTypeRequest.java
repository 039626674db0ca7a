package com.obdario.mine.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** Reminds a user to upload a schedule, service or post (type). */
public class UserTypeRequest extends BaseRequest {
	public UserTypeRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/user/remind";
	}

	public void setUserId(String userId) {
		put("userId", userId);
	}

	public void setType(String type) {
		put("type", type);
	}
}
