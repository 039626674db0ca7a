/*
 * Keeps a map of day cells that bindDayImage fills as pages bind. loadMonthData then picks the
 * cells of one year, month and user, and reads each day's total from ScheduleTotalTable on a
 * background thread. The totals are applied to the cell images on the UI thread. The picked cells
 * and the totals read share one order, so result i belongs to cell i.
 */
package com.obdario.schedule.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdario.database.table.ScheduleTotalTable;
import com.obdario.database.table.ZodiacTable;
import com.obdario.schedule.model.ScheduleTotal;
import com.viewgroup.zongdongyuan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Marks the calendar cells of a month from the day totals: the centre image shows the booked
 * slots and the lock icon a locked day. Cells are remembered by page tag and day, so a page bound
 * to another month replaces its cells.
 */
public class AsyncMonthDataHelper {
	private static final int[] ONE_SLOT = { R.drawable.mealtimes_11, R.drawable.mealtimes_21, R.drawable.mealtimes_31,
			R.drawable.mealtimes_41, R.drawable.mealtimes_51 };

	private static class Cell {
		String uid;
		ImageView center, lock;
		int y, m, d;
	}

	/**
	 * The key is the page tag followed by the day number, so binding the same tag and day again
	 * overwrites the earlier cell.
	 */
	private final Map<String, Cell> cells = new HashMap<String, Cell>();

	public void bindDayImage(String tag, String uid, ImageView center, ImageView lock, int y, int m, int d) {
		Cell cell = new Cell();
		cell.uid = uid;
		cell.center = center;
		cell.lock = lock;
		cell.y = y;
		cell.m = m;
		cell.d = d;
		cells.put(tag + d, cell);
	}

	public void bindLunarText(String tag, View unused, TextView lunar, String lunarText, View unused1, View unused2,
			int y, int m, int d) {
		lunar.setText(lunarText);
	}

	public void loadMonthData(Context context, ZodiacTable zodiacTable, final ScheduleTotalTable totalTable, final int y,
			final int m, final String uid) {
		// The month's cells are collected on the calling thread before the task starts, so the
		// background work reads a fixed list and not the live map.
		final List<Cell> month = new ArrayList<Cell>();
		for (Cell cell : cells.values()) {
			if (cell.y == y && cell.m == m && cell.uid.equals(uid)) {
				month.add(cell);
			}
		}
		new AsyncTask<Void, Void, List<ScheduleTotal>>() {
			@Override
			protected List<ScheduleTotal> doInBackground(Void... params) {
				List<ScheduleTotal> totals = new ArrayList<ScheduleTotal>();
				for (Cell cell : month) {
					totals.add(totalTable.find(uid, ScheduleUtils.formatDate(cell.y, cell.m, cell.d)));
				}
				return totals;
			}

			@Override
			protected void onPostExecute(List<ScheduleTotal> totals) {
				for (int i = 0; i < month.size(); i++) {
					show(month.get(i), totals.get(i));
				}
			}
		}.execute();
	}

	private static void show(Cell cell, ScheduleTotal total) {
		// A day with no total clears both marks, so a reused cell drops what it showed for an
		// earlier month.
		if (total == null) {
			cell.center.setImageDrawable(null);
			cell.lock.setVisibility(View.GONE);
			return;
		}
		int[] counts = { total.count0, total.count1, total.count2, total.count3, total.count4 };
		int[] locks = { total.getLock0(), total.getLock1(), total.getLock2(), total.getLock3(), total.getLock4() };
		// Example: counts {0,2,0,0,0} give booked 1 and slot 1, so ONE_SLOT[1] is shown. All five
		// booked picks the full-day image, and two to four booked pick the mixed one.
		int booked = 0, slot = 0;
		boolean locked = false;
		for (int i = 0; i < 5; i++) {
			if (counts[i] > 0) {
				booked++;
				slot = i;
			}
			locked |= locks[i] > 0;
		}
		if (booked == 0) {
			cell.center.setImageDrawable(null);
		} else {
			cell.center.setImageResource(booked == 1 ? ONE_SLOT[slot] : booked == 5 ? R.drawable.mealtimes_91 : R.drawable.mealtimes_01);
		}
		cell.lock.setVisibility(locked ? View.VISIBLE : View.GONE);
	}
}
