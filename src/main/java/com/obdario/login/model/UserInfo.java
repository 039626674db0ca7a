/*
 * Holds the user's profile fields, which UserTable.read or getUser fill and UserTable's values
 * writes back; refresh reloads them from the table. The String fields start as empty strings and
 * groupId as "0", so a fresh or partly read object has no null in those fields unless a setter
 * stores one. groupStatus, clientId, channel and extra have setters only and are not written to
 * the table.
 */
package com.obdario.login.model;

import com.obdario.PMApplication;
import com.obdario.db.table.UserTable;

/**
 * The logged-in user's row in the user table (UserTable), keyed by the user id.
 */
public class UserInfo {
	/**
	 * Set by read from the text id column, and by getUser from its key.
	 */
	private int id;
	private String username = "";
	private String avatar = "";
	private String phone = "";
	private int sex;
	private int jobId;
	private int province;
	private int city;
	private int area;
	private String location = "";
	private String intro = "";
	private String userCode = "";
	/**
	 * Starts as "0" rather than empty; this value stays when getUser fills the object from a team
	 * member.
	 */
	private String groupId = "0";
	private String groupName = "";
	private String chatId = "";
	private String groupStatus = "";
	private String clientId = "";
	private String channel = "";
	private String extra = "";

	public int getId() {
		return id;
	}

	public void setId(int id) {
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

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getJobId() {
		return jobId;
	}

	public void setJobId(int jobId) {
		this.jobId = jobId;
	}

	public int getProvince() {
		return province;
	}

	public void setProvince(int province) {
		this.province = province;
	}

	public int getCity() {
		return city;
	}

	public void setCity(int city) {
		this.city = city;
	}

	public int getArea() {
		return area;
	}

	public void setArea(int area) {
		this.area = area;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getChatId() {
		return chatId;
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public void setGroupStatus(String groupStatus) {
		this.groupStatus = groupStatus;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	/** The job type for the team's invite screen: the user's job. */
	public int getClassify() {
		// Gives the same value as getJobId.
		return jobId;
	}

	/** Reads this user's row in the user table again, as a stored row's refresh does. */
	public void refresh() {
		// The id goes in as text to match how the table stores it; when no row has that id, read
		// returns false and leaves the object as it was.
		new UserTable(PMApplication.getAppContext()).read(id + "", this);
	}
}
