/*
 * Builds the parameters of a schedule upload. Each setter stores one value with put under its key,
 * and getRequestURL names the /schedule/save endpoint on HOST. UpdateScheduleRequest reuses every
 * setter and only swaps the URL to /schedule/updateNote, so renaming a key here changes both
 * calls.
 */
package com.obdario.schedule.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** Uploads one of the user's schedules (new entries), or with touid one for that user; the contacts go as "name#phone". */
public class UploadScheduleRequest extends BaseRequest {
	public UploadScheduleRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/schedule/save";
	}

	public void setId(String id) {
		put("id", id);
	}

	public void setDate(String date) {
		put("date", date);
	}

	/** The five slot flags, e.g. "10100". */
	public void setPeriod(String period) {
		put("period", period);
	}

	public void setType(int type) {
		put("type", type);
	}

	/**
	 * The value goes under the key "notice", which differs from the method name.
	 */
	public void setNote(String notice) {
		put("notice", notice);
	}

	public void setLocation(String location) {
		put("location", location);
	}

	/**
	 * Longitude and latitude are put as doubles, unlike the string-valued time and price fields.
	 */
	public void setLng(double lng) {
		put("lng", lng);
	}

	public void setLat(double lat) {
		put("lat", lat);
	}

	public void setStartTime(String startTime) {
		put("startTime", startTime);
	}

	public void setEndTime(String endTime) {
		put("endTime", endTime);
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

	public void setExtra1(String extra1) {
		put("extra1", extra1);
	}

	public void setExtra2(String extra2) {
		put("extra2", extra2);
	}

	/**
	 * Contacts A to C are three separate keys, each holding one "name#phone" string.
	 */
	public void setContactA(String contact) {
		put("contactA", contact);
	}

	public void setContactB(String contact) {
		put("contactB", contact);
	}

	public void setContactC(String contact) {
		put("contactC", contact);
	}

	public void setTouid(String touid) {
		put("touid", touid);
	}
}
