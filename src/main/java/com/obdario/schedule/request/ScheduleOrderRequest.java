package com.obdario.schedule.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** Books users (comma-separated ids) into schedule sid. */
public class ScheduleOrderRequest extends BaseRequest {
	public ScheduleOrderRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/order/apply";
	}

	public void setSid(String sid) {
		put("sid", sid);
	}

	public void setDate(String date) {
		put("date", date);
	}

	public void setPeriod(String period) {
		put("period", period);
	}

	/** One user id, or several separated by commas. */
	public void setUserId(String userId) {
		put("userId", userId);
	}

	/** friend, group or partyaGroup. */
	public void setSource(String source) {
		put("source", source);
	}

	public void setNote(String note) {
		put("note", note);
	}
}
