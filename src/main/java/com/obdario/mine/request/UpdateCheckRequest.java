package com.obdario.mine.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** Asks whether a newer app version exists; msg is {status, downurl, content}. */
public class UpdateCheckRequest extends BaseRequest {
	public UpdateCheckRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/app/update";
	}
}
