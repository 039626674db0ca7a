package com.obdario.mine.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** Who may see my schedule: msg is {allow_friend, allow_partya}. */
public class ScheduleInfoRequest extends BaseRequest {
	public ScheduleInfoRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/setting/get";
	}
}
