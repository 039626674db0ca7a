package com.obdario.schedule.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** A member's own note and prices for a schedule someone else administers. */
public class UpdateScheduleRequest extends BaseRequest {
	public UpdateScheduleRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/schedule/updateNote";
	}

	public void setId(String id) {
		put("id", id);
	}

	public void setPostscript(String postscript) {
		put("postscript", postscript);
	}

	public void setPrice(String price) {
		put("price", price);
	}

	public void setPaidPrice(String paidPrice) {
		put("paidPrice", paidPrice);
	}
}
