/*
 * Stand-in for the Alibaba IM SDK's WXTribeMember, which no registry serves: a tribe member's id
 * and nickname.
 */
package com.alibaba.mobileim.gingko.model.tribe;

public class WXTribeMember {
	private String uid;
	private String nick;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}
}
