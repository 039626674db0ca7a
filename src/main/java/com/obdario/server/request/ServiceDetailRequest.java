package com.obdario.server.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** One service, with its maker and what a share of it carries. */
public class ServiceDetailRequest extends BaseRequest {
	public ServiceDetailRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/service/detail";
	}

	public void setServiceId(String serviceId) {
		put("serviceId", serviceId);
	}
}
