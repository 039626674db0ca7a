/*
 * Tests the screens of an existing team: `setUp` creates a team owned by the first user and joins
 * a second user into it. `teamTab` hosts the tab activity under a parent activity and waits until
 * the member is listed. `manage` opens the management screen and waits for its exit button label,
 * which differs between admin and member. The chat tests initialize and log in the IM sample
 * helper before the screen opens, so the conversation can be looked up afterwards.
 */
package com.obdario.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import appserver.Store;
import appserver.TeamEndpoints;
import appserver.TestServer;

import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.kit.chat.ChattingActivity;
import com.obdario.AppConstants;
import com.obdario.db.table.UserTable;
import com.obdario.mine.NewUserMessageActivity;
import com.taobao.openimui.sample.LoginSampleHelper;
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

/** My team: its tab, its group chat, its management screen and its full member list. */
@RunWith(RobolectricTestRunner.class)
public class MyTeamTest {
	private TeamFixture fixture;
	private Store.User me, member;
	private TeamEndpoints.Team team;

	@Before
	public void setUp() throws Exception {
		fixture = new TeamFixture();
		me = fixture.user("13800000051", "李四", 1);
		member = fixture.user("13800000052", "王五", 1);
		int id = fixture.team(me, "花好月圆");
		// The owner adds the second user to the team.
		fixture.join(me, id, member);
		team = fixture.store.teams.get(id);
	}

	/** The team tab, hosted as MainFriendsActivity hosts it, once its members are listed. */
	private MyTeamMainActivity teamTab() throws Exception {
		fixture.login(me);
		ActivityController<MyTeamMainActivity> tab = Robolectric.buildActivity(MyTeamMainActivity.class);
		// The parent is set before `setup`, so the tab has it from creation. The chat test reads
		// started activities from that parent, not from the tab.
		shadowOf(tab.get()).setParent(Robolectric.buildActivity(Activity.class).setup().get());
		MyTeamMainActivity screen = tab.setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.scrollView_friend);
		// `listed` turns the lookup's AssertionError into false, so the wait can poll while rows
		// are still loading.
		TestServer.runUntil(() -> listed(list, "王五"));
		return screen;
	}

	private static boolean listed(ListView list, String name) {
		try {
			return TeamFixture.row(list, R.id.textView_name, name) != null;
		} catch (AssertionError notYet) {
			return false;
		}
	}

	@Test
	public void theTeamTabListsMyTeam() throws Exception {
		MyTeamMainActivity screen = teamTab();
		// The title shows the team name followed by its member count, here 2.
		assertEquals("花好月圆  (2)", ((TextView) screen.findViewById(R.id.textView_title_teamName)).getText().toString());
		ListView list = (ListView) screen.findViewById(R.id.scrollView_friend);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.team_chat).getVisibility());
		// The create-team button must not be shown to someone already in a team.
		assertFalse(screen.findViewById(R.id.button_creatTeam).isShown());

		list.performItemClick(null, 1, 0);
		Intent profile = shadowOf(screen).getNextStartedActivity();
		assertEquals(NewUserMessageActivity.class.getName(), profile.getComponent().getClassName());
		// The footer row below the two members opens nothing.
		list.performItemClick(null, 2, 0);
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void theTeamChatOpens() throws Exception {
		// The IM SDK is initialized and logged in as the owner, so the tribe conversation can be
		// resolved below.
		LoginSampleHelper.getInstance().initSDK_Sample(RuntimeEnvironment.getApplication());
		LoginSampleHelper.getInstance().login_Sample(me.id + "", "", null);
		MyTeamMainActivity screen = teamTab();
		screen.findViewById(R.id.team_chat).performClick();
		final Activity parent = screen.getParent();
		// The chat is started asynchronously and through the parent, so the wait peeks at the
		// parent without consuming the intent.
		TestServer.runUntil(() -> shadowOf(parent).peekNextStartedActivity() != null);
		Intent chat = shadowOf(parent).getNextStartedActivity();
		assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
		// The conversation id passed to the chat screen must resolve to a tribe conversation, not
		// a one-to-one chat.
		assertEquals(YWConversationType.Tribe, LoginSampleHelper.getInstance().getIMKit().getConversationService()
				.getConversationByConversationId(chat.getStringExtra("conversationId")).getConversationType());
	}

	@Test
	public void anInvitationIsAcceptedAndItsChatUnblocked() throws Exception {
		Store.User newcomer = fixture.user("13800000053", "赵六", 1);
		// The owner invites a third user, who then logs in both to the app and to IM.
		fixture.invite(me, team.id, newcomer);
		LoginSampleHelper.getInstance().initSDK_Sample(RuntimeEnvironment.getApplication());
		LoginSampleHelper.getInstance().login_Sample(newcomer.id + "", "", null);
		fixture.login(newcomer);
		ActivityController<MyTeamMainActivity> tab = Robolectric.buildActivity(MyTeamMainActivity.class);
		shadowOf(tab.get()).setParent(Robolectric.buildActivity(Activity.class).setup().get());
		MyTeamMainActivity screen = tab.setup().get();
		final LinearLayout invites = (LinearLayout) screen.findViewById(R.id.linearLayout_Invite);
		// The invitation panel gains one child per pending invitation once loaded.
		TestServer.runUntil(() -> invites.getChildCount() == 1);
		invites.getChildAt(0).findViewById(R.id.button_sure02).performClick();
		final ListView list = (ListView) screen.findViewById(R.id.scrollView_friend);
		// Accepting reloads the tab as a team member, so the wait is for an existing member's row.
		TestServer.runUntil(() -> listed(list, "王五"));
		assertEquals(team.id, newcomer.groupid);
		// After accepting, the tribe conversation, with id "tribe" plus the tribe id, must exist
		// for the newcomer.
		assertNotNull(LoginSampleHelper.getInstance().getIMKit().getConversationService()
				.getConversationByConversationId("tribe" + team.tribe.getTribeId()));
	}

	/** The management screen as the friends tab's team icon opens it, once it drew the members. */
	private ActivityController<TeamManageActivity> manage(Store.User as, final String exitLabel) throws Exception {
		fixture.login(as);
		Intent intent = new Intent().putExtra("teamId", team.id + "").putExtra("teamName", "花好月圆");
		ActivityController<TeamManageActivity> screen = Robolectric.buildActivity(TeamManageActivity.class, intent)
				.setup();
		final TextView exit = (TextView) screen.get().findViewById(R.id.button_exit);
		// The admin sees "解散团队" and a plain member sees "退出团队", so the label also shows which role
		// the screen loaded.
		TestServer.runUntil(() -> exitLabel.equals(exit.getText().toString()));
		return screen;
	}

	/** The grid cell at index. */
	private static View cell(TeamManageActivity screen, int index) {
		ViewGroup rows = (ViewGroup) screen.findViewById(R.id.layout_teamusers);
		// The grid has four cells per row: index 5 is row 1, column 1.
		return ((ViewGroup) rows.getChildAt(index / 4)).getChildAt(index % 4);
	}

	@Test
	public void managementShowsTheMembers() throws Exception {
		TeamManageActivity screen = manage(me, "解散团队").get();
		assertEquals("李四", ((TextView) cell(screen, 0).findViewById(R.id.textView_name)).getText().toString());
		assertEquals("王五", ((TextView) cell(screen, 1).findViewById(R.id.textView_name)).getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_admin).getVisibility());
		cell(screen, 1).findViewById(R.id.imageView_head).performClick();
		Intent profile = shadowOf(screen).getNextStartedActivity();
		assertEquals(member.id + "", profile.getStringExtra("userId"));
	}

	@Test
	public void theAdminRemovesAMember() throws Exception {
		TeamManageActivity screen = manage(me, "解散团队").get();
		// With two members, clicking cell 3 turns on delete mode, shown by the delete icon on the
		// member's cell.
		cell(screen, 3).findViewById(R.id.imageView_head).performClick();
		View delete = cell(screen, 1).findViewById(R.id.imageView_member_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		TestServer.runUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(team.members.contains(member.id));
		assertEquals(0, member.groupid);
		assertEquals("李四", ((TextView) cell(screen, 0).findViewById(R.id.textView_name)).getText().toString());
		// After the removal one member is left, so the grid needs only one row.
		assertEquals(1, ((LinearLayout) screen.findViewById(R.id.layout_teamusers)).getChildCount());
	}

	@Test
	public void aMemberLeavesTheTeam() throws Exception {
		int receivers = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
		ActivityController<TeamManageActivity> controller = manage(member, "退出团队");
		TeamManageActivity screen = controller.get();
		screen.findViewById(R.id.button_exit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick();
		TestServer.runUntil(screen::isFinishing);
		assertFalse(team.members.contains(member.id));
		// Leaving also clears the local user row's group id to an empty string.
		assertEquals("", new UserTable(fixture.context).getUser(AppConstants.uid).getGroupId());
		// The closed screen no longer listens for connectivity.
		controller.pause().stop().destroy();
		assertEquals(receivers, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
	}

	@Test
	public void allMembersAreListed() throws Exception {
		fixture.login(me);
		Intent intent = new Intent().putExtra("isAdmin", "1").putExtra("groupid", team.id + "");
		TeamMemberListActivity screen = Robolectric.buildActivity(TeamMemberListActivity.class, intent).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.scrollView_friend);
		TestServer.runUntil(() -> listed(list, "王五"));
		// `row` throws if the admin is absent, so this line doubles as an assertion.
		TeamFixture.row(list, R.id.textView_name, "李四");
		list.performItemClick(null, 1, 0);
		// Clicking position 1 opens the profile of the second member.
		assertEquals(member.id + "", shadowOf(screen).getNextStartedActivity().getStringExtra("userId"));
	}
}
