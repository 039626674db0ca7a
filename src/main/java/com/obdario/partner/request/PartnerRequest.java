/*
 * Builds the profile request; setUserId stores the id under the parameter name "id", not "userId".
 */
package com.obdario.partner.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** A user's profile; msg is {info:{...}}. */
public class PartnerRequest extends BaseRequest {
	public PartnerRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/user/detail";
	}

	public void setUserId(String id) {
		put("id", id);
	}
}
