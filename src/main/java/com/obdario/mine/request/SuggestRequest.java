/*
 * Builds the feedback request. Each setter stores one parameter under its own name, and getType
 * reads the stored type back, so a caller can check which kind of sender the feedback was marked
 * with.
 */
package com.obdario.mine.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** Sends feedback; type is "1" when logged in. */
public class SuggestRequest extends BaseRequest {
	public SuggestRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/feedback/add";
	}

	public String getType() {
		return get("type");
	}

	public void setType(String type) {
		put("type", type);
	}

	public void setUserId(String userId) {
		put("userId", userId);
	}

	public void setPhone(String phone) {
		put("phone", phone);
	}

	public void setSystem(String system) {
		put("system", system);
	}

	public void setDevice(String device) {
		put("device", device);
	}

	public void setContent(String content) {
		put("content", content);
	}
}
