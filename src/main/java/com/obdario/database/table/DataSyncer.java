package com.obdario.database.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdario.data.db.DatabaseHelper;
import com.obdario.db.model.VersionRecord;

/**
 * The versions of the synced data sets, per owner and type (table version).
 */
public class DataSyncer {
	private SQLiteDatabase db;

	public DataSyncer(Context context) {
		db = DatabaseHelper.open(context);
	}

	/** Stores the record, replacing the one of the same owner and type. */
	public void saveVersion(VersionRecord r) {
		ContentValues v = new ContentValues();
		v.put("owner", r.getOwner());
		v.put("type", r.getType());
		v.put("version", r.getVersion());
		db.insertWithOnConflict("version", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** The stored record, or one of version 0 when there is none. */
	public VersionRecord getVersionRecord(String owner, String type) {
		Cursor c = db.rawQuery("SELECT version FROM version WHERE owner = ? AND type = ?", new String[] { owner, type });
		try {
			return new VersionRecord(owner, type, c.moveToFirst() ? c.getInt(0) : 0);
		} finally {
			c.close();
		}
	}
}
