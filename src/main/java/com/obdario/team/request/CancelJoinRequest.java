/*
 * Sends the application's logId, the one parameter this class sets, to /team/cancelJoin.
 */
package com.obdario.team.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** Withdraws an application to join a team. */
public class CancelJoinRequest extends BaseRequest {
	public CancelJoinRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/team/cancelJoin";
	}

	public void setLogId(String logId) {
		put("logId", logId);
	}
}
