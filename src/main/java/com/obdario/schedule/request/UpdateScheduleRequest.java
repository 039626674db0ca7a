package com.obdario.schedule.request;

import android.content.Context;

/** A member's own note and prices (id, postscript, price, paidPrice) for a schedule someone else administers. */
public class UpdateScheduleRequest extends UploadScheduleRequest {
	public UpdateScheduleRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/schedule/updateNote";
	}
}
