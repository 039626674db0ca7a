package com.obdario.login.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** Checks an SMS code; msg is the authcode that Register or ResetPassword then sends. */
public class CheckCodeRequest extends BaseRequest {
	public CheckCodeRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/sms/check";
	}

	public void setPhone(String phone) {
		put("phone", phone);
	}

	public void setCode(String code) {
		put("code", code);
	}

	public void setType(String type) {
		put("type", type);
	}
}
