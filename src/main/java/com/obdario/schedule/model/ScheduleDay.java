/*
 * Holds one calendar cell: the Gregorian year, month and day are fixed at construction, while the
 * weekday and lunar strings are filled in later through setters.
 */
package com.obdario.schedule.model;

/**
 * A day of the month calendar with its lunar date.
 */
public class ScheduleDay {
	private int year;
	private int month;
	private int day;
	/**
	 * Stays 0 until setWeekDay runs, and 0 is outside the DAY_OF_WEEK range of 1 to 7.
	 */
	private int weekDay;
	private String lunarYear;
	private String lunarMonth;
	private String lunarDay;

	/**
	 * There are no setters for year, month or day, so a different date needs a new object.
	 */
	public ScheduleDay(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	/** Calendar.DAY_OF_WEEK, 1 = Sunday. */
	public int getWeekDay() {
		return weekDay;
	}

	public void setWeekDay(int weekDay) {
		this.weekDay = weekDay;
	}

	public void setLunarYear(String lunarYear) {
		this.lunarYear = lunarYear;
	}

	public String getLunarMonth() {
		return lunarMonth;
	}

	public void setLunarMonth(String lunarMonth) {
		this.lunarMonth = lunarMonth;
	}

	public String getLunarDay() {
		return lunarDay;
	}

	public void setLunarDay(String lunarDay) {
		this.lunarDay = lunarDay;
	}
}
