/*
 * Drives the booking screens against the in-process server, using three helpers that write users,
 * entries and orders straight into its store. One test invites free teammates from the team
 * screen. One answers two bookings addressed to the logged-in user, accepting the first and
 * refusing the second with a reason. One withdraws a booking the user sent, and one shows that a
 * booking addressed to someone else cannot be answered. Each test checks the toast text and the
 * order status, and some also check the members the store ends with.
 */
package com.obdario.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import appserver.Store;
import appserver.TestServer;

import com.obdario.db.table.UserTable;
import com.obdario.login.model.UserInfo;
import com.viewgroup.zongdongyuan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** Booking people into entries: inviting my team, answering a booking, withdrawing one. */
@RunWith(RobolectricTestRunner.class)
public class BookingScreensTest {
	private Context context;
	private Store store;
	private Store.User me;

	@Before
	public void setUp() {
		// Login comes before the store is read, and the user's name is then set directly on the
		// store's user.
		context = RuntimeEnvironment.getApplication();
		me = TestServer.login(context, "13800000001");
		store = TestServer.get().getStore();
		me.username = "李四";
	}

	private Store.User user(String phone, String name) {
		Store.User u = store.addUser(phone);
		u.username = name;
		return u;
	}

	/**
	 * Only the owner, date and period are filled in; the period string is stored exactly as given.
	 */
	private Store.Schedule entry(String id, Store.User admin, String date, String period) {
		Store.Schedule s = new Store.Schedule();
		s.id = id;
		s.adminId = admin.id;
		s.fields.put("date", date);
		s.fields.put("period", period);
		store.schedules.put(id, s);
		return s;
	}

	private Store.Order order(Store.Schedule s, Store.User from, Store.User to) {
		Store.Order o = new Store.Order();
		// Ids count up from the number of orders already stored, so the first order made in a test
		// gets id 1 and the second gets id 2, as long as none is removed.
		o.id = (store.orders.size() + 1) + "";
		o.sid = s.id;
		o.fromId = from.id;
		o.toId = to.id;
		store.orders.put(o.id, o);
		return o;
	}

	/** The extras the order screens give a booking. */
	private Intent booking(Class<?> screen, String sid, String userId, int handleId) {
		return new Intent(context, screen).putExtra("avatar", "").putExtra("username", "王五").putExtra("date", "20270601")
				.putExtra("timeStr", "午宴").putExtra("location", "金陵饭店").putExtra("id", userId).putExtra("sid", sid)
				.putExtra("period", "01000").putExtra("type", 1).putExtra("handleId", handleId);
	}

	@Test
	public void inviteMembersOfMyTeam() throws Exception {
		// Team 7 is set both on the server user and in the local user row, so the device and the
		// server agree on the user's team.
		me.groupid = 7;
		UserInfo info = new UserInfo();
		info.setId(me.id);
		info.setGroupId("7");
		new UserTable(context).saveUser(info);
		Store.User free = user("13800000002", "张三");
		Store.User busy = user("13800000003", "王五");
		free.groupid = 7;
		busy.groupid = 7;
		Store.Schedule mine = entry("s1", me, "20270601", "01000");
		// busy already has an entry on the same date under a different period string; the
		// assertions expect only free to be booked.
		entry("s2", busy, "20270601", "01100");

		final OrderScheduleFromMyTeamActivity screen = Robolectric.buildActivity(OrderScheduleFromMyTeamActivity.class,
				new Intent().putExtra("date", "20270601").putExtra("sid", "s1").putExtra("period", "01000")
						.putExtra("timeStr", "午宴")).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.inviteperson_listview);
		// Three users share team 7: the user, free and busy. The test waits for three list items,
		// then taps position 0, which the assertions expect to be free.
		TestServer.runUntil(() -> list.getAdapter().getCount() == 3);
		View row = list.getAdapter().getView(0, null, list);
		// performItemClick selects the row directly; text_sure then sends the invitation, and the
		// screen finishes after the server answers.
		list.performItemClick(row, 0, 0);
		screen.findViewById(R.id.text_sure).performClick();
		TestServer.runUntil(screen::isFinishing);

		assertEquals(1, store.orders.size());
		Store.Order o = store.orders.values().iterator().next();
		assertEquals(mine.id, o.sid);
		assertEquals(free.id, o.toId);
		assertEquals("group", o.source);
		// The invitation is stored tagged group with status 2, the same status the last test
		// expects of an unanswered booking.
		assertEquals(2, o.status);
	}

	@Test
	public void acceptOneBookingAndRefuseAnother() throws Exception {
		Store.User owner = user("13800000002", "王五");
		Store.Schedule first = entry("s1", owner, "20270601", "01000");
		Store.Schedule second = entry("s2", owner, "20270602", "10000");
		// Both orders go from owner to the user on different entries, so each answer screen acts
		// on the booking named by its sid extra.
		Store.Order accepted = order(first, owner, me);
		Store.Order refused = order(second, owner, me);

		DialogOrderMeScheduleActivity answer = Robolectric.buildActivity(DialogOrderMeScheduleActivity.class,
				booking(DialogOrderMeScheduleActivity.class, "s1", owner.id + "", 2)).setup().get();
		answer.findViewById(R.id.button_order_sure).performClick();
		TestServer.runUntil(answer::isFinishing);
		assertEquals("已接受", ShadowToast.getTextOfLatestToast());
		// Accepting sets status 1 and puts the user into the entry's members.
		assertEquals(1, accepted.status);
		assertTrue(first.members.containsKey(me.id));

		answer = Robolectric.buildActivity(DialogOrderMeScheduleActivity.class,
				booking(DialogOrderMeScheduleActivity.class, "s2", owner.id + "", 2)).setup().get();
		answer.findViewById(R.id.button_order_refuse).performClick();
		// Refusing opens a reason dialog, where the test taps the preset refuse_btn1 before
		// typing; the stored reason equals the typed text.
		android.app.Dialog reason = ShadowDialog.getLatestDialog();
		reason.findViewById(R.id.refuse_btn1).performClick();
		((EditText) reason.findViewById(R.id.refuse_edittext)).setText("当天已有安排");
		reason.findViewById(R.id.btn_sure).performClick();
		TestServer.runUntil(answer::isFinishing);
		assertEquals("已拒绝", ShadowToast.getTextOfLatestToast());
		// A refusal ends at status 4 and adds no member to the entry.
		assertEquals(4, refused.status);
		assertEquals("当天已有安排", refused.reason);
		assertTrue(second.members.isEmpty());
	}

	@Test
	public void withdrawMyBookingRequest() throws Exception {
		Store.User friend = user("13800000002", "王五");
		Store.Schedule mine = entry("s1", me, "20270601", "01000");
		Store.Order o = order(mine, me, friend);

		DialogOrderUserScheduleActivity screen = Robolectric.buildActivity(DialogOrderUserScheduleActivity.class,
				booking(DialogOrderUserScheduleActivity.class, "s1", friend.id + "", 2)).setup().get();
		screen.findViewById(R.id.button_order_sure).performClick();
		// Withdrawing needs a second confirmation in a dialog before the request is sent; the
		// order then ends at status 3.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick();
		TestServer.runUntil(screen::isFinishing);

		assertEquals("已取消", ShadowToast.getTextOfLatestToast());
		assertEquals(3, o.status);
	}

	@Test
	public void aBookingOnlyItsTargetCanAnswer() throws Exception {
		Store.User owner = user("13800000002", "王五");
		Store.User other = user("13800000003", "赵六");
		// This order runs from owner to other, not to the logged-in user, yet the answer screen is
		// opened with the same extras as an accepted booking.
		Store.Order o = order(entry("s1", owner, "20270601", "01000"), owner, other);

		DialogOrderMeScheduleActivity answer = Robolectric.buildActivity(DialogOrderMeScheduleActivity.class,
				booking(DialogOrderMeScheduleActivity.class, "s1", owner.id + "", 2)).setup().get();
		answer.findViewById(R.id.button_order_sure).performClick();
		// No screen finishes on this path, so the test waits for any toast; the server refuses the
		// answer and the status stays at 2.
		TestServer.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("预约不存在", ShadowToast.getTextOfLatestToast());
		assertEquals(2, o.status);
	}
}
