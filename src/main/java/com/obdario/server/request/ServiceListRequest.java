package com.obdario.server.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** A user's services (without a user id, the caller's), a page at a time. */
public class ServiceListRequest extends BaseRequest {
	public ServiceListRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/service/list";
	}

	public void setUserId(String userId) {
		put("userId", userId);
	}
}
