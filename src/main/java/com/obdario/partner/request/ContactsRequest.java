package com.obdario.partner.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** Matches my contacts' numbers (comma separated) to registered users. */
public class ContactsRequest extends BaseRequest {
	public ContactsRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/friend/contacts";
	}

	public void setPhoneNumbers(String phoneNumbers) {
		put("phoneNumbers", phoneNumbers);
	}
}
