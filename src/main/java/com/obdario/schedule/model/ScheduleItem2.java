package com.obdario.schedule.model;

/**
 * The list form of a schedule row: id, place, the slot flags as a string ("10100") and the type.
 */
public class ScheduleItem2 {
	private String id;
	private String address;
	private String mealTimes;
	private int mealType;

	public ScheduleItem2(String id, String address, String mealTimes, int mealType) {
		this.id = id;
		this.address = address;
		this.mealTimes = mealTimes;
		this.mealType = mealType;
	}

	public String getId() {
		return id;
	}

	public String getAddress() {
		return address;
	}

	public String getMealTimes() {
		return mealTimes;
	}

	public int getMealType() {
		return mealType;
	}
}
