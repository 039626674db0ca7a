/*
 * Builds the request that changes one schedule-privacy setting. The getters read back the key and
 * value already put, so whoever holds the request can tell which setting and value it sent.
 */
package com.obdario.mine.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** Sets one of my schedule-privacy settings (key) to value. */
public class SetScheduleRequest extends BaseRequest {
	public SetScheduleRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/setting/set";
	}

	public void setKey(String key) {
		put("key", key);
	}

	public void setValue(String value) {
		put("value", value);
	}

	public String getKey() {
		return get("key");
	}

	public String getValue() {
		return get("value");
	}
}
