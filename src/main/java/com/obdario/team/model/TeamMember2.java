/*
 * Plain bean for a cached member row: id, name, avatar and the admin marker. All are strings that
 * start as "", so an unset field reads as empty instead of null.
 */
package com.obdario.team.model;

/**
 * A cached member of the user's team (UserTable's member rows).
 */
public class TeamMember2 {
	private String id = "";
	private String username = "";
	private String avatar = "";
	private String admin = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAdmin() {
		return admin;
	}

	public void setAdmin(String admin) {
		this.admin = admin;
	}
}
