/*
 * Pairs a schedule id with a member id. Both start null and are set only through the setters.
 */
package com.obdario.schedule.model;

/**
 * A member booked into a schedule (ScheduleMemberTable).
 */
public class ScheduleMemberEntry {
	private String scheduleId;
	private String memberId;

	public String getScheduleId() {
		return scheduleId;
	}

	public void setScheduleId(String scheduleId) {
		this.scheduleId = scheduleId;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}
}
