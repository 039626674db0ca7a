package com.obdario.database.table;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdario.data.db.DatabaseHelper;

import java.util.Calendar;

/**
 * The almanac (黄历): a day's 宜 and 忌 come from its day officer (建除十二神), which follows from
 * the day's earthly branch and the solar month's branch. The officers' texts are table zodiac.
 */
public class ZodiacTable {
	/** Day of the month each solar month starts (小寒, 立春, 惊蛰, ... 大雪). */
	private static final int[] SOLAR_MONTH_START = { 6, 4, 6, 5, 6, 6, 7, 8, 8, 8, 7, 7 };
	private SQLiteDatabase db;

	public ZodiacTable(Context context) {
		db = DatabaseHelper.open(context);
	}

	/** {officer, 宜, 忌} of the day. */
	public String[] find(int y, int m, int d) {
		Calendar day = Calendar.getInstance();
		day.clear();
		day.set(y, m - 1, d);
		Calendar base = Calendar.getInstance();
		base.clear();
		base.set(2000, 0, 1); // a 午 day
		long days = Math.round((day.getTimeInMillis() - base.getTimeInMillis()) / 86400000.0);
		int dayBranch = (int) (((6 + days) % 12 + 12) % 12);
		int monthBranch = d >= SOLAR_MONTH_START[m - 1] ? m % 12 : (m - 1) % 12;
		int officer = (dayBranch - monthBranch + 12) % 12;
		Cursor c = db.rawQuery("SELECT name, good, bad FROM zodiac WHERE officer = ?", new String[] { officer + "" });
		try {
			return c.moveToFirst() ? new String[] { c.getString(0), c.getString(1), c.getString(2) } : null;
		} finally {
			c.close();
		}
	}
}
