package com.obdario.schedule.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** Asks for the user's settings (day totals) version; answers currentVersion and msg.loadMore. */
public class SettingVersionRequest extends BaseRequest {
	public SettingVersionRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/sync/settings";
	}
}
