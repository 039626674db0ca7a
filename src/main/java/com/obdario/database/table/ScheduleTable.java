/*
 * Stores schedule entries and reads them back, mapping each ScheduleItem to one row through values
 * and back through query, and these two share the five-digit mealTimes encoding made by flags.
 * Status 3 rows stay in the table until deleted, but the day lists, the counts and the next-entry
 * search leave them out, while getSchedulesBySyncState reads any status. Dates are yyyyMMdd
 * integers, and key builds the same form from a year, month and day, so numeric order is calendar
 * order.
 */
package com.obdario.database.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdario.data.db.DatabaseHelper;
import com.obdario.schedule.model.ScheduleItem;
import com.obdario.schedule.model.ScheduleItem2;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The user's schedule entries (table schedule, keyed by id). The status column is the upload
 * queue: 0 synced, 1 new, 2 edited, 3 delete pending.
 */
public class ScheduleTable {
	private SQLiteDatabase db;

	public ScheduleTable(Context context) {
		db = DatabaseHelper.open(context);
	}

	/** The entry with this id, or null. */
	public ScheduleItem getById(String id) {
		ArrayList<ScheduleItem> list = query("id = ?", new String[] { id });
		return list.size() == 0 ? null : list.get(0);
	}

	public boolean contains(String id) {
		return getById(id) != null;
	}

	/**
	 * Plain insert: when a row with the same id exists, SQLiteDatabase.insert returns -1 rather
	 * than throwing, so use save to overwrite.
	 */
	public void insert(ScheduleItem item) {
		db.insert("schedule", null, values(item));
	}

	/**
	 * Changes nothing when no row has the item's id.
	 */
	public void update(ScheduleItem item) {
		db.update("schedule", values(item), "id = ?", new String[] { item.getId() });
	}

	/** Inserts or replaces the entry. */
	public void save(ScheduleItem item) {
		db.insertWithOnConflict("schedule", null, values(item), SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void delete(ScheduleItem item) {
		db.delete("schedule", "id = ?", new String[] { item.getId() });
	}

	/** The entries of a day (yyyyMMdd). */
	public ArrayList<ScheduleItem> getByDate(String date) {
		return query("status != 3 AND date = ?", new String[] { date });
	}

	/** The entries of a day (yyyyMMdd), in list form. */
	public ArrayList<ScheduleItem2> getSchedulesByDate(String date) {
		ArrayList<ScheduleItem2> list = new ArrayList<ScheduleItem2>();
		for (ScheduleItem s : getByDate(date)) {
			// The ScheduleItem2 gets the meal slots as their digit string, so slots {1,0,1} become
			// "10100".
			list.add(new ScheduleItem2(s.getId(), s.getLocation(), flags(s.getMealTimes()), s.getType()));
		}
		return list;
	}

	/** The entries waiting for upload with this status (1 new, 2 edited, 3 delete pending). */
	public ArrayList<ScheduleItem> getSchedulesBySyncState(int state) {
		return query("status = ?", new String[] { state + "" });
	}

	public int countAll() {
		return count("status != 3", new String[0]);
	}

	/** How many entries there are from the given day on. */
	public int countOn(int y, int m, int d) {
		return count("status != 3 AND date >= ?", new String[] { key(y, m, d) + "" });
	}

	/** Days from the given day to the next entry, or "无". */
	public String getNextWeddingText(int y, int m, int d) {
		Cursor c = db.rawQuery("SELECT MIN(date) FROM schedule WHERE status != 3 AND date >= ?",
				new String[] { key(y, m, d) + "" });
		try {
			// MIN over no matching rows still gives one row holding NULL, so the isNull test is
			// what detects that there is no entry.
			if (!c.moveToFirst() || c.isNull(0)) {
				return "无";
			}
			int next = c.getInt(0);
			Calendar from = Calendar.getInstance();
			from.clear();
			from.set(y, m - 1, d);
			Calendar to = Calendar.getInstance();
			to.clear();
			// Splits the yyyyMMdd integer back into year, month and day; Calendar months start at
			// 0, hence the -1.
			to.set(next / 10000, next / 100 % 100 - 1, next % 100);
			// Adding half a day before the whole-day division rounds to the nearest day, so a span
			// shortened by a daylight-saving hour still counts fully: five days less one hour is
			// 428400000 ms, plus 43200000 gives 471600000, and divided by 86400000 that gives 5. A
			// result of 0 means an entry on the given day itself.
			return (to.getTimeInMillis() - from.getTimeInMillis() + 43200000L) / 86400000L + "";
		} finally {
			c.close();
		}
	}

	public boolean hasSchedule() {
		return countAll() > 0;
	}

	private static int key(int y, int m, int d) {
		// Packs a date as yyyyMMdd: month 3 and day 5 add 305 to y times 10000.
		return y * 10000 + m * 100 + d;
	}

	private int count(String where, String[] args) {
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM schedule WHERE " + where, args);
		try {
			// COUNT(*) always returns exactly one row, so moveToFirst needs no check.
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			c.close();
		}
	}

	private static String flags(int[] mealTimes) {
		StringBuilder sb = new StringBuilder();
		// Writes one value per slot for slots 0 to 4, using 0 for a null array or for slots past
		// its end.
		for (int i = 0; i < 5; i++) {
			sb.append(mealTimes != null && i < mealTimes.length ? mealTimes[i] : 0);
		}
		return sb.toString();
	}

	private ContentValues values(ScheduleItem s) {
		ContentValues v = new ContentValues();
		v.put("id", s.getId());
		v.put("userId", s.getUserId());
		v.put("date", s.getDate());
		v.put("mealTimes", flags(s.getMealTimes()));
		v.put("type", s.getType());
		v.put("location", s.getLocation());
		v.put("lng", s.getLng());
		v.put("lat", s.getLat());
		v.put("postscript", s.getPostscript());
		v.put("notice", s.getNotice());
		v.put("contact1", s.getContact1());
		v.put("contact2", s.getContact2());
		v.put("contact3", s.getContact3());
		// The sync state goes into the status column that the upload queue and the status != 3
		// filters read.
		v.put("status", s.getSyncState());
		v.put("price", s.getPrice());
		v.put("paidPrice", s.getPaidPrice());
		v.put("adminId", s.getAdminId());
		return v;
	}

	private ArrayList<ScheduleItem> query(String where, String[] args) {
		ArrayList<ScheduleItem> list = new ArrayList<ScheduleItem>();
		Cursor c = db.rawQuery("SELECT * FROM schedule WHERE " + where, args);
		while (c.moveToNext()) {
			ScheduleItem s = new ScheduleItem();
			s.setId(c.getString(c.getColumnIndex("id")));
			s.setUserId(c.getString(c.getColumnIndex("userId")));
			s.setDate(c.getInt(c.getColumnIndex("date")));
			String flags = c.getString(c.getColumnIndex("mealTimes"));
			int[] mealTimes = new int[5];
			// Reverses flags: each character minus '0' is a slot value, so "10100" gives
			// {1,0,1,0,0}; a null or short string leaves the remaining slots at 0.
			for (int i = 0; i < 5 && flags != null && i < flags.length(); i++) {
				mealTimes[i] = flags.charAt(i) - '0';
			}
			s.setMealTimes(mealTimes);
			s.setType(c.getInt(c.getColumnIndex("type")));
			s.setLocation(c.getString(c.getColumnIndex("location")));
			s.setLng(c.getFloat(c.getColumnIndex("lng")));
			s.setLat(c.getFloat(c.getColumnIndex("lat")));
			s.setPostscript(c.getString(c.getColumnIndex("postscript")));
			s.setNotice(c.getString(c.getColumnIndex("notice")));
			s.setContact1(c.getString(c.getColumnIndex("contact1")));
			s.setContact2(c.getString(c.getColumnIndex("contact2")));
			s.setContact3(c.getString(c.getColumnIndex("contact3")));
			s.setSyncState(c.getInt(c.getColumnIndex("status")));
			s.setPrice(c.getString(c.getColumnIndex("price")));
			s.setPaidPrice(c.getString(c.getColumnIndex("paidPrice")));
			s.setAdminId(c.getString(c.getColumnIndex("adminId")));
			list.add(s);
		}
		c.close();
		return list;
	}
}
