package com.obdario.login.bean;

/**
 * A province, city or district, a row of AddressTable. Top-level rows have parentId 0.
 */
public class AddressItem {
	private int id;
	private String name;
	private int parentId;
	private String code;

	public AddressItem(int id, String name, int parentId, String code) {
		this.id = id;
		this.name = name;
		this.parentId = parentId;
		this.code = code;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getParentId() {
		return parentId;
	}

	public String getCode() {
		return code;
	}
}
