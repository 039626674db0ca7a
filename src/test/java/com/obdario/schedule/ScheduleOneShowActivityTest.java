/*
 * Tests the entry detail screen against the test server's store and the local tables. A helper
 * seeds entry "s1" with a notice on both sides. Another helper opens the detail and waits for the
 * server's notice to show. deleteThroughEdit walks edit, delete, confirm and hands the editor's
 * result back, and the delete, leave and unsynced-delete tests all reuse it. The remaining tests
 * cover the offline layout and editing the notice.
 */
package com.obdario.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import appserver.Store;
import appserver.TestServer;

import com.obdario.AppConstants;
import com.obdario.api.BaseRequest;
import com.obdario.database.table.ScheduleTable;
import com.obdario.database.table.ScheduleTotalTable;
import com.obdario.schedule.model.ScheduleItem;
import com.obdario.schedule.model.ScheduleTotal;
import com.viewgroup.zongdongyuan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The entry detail screen, opened from a day's row: delete, leave, and the notice. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleOneShowActivityTest {
	private Context context;
	private Store store;
	private Store.User me;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		me = TestServer.login(context, "13800000001");
		store = TestServer.get().getStore();
	}

	/** The entry on the server and, synced, in the local table. */
	private Store.Schedule entry(int adminId) {
		Store.Schedule s = new Store.Schedule();
		s.id = "s1";
		s.adminId = adminId;
		s.fields.put("date", "20270601");
		s.fields.put("period", "01000");
		s.fields.put("type", "1");
		s.fields.put("notice", "九点集合");
		store.schedules.put(s.id, s);
		ScheduleItem item = new ScheduleItem();
		item.setId("s1");
		item.setUserId(AppConstants.uid);
		item.setAdminId(adminId + "");
		item.setDate(20270601);
		item.setMealTimes(new int[] { 0, 1, 0, 0, 0 });
		item.setType(1);
		new ScheduleTable(context).save(item);
		return s;
	}

	/** Opens the detail as the calendar does and waits for the server's detail. */
	private ScheduleOneShowActivity open() throws Exception {
		final ScheduleOneShowActivity show = Robolectric.buildActivity(ScheduleOneShowActivity.class,
				new Intent().putExtra("id", "s1")).setup().get();
		final TextView notice = (TextView) show.findViewById(R.id.textView_notice);
		// The notice text is set only from the server's detail, so seeing it means the fetch has
		// finished.
		TestServer.runUntil(() -> "九点集合".equals(notice.getText().toString()));
		return show;
	}

	/** Edit → delete (or leave) → confirm, handed back to the detail screen. */
	public static void deleteThroughEdit(ScheduleOneShowActivity show) throws Exception {
		show.findViewById(R.id.edit_schedule).performClick();
		// The editor is started for a result; its intent is taken from the shadow to build it.
		ShadowActivity.IntentForResult edit = shadowOf(show).getNextStartedActivityForResult();
		ScheduleOneEditActivity editScreen = Robolectric.buildActivity(ScheduleOneEditActivity.class, edit.intent)
				.setup().get();
		editScreen.findViewById(R.id.deleteSchedule).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick();
		// The editor's action code is delivered by hand; the detail screen then acts on it and
		// finishes.
		shadowOf(show).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(editScreen).getResultIntent());
		TestServer.runUntil(show::isFinishing);
	}

	@Test
	public void offlineTheParticipantsShowButNotTheTimes() {
		entry(me.id);
		String host = BaseRequest.HOST;
		// With the server unreachable, only the local row is available.
		BaseRequest.HOST = "http://127.0.0.1:9";
		try {
			ScheduleOneShowActivity show = Robolectric.buildActivity(ScheduleOneShowActivity.class,
					new Intent().putExtra("id", "s1")).setup().get();
			// Participants still show from local data, while the times section stays hidden.
			assertEquals(View.VISIBLE, show.findViewById(R.id.relativeLayout_canyuzhe).getVisibility());
			assertEquals(View.GONE, show.findViewById(R.id.layout_ctime).getVisibility());
		} finally {
			BaseRequest.HOST = host;
		}
	}

	@Test
	public void ownerDeletesTheEntry() throws Exception {
		entry(me.id);
		deleteThroughEdit(open());

		// Deleting as owner removes the entry from the server and from the local table.
		assertTrue(store.schedules.isEmpty());
		assertNull(new ScheduleTable(context).getById("s1"));
	}

	@Test
	public void deletingAnEntryNotYetUploadedKeepsTheDaysLocks() throws Exception {
		entry(me.id);
		ScheduleOneShowActivity show = open();
		ScheduleTable table = new ScheduleTable(context);
		ScheduleItem item = table.getById("s1");
		// Marks the entry as not yet uploaded after the detail has loaded.
		item.setSyncState(1);
		table.save(item);
		ScheduleTotalTable totals = new ScheduleTotalTable(context);
		ScheduleTotal total = new ScheduleTotal(AppConstants.uid, "20270601");
		total.count1 = 1;
		total.setLock0(1);
		// The day starts with count1 at 1 and lock0 set.
		totals.updateTotal(total);

		deleteThroughEdit(show);

		total = totals.find(AppConstants.uid, "20270601");
		assertEquals(0, total.count1);
		// The delete lowers count1 from 1 to 0 but leaves the lock at 1.
		assertEquals(1, total.getLock0());
	}

	@Test
	public void memberLeavesTheEntry() throws Exception {
		Store.User owner = store.addUser("13800000002");
		Store.Schedule s = entry(owner.id);
		s.members.put(me.id, new java.util.HashMap<String, String>());
		Store.Order o = new Store.Order();
		o.id = "1";
		o.sid = "s1";
		o.fromId = owner.id;
		o.toId = me.id;
		o.status = 1;
		// An order from the owner to me with status 1, which leaving should move to 9.
		store.orders.put(o.id, o);

		deleteThroughEdit(open());

		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		// Leaving removes me from the member map, sets the order's status to 9 and drops the local
		// row.
		assertTrue(s.members.isEmpty());
		assertEquals(9, o.status);
		assertNull(new ScheduleTable(context).getById("s1"));
	}

	@Test
	public void ownerEditsTheNotice() throws Exception {
		Store.Schedule s = entry(me.id);
		ScheduleOneShowActivity show = open();

		show.findViewById(R.id.relativeLayout_notice).performClick();
		ShadowActivity.IntentForResult edit = shadowOf(show).getNextStartedActivityForResult();
		InputMsgForNoticeActivity notice = Robolectric.buildActivity(InputMsgForNoticeActivity.class, edit.intent)
				.setup().get();
		notice.findViewById(R.id.textView_save).performClick();
		((EditText) notice.findViewById(R.id.editText_userName)).setText("八点半集合");
		notice.findViewById(R.id.textView_save).performClick();
		// The notice screen's result is delivered by hand; the detail screen then saves it to the
		// server.
		shadowOf(show).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(notice).getResultIntent());
		// The toast marks the end of the server save.
		TestServer.runUntil(() -> "保存成功！".equals(ShadowToast.getTextOfLatestToast()));

		assertEquals("八点半集合", s.fields.get("notice"));
		assertEquals("八点半集合", ((TextView) show.findViewById(R.id.textView_notice)).getText().toString());
	}
}
