/*
 * Collects the new team's details for /team/create, one put per setter under a key matching its
 * name. classify is the one numeric field, and createAt and the other values go as strings.
 */
package com.obdario.team.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/** Creates a team with the caller as its creator and admin; msg is {info:{id}}. */
public class CreateTeamRequest extends BaseRequest {
	public CreateTeamRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/team/create";
	}

	public void setTeamName(String teamName) {
		put("teamName", teamName);
	}

	public void setCreateAt(String createAt) {
		put("createAt", createAt);
	}

	public void setPhone(String phone) {
		put("phone", phone);
	}

	public void setSlogan(String slogan) {
		put("slogan", slogan);
	}

	/**
	 * classify is put as an int here, while TeamMembersRequest sends its classify as a string.
	 */
	public void setClassify(int classify) {
		put("classify", classify);
	}

	public void setDesc(String desc) {
		put("desc", desc);
	}

	public void setAddress(String address) {
		put("address", address);
	}

	public void setAvatar(String avatar) {
		put("avatar", avatar);
	}
}
