/*
 * Sends a serviceId, set through setServiceId, to the /service/top endpoint on HOST.
 */
package com.obdario.server.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** Pins one of my services first. */
public class SetTopServiceRequest extends BaseRequest {
	public SetTopServiceRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/service/top";
	}

	public void setServiceId(String serviceId) {
		put("serviceId", serviceId);
	}
}
