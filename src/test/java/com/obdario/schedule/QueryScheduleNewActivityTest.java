/*
 * Robolectric tests of the free-by-date query: setUp logs me in, puts my local user in city CITY
 * and adds two people of job JOB in that city to TestServer's store, one with an entry on
 * 20270920. Each test starts the query screen for that date, waits for TestServer to fill the
 * lists, then follows taps into the team, share, call and search screens, building each started
 * activity from the intent Robolectric recorded.
 */
package com.obdario.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import appserver.LoginFixture;
import appserver.Store;
import appserver.StoreFixture;
import appserver.TestServer;

import com.obdario.PMApplication;
import com.obdario.db.table.UserTable;
import com.obdario.login.model.UserInfo;
import com.viewgroup.zongdongyuan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** C13: who of a job in my city is free on a date, by person, by keyword and by team. */
@RunWith(RobolectricTestRunner.class)
public class QueryScheduleNewActivityTest {
	/**
	 * City and job given to each person added; my local row gets the same city.
	 */
	private static final int CITY = 7;
	private static final int JOB = 2;
	private Store store;
	private Store.User me;
	private Store.User open;
	private Store.User hidden;

	@Before
	public void setUp() {
		Context context = PMApplication.getAppContext();
		me = LoginFixture.login(context, "13800000051", "小郑");
		// My city is set in the local user row, not on the store's user.
		UserInfo row = new UserTable(context).getUser(me.id + "");
		row.setCity(CITY);
		new UserTable(context).saveUser(row);
		store = TestServer.get().getStore();
		// allowFriend 2 shows the person's slots; with 1 the row reads 档期未公开 instead.
		open = person("13800000052", "王摄影", 2);
		hidden = person("13800000053", "李摄影", 1);
		// Period "00100" takes the third slot, 下午, so the shared page lists open as 无档 there and
		// 有档 in the other four.
		StoreFixture.entry("q1", open, "20270920", "00100");
	}

	private Store.User person(String phone, String name, int allowFriend) {
		Store.User u = store.addUser(phone);
		u.username = name;
		u.city = CITY;
		u.jobid = JOB;
		u.allowFriend = allowFriend;
		return u;
	}

	private static TextView text(View row, int id) {
		return (TextView) row.findViewById(id);
	}

	@Test
	public void peopleAndTeamsOfMyJobAndCity() throws Exception {
		StoreFixture.team(3, "光影团队", JOB, open);

		QueryScheduleNewActivity query = Robolectric.buildActivity(QueryScheduleNewActivity.class,
				new Intent().putExtra("date", "20270920")).setup().get();
		assertFalse(query.findViewById(R.id.datePicker).isShown() || query.findViewById(R.id.listView_msg01).isShown());
		query.findViewById(R.id.button_addr).performClick();
		assertTrue(query.findViewById(R.id.listView_msg01).isShown());
		final LinearLayout people = (LinearLayout) query.findViewById(R.id.linearLayout_schedule_user);
		final LinearLayout teams = (LinearLayout) query.findViewById(R.id.linearLayout_schedule_team);
		// The two people are open and hidden; the one team is the one added above.
		TestServer.runUntil(() -> people.getChildCount() == 2 && teams.getChildCount() == 1);

		assertEquals("王摄影", text(people.getChildAt(0), R.id.textView_name).getText());
		// The third slot's image, checked by the resource id it was made from.
		assertEquals(R.drawable.mealtimes_31, shadowOf(((ImageView) people.getChildAt(0)
				.findViewById(R.id.imageView_schedule3)).getDrawable()).getCreatedFromResId());
		assertEquals("档期未公开", text(people.getChildAt(1), R.id.textView_schedule).getText());
		assertEquals("光影团队", text(teams.getChildAt(0), R.id.textView_addName).getText());

		teams.getChildAt(0).performClick();
		// Robolectric records started activities without running them, so the team screen is built
		// from the recorded intent.
		QueryScheduleResultTeamActivity members = Robolectric.buildActivity(QueryScheduleResultTeamActivity.class,
				shadowOf(query).getNextStartedActivity()).setup().get();
		final LinearLayout rows = (LinearLayout) members.findViewById(R.id.linearLayout_schedule_user);
		TestServer.runUntil(() -> rows.getChildCount() == 1);
		assertEquals("光影团队", ((TextView) members.findViewById(R.id.textView_title)).getText());
		assertEquals("王摄影", text(rows.getChildAt(0), R.id.textView_name).getText());

		// The shared list, as its preview loads it.
		query.findViewById(R.id.button_addr).performLongClick();
		String page = TestServer.page(shadowOf(query).getNextStartedActivity().getStringExtra("reviewUrl"));
		assertTrue(page, page.contains("王摄影</a> 上午有档 午宴有档 下午无档 晚宴有档 晚上有档"));
		assertTrue(page, page.contains("李摄影</a> 档期未公开"));
	}

	@Test
	public void callingSomeoneNotMyFriendAsksToBefriendThemFirst() throws Exception {
		QueryScheduleNewActivity query = Robolectric.buildActivity(QueryScheduleNewActivity.class,
				new Intent().putExtra("date", "20270920")).setup().get();
		final LinearLayout people = (LinearLayout) query.findViewById(R.id.linearLayout_schedule_user);
		TestServer.runUntil(() -> people.getChildCount() == 2);
		ImageView call = (ImageView) people.getChildAt(0).findViewById(R.id.imageView_call01);
		// icon_call0 is the call icon shown for someone who is not my friend.
		assertEquals(R.drawable.icon_call0, shadowOf(call.getDrawable()).getCreatedFromResId());
		call.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick();
		// Confirming the dialog sends a friend request, kept in the store as "myId>theirId".
		TestServer.runUntil(() -> store.friendRequests.contains(me.id + ">" + open.id));
	}

	@Test
	public void searchByName() throws Exception {
		QueryScheduleNewActivity query = Robolectric.buildActivity(QueryScheduleNewActivity.class,
				new Intent().putExtra("date", "20270920")).setup().get();
		query.findViewById(R.id.image_search).performClick();
		SearchUserSchduleMoreActivity search = Robolectric.buildActivity(SearchUserSchduleMoreActivity.class,
				shadowOf(query).getNextStartedActivity()).setup().get();
		((EditText) search.findViewById(R.id.editText_searchInput)).setText("李");
		// Once text is typed the cancel label reads 搜索, and the same tap runs the search.
		assertEquals("搜索", ((TextView) search.findViewById(R.id.textView_searchCancel)).getText().toString());
		search.findViewById(R.id.textView_searchCancel).performClick();
		final LinearLayout rows = (LinearLayout) search.findViewById(R.id.linearLayout_schedule_user);
		// Only 李摄影 matches "李"; 王摄影 does not.
		TestServer.runUntil(() -> rows.getChildCount() == 1);

		assertEquals("李摄影", text(rows.getChildAt(0), R.id.textView_name).getText());
		assertEquals("档期未公开", text(rows.getChildAt(0), R.id.textView_schedule).getText());
	}
}
