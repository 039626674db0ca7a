package com.obdario.team.model;

/**
 * A team invitation or application shown in the team message list.
 */
public class GroupListItem {
	public String id;
	public String title;
	public String avatar;
	public String username;
	/** 0..4, the state of the invitation or application. */
	public int joinStatus;
	public int logId;
	public int members;
}
