/*
 * Builds the request that sets a new password for a phone number. Each setter stores one named
 * parameter, and getRequestURL appends the reset path to HOST to give the address it is posted to.
 */
package com.obdario.login.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** Sets a new password after an SMS check. */
public class ResetPasswordRequest extends BaseRequest {
	public ResetPasswordRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/user/resetPassword";
	}

	public void setPhone(String phone) {
		put("phone", phone);
	}

	public void setAuthCode(String authcode) {
		put("authcode", authcode);
	}

	public void setPassword(String password) {
		put("password", password);
	}

	public void setConfirmPassword(String confirmPassword) {
		put("confirmPassword", confirmPassword);
	}
}
