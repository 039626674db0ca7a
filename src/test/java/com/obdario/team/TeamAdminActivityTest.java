/*
 * Drives the admin-transfer screen against the test server. setUp builds a two-member team through
 * the app's own requests. handOver opens the screen as a chosen user, waits for the member list,
 * taps one member's transfer button and confirms the dialog. The tests then check the server's
 * team record, the latest toast and whether the screen closes.
 */
package com.obdario.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import appserver.Store;
import appserver.TeamEndpoints;
import appserver.TestServer;

import com.viewgroup.zongdongyuan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Handing the admin role to another member. */
@RunWith(RobolectricTestRunner.class)
public class TeamAdminActivityTest {
	private TeamFixture fixture;
	private Store.User me, member;
	private TeamEndpoints.Team team;

	@Before
	public void setUp() throws Exception {
		fixture = new TeamFixture();
		me = fixture.user("13800000001", "李四", 1);
		member = fixture.user("13800000002", "王五", 1);
		// The creator becomes the team's admin, and the member joins by accepting the creator's
		// invitation, so the team has two members before any test runs.
		int id = fixture.team(me, "花好月圆");
		fixture.join(me, id, member);
		// The team is read from the store, so the assertions check the server's record rather than
		// what the screen shows.
		team = fixture.store.teams.get(id);
	}

	/** Opens the screen as the caller starts it and hands the role to the member named to. */
	private TeamAdminActivity handOver(Store.User as, String isAdmin, final int members, String to) throws Exception {
		fixture.login(as);
		// isAdmin comes from the caller, so the second test can open the screen as a non-admin.
		Intent intent = new Intent().putExtra("isAdmin", isAdmin).putExtra("groupid", team.id + "");
		TeamAdminActivity screen = Robolectric.buildActivity(TeamAdminActivity.class, intent).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.scrollView_friend);
		// The list fills only after the server answers, so the test waits for the expected member
		// count before looking up rows.
		TestServer.runUntil(() -> list.getAdapter().getCount() == members);
		// The creator's own row shows no transfer button, whichever user opens the screen.
		assertEquals(View.GONE, TeamFixture.row(list, R.id.textView_name, "李四").findViewById(R.id.bt_zhuanyi)
				.getVisibility());
		TeamFixture.row(list, R.id.textView_name, to).findViewById(R.id.bt_zhuanyi).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick();
		return screen;
	}

	@Test
	public void adminRightsGoToAnotherMember() throws Exception {
		TeamAdminActivity screen = handOver(me, "1", 2, "王五");
		TestServer.runUntil(screen::isFinishing);
		assertEquals("管理员已转移", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(member.id, team.adminId);
	}

	@Test
	public void onlyTheAdminHandsThemOver() throws Exception {
		fixture.join(me, team.id, fixture.user("13800000003", "赵六", 1));
		TeamAdminActivity screen = handOver(member, "0", 3, "赵六");
		// A refused transfer ends with an error toast instead of closing the screen, and the
		// creator stays admin.
		TestServer.runUntil(() -> "你不是管理员！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.isFinishing());
		assertEquals(me.id, team.adminId);
	}
}
