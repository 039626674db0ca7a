/*
 * Plain holder of one person's fields. Strings start empty and ints at 0, and every setter stores
 * its argument unchanged, null included.
 */
package com.obdario.partner.model;

/**
 * A friend or team member (FriendTable rows, and the lists the screens show).
 */
public class PartnerInfo {
	private String id = "";
	private String username = "";
	private String avatar = "";
	/**
	 * avatarUrl, remark and note have setters but no getters, so nothing in this class reads them
	 * back once set.
	 */
	private String avatarUrl = "";
	private String groupName = "";
	/**
	 * groupId and groupName are separate fields; nothing here checks that the id and the name
	 * agree.
	 */
	private int groupId;
	/**
	 * jobId and job are likewise set separately, with no check that the id and its name stay in
	 * step.
	 */
	private int jobId;
	private String job = "";
	private String phone = "";
	private int sex;
	private String location = "";
	private String token = "";
	private String role = "";
	/**
	 * status, state and openState are kept as text, unlike FriendItem's int status, so callers
	 * compare them with equals rather than ==.
	 */
	private String status = "";
	private String state = "";
	private String openState = "";
	private int isOneGroup;
	private String remark = "";
	private String note = "";
	private String contactName = "";
	/**
	 * The rule described on getSortKey is kept by whoever calls setSortKey; the value is stored
	 * here without any check.
	 */
	private String sortKey = "";
	/** Nothing sets it: 0, every candidate may be invited. */
	private int cannotInvite;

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

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public int getJobId() {
		return jobId;
	}

	public void setJobId(int jobId) {
		this.jobId = jobId;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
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

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getOpenState() {
		return openState;
	}

	public void setOpenState(String openState) {
		this.openState = openState;
	}

	public int getIsOneGroup() {
		return isOneGroup;
	}

	public void setIsOneGroup(int isOneGroup) {
		this.isOneGroup = isOneGroup;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	/** The contact name's pinyin, or "#" when it starts with no letter. */
	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public int getCannotInvite() {
		return cannotInvite;
	}
}
