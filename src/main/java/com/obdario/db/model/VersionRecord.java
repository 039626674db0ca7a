package com.obdario.db.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The version of a synced data set (type) of a user (owner), as the server last reported it.
 */
public class VersionRecord {
	private String owner;
	private String type;
	private int version;

	public VersionRecord(String owner, String type, int version) {
		this.owner = owner;
		this.type = type;
		this.version = version;
	}

	public String getOwner() {
		return owner;
	}

	public String getType() {
		return type;
	}

	public int getVersion() {
		return version;
	}

	/** The fields a sync request sends: the version the client holds. */
	public Map<String, Object> build() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("tableVersion", version);
		return params;
	}
}
