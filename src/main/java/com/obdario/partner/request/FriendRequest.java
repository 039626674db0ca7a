package com.obdario.partner.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

import java.util.Map;

/** My incoming friend requests, a page at a time, with the version of the list I hold. */
public class FriendRequest extends BaseRequest {
	public FriendRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/friend/requests";
	}

	/** The sync fields of a version record (VersionRecord.build()). */
	public void setParams(Map<String, Object> params) {
		for (Map.Entry<String, Object> param : params.entrySet()) {
			put(param.getKey(), param.getValue());
		}
	}
}
