package com.obdario.schedule.model;

/**
 * A schedule's contact, stored in the schedule row as Gson JSON.
 */
public class ScheduleContact {
	private String name;
	private String cell;

	public ScheduleContact(String name, String cell) {
		this.name = name;
		this.cell = cell;
	}

	public String getName() {
		return name;
	}

	public String getCell() {
		return cell;
	}
}
