package com.obdario.mine.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** The counters of my profile page: received orders, schedule rank, works and services. */
public class RedPointRequest extends BaseRequest {
	public RedPointRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/user/counters";
	}
}
