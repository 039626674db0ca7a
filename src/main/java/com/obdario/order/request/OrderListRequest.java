package com.obdario.order.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** The bookings I received (type "received") or sent (type "mine"); msg is {posts}. */
public class OrderListRequest extends BaseRequest {
	public OrderListRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/order/list";
	}

	public void setType(String type) {
		put("type", type);
	}
}
