package com.obdario.mine.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** Marks a friend as often contacted, or unmarks them. */
public class SetOftenRequest extends BaseRequest {
	public SetOftenRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/friend/often";
	}

	public void setUserId(String userId) {
		put("userId", userId);
	}
}
