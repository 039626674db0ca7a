/*
 * Posts type, scheduleId and notice to HOST's /schedule/notice. getNotice reads the notice
 * parameter back from the request, so a response handler can see what was sent.
 */
package com.obdario.schedule.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** Sets the notice of a schedule. */
public class NoticeUpdateRequest extends BaseRequest {
	public NoticeUpdateRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/schedule/notice";
	}

	public void setType(String type) {
		put("type", type);
	}

	public void setScheduleId(String scheduleId) {
		put("scheduleId", scheduleId);
	}

	public void setNotice(String notice) {
		put("notice", notice);
	}

	public String getNotice() {
		return get("notice");
	}
}
