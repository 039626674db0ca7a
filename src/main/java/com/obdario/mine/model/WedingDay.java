package com.obdario.mine.model;

import com.obdario.schedule.model.ScheduleItem2;

import java.util.ArrayList;

/**
 * A day of the user's weddings list: its label and the day's entries.
 */
public class WedingDay {
	private String yearLabel;
	private String dateText;
	private ArrayList<ScheduleItem2> scheduleList;

	public WedingDay(String yearLabel, String dateText, ArrayList<ScheduleItem2> scheduleList) {
		this.yearLabel = yearLabel;
		this.dateText = dateText;
		this.scheduleList = scheduleList;
	}

	public String getYearLabel() {
		return yearLabel;
	}

	public String getDateText() {
		return dateText;
	}

	public ArrayList<ScheduleItem2> getScheduleList() {
		return scheduleList;
	}
}
