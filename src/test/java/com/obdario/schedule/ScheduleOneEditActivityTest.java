/*
 * Tests the edit screen reached from an entry's detail screen, run against the test server's store
 * and the local schedule tables. Each test seeds one entry "s1" on the server and locally, then
 * opens the editor as owner or member. It drives the editor's widgets and child screens (date
 * picker, type list, contact picker, note screen), delivering their results back by hand, and
 * presses save. Checks cover the server's fields, the local sync state and per-day totals, offline
 * saving, validation toasts and the action code returned for delete or leave.
 */
package com.obdario.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import appserver.Store;
import appserver.TestServer;

import com.obdario.AppConstants;
import com.obdario.api.BaseRequest;
import com.obdario.database.table.ScheduleTable;
import com.obdario.database.table.ScheduleTotalTable;
import com.obdario.schedule.contacts.ContactsActivity;
import com.obdario.schedule.model.ScheduleItem;
import com.obdario.utils.contacts.ContactsData;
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

/** Editing an entry from its detail screen, as its owner and as a member. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleOneEditActivityTest {
	/** The phone's contact book. */
	public static class PhoneContacts extends ContentProvider {
		/**
		 * Registered under the contacts authority in the owner test, so the contact picker reads
		 * these rows instead of a real address book.
		 */
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The rows are built for a three-column projection; MatrixCursor.addRow throws if the
			// projection has a different width.
			MatrixCursor cursor = new MatrixCursor(projection);
			// The numbers come in three formats (spaces, dashes, plain); the owner test expects
			// the dashed one stored as digits only, "13912345678".
			cursor.addRow(new Object[] { "1", "李四", "139 1111 2222" });
			cursor.addRow(new Object[] { "2", "张三", "139-1234-5678" });
			cursor.addRow(new Object[] { "3", "Amy", "13700000000" });
			return cursor;
		}

		/**
		 * The remaining provider methods are no-ops, since the picker only queries.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * These are filled in again by setUp before each test.
	 */
	private Context context;
	private Store store;
	private Store.User me;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		me = TestServer.login(context, "13800000001");
		store = TestServer.get().getStore();
		// The contact list is a static field reached through the class, so it is cleared to keep
		// contacts loaded earlier in the run from feeding the picker.
		ContactsData.contactList.clear();
	}

	/** The entry on the server and, as the sync left it, in the local table. */
	private Store.Schedule entry(int adminId) {
		Store.Schedule s = new Store.Schedule();
		s.id = "s1";
		s.adminId = adminId;
		s.fields.put("date", "20270601");
		s.fields.put("period", "01000");
		s.fields.put("type", "1");
		s.fields.put("location", "旧址");
		store.schedules.put(s.id, s);
		ScheduleItem item = new ScheduleItem();
		item.setId("s1");
		item.setUserId(AppConstants.uid);
		item.setDate(20270601);
		item.setMealTimes(new int[] { 0, 1, 0, 0, 0 });
		item.setType(1);
		item.setLocation("旧址");
		new ScheduleTable(context).save(item);
		return s;
	}

	/**
	 * isAdmin picks the owner or the member path of the editor; both tests call it with the same
	 * id "s1".
	 */
	private ScheduleOneEditActivity open(boolean isAdmin) {
		return Robolectric.buildActivity(ScheduleOneEditActivity.class, new Intent().putExtra("id", "s1")
				.putExtra("isAdmin", isAdmin).putExtra("memberTotalNum", 1)).setup().get();
	}

	/**
	 * Sets the text directly, without focus or key events.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void ownerChangesEveryFieldOnTheServer() throws Exception {
		Store.Schedule s = entry(me.id);
		final ScheduleOneEditActivity edit = open(true);

		edit.findViewById(R.id.layout_date).performClick();
		((DatePicker) edit.findViewById(R.id.datePicker)).updateDate(2027, 6, 15);
		edit.findViewById(R.id.button_date_confirm).performClick();
		// A new date alone makes the back arrow ask before leaving.
		edit.findViewById(R.id.imageView_back).performClick();
		// The confirmation dialog keeps the activity running; cancelling it returns to editing.
		assertFalse(edit.isFinishing());
		ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel).performClick();
		// Adds slot 3 to the existing slot 1, turning "01000" into "01010".
		edit.findViewById(R.id.btn_mealtime3).performClick();
		edit.findViewById(R.id.layout_type).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView_job)).performItemClick(null, 1, 1);
		type(edit, R.id.editText_addr, "金陵饭店");

		// The first contact is picked from the phone's contacts, found by the initials of 张三.
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		// The contact button starts the picker for a result; the intent is taken from the shadow
		// and used to build that picker.
		edit.findViewById(R.id.imageView_call01).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
		final ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class, pick.intent).setup().get();
		final ListView list = (ListView) contacts.findViewById(R.id.pb_listvew);
		// Waits for the three provider rows to load before filtering.
		TestServer.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		type(contacts, R.id.pb_search_edit, "zs");
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		// Robolectric does not pass results between activities built separately, so the picker's
		// result is handed to the editor by hand.
		shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(contacts).getResultIntent());

		edit.findViewById(R.id.editText_note).performClick();
		ShadowActivity.IntentForResult note = shadowOf(edit).getNextStartedActivityForResult();
		InputMsgForNoteActivity noteScreen = Robolectric.buildActivity(InputMsgForNoteActivity.class, note.intent)
				.setup().get();
		type(noteScreen, R.id.editText_userName, "提前一小时到");
		// Leaving the note screen by its back arrow is what sets the result intent read next.
		noteScreen.findViewById(R.id.imageView_back).performClick();
		shadowOf(edit).receiveResult(note.intent, Activity.RESULT_OK, shadowOf(noteScreen).getResultIntent());
		type(edit, R.id.editText_price, "5000");
		type(edit, R.id.editText_paidPrice, "1000");

		edit.findViewById(R.id.save_schedule).performClick();
		// Saving is asynchronous; the editor finishes only after the server replies.
		TestServer.runUntil(edit::isFinishing);

		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("20270715", s.fields.get("date"));
		assertEquals("01010", s.fields.get("period"));
		assertEquals("2", s.fields.get("type"));
		assertEquals("金陵饭店", s.fields.get("location"));
		// The contact is stored as name and digits joined by "#".
		assertEquals("张三#13912345678", s.fields.get("contactA"));
		assertEquals("提前一小时到", s.fields.get("postscript"));
		assertEquals("5000", s.fields.get("price"));
		assertEquals("1000", s.fields.get("paidPrice"));
		ScheduleItem local = new ScheduleTable(context).getById("s1");
		assertEquals(20270715, local.getDate());
		// Sync state 0 follows a save the server accepted; the offline test below expects 2.
		assertEquals(0, local.getSyncState());
		// Day totals move with the edit: the new day gains one in slot 3, and the old day's slot-1
		// count falls back to 0.
		assertEquals(1, new ScheduleTotalTable(context).find(AppConstants.uid, "20270715").count3);
		assertEquals(0, new ScheduleTotalTable(context).find(AppConstants.uid, "20270601").count1);
	}

	@Test
	public void memberKeepsTheirOwnNoteAndPrice() throws Exception {
		Store.User owner = store.addUser("13800000002");
		Store.Schedule s = entry(owner.id);
		s.members.put(me.id, new java.util.HashMap<String, String>());
		ScheduleOneEditActivity edit = open(false);

		// A price without a note is not sent, and the member is asked for one.
		type(edit, R.id.editText_price, "800");
		edit.findViewById(R.id.save_schedule).performClick();
		// The first save stops at validation: only the toast appears and nothing is sent.
		assertEquals("请输入备注", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());

		type(edit, R.id.editText_note, "带备用机");
		type(edit, R.id.editText_price, "800");
		edit.findViewById(R.id.save_schedule).performClick();
		TestServer.runUntil(edit::isFinishing);

		assertEquals("更新成功！", ShadowToast.getTextOfLatestToast());
		// A member's note and price land in their own map under their id, and the entry's own
		// postscript stays unset.
		assertEquals("带备用机", s.members.get(me.id).get("postscript"));
		assertEquals("800", s.members.get(me.id).get("price"));
		assertEquals(null, s.fields.get("postscript"));
	}

	@Test
	public void offlineEditIsKeptForUpload() throws Exception {
		Store.Schedule s = entry(me.id);
		String host = BaseRequest.HOST;
		// HOST is static, so the unreachable address is restored in finally to keep it from
		// leaking into later tests.
		BaseRequest.HOST = "http://127.0.0.1:9";
		try {
			ScheduleOneEditActivity edit = open(true);
			type(edit, R.id.editText_addr, "金陵饭店");
			edit.findViewById(R.id.save_schedule).performClick();
			TestServer.runUntil(edit::isFinishing);
		} finally {
			BaseRequest.HOST = host;
		}
		// The editor still finishes offline and shows the deferred-sync toast instead of an error.
		assertEquals("稍后自动完成同步", ShadowToast.getTextOfLatestToast());
		ScheduleItem local = new ScheduleTable(context).getById("s1");
		assertEquals("金陵饭店", local.getLocation());
		// State 2 marks an edit kept for upload; a new entry saved offline is kept with state 1
		// instead.
		assertEquals(2, local.getSyncState());
		// The server copy keeps the old address.
		assertEquals("旧址", s.fields.get("location"));
	}

	@Test
	public void deletingOrLeavingIsHandedBackToTheDetailScreen() {
		// The editor does not delete anything itself; it only returns an action code to its
		// caller.
		entry(me.id);
		ScheduleOneEditActivity edit = open(true);
		edit.findViewById(R.id.deleteSchedule).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		// The owner's confirm returns action 2 (delete).
		assertEquals(2, shadowOf(edit).getResultIntent().getIntExtra("action", 0));

		edit = open(false);
		edit.findViewById(R.id.deleteSchedule).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick();
		// A member's confirm returns action 3 (leave).
		assertEquals(3, shadowOf(edit).getResultIntent().getIntExtra("action", 0));
	}

	@Test
	public void anEntryWithNoSlotIsNotSent() {
		Store.Schedule s = entry(me.id);
		ScheduleOneEditActivity edit = open(true);
		// Slot 1 is the only slot set, so this click leaves "00000", which the save rejects.
		edit.findViewById(R.id.btn_mealtime1).performClick();
		type(edit, R.id.editText_addr, "金陵饭店");
		edit.findViewById(R.id.save_schedule).performClick();
		assertEquals("请至少选择一个时段", ShadowToast.getTextOfLatestToast());
		assertTrue(!edit.isFinishing());
		// The rejected save sent nothing, so the server keeps "旧址".
		assertEquals("旧址", s.fields.get("location"));
	}
}
