/*
 * Builds the sign-up request, adding each field as a named parameter through put. Every setter
 * takes a String, so the caller must convert numeric fields such as jobId or the region ids.
 */
package com.obdario.login.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** Creates an account; msg is {uid, usercode}. */
public class RegisterRequest extends BaseRequest {
	public RegisterRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/user/register";
	}

	public void setName(String name) {
		put("name", name);
	}

	public void setJobId(String jobId) {
		put("jobId", jobId);
	}

	public void setPhone(String phone) {
		put("phone", phone);
	}

	public void setPassword(String password) {
		put("password", password);
	}

	/**
	 * Region values are passed as strings here, whereas UserInfo keeps province, city and area as
	 * ints.
	 */
	public void setProvince(String province) {
		put("province", province);
	}

	public void setCity(String city) {
		put("city", city);
	}

	public void setArea(String area) {
		put("area", area);
	}

	public void setLocation(String location) {
		put("location", location);
	}

	public void setAvatar(String avatar) {
		put("avatar", avatar);
	}

	public void setPhoneName(String phoneName) {
		put("phoneName", phoneName);
	}

	public void setChannel(String channel) {
		put("channel", channel);
	}

	public void setAuthcode(String authcode) {
		put("authcode", authcode);
	}
}
