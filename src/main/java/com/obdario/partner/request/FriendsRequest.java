package com.obdario.partner.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** Users in my city, of one job or of all (jobId 0), a page at a time. */
public class FriendsRequest extends BaseRequest {
	public FriendsRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/user/sameCity";
	}

	public void setJobId(int jobId) {
		put("jobId", jobId);
	}
}
