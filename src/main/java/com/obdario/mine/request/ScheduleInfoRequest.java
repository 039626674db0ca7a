package com.obdario.mine.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** My schedule-privacy settings: allow_friend (who sees my schedule) and allow_partya. */
public class ScheduleInfoRequest extends BaseRequest {
	public ScheduleInfoRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/setting/get";
	}
}
