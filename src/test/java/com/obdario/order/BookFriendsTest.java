/*
 * Sets up a logged-in user with one friend and that friend's teammate on the in-process server,
 * plus an entry b1 owned by the user. It then opens the friend-booking screen with the extras the
 * entry detail screen gives it. One test books the friend straight from the friend row through the
 * order dialog screen. The other opens the friend's team and books its second member through a
 * dialog shown on the team screen. Both tests then read the single order the server stored and
 * check its target, source tag and note.
 */
package com.obdario.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import appserver.LoginFixture;
import appserver.Store;
import appserver.StoreFixture;
import appserver.TestServer;

import com.obdario.PMApplication;
import com.obdario.schedule.utils.ScheduleUtils;
import com.viewgroup.zongdongyuan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** O2, O3: booking a free friend into my entry, and a member of that friend's team. */
@RunWith(RobolectricTestRunner.class)
public class BookFriendsTest {
	/**
	 * Holds the server's store; each test reads the recorded order back from it after booking.
	 */
	private Store store;
	private Store.User friend;
	private Store.User member;
	private OrderScheduleFromFriendsActivity friends;

	@Before
	public void setUp() throws Exception {
		Context context = PMApplication.getAppContext();
		Store.User me = LoginFixture.login(context, "13800000101", "小彭");
		store = TestServer.get().getStore();
		friend = store.addUser("13800000102");
		friend.username = "邓摄影";
		friend.jobid = 2;
		// Friendship is kept as two directed id strings, one in each direction, so both users list
		// each other.
		store.friends.add(me.id + ">" + friend.id);
		store.friends.add(friend.id + ">" + me.id);
		member = store.addUser("13800000103");
		member.username = "邹摄影";
		member.jobid = 2;
		member.allowFriend = 2;
		// The friend and the member share a team. The second test expects that team as the only
		// team row and the member as its second person row.
		StoreFixture.team(6, "邓家班", 2, friend, member);
		// The entry both bookings must land on; its id b1 is passed again below as the sid extra.
		StoreFixture.entry("b1", me, "20271212", "01000");

		// As the detail screen's 邀请其他 opens it.
		friends = Robolectric.buildActivity(OrderScheduleFromFriendsActivity.class, new Intent()
				.putExtra("dateName", ScheduleUtils.getDateName(20271212)).putExtra("date", "20271212")
				.putExtra("period", "01000").putExtra("timeStr", "午宴").putExtra("sid", "b1").putExtra("mjobId", 2)
				.putExtra("location", "半岛酒店").putExtra("type", 1)).setup().get();
		final LinearLayout people = (LinearLayout) friends.findViewById(R.id.linearLayout_schedule_user);
		// setUp waits until the server's answer has filled exactly one friend row, so each test
		// starts with the friend list loaded.
		TestServer.runUntil(() -> people.getChildCount() == 1);
	}

	@Test
	public void bookAFriend() throws Exception {
		LinearLayout people = (LinearLayout) friends.findViewById(R.id.linearLayout_schedule_user);
		assertEquals("邓摄影", ((TextView) people.getChildAt(0).findViewById(R.id.textView_name2)).getText());
		// Tapping the row's schedule text only starts the order dialog screen; the booking is sent
		// when that screen's confirm button is pressed.
		people.getChildAt(0).findViewById(R.id.textView_schedule2).performClick();
		DialogOrderUserScheduleActivity order = Robolectric.buildActivity(DialogOrderUserScheduleActivity.class,
				shadowOf(friends).getNextStartedActivity()).setup().get();
		((EditText) order.findViewById(R.id.editText_note)).setText("请带助理");
		order.findViewById(R.id.button_order_sure).performClick();
		// The order screen finishes itself once the server answers, so waiting on isFinishing is
		// waiting for the request to complete.
		TestServer.runUntil(order::isFinishing);

		assertEquals("提交成功,等待对方回应", ShadowToast.getTextOfLatestToast());
		// Only one order exists in the store, so the first value of orders is the one just made.
		Store.Order o = store.orders.values().iterator().next();
		assertEquals("b1", o.sid);
		assertEquals(friend.id, o.toId);
		// A booking made from the friend row is tagged friend; the team path below is tagged
		// partyaGroup.
		assertEquals("friend", o.source);
		assertEquals("请带助理", o.note);
	}

	@Test
	public void bookAMemberOfAnotherTeam() throws Exception {
		LinearLayout teams = (LinearLayout) friends.findViewById(R.id.linearLayout_schedule_team);
		assertEquals(1, teams.getChildCount());
		teams.getChildAt(0).performClick();
		OrderScheduleFromOtherTeamActivity team = Robolectric.buildActivity(OrderScheduleFromOtherTeamActivity.class,
				shadowOf(friends).getNextStartedActivity()).setup().get();
		final LinearLayout rows = (LinearLayout) team.findViewById(R.id.linearLayout_schedule_user);
		// The team screen lists two rows, and the test expects the member in row 1.
		TestServer.runUntil(() -> rows.getChildCount() == 2);
		TextView book = (TextView) rows.getChildAt(1).findViewById(R.id.textView_schedule);
		assertEquals("邹摄影", ((TextView) rows.getChildAt(1).findViewById(R.id.textView_name)).getText());
		book.performClick();
		Dialog note = ShadowDialog.getLatestDialog();
		((EditText) note.findViewById(R.id.editText_note)).setText("档期确认");
		note.findViewById(R.id.button_order_sure).performClick();
		// No screen finishes on this path; the booked row's text turning to the pending label
		// marks the server's answer.
		TestServer.runUntil(() -> "申请中..".equals(book.getText().toString()));

		assertEquals("提交成功,等待对方回应", ShadowToast.getTextOfLatestToast());
		Store.Order o = store.orders.values().iterator().next();
		assertEquals(member.id, o.toId);
		assertEquals("partyaGroup", o.source);
		assertEquals("档期确认", o.note);
	}
}
