package com.obdario.team.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** The teams of one job, for joining; msg is {posts, joiningGroup, loadMore}. */
public class GroupAllRequest extends BaseRequest {
	public GroupAllRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/team/list";
	}

	public void setJobId(String jobId) {
		put("jobId", jobId);
	}
}
