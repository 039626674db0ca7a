/*
 * Robolectric tests of the month calendar's start-up sync against TestServer, each logging in,
 * preparing local rows, server rows or both, then starting the calendar. The first leaves two rows
 * waiting for upload and checks the header and the server's copies once both read state 0 again;
 * the second empties today's local state and checks what the download puts into the day list, the
 * schedule table and the per-day totals. Both wait with TestServer.runUntil, since the sync
 * finishes after setup() returns.
 */
package com.obdario.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import appserver.LoginFixture;
import appserver.Store;
import appserver.StoreFixture;
import appserver.TestServer;

import com.obdario.AppConstants;
import com.obdario.PMApplication;
import com.obdario.database.table.DataSyncer;
import com.obdario.database.table.ScheduleTable;
import com.obdario.database.table.ScheduleTotalTable;
import com.obdario.db.model.VersionRecord;
import com.obdario.schedule.model.ScheduleItem;
import com.obdario.schedule.model.ScheduleTotal;
import com.obdario.schedule.utils.ScheduleUtils;
import com.obdario.utils.PreferenceUtils;
import com.viewgroup.zongdongyuan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class MainScheduleActivityTest {
	@Test
	public void theMonthShowsAndAnEntryMadeOfflineIsUploaded() throws Exception {
		Context context = PMApplication.getAppContext();
		Store.User me = LoginFixture.login(context, "13800000011", "小张");
		PreferenceUtils.putBoolean(context, "Shadow", true);
		Calendar today = Calendar.getInstance();
		ScheduleItem entry = new ScheduleItem();
		// The id is the user id with a number appended as text, so user 5 gets "51700000000"; the
		// server's copy is later looked up by this same id.
		entry.setId(me.id + "1700000000");
		entry.setUserId(me.id + "");
		entry.setDate(Integer.parseInt(ScheduleUtils.getToday()));
		// Five slot flags, one per meal time; they reach the server as the period string "10100",
		// one digit per slot in the same order.
		entry.setMealTimes(new int[] { 1, 0, 1, 0, 0 });
		entry.setType(1);
		entry.setLocation("花园酒店");
		entry.setPrice("3000");
		entry.setPaidPrice("1000");
		// 113.25 and 23.125 are exact in float, so the uploaded strings can be compared as
		// "113.25" and "23.125".
		entry.setLng(113.25f);
		entry.setLat(23.125f);
		// States 1 to 3 are the ones MainScheduleDayTest.dropPendingUploads treats as waiting for
		// upload; the wait after start-up ends when this row reads 0.
		entry.setSyncState(1);
		final ScheduleTable table = new ScheduleTable(context);
		table.insert(entry);
		// An entry of mine edited offline: the sync's download keeps the row, the upload sends its price.
		StoreFixture.entry("e2", me, "20270301", "00100");
		ScheduleItem edited = new ScheduleItem();
		edited.setId("e2");
		edited.setDate(20270301);
		edited.setPrice("5000");
		// State 2, unlike the inserted state 1 above, goes through save(); only id, date and price
		// are filled in.
		edited.setSyncState(2);
		table.save(edited);

		MainScheduleActivity screen = Robolectric.buildActivity(MainScheduleActivity.class, new Intent()).setup().get();
		TestServer.runUntil(() -> table.getById(entry.getId()).getSyncState() == 0 && table.getById("e2").getSyncState() == 0);

		assertEquals(today.get(Calendar.YEAR) + "年", ((TextView) screen.findViewById(R.id.textView_main_year)).getText());
		// Calendar.MONTH counts from 0, and the sum runs left to right as integers before the text
		// is joined, so March gives 2 + 1 = 3 and the text "3月".
		assertEquals(today.get(Calendar.MONTH) + 1 + "月", ((TextView) screen.findViewById(R.id.textView_main_month)).getText());
		Store.Schedule uploaded = TestServer.get().getStore().schedules.get(entry.getId());
		assertEquals("10100", uploaded.fields.get("period"));
		assertEquals("花园酒店", uploaded.fields.get("location"));
		// The uploaded entry names the uploading user as its admin.
		assertEquals(me.id, uploaded.adminId);
		assertEquals("3000", uploaded.fields.get("price"));
		assertEquals("1000", uploaded.fields.get("paidPrice"));
		assertEquals("113.25", uploaded.fields.get("lng"));
		assertEquals("23.125", uploaded.fields.get("lat"));
		assertEquals("5000", TestServer.get().getStore().schedules.get("e2").fields.get("price"));
	}

	@Test
	public void aFreshDeviceShowsMyEntriesFromTheServer() throws Exception {
		Context context = PMApplication.getAppContext();
		Store.User me = LoginFixture.login(context, "13800000012", "小周");
		Store.User owner = LoginFixture.user("13800000013", "许主持");
		String today = ScheduleUtils.getToday();
		Store.Schedule mine = StoreFixture.entry("f1", me, today, "10000");
		mine.fields.put("location", "花园酒店");
		mine.fields.put("price", "3000");
		// The server keeps a contact as name#cell; the local row must hold it as JSON with name
		// and cell keys.
		mine.fields.put("contactA", "王先生#13900000000");
		Store.Schedule booked = StoreFixture.entry("f2", owner, today, "00100");
		booked.fields.put("location", "锦江饭店");
		booked.fields.put("price", "8000");
		booked.members.put(me.id, new HashMap<String, String>());
		booked.members.get(me.id).put("price", "2000");
		// Twenty entries dated "202801" + (10 + i), so 20280110 to 20280129, each in the fifth
		// slot; p19 and the count4 of 20280129 are checked so that the last of them must arrive
		// too.
		for (int i = 0; i < 20; i++) {
			StoreFixture.entry("p" + i, me, "202801" + (10 + i), "00001");
		}
		// A server lock on today's fifth slot, keyed "userId/date"; it shows locally as getLock4()
		// == 1.
		TestServer.get().getStore().locks.put(me.id + "/" + today, "00001");
		// A fresh device: no versions, no rows for today, nothing to upload.
		final ScheduleTable table = new ScheduleTable(context);
		for (ScheduleItem old : table.getByDate(today)) {
			table.delete(old);
		}
		MainScheduleDayTest.dropPendingUploads(context);
		PreferenceUtils.putBoolean(context, "Shadow", true);
		DataSyncer versions = new DataSyncer(context);
		versions.saveVersion(new VersionRecord(AppConstants.uid, AppConstants.scheduleVersionKey, 0));
		versions.saveVersion(new VersionRecord(AppConstants.uid, AppConstants.settingsVersionKey, 0));

		MainScheduleActivity screen = Robolectric.buildActivity(MainScheduleActivity.class,
				new Intent().putExtra("runLogin", true)).setup().get();
		final LinearLayout rows = (LinearLayout) screen.findViewById(R.id.linearLayout_schedule_user);
		// Two rows, for f1 and f2; the p entries fall on other dates and are not listed.
		TestServer.runUntil(() -> rows.getChildCount() == 2);

		assertEquals("花园酒店", ((TextView) rows.getChildAt(0).findViewById(R.id.textView_addName)).getText());
		assertEquals("锦江饭店", ((TextView) rows.getChildAt(1).findViewById(R.id.textView_addName)).getText());
		assertEquals("3000", table.getById("f1").getPrice());
		assertEquals("{\"name\":\"王先生\",\"cell\":\"13900000000\"}", table.getById("f1").getContact1());
		assertEquals(owner.id + "", table.getById("f2").getAdminId());
		assertEquals("2000", table.getById("f2").getPrice());
		assertNotNull(table.getById("p19"));
		// Today's totals come from f1's period "10000" (count0 = 1), f2's "00100" (count2 = 1) and
		// the lock "00001" (lock4 = 1).
		ScheduleTotal day = new ScheduleTotalTable(context).find(AppConstants.uid, today);
		assertEquals(1, day.count0);
		assertEquals(1, day.count2);
		assertEquals(1, day.getLock4());
		assertEquals(1, new ScheduleTotalTable(context).find(AppConstants.uid, "20280129").count4);
	}
}
