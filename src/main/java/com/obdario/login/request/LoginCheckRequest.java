package com.obdario.login.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** Checks that the saved usercode is still valid; msg is {usercode}. */
public class LoginCheckRequest extends BaseRequest {
	public LoginCheckRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/user/check";
	}
}
