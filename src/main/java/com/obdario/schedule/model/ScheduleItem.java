/*
 * Holds one schedule row with getters and setters only and no validation. Its strings default to
 * "" and its numbers to 0, so a new item can be saved without every field being set.
 */
package com.obdario.schedule.model;

/**
 * One schedule entry, a row of ScheduleTable. syncState: 0 synced, 1 new, 2 edited, 3 delete
 * pending. The contacts are ScheduleContact objects stored as JSON.
 */
public class ScheduleItem {
	/**
	 * id and userId start as "" rather than null, so equals or length on a fresh item do not
	 * throw.
	 */
	private String id = "";
	private String userId = "";
	private int date;
	/**
	 * Five slots, one int each, all 0 by default. The getter hands out this array itself and the
	 * setter stores the caller's array, so changes through either side are shared.
	 */
	private int[] mealTimes = new int[5];
	private int type;
	private String location = "";
	/**
	 * The coordinates are floats, which keep about seven significant digits.
	 */
	private float lng;
	private float lat;
	private String postscript = "";
	private String notice = "";
	private String contact1 = "";
	private String contact2 = "";
	private String contact3 = "";
	/**
	 * Defaults to 0, the synced state, so a new item counts as synced until it is set otherwise.
	 */
	private int syncState;
	/**
	 * The prices are text, so any arithmetic must parse them first.
	 */
	private String price = "";
	private String paidPrice = "";
	private String adminId = "";
	/**
	 * startTime, endTime, extra1 and extra2 have getters but no setters, so they stay "" unless
	 * changed inside this class.
	 */
	private String startTime = "";
	private String endTime = "";
	private String extra1 = "";
	private String extra2 = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getDate() {
		return date;
	}

	public void setDate(int date) {
		this.date = date;
	}

	public int[] getMealTimes() {
		return mealTimes;
	}

	public void setMealTimes(int[] mealTimes) {
		this.mealTimes = mealTimes;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public float getLng() {
		return lng;
	}

	public void setLng(float lng) {
		this.lng = lng;
	}

	public float getLat() {
		return lat;
	}

	public void setLat(float lat) {
		this.lat = lat;
	}

	public String getPostscript() {
		return postscript;
	}

	public void setPostscript(String postscript) {
		this.postscript = postscript;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public String getContact1() {
		return contact1;
	}

	public void setContact1(String contact1) {
		this.contact1 = contact1;
	}

	public String getContact2() {
		return contact2;
	}

	public void setContact2(String contact2) {
		this.contact2 = contact2;
	}

	public String getContact3() {
		return contact3;
	}

	public void setContact3(String contact3) {
		this.contact3 = contact3;
	}

	public int getSyncState() {
		return syncState;
	}

	public void setSyncState(int syncState) {
		this.syncState = syncState;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPaidPrice() {
		return paidPrice;
	}

	public void setPaidPrice(String paidPrice) {
		this.paidPrice = paidPrice;
	}

	public String getAdminId() {
		return adminId;
	}

	/** Who made the entry; "" for the user's own. */
	public void setAdminId(String adminId) {
		this.adminId = adminId;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getExtra1() {
		return extra1;
	}

	public String getExtra2() {
		return extra2;
	}
}
