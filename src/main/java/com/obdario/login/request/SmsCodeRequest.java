package com.obdario.login.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** Sends an SMS code to a phone; type is "reg", "forget" or "exphone". */
public class SmsCodeRequest extends BaseRequest {
	public SmsCodeRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/sms/send";
	}

	public void setPhone(String phone) {
		put("phone", phone);
	}

	public void setType(String type) {
		put("type", type);
	}
}
