/*
 * Plain holder of one friend request's fields, written and read through setters and getters that
 * do no checks.
 */
package com.obdario.partner.model;

/**
 * A friend request (ChatUserDao rows); id is the other user's id.
 */
public class FriendItem {
	/**
	 * Every string field starts empty rather than null, so a getter whose setter was never called
	 * returns empty text. groupId, sex and status start at 0.
	 */
	private String id = "";
	private String username = "";
	private String avatar = "";
	private String phone = "";
	private int groupId;
	private String groupName = "";
	private int sex;
	private String postscript = "";
	private int status;
	private String token = "";
	private String time = "";

	public String getId() {
		return id;
	}

	/**
	 * Setters store their argument as given, so passing null replaces the empty default with null.
	 */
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

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getPostscript() {
		return postscript;
	}

	public void setPostscript(String postscript) {
		this.postscript = postscript;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
