/*
 * Exercises the actions on another user's NewUserMessageActivity, both as a stranger and as a
 * friend. setUp logs in me and creates other with jobid 2. profile() opens other's page and waits
 * until the name arrives, so each test starts from a loaded screen. Server-side relations are
 * checked in the Store's sets, whose entries read "from>to", with a ":schedule" suffix for
 * reminders. The chat and delete tests make other a friend first. The chat test also sets up the
 * IM kit and logs in to it, so the conversation can be looked up.
 */
package com.obdario.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import appserver.LoginFixture;
import appserver.Store;
import appserver.TestServer;

import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.kit.chat.ChattingActivity;
import com.obdario.database.table.FriendTable;
import com.obdario.partner.model.PartnerInfo;
import com.taobao.openimui.sample.LoginSampleHelper;
import com.viewgroup.zongdongyuan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What I do with someone from their profile: ask them to be friends, call, chat, unfriend, nudge. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActionsTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private Store store;
	private Store.User me;
	private Store.User other;

	@Before
	public void setUp() {
		me = LoginFixture.login(context, "13800000031", "李四");
		store = TestServer.get().getStore();
		other = LoginFixture.user("13800000032", "王摄影");
		other.jobid = 2;
	}

	/** The profile of other, opened as a user row opens it, once its details arrived. */
	private NewUserMessageActivity profile() throws Exception {
		// Opens the profile with other's id in the userId extra.
		final NewUserMessageActivity profile = Robolectric.buildActivity(NewUserMessageActivity.class,
				new Intent().putExtra("userId", other.id + "")).setup().get();
		final TextView name = (TextView) profile.findViewById(R.id.textView_name);
		TestServer.runUntil(() -> "王摄影".equals(name.getText().toString()));
		return profile;
	}

	@Test
	public void aStrangerIsAskedToBeMyFriend() throws Exception {
		NewUserMessageActivity profile = profile();
		// For a stranger, the add-friend area is visible and the call button is hidden.
		assertEquals(View.VISIBLE, profile.findViewById(R.id.relativeLayout_newfriend).getVisibility());
		assertFalse(profile.findViewById(R.id.button_call).isShown());
		profile.findViewById(R.id.button_addFriend).performClick();
		// Sending the request closes the profile.
		TestServer.runUntil(profile::isFinishing);
		assertEquals("请求已发送", ShadowToast.getTextOfLatestToast());
		assertTrue(store.friendRequests.contains(me.id + ">" + other.id));
	}

	@Test
	public void aFriendIsCalledAndChattedWith() throws Exception {
		LoginFixture.befriend(me, other);
		// The IM kit is set up and logged in as me before the profile opens, so the chat button
		// can start a conversation.
		LoginSampleHelper.getInstance().initSDK_Sample(RuntimeEnvironment.getApplication());
		LoginSampleHelper.getInstance().login_Sample(me.id + "", "", null);
		NewUserMessageActivity profile = profile();
		assertEquals(View.VISIBLE, profile.findViewById(R.id.relativeLayout_chat).getVisibility());
		assertFalse(profile.findViewById(R.id.button_addFriend).isShown());

		profile.findViewById(R.id.button_call).performClick();
		Intent dial = shadowOf(profile).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000032", dial.getDataString());

		profile.findViewById(R.id.button_chat).performClick();
		Intent chat = shadowOf(profile).getNextStartedActivity();
		assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
		// The chat intent carries only a conversationId. Looking it up in the IM kit shows a
		// one-to-one conversation whose contact is other.
		YWConversation conversation = LoginSampleHelper.getInstance().getIMKit().getConversationService()
				.getConversationByConversationId(chat.getStringExtra("conversationId"));
		assertEquals(other.id + "", ((YWP2PConversationBody) conversation.getConversationBody()).getContact().getUserId());
	}

	@Test
	public void aFriendIsDeletedFromTheMenu() throws Exception {
		LoginFixture.befriend(me, other);
		// A local friend row for other is saved so the test can check that deleting the friend
		// removes it.
		PartnerInfo row = new PartnerInfo();
		row.setId(other.id + "");
		row.setUsername("王摄影");
		FriendTable table = new FriendTable(context);
		table.saveFriend(row, 1);
		NewUserMessageActivity profile = profile();
		// The delete button stays hidden until the more menu is opened.
		assertFalse(profile.findViewById(R.id.button_delete).isShown());
		profile.findViewById(R.id.imageView_more).performClick();
		assertTrue(profile.findViewById(R.id.button_delete).isShown());
		profile.findViewById(R.id.button_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick();
		TestServer.runUntil(profile::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(store.friends.contains(me.id + ">" + other.id));
		// Deletion removes the friendship on the server and the local friend row.
		assertNull(table.getFriend(other.id + ""));
	}

	@Test
	public void someoneWithoutWorksIsNudgedToUpload() throws Exception {
		NewUserMessageActivity profile = profile();
		profile.findViewById(R.id.button_sch_tipUpLoad).performClick();
		TestServer.runUntil(() -> "已提醒王摄影上传档期".equals(ShadowToast.getTextOfLatestToast()));
		// The nudge is recorded as a reminder from me to other with the :schedule suffix.
		assertTrue(store.reminders.contains(me.id + ">" + other.id + ":schedule"));
	}
}
