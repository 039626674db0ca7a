/*
 * Runs two order-list flows against the in-process server. The first seeds a booking to the user
 * on another user's entry for today, and lets the calendar screen finish its sync. It then accepts
 * the booking from the order list reached through the Me tab. It checks that the entry reaches the
 * local calendar and its detail, and that deleting the entry there leaves the order at status 9.
 * The second test seeds two bookings the user sent on one entry and checks that withdrawing the
 * tapped one changes only that order.
 */
package com.obdario.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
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
import com.obdario.mine.UserActivity;
import com.obdario.schedule.MainScheduleActivity;
import com.obdario.schedule.MainScheduleDayTest;
import com.obdario.schedule.ScheduleOneShowActivity;
import com.obdario.schedule.ScheduleOneShowActivityTest;
import com.obdario.schedule.model.ScheduleItem;
import com.obdario.schedule.utils.ScheduleUtils;
import com.obdario.utils.PreferenceUtils;
import com.viewgroup.zongdongyuan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** O6: my orders from the Me tab's order row; a booking I received, accepted there, reaches the calendar and is left. */
@RunWith(RobolectricTestRunner.class)
public class MainOrderListActivityTest {
	@Test
	public void acceptABookingFromMyOrders() throws Exception {
		Context context = PMApplication.getAppContext();
		Store.User me = LoginFixture.login(context, "13800000081", "小曹");
		Store store = TestServer.get().getStore();
		Store.User owner = store.addUser("13800000082");
		owner.username = "许主持";
		// The same today value is used later to clear and then read the local entries and totals
		// for this day.
		String today = ScheduleUtils.getToday();
		Store.Schedule s = StoreFixture.entry("o6", owner, today, "01000");
		s.fields.put("location", "锦江饭店");
		s.fields.put("notice", "九点集合");
		Store.Order o = new Store.Order();
		o.id = "1";
		o.sid = s.id;
		o.fromId = owner.id;
		o.toId = me.id;
		store.orders.put(o.id, o);
		// The schedule tab has synced my earlier changes before I accept.
		me.scheduleVersion = 4;
		// Pending uploads are dropped and the settings version is stored as -1, so the wait below
		// can tell when the calendar's sync has written a new version.
		MainScheduleDayTest.dropPendingUploads(context);
		PreferenceUtils.putBoolean(context, "Shadow", true);
		final DataSyncer versions = new DataSyncer(context);
		versions.saveVersion(new VersionRecord(AppConstants.uid, AppConstants.settingsVersionKey, -1));
		// The calendar is kept as a controller so it can be paused and resumed once the booking is
		// accepted.
		ActivityController<MainScheduleActivity> calendar = Robolectric.buildActivity(MainScheduleActivity.class).setup();
		TestServer.runUntil(() -> versions.getVersionRecord(AppConstants.uid, AppConstants.settingsVersionKey).getVersion() != -1);

		UserActivity tab = Robolectric.buildActivity(UserActivity.class).setup().get();
		tab.findViewById(R.id.relativeLayout_order).performClick();
		MainOrderListActivity orders = Robolectric.buildActivity(MainOrderListActivity.class,
				shadowOf(tab).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) orders.findViewById(R.id.listView_orders);
		// The adapter is still null until the first answer arrives, so the null check must come
		// before getCount.
		TestServer.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("许主持", ((TextView) row.findViewById(R.id.item_user_name)).getText().toString());
		assertEquals("锦江饭店", ((TextView) row.findViewById(R.id.myorder_order_location)).getText().toString());
		assertEquals("申请预定", ((TextView) row.findViewById(R.id.myorder_state)).getText().toString());

		// Accepting installs a new adapter, so the old one is kept to detect when the list has
		// reloaded.
		final ListAdapter before = list.getAdapter();
		row.findViewById(R.id.myorder_btn_ok).performClick();
		TestServer.runUntil(() -> list.getAdapter() != before);
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		// Accepting from the order list gives the same status 1 that accepting from the answer
		// screen gives.
		assertEquals(1, o.status);
		assertEquals("已接受", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.myorder_state)).getText().toString());

		final ScheduleTable table = new ScheduleTable(context);
		// Today's local entries are deleted before the calendar resumes, so any row shown after
		// the resume can only come from the sync bringing back the accepted entry.
		for (ScheduleItem old : table.getByDate(today)) {
			table.delete(old);
		}
		// Pausing and resuming makes the calendar load again; the wait ends when exactly one row
		// is shown.
		calendar.pause().resume();
		final LinearLayout rows = (LinearLayout) calendar.get().findViewById(R.id.linearLayout_schedule_user);
		TestServer.runUntil(() -> rows.getChildCount() == 1);
		assertEquals("锦江饭店", ((TextView) rows.getChildAt(0).findViewById(R.id.textView_addName)).getText());
		// The local total for today must also count the accepted entry, with count1 equal to 1.
		assertEquals(1, new ScheduleTotalTable(context).find(AppConstants.uid, today).count1);
		ScheduleOneShowActivity detail = Robolectric.buildActivity(ScheduleOneShowActivity.class,
				new Intent().putExtra("id", "o6")).setup().get();
		final TextView notice = (TextView) detail.findViewById(R.id.textView_notice);
		// The notice text arrives from the server, so matching the stored field shows the detail
		// has loaded before the delete.
		TestServer.runUntil(() -> "九点集合".equals(notice.getText().toString()));
		// Deleting through the detail's edit path moves the order to status 9 and removes o6 from
		// the local table.
		ScheduleOneShowActivityTest.deleteThroughEdit(detail);
		assertEquals(9, o.status);
		assertNull(table.getById("o6"));
	}

	@Test
	public void withdrawTheTappedOneOfTwoSentBookings() throws Exception {
		Context context = PMApplication.getAppContext();
		Store.User me = LoginFixture.login(context, "13800000083", "小许");
		Store store = TestServer.get().getStore();
		// The user owns this entry, and both orders below go from the user to two new users, with
		// ids 1 and 2 in that order.
		Store.Schedule s = StoreFixture.entry("o7", me, "20271112", "00010");
		s.fields.put("location", "和平饭店");
		String[] names = { "孔摄影", "严摄像" };
		for (int i = 0; i < 2; i++) {
			Store.Order o = new Store.Order();
			o.id = i + 1 + "";
			o.sid = s.id;
			o.fromId = me.id;
			// The phone suffix is 4 + i, so i = 0 and i = 1 give two distinct numbers ending in 84
			// and 85.
			o.toId = LoginFixture.user("1380000008" + (4 + i), names[i]).id;
			store.orders.put(o.id, o);
		}

		MainOrderListActivity orders = Robolectric.buildActivity(MainOrderListActivity.class).setup().get();
		final ListView list = (ListView) orders.findViewById(R.id.listView_orders);
		// Waiting for the first adapter lets the initial load finish before textView_mine switches
		// the list to the orders the user sent.
		TestServer.runUntil(() -> list.getAdapter() != null);
		orders.findViewById(R.id.textView_mine).performClick();
		TestServer.runUntil(() -> list.getAdapter().getCount() == 2);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("孔摄影", ((TextView) first.findViewById(R.id.item_myorder_username)).getText().toString());
		final ListAdapter before = list.getAdapter();
		// Only the first row's cancel is tapped, so order 1 must move to status 3 while order 2
		// stays at 2.
		first.findViewById(R.id.myorder_cancelorder).performClick();
		TestServer.runUntil(() -> list.getAdapter() != before);
		assertEquals(3, store.orders.get("1").status);
		assertEquals(2, store.orders.get("2").status);
	}
}
