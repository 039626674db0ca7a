package com.obdario.database.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdario.data.db.DatabaseHelper;
import com.obdario.schedule.model.ScheduleTotal;

import java.util.ArrayList;

/**
 * Per user and day (yyyyMMdd): the entries in each of the five slots and the slot locks (table
 * schedule_total).
 */
public class ScheduleTotalTable {
	private SQLiteDatabase db;

	public ScheduleTotalTable(Context context) {
		db = DatabaseHelper.open(context);
	}

	/** The user's row for the day, or null. */
	public ScheduleTotal find(String userId, String date) {
		Cursor c = db.rawQuery("SELECT * FROM schedule_total WHERE userId = ? AND date = ?",
				new String[] { userId, date });
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			ScheduleTotal t = new ScheduleTotal(userId, date);
			t.count0 = c.getInt(c.getColumnIndex("count0"));
			t.count1 = c.getInt(c.getColumnIndex("count1"));
			t.count2 = c.getInt(c.getColumnIndex("count2"));
			t.count3 = c.getInt(c.getColumnIndex("count3"));
			t.count4 = c.getInt(c.getColumnIndex("count4"));
			t.setLock0(c.getInt(c.getColumnIndex("lock0")));
			t.setLock1(c.getInt(c.getColumnIndex("lock1")));
			t.setLock2(c.getInt(c.getColumnIndex("lock2")));
			t.setLock3(c.getInt(c.getColumnIndex("lock3")));
			t.setLock4(c.getInt(c.getColumnIndex("lock4")));
			return t;
		} finally {
			c.close();
		}
	}

	/** The user's row for the day, or an empty one when the day has none. */
	public ScheduleTotal getTotal(String userId, String date) {
		ScheduleTotal t = find(userId, date);
		return t == null ? new ScheduleTotal(userId, date) : t;
	}

	public void insert(ScheduleTotal t) {
		db.insert("schedule_total", null, values(t));
	}

	public void update(ScheduleTotal t) {
		db.update("schedule_total", values(t), "userId = ? AND date = ?", new String[] { t.getUserId(), t.getDate() });
	}

	/** Inserts or replaces the row. */
	public void updateTotal(ScheduleTotal t) {
		db.insertWithOnConflict("schedule_total", null, values(t), SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** The user's days that hold entries: from today on when isToDo, else before today. */
	public ArrayList<String> queryDates(String userId, String today, boolean isToDo) {
		ArrayList<String> list = new ArrayList<String>();
		Cursor c = db.rawQuery("SELECT date FROM schedule_total WHERE userId = ? AND date " + (isToDo ? ">=" : "<")
				+ " ? AND count0 + count1 + count2 + count3 + count4 > 0 ORDER BY date", new String[] { userId, today });
		while (c.moveToNext()) {
			list.add(c.getString(0));
		}
		c.close();
		return list;
	}

	private ContentValues values(ScheduleTotal t) {
		ContentValues v = new ContentValues();
		v.put("userId", t.getUserId());
		v.put("date", t.getDate());
		v.put("count0", t.count0);
		v.put("count1", t.count1);
		v.put("count2", t.count2);
		v.put("count3", t.count3);
		v.put("count4", t.count4);
		v.put("lock0", t.getLock0());
		v.put("lock1", t.getLock1());
		v.put("lock2", t.getLock2());
		v.put("lock3", t.getLock3());
		v.put("lock4", t.getLock4());
		return v;
	}
}
