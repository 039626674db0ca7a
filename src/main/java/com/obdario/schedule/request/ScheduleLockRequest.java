package com.obdario.schedule.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** Locks or unlocks my five slots on a date, e.g. lockState "11001". */
public class ScheduleLockRequest extends BaseRequest {
	public ScheduleLockRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/schedule/lock";
	}

	public void setDate(String date) {
		put("date", date);
	}

	public void setLockState(String lockState) {
		put("lockState", lockState);
	}
}
