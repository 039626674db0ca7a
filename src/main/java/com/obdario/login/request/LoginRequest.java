/*
 * Builds the login request: each setter adds one named parameter through put, and the URL is
 * /user/login under HOST.
 */
package com.obdario.login.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** Logs in by phone and hashed password; msg is {uid, usercode}. */
public class LoginRequest extends BaseRequest {
	public LoginRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/user/login";
	}

	public void setPhone(String phone) {
		put("phone", phone);
	}

	/**
	 * A parameter of its own, separate from phone; setting one does not set the other.
	 */
	public void setAccount(String account) {
		put("account", account);
	}

	public void setPassword(String password) {
		put("password", password);
	}

	public void setClientId(String clientId) {
		put("clientId", clientId);
	}
}
