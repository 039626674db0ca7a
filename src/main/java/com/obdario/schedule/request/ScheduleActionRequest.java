package com.obdario.schedule.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** Acts on a booking or a schedule: receive, refuse or cancel a booking into schedule sid (or leave through orderId), or delMember. */
public class ScheduleActionRequest extends BaseRequest {
	public ScheduleActionRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/order/action";
	}

	public void setSid(String sid) {
		put("sid", sid);
	}

	public void setOrderId(String orderId) {
		put("orderId", orderId);
	}

	public void setScheduleId(String scheduleId) {
		put("scheduleId", scheduleId);
	}

	public void setMemberId(String memberId) {
		put("memberId", memberId);
	}

	/** receive, refuse, cancel or delMember. */
	public void setAction(String action) {
		put("action", action);
	}

	/** The reason of a refusal or a cancellation. */
	public void setNote(String note) {
		put("note", note);
	}
}
