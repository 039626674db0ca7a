/*
 * Holds one row of a team member list: identity and phone strings, one int per slot for the day's
 * bookings, and string flags for ordered and selected. Every string starts as "" or "0", so the
 * getters return non-null values until a setter is given null.
 */
package com.obdario.team.model;

/**
 * A team member with the member's bookings in the day's five slots (schedule1..5).
 */
public class TeamMember {
	private String id = "";
	private String userName = "";
	private String avatar = "";
	private String phone = "";
	/**
	 * schedule1 to schedule5 start at 0 and match the five slots, first to last.
	 */
	private int schedule1;
	private int schedule2;
	private int schedule3;
	private int schedule4;
	private int schedule5;
	/**
	 * ordered and selected are "0"/"1" strings, not booleans, so compare them with equals, not ==.
	 */
	private String ordered = "0";
	private String selected = "0";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getSchedule1() {
		return schedule1;
	}

	public void setSchedule1(int schedule1) {
		this.schedule1 = schedule1;
	}

	public int getSchedule2() {
		return schedule2;
	}

	public void setSchedule2(int schedule2) {
		this.schedule2 = schedule2;
	}

	public int getSchedule3() {
		return schedule3;
	}

	public void setSchedule3(int schedule3) {
		this.schedule3 = schedule3;
	}

	public int getSchedule4() {
		return schedule4;
	}

	public void setSchedule4(int schedule4) {
		this.schedule4 = schedule4;
	}

	public int getSchedule5() {
		return schedule5;
	}

	public void setSchedule5(int schedule5) {
		this.schedule5 = schedule5;
	}

	public String getOrdered() {
		return ordered;
	}

	public void setOrdered(String ordered) {
		this.ordered = ordered;
	}

	/** "1" once the member is picked in the list, "0" otherwise. */
	public String getSelected() {
		return selected;
	}
}
