package com.obdario.login.model;

/**
 * A job type (主持人, 摄影师, ...), a row of JobTable.
 */
public class JobType {
	private int id;
	private String name;

	public JobType(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
