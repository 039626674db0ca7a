/*
 * Covers both sides of friend requests against the test server. In one path a request from another
 * user is answered on the new-friends screen, either by accepting it or by deleting it with a long
 * press. In the other path a request is sent to someone found by phone number or listed among
 * same-city users of a given job. setUp logs me in and creates the other user before every test.
 * Each Store relation is a string of two user ids joined by ">", so the order of the ids gives its
 * direction.
 */
package com.obdario.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import appserver.LoginFixture;
import appserver.Store;
import appserver.TestServer;

import com.obdario.db.dao.ChatUserDao;
import com.obdario.mine.NewUserMessageActivity;
import com.obdario.utils.PreferenceUtils;
import com.viewgroup.zongdongyuan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Friend requests: answering the ones sent to me, and sending them to people found by phone or in my city. */
@RunWith(RobolectricTestRunner.class)
public class FriendRequestsTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private Store store;
	/**
	 * The logged-in user; the Store keys requests, friendships and often-used marks by its id.
	 */
	private Store.User me;
	private Store.User other;

	@Before
	public void setUp() {
		me = LoginFixture.login(context, "13800000041", "李四");
		store = TestServer.get().getStore();
		other = LoginFixture.user("13800000042", "小郑");
		// jobid 1 matches the SameCityUsers_JobId preference set in the same-city test, so other
		// is listed there.
		other.jobid = 1;
	}

	/** The new-friends screen, once it listed the request other sent me (the header is row 0). */
	private ListView requests() throws Exception {
		// The request is stored as other>me before the screen is built, so the screen's first load
		// already finds it.
		store.friendRequests.add(other.id + ">" + me.id);
		NewFriendActivity screen = Robolectric.buildActivity(NewFriendActivity.class).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.scrollView_newfriend);
		// The check on row 1 below depends on the adapter reporting three rows with the header at
		// row 0.
		TestServer.runUntil(() -> list.getAdapter().getCount() == 3);
		assertEquals("小郑", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.textView_name))
				.getText().toString());
		return list;
	}

	@Test
	public void aRequestIsAcceptedAndTheFriendMarkedOften() throws Exception {
		ListView list = requests();
		list.getAdapter().getView(1, null, list).findViewById(R.id.imageView_add).performClick();
		// After accepting, a dialog with a confirm button appears; the wait checks for the button
		// too, so a dialog without one does not end it.
		TestServer.runUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm) != null);
		// Accepting stores the friendship in the direction me>other.
		assertTrue(store.friends.contains(me.id + ">" + other.id));
		// A freshly built row 1 still has its add button disabled, so the accepted state is kept
		// in the adapter's data and not only in the view that was clicked.
		assertFalse(list.getAdapter().getView(1, null, list).findViewById(R.id.imageView_add).isEnabled());

		ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick();
		TestServer.runUntil(() -> "已设为常用".equals(ShadowToast.getTextOfLatestToast()));
		// Confirming the dialog marks other as often used, stored as me>other.
		assertTrue(store.often.contains(me.id + ">" + other.id));
	}

	@Test
	public void aRequestIsDeletedByALongPress() throws Exception {
		ListView list = requests();
		// The long-click listener is called directly with a null view and position 1 (row 0 is the
		// header); it works with the position alone.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick();
		TestServer.runUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// The adapter drops from three rows to two once the request row is deleted.
		assertEquals(2, list.getAdapter().getCount());
		assertFalse(store.friendRequests.contains(other.id + ">" + me.id));
		// Deleting the request also removes the sender from the local ChatUserDao table.
		assertNull(new ChatUserDao(context).findByUserId(other.id + ""));
	}

	@Test
	public void someoneFoundByPhoneIsAskedToBeMyFriend() throws Exception {
		AddNewFriendActivity screen = Robolectric.buildActivity(AddNewFriendActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.editText_phone)).setText("13800000042");
		screen.findViewById(R.id.textView_search).performClick();
		final ListView list = (ListView) screen.findViewById(R.id.scrollView_newfriend);
		// A phone-number search lists its matches with no header row, so the single match is at
		// position 0.
		TestServer.runUntil(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("小郑", ((TextView) row.findViewById(R.id.textView_name)).getText().toString());

		row.findViewById(R.id.imageView_add).performClick();
		TestServer.runUntil(() -> "请求已发送".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(store.friendRequests.contains(me.id + ">" + other.id));
	}

	@Test
	public void peersInMyCityAreListedByJob() throws Exception {
		// me and other share city 77, while elsewhere has the same job in city 78, so exactly one
		// row shows that users are filtered by city as well as by job.
		me.city = other.city = 77;
		Store.User elsewhere = store.addUser("13800000043");
		elsewhere.jobid = 1;
		elsewhere.city = 78;
		// The screen reads the job to list from this preference.
		PreferenceUtils.putInt(context, "SameCityUsers_JobId", 1);
		// Robolectric's TabActivity hosts no tab screens, so the tab starts as MainFriendsActivity's child would.
		ActivityController<SameCityUsersNewActivity> tab = Robolectric.buildActivity(SameCityUsersNewActivity.class);
		// The parent has to be set before setup, because the activity looks up its parent while it
		// is being created.
		shadowOf(tab.get()).setParent(Robolectric.buildActivity(Activity.class).setup().get());
		SameCityUsersNewActivity screen = tab.setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.scrollView_samecity);
		TestServer.runUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("小郑", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textView_name))
				.getText().toString());

		list.performItemClick(null, 0, 0);
		Intent profile = shadowOf(screen).getNextStartedActivity();
		assertEquals(NewUserMessageActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(other.id + "", profile.getStringExtra("userId"));
		// The profile intent carries the user id as a string and the type "new".
		assertEquals("new", profile.getStringExtra("type"));
	}
}
