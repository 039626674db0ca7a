/*
 * Tests the new-entry screen as it is opened for a date. A shared helper fills in a slot, an
 * address and a price and saves. One test checks the server entry, local sync state and day total
 * after an online save. The other points requests at an unreachable host and checks that the entry
 * is kept locally for upload.
 */
package com.obdario.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import appserver.Store;
import appserver.TestServer;

import com.obdario.AppConstants;
import com.obdario.api.BaseRequest;
import com.obdario.database.table.ScheduleTable;
import com.obdario.database.table.ScheduleTotalTable;
import com.obdario.schedule.model.ScheduleItem;
import com.viewgroup.zongdongyuan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Adding an entry for a day, as the calendar's "+" opens the screen. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleOneNewActivityTest {
	private Context context;
	private Store store;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		TestServer.login(context, "13800000001");
		store = TestServer.get().getStore();
		// A new entry's id is the uid and the second, so an entry kept offline by another test can share it.
		ScheduleTable table = new ScheduleTable(context);
		// Rows with sync state 1 are new entries waiting for upload, and the offline test reads
		// element 0 of this same list, so leftovers would also change what it checks.
		for (ScheduleItem pending : table.getSchedulesBySyncState(1)) {
			table.delete(pending);
		}
	}

	/** Fills in the day's dinner slot and an address, and saves (each test its own day: the database lives on). */
	private ScheduleOneNewActivity addEntry(String date) throws Exception {
		final ScheduleOneNewActivity add = Robolectric.buildActivity(ScheduleOneNewActivity.class,
				new Intent().putExtra("date", date)).setup().get();
		// Only slot 3 is clicked, yet the asserted period "01010" also has slot 1 set.
		add.findViewById(R.id.btn_mealtime3).performClick();
		((EditText) add.findViewById(R.id.editText_addr)).setText("金陵饭店");
		((EditText) add.findViewById(R.id.editText_price)).setText("3000");
		add.findViewById(R.id.save_schedule).performClick();
		// Both the online and the offline save end by finishing the screen, so this one wait
		// serves both tests.
		TestServer.runUntil(add::isFinishing);
		return add;
	}

	@Test
	public void entryIsSavedOnTheServerAndLocally() throws Exception {
		addEntry("20270601");

		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// The server's first entry is taken as the one just created.
		Store.Schedule s = store.schedules.values().iterator().next();
		assertEquals("20270601", s.fields.get("date"));
		assertEquals("01010", s.fields.get("period"));
		assertEquals("金陵饭店", s.fields.get("location"));
		assertEquals("3000", s.fields.get("price"));
		ScheduleItem local = new ScheduleTable(context).getById(s.id);
		assertEquals(0, local.getSyncState());
		// The day's slot-3 count rises to 1 with the new entry.
		assertEquals(1, new ScheduleTotalTable(context).find(AppConstants.uid, "20270601").count3);
	}

	@Test
	public void offlineEntryIsKeptForUpload() throws Exception {
		String host = BaseRequest.HOST;
		// HOST is static; the finally block puts it back for later tests.
		BaseRequest.HOST = "http://127.0.0.1:9";
		try {
			addEntry("20270602");
		} finally {
			BaseRequest.HOST = host;
		}
		assertEquals("稍后自动完成同步", ShadowToast.getTextOfLatestToast());
		// Nothing reached the server; the entry waits locally with sync state 1.
		assertTrue(store.schedules.isEmpty());
		ScheduleItem local = new ScheduleTable(context).getSchedulesBySyncState(1).get(0);
		assertEquals(20270602, local.getDate());
		assertEquals("金陵饭店", local.getLocation());
		assertEquals(1, new ScheduleTotalTable(context).find(AppConstants.uid, "20270602").count3);
	}
}
