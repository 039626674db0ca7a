package com.obdario.schedule.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** The teams of a job, a page at a time. */
public class TeamScheduleRequest extends BaseRequest {
	public TeamScheduleRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/schedule/teamQuery";
	}

	public void setJobId(String jobId) {
		put("jobId", jobId);
	}
}
