/*
 * Holds one order row read from JSON: the constructor copies twelve string fields and each getter
 * returns one of them unchanged.
 */
package com.obdario.schedule.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An order (a booking sent or received) in the order lists.
 */
public class OrderItem {
	private String head;
	/**
	 * Every field stays a String as delivered, so callers parse timestamps or counts themselves.
	 */
	private String timestamp;
	private String timeslot;
	private String teamName;
	private String orderId;
	private String address;
	private String state;
	private String orderType;
	private String name;
	private String eatingTime;
	private String userId;
	private String friendCount;

	/** A row of /order/list. */
	public OrderItem(JSONObject json) throws JSONException {
		// getString throws JSONException when a key is missing, so one absent field fails the
		// whole row; a numeric value comes back as its string form.
		head = json.getString("head");
		timestamp = json.getString("timestamp");
		timeslot = json.getString("timeslot");
		teamName = json.getString("teamName");
		orderId = json.getString("orderId");
		address = json.getString("address");
		state = json.getString("state");
		orderType = json.getString("orderType");
		name = json.getString("name");
		eatingTime = json.getString("eatingTime");
		userId = json.getString("userId");
		friendCount = json.getString("friendCount");
	}

	public String getHead() {
		return head;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getTimeslot() {
		return timeslot;
	}

	public String getTeamName() {
		return teamName;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getAddress() {
		return address;
	}

	public String getState() {
		return state;
	}

	public String getOrderType() {
		return orderType;
	}

	public String getName() {
		return name;
	}

	public String getEatingTime() {
		return eatingTime;
	}

	public String getUserId() {
		return userId;
	}

	public String getFriendCount() {
		return friendCount;
	}
}
