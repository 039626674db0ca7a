/*
 * Reads the bundled job types, either all of them ordered by id or one by id, each built as a
 * JobType from its id and name columns.
 */
package com.obdario.db.table;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdario.data.db.DatabaseHelper;
import com.obdario.login.model.JobType;

import java.util.ArrayList;

/**
 * The job types (table job, shipped with the database).
 */
public class JobTable {
	private SQLiteDatabase db;

	public JobTable(Context context) {
		db = DatabaseHelper.open(context);
	}

	public ArrayList<JobType> getJobTypes() {
		ArrayList<JobType> list = new ArrayList<JobType>();
		// Ordered by id so callers get the types in the same order on every call.
		Cursor c = db.rawQuery("SELECT id, name FROM job ORDER BY id", null);
		while (c.moveToNext()) {
			list.add(new JobType(c.getInt(0), c.getString(1)));
		}
		c.close();
		return list;
	}

	/** The job type with this id, or null. */
	public JobType getJob(int id) {
		Cursor c = db.rawQuery("SELECT id, name FROM job WHERE id = ?", new String[] { id + "" });
		try {
			return c.moveToFirst() ? new JobType(c.getInt(0), c.getString(1)) : null;
		} finally {
			c.close();
		}
	}
}
