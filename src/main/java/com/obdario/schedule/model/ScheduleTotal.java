/*
 * Holds the per-slot counts and lock flags of one user's date. The counts are public fields
 * written directly, the locks go through setters, and all ten start at 0.
 */
package com.obdario.schedule.model;

/**
 * A user's day: how many entries each of the five slots holds (count0..4) and which slots are
 * locked (lock0..4, 1 locked).
 */
public class ScheduleTotal {
	private String userId;
	private String date;
	/**
	 * These are public so a caller can reset and sum the slot counts in place.
	 */
	public int count0;
	public int count1;
	public int count2;
	public int count3;
	public int count4;
	/**
	 * Each lock is an int: 1 means locked, and any other value is stored as given.
	 */
	private int lock0;
	private int lock1;
	private int lock2;
	private int lock3;
	private int lock4;

	/**
	 * This form leaves userId and date null, and every count and lock at 0.
	 */
	public ScheduleTotal() {
	}

	public ScheduleTotal(String userId, String date) {
		this.userId = userId;
		this.date = date;
	}

	public String getUserId() {
		return userId;
	}

	public String getDate() {
		return date;
	}

	public int getLock0() {
		return lock0;
	}

	public void setLock0(int lock0) {
		this.lock0 = lock0;
	}

	public int getLock1() {
		return lock1;
	}

	public void setLock1(int lock1) {
		this.lock1 = lock1;
	}

	public int getLock2() {
		return lock2;
	}

	public void setLock2(int lock2) {
		this.lock2 = lock2;
	}

	public int getLock3() {
		return lock3;
	}

	public void setLock3(int lock3) {
		this.lock3 = lock3;
	}

	public int getLock4() {
		return lock4;
	}

	public void setLock4(int lock4) {
		this.lock4 = lock4;
	}
}
