package com.obdario.schedule.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** Users of a job in an area with their slots on a date, a page at a time. */
public class PersonScheduleRequest extends BaseRequest {
	public PersonScheduleRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/schedule/personQuery";
	}

	public void setCid(String cid) {
		put("cid", cid);
	}

	public void setDate(String date) {
		put("date", date);
	}

	public void setJobId(String jobId) {
		put("jobId", jobId);
	}

	public void setKeyword(String keyword) {
		put("keyword", keyword);
	}
}
