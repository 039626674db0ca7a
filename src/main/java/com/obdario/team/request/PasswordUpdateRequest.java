/*
 * Sends a field name and its new value to /team/update. getField and getValue read the same
 * parameters back through get, so the request itself carries which field and value were changed.
 */
package com.obdario.team.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** Sets one field of the caller's team. */
public class PasswordUpdateRequest extends BaseRequest {
	public PasswordUpdateRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/team/update";
	}

	public void setField(String field) {
		put("field", field);
	}

	public void setValue(String value) {
		put("value", value);
	}

	public String getField() {
		return get("field");
	}

	public String getValue() {
		return get("value");
	}
}
