package com.obdario.partner.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** Puts a user on my whitelist or takes them off: customerFlag "1" (on it now) takes them off, "0" puts them on; without it the mark flips. */
public class EditBlacklistRequest extends BaseRequest {
	public EditBlacklistRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/friend/whitelist";
	}

	public void setUserId(String userId) {
		put("userId", userId);
	}

	public void setCustomerFlag(String customerFlag) {
		put("customerFlag", customerFlag);
	}

	public String getCustomerFlag() {
		return get("customerFlag");
	}
}
