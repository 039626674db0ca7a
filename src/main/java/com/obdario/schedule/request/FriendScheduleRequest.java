package com.obdario.schedule.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** My friends (source "friend") or a team's members (source "group" with groupId), with whether each is free on date/period, a page at a time. */
public class FriendScheduleRequest extends BaseRequest {
	public FriendScheduleRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/schedule/friendQuery";
	}

	public void setDate(String date) {
		put("date", date);
	}

	public void setPeriod(String period) {
		put("period", period);
	}

	public void setJobId(String jobId) {
		put("jobId", jobId);
	}

	public void setAreaId(String areaId) {
		put("areaId", areaId);
	}

	public void setSid(String sid) {
		put("sid", sid);
	}

	public void setKeyword(String keyword) {
		put("keyword", keyword);
	}

	public void setGroupId(String groupId) {
		put("groupId", groupId);
	}

	public void setSource(String source) {
		put("source", source);
	}

	public String getDate() {
		return get("date");
	}

	public String getPeriod() {
		return get("period");
	}
}
