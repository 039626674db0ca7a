/*
 * Posts the id of the service to remove to /service/delete, stored under the key "serviceId" by
 * setServiceId.
 */
package com.obdario.server.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** Deletes one of my services. */
public class DeleteServiceRequest extends BaseRequest {
	public DeleteServiceRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/service/delete";
	}

	public void setServiceId(String serviceId) {
		put("serviceId", serviceId);
	}
}
