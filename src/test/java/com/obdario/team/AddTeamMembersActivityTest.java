/*
 * Tests inviting users into the logged-in owner's team. The member list's add button opens the
 * invite screen, which has one tab per job. Clicking a row's not-invited status sends an
 * invitation, the search screen does the same, and a pending invite TeamLog in the Store confirms
 * each one. Back on the first tab, rows distinguish existing members, invited users and the rest.
 */
package com.obdario.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import appserver.Store;
import appserver.TeamEndpoints;
import appserver.TestServer;

import com.viewgroup.zongdongyuan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Inviting people into my team, from the job tabs and by search. */
@RunWith(RobolectricTestRunner.class)
public class AddTeamMembersActivityTest {
	private TeamFixture fixture;
	private Store store;
	private Store.User me;
	private int team;

	@Before
	public void setUp() throws Exception {
		fixture = new TeamFixture();
		store = fixture.store;
		me = fixture.user("13800000001", "李四", 1);
		team = fixture.team(me, "花好月圆");
	}

	/** Invites the person shown as name in list, and waits for the row to say so. */
	private void invite(ListView list, String name) throws Exception {
		final View row = TeamFixture.row(list, R.id.textView_name, name);
		// Sending is asynchronous. The invited status becomes visible only after the server
		// accepted, and the toast is checked after that.
		row.findViewById(R.id.status_noInvite).performClick();
		TestServer.runUntil(() -> row.findViewById(R.id.status_invite).getVisibility() == View.VISIBLE);
		assertEquals("邀请已发送", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Counts only a pending invitation from this team. Applications and answered invitations do
	 * not count.
	 */
	private boolean invited(Store.User u) {
		for (TeamEndpoints.TeamLog log : store.teamLogs.values()) {
			if (log.teamId == team && log.userId == u.id && log.invite && log.state == TeamEndpoints.PENDING) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void inviteByJobAndBySearch() throws Exception {
		Store.User photographer = fixture.user("13800000002", "王五", 2);
		Store.User host = fixture.user("13800000003", "赵六", 1);
		fixture.login(me);
		// As the member list's 添加 starts it: on my job's tab, with its people.
		Intent intent = new Intent().putExtra("isAdmin", "1").putExtra("groupid", team + "");
		TeamMemberListActivity members = Robolectric.buildActivity(TeamMemberListActivity.class, intent).setup().get();
		members.findViewById(R.id.textView_add).performClick();
		AddTeamMembersActivity screen = Robolectric.buildActivity(AddTeamMembersActivity.class,
				shadowOf(members).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.listView_addTeamusers);
		// Three rows on the opening tab. The lookup of "赵六" next throws an AssertionError if that
		// job-1 user is missing.
		TestServer.runUntil(() -> list.getAdapter().getCount() == 3);
		TeamFixture.row(list, R.id.textView_name, "赵六");

		LinearLayout tabs = (LinearLayout) screen.findViewById(R.id.linearlayou_job);
		// The second tab is job 2, the photographer's job, so switching to it lists that user.
		assertEquals("摄影师", ((TextView) tabs.getChildAt(1)).getText().toString());
		tabs.getChildAt(1).performClick();
		TestServer.runUntil(() -> list.getAdapter().getCount() == 2);
		invite(list, "王五");
		assertTrue(invited(photographer));

		screen.findViewById(R.id.image_search).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		AddTeamMembersBySearchActivity search = Robolectric.buildActivity(AddTeamMembersBySearchActivity.class, next)
				.setup().get();
		final ListView found = (ListView) search.findViewById(R.id.scrollView_friend);
		((EditText) search.findViewById(R.id.editText_searchInput)).setText("赵");
		// With text entered, this view submits the search.
		search.findViewById(R.id.textView_searchCancel).performClick();
		TestServer.runUntil(() -> found.getAdapter().getCount() == 2);
		invite(found, "赵六");
		assertTrue(invited(host));

		// Back on the job tabs, the list shows who is in the team and who is invited.
		tabs.getChildAt(0).performClick();
		TestServer.runUntil(() -> list.getAdapter().getCount() == 3);
		View mine = TeamFixture.row(list, R.id.textView_name, "李四");
		// The owner is already a member, so the row shows the "已添加" label instead of an invite
		// control.
		assertEquals("已添加", ((TextView) mine.findViewById(R.id.status_canNotInvite)).getText().toString());
		View hostRow = TeamFixture.row(list, R.id.textView_name, "赵六");
		assertEquals(View.VISIBLE, hostRow.findViewById(R.id.status_invite).getVisibility());
		// An invited user's row shows only the invited status, hiding the invite control.
		assertEquals(View.GONE, hostRow.findViewById(R.id.status_noInvite).getVisibility());
	}
}
