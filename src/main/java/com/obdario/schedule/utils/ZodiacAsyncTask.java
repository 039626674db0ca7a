package com.obdario.schedule.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.obdario.database.table.ZodiacTable;

/**
 * Looks up a day's almanac off the UI thread and shows it: whether 嫁娶 is 宜 or 忌 in goodMarriage,
 * and the 宜 and 忌 lists in good and bad. Any of the text views may be null.
 */
public class ZodiacAsyncTask extends AsyncTask<Integer, Void, String[]> {
	private ZodiacTable table;
	private TextView goodMarriage, good, bad;

	public ZodiacAsyncTask(View unused, Context context, ZodiacTable table, TextView goodMarriage, TextView unused1,
			TextView unused2, TextView good, TextView bad) {
		this.table = table;
		this.goodMarriage = goodMarriage;
		this.good = good;
		this.bad = bad;
	}

	@Override
	protected String[] doInBackground(Integer... date) {
		return table.find(date[0], date[1], date[2]);
	}

	@Override
	protected void onPostExecute(String[] day) {
		if (day == null) {
			return;
		}
		if (goodMarriage != null) {
			goodMarriage.setText(day[1].contains("嫁娶") ? "宜嫁娶" : "忌嫁娶");
		}
		if (good != null) {
			good.setText(day[1]);
		}
		if (bad != null) {
			bad.setText(day[2]);
		}
	}
}
