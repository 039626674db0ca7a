/*
 * Stand-in for the Alibaba IM SDK's YWTribe, which no registry serves: a group chat (tribe) with
 * its members' user ids.
 */
package com.alibaba.mobileim.gingko.model.tribe;

import java.util.LinkedHashSet;
import java.util.Set;

public class YWTribe {
	private final long tribeId;
	private final String tribeName;
	private final Set<String> members = new LinkedHashSet<String>();

	public YWTribe(long tribeId, String tribeName) {
		this.tribeId = tribeId;
		this.tribeName = tribeName;
	}

	public long getTribeId() {
		return tribeId;
	}

	public String getTribeName() {
		return tribeName;
	}

	public Set<String> getMembers() {
		return members;
	}
}
