/*
 * Reads the bundled region tree: getChildren goes one level down from a parent id, with 0 giving
 * the top level, and getItem looks up one region by id. Both build an AddressItem from the columns
 * in the order its constructor takes them.
 */
package com.obdario.db.table;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdario.data.db.DatabaseHelper;
import com.obdario.login.bean.AddressItem;

import java.util.ArrayList;

/**
 * Provinces, cities and districts (table address, shipped with the database); parentId 0 is top
 * level.
 */
public class AddressTable {
	private SQLiteDatabase db;

	public AddressTable(Context context) {
		db = DatabaseHelper.open(context);
	}

	public ArrayList<AddressItem> getChildren(int parentId) {
		ArrayList<AddressItem> list = new ArrayList<AddressItem>();
		// Ordered by id so lists come out in a stable order; an id with no children gives an empty
		// list.
		Cursor c = db.rawQuery("SELECT id, name, parentId, code FROM address WHERE parentId = ? ORDER BY id",
				new String[] { parentId + "" });
		while (c.moveToNext()) {
			list.add(new AddressItem(c.getInt(0), c.getString(1), c.getInt(2), c.getString(3)));
		}
		c.close();
		return list;
	}

	/** The region with this id, or null. */
	public AddressItem getItem(int id) {
		Cursor c = db.rawQuery("SELECT id, name, parentId, code FROM address WHERE id = ?", new String[] { id + "" });
		try {
			return c.moveToFirst() ? new AddressItem(c.getInt(0), c.getString(1), c.getInt(2), c.getString(3)) : null;
		} finally {
			c.close();
		}
	}
}
