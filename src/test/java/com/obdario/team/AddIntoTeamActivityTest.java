/*
 * Tests the join screen for a user whose job matches two existing teams, each owned by another
 * user. Applying, withdrawing, refusing and accepting are all a row button followed by a confirm
 * dialog. Each check then waits on the row's new button label and reads the TeamLog entries and
 * users in the shared Store. Rows are found by team title, so titles must stay unique within a
 * test.
 */
package com.obdario.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Applications and invitations, answered on the team list of the user's job. */
@RunWith(RobolectricTestRunner.class)
public class AddIntoTeamActivityTest {
	private TeamFixture fixture;
	private Store store;
	private Store.User a, b, me;
	private int teamA, teamB;
	private AddIntoTeamActivity screen;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		fixture = new TeamFixture();
		store = fixture.store;
		a = fixture.user("13800000001", "张三", 1);
		b = fixture.user("13800000002", "王五", 1);
		me = fixture.user("13800000003", "李四", 1);
		teamA = fixture.team(a, "花好月圆");
		teamB = fixture.team(b, "百年好合");
	}

	/**
	 * Logging in before building the activity makes its requests run as this user. The wait for
	 * exactly two rows means both teams have loaded.
	 */
	private void open() throws Exception {
		fixture.login(me);
		screen = Robolectric.buildActivity(AddIntoTeamActivity.class, new Intent()).setup().get();
		list = (ListView) screen.findViewById(R.id.listView_customer);
		TestServer.runUntil(() -> list.getAdapter().getCount() == 2);
	}

	private View row(String title) {
		return TeamFixture.row(list, R.id.tv_join_title, title);
	}

	private String action(String title) {
		// Invitation rows have no button_sure.
		Button button = (Button) row(title).findViewById(R.id.button_sure);
		// An empty label for invitation rows lets waits compare labels without null checks.
		return button == null ? "" : button.getText().toString();
	}

	private void click(String title, int button) {
		row(title).findViewById(button).performClick();
		// Each action first shows a confirmation, and the latest dialog is the one that click just
		// opened.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick();
	}

	/**
	 * Scans every log for the first one matching both team and user. Returns null when there is
	 * none, which the one-application test relies on.
	 */
	private TeamEndpoints.TeamLog log(int team) {
		for (TeamEndpoints.TeamLog log : store.teamLogs.values()) {
			if (log.teamId == team && log.userId == me.id) {
				return log;
			}
		}
		return null;
	}

	@Test
	public void applyToJoinAndWithdraw() throws Exception {
		open();
		assertEquals("申请加入", action("花好月圆"));
		click("花好月圆", R.id.button_sure);
		// The label flips only after the server answered, so waiting on it orders the assertions
		// after the request.
		TestServer.runUntil(() -> "撤销申请".equals(action("花好月圆")));
		assertEquals("请求成功", ShadowToast.getTextOfLatestToast());
		assertFalse(log(teamA).invite);
		// An application rather than an invitation, left pending until the team answers.
		assertEquals(TeamEndpoints.PENDING, log(teamA).state);

		click("花好月圆", R.id.button_sure);
		TestServer.runUntil(() -> "申请加入".equals(action("花好月圆")));
		assertEquals(TeamEndpoints.CANCELLED, log(teamA).state);
		// Withdrawing a pending application leaves the user in no team, with `groupid` 0.
		assertEquals(0, me.groupid);
	}

	@Test
	public void oneApplicationAtATime() throws Exception {
		open();
		click("花好月圆", R.id.button_sure);
		TestServer.runUntil(() -> "撤销申请".equals(action("花好月圆")));

		// With an application pending, a second team's button shows a message dialog instead of
		// sending a request, so no log exists for that team.
		row("百年好合").findViewById(R.id.button_sure).performClick();
		assertEquals("只能加入一个团队！\n请撤销后再申请！",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView_msg)).getText()
						.toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick();
		assertEquals(null, log(teamB));
	}

	@Test
	public void refuseOneInvitationAndAcceptTheOther() throws Exception {
		fixture.invite(a, teamA, me);
		fixture.invite(b, teamB, me);
		open();

		// Invitation rows carry two buttons, `button_sure01` for "拒绝" and `button_sure02` for
		// "同意", instead of `button_sure`.
		assertEquals("拒绝", ((Button) row("百年好合").findViewById(R.id.button_sure01)).getText().toString());
		assertEquals("同意", ((Button) row("百年好合").findViewById(R.id.button_sure02)).getText().toString());
		click("百年好合", R.id.button_sure01);
		// After a refusal, the row turns back into an ordinary application row.
		TestServer.runUntil(() -> "申请加入".equals(action("百年好合")));
		assertEquals(TeamEndpoints.REFUSED, log(teamB).state);

		click("花好月圆", R.id.button_sure02);
		// Accepting joins the team and closes the screen, so the wait is on finishing rather than
		// a label.
		TestServer.runUntil(screen::isFinishing);
		assertEquals(TeamEndpoints.ACCEPTED, log(teamA).state);
		assertEquals(teamA, me.groupid);
		TeamEndpoints.Team team = store.teams.get(teamA);
		assertTrue(team.members.contains(me.id));
		// Chat tribe members are string ids, hence the `+ ""`.
		assertTrue(team.tribe.getMembers().contains(me.id + ""));
	}

	@Test
	public void invitationCannotBeAcceptedFromAnotherTeam() throws Exception {
		// The user is already in the second team before the screen opens.
		fixture.join(b, teamB, me);
		fixture.invite(a, teamA, me);
		open();

		click("花好月圆", R.id.button_sure02);
		// The server refuses the accept with this toast. The screen stays open and membership is
		// unchanged.
		TestServer.runUntil(() -> "您已加入团队".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.isFinishing());
		assertEquals(teamB, me.groupid);
		assertFalse(store.teams.get(teamA).members.contains(me.id));
	}
}
