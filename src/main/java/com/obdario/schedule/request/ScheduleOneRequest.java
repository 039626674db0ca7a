/*
 * Posts date and touid, the other user's id, to HOST's /schedule/userDay. Both go in through put
 * under those keys.
 */
package com.obdario.schedule.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** Another user's schedules on a date. */
public class ScheduleOneRequest extends BaseRequest {
	public ScheduleOneRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/schedule/userDay";
	}

	public void setDate(String date) {
		put("date", date);
	}

	public void setTouid(String touid) {
		put("touid", touid);
	}
}
