package com.obdario.team.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** The caller's team; msg is {info:{id, title, chatId, members}}, or {info:{}} without one. */
public class GroupMsgRequest extends BaseRequest {
	public GroupMsgRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/team/mine";
	}
}
