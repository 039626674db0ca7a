/*
 * Keeps the booking pairs of schedule id and member id: rows are added one at a time, read back as
 * the member ids of one schedule, and removed singly or for a whole schedule. ScheduleTable.delete
 * does not touch these rows, so dropping a schedule needs deleteBySchedule as well.
 */
package com.obdario.database.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdario.data.db.DatabaseHelper;
import com.obdario.schedule.model.ScheduleMemberEntry;

import java.util.ArrayList;

/**
 * The members booked into each schedule entry (table schedule_member).
 */
public class ScheduleMemberTable {
	private SQLiteDatabase db;

	public ScheduleMemberTable(Context context) {
		db = DatabaseHelper.open(context);
	}

	/**
	 * Returns an empty list when the schedule has no bookings; with no ORDER BY, the ids come in
	 * whatever order SQLite returns them.
	 */
	public ArrayList<String> getMemberIds(String scheduleId) {
		ArrayList<String> list = new ArrayList<String>();
		Cursor c = db.rawQuery("SELECT memberId FROM schedule_member WHERE scheduleId = ?", new String[] { scheduleId });
		while (c.moveToNext()) {
			list.add(c.getString(0));
		}
		c.close();
		return list;
	}

	public void insert(ScheduleMemberEntry e) {
		ContentValues v = new ContentValues();
		v.put("scheduleId", e.getScheduleId());
		v.put("memberId", e.getMemberId());
		db.insert("schedule_member", null, v);
	}

	public void deleteBySchedule(String scheduleId) {
		db.delete("schedule_member", "scheduleId = ?", new String[] { scheduleId });
	}

	public void removeMember(String scheduleId, String memberId) {
		db.delete("schedule_member", "scheduleId = ? AND memberId = ?", new String[] { scheduleId, memberId });
	}
}
