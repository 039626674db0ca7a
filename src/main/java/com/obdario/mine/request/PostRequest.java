package com.obdario.mine.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** A user's works (without a user id, the caller's), a page at a time. */
public class PostRequest extends BaseRequest {
	public PostRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/post/list";
	}

	public void setUserId(String userId) {
		put("userId", userId);
	}

	public void setLimit(int limit) {
		put("limit", limit);
	}
}
