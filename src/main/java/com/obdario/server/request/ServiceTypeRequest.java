package com.obdario.server.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** The service types; msg is {posts:[{id, title}]}. */
public class ServiceTypeRequest extends BaseRequest {
	public ServiceTypeRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/service/types";
	}
}
