/*
 * Robolectric test of finding people for a new entry: three friends of job 2 are added to
 * TestServer's store, one busy at the entry's slot, one hidden and one in a team. The new-entry
 * screen's tap yields an intent carrying the period, the result screen is built from it, and the
 * test checks each friend's status, the team list and the page the share button opens.
 */
package com.obdario.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import com.obdario.db.table.UserTable;
import com.obdario.login.model.UserInfo;
import com.viewgroup.zongdongyuan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** C14: 找人 on a new entry lists my friends of my job, free, busy or hidden at its slots. */
@RunWith(RobolectricTestRunner.class)
public class QueryScheduleResultActivityTest {
	private Store store;
	private Store.User me;

	private Store.User friend(String phone, String name) {
		Store.User u = store.addUser(phone);
		u.username = name;
		u.jobid = 2;
		// Friendship is stored in both directions as "a>b" strings.
		store.friends.add(me.id + ">" + u.id);
		store.friends.add(u.id + ">" + me.id);
		return u;
	}

	private static String text(LinearLayout rows, int i, int id) {
		return ((TextView) rows.getChildAt(i).findViewById(id)).getText().toString();
	}

	@Test
	public void freeFriendsForTheEntrysSlots() throws Exception {
		Context context = PMApplication.getAppContext();
		me = LoginFixture.login(context, "13800000061", "小冯");
		UserInfo row = new UserTable(context).getUser(me.id + "");
		row.setJobId(2);
		new UserTable(context).saveUser(row);
		store = TestServer.get().getStore();
		Store.User free = friend("13800000062", "赵主持");
		Store.User busy = friend("13800000063", "钱主持");
		Store.User hidden = friend("13800000064", "孙主持");
		// allowFriend 0 makes the row read 未开放.
		hidden.allowFriend = 0;
		// Busy's entry takes the second slot, "01000", the same period passed to the result
		// screen, so busy shows 无档.
		StoreFixture.entry("f1", busy, "20271001", "01000");
		StoreFixture.team(4, "金牌主持团", 2, free);

		ScheduleOneNewActivity add = Robolectric.buildActivity(ScheduleOneNewActivity.class,
				new Intent().putExtra("date", "20271001")).setup().get();
		add.findViewById(R.id.relativeLayout_join).performClick();
		Intent find = shadowOf(add).getNextStartedActivity();
		assertEquals("01000", find.getStringExtra("period"));
		QueryScheduleResultActivity result = Robolectric.buildActivity(QueryScheduleResultActivity.class, find).setup().get();
		final LinearLayout people = (LinearLayout) result.findViewById(R.id.linearLayout_schedule_user);
		final LinearLayout teams = (LinearLayout) result.findViewById(R.id.linearLayout_schedule_team);
		// Three people: free, busy and hidden, in that order on screen.
		TestServer.runUntil(() -> people.getChildCount() == 3);

		assertEquals("赵主持", text(people, 0, R.id.textView_name));
		assertEquals("金牌主持团", text(people, 0, R.id.textView_team));
		assertEquals("有档", text(people, 0, R.id.textView_schedule));
		assertEquals("无档", text(people, 1, R.id.textView_schedule));
		assertEquals("未开放", text(people, 2, R.id.textView_schedule));
		assertEquals(1, teams.getChildCount());
		assertEquals("金牌主持团", text(teams, 0, R.id.textView_addName));

		// I am in no team, so the share opens the personal list's share at once.
		result.findViewById(R.id.button_share).performClick();
		Intent share = shadowOf(result).getNextStartedActivity();
		// The share URL carries my id, the date, the period and my job id 2.
		assertEquals(AppConstants.BASE_URL + "share/friends/" + me.id + "?date=20271001&period=01000&jobId=2",
				share.getStringExtra("shareUrl"));
		String page = TestServer.page(share.getStringExtra("shareUrl"));
		// (?s) lets .* cross line breaks, and matches() must cover the whole page, hence the
		// leading and trailing .*; the pattern also fixes the order of the three names.
		assertTrue(page, page.matches("(?s).*20271001 午宴.*赵主持</a> 有档.*钱主持</a> 无档.*孙主持</a> 未开放.*"));
	}
}
