package com.obdario.mine.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** Updates one field of my profile: avatar, jobid, sex, area, username, content, or phone after its SMS check. */
public class UpdateUserRequest extends BaseRequest {
	public UpdateUserRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/user/update";
	}

	public void setField(String field) {
		put("field", field);
	}

	public void setValue(String value) {
		put("value", value);
	}
}
