/*
 * Checks chatting through the IM SDK helpers: the conversation list showing a peer's unread
 * message, and a typed message on the chat page reaching the peer. It also covers the chat page's
 * card and work buttons and a received card opening a profile. setUp logs me in, adds peer as my
 * friend on the server and starts the SDK and its custom UI. It then logs each account into the IM
 * in turn and deletes its conversations, ending logged in as me. Tests put messages in with
 * im.receive, wait on the main looper for server replies, and read what was sent from the
 * conversation's loaded messages.
 */
package com.obdario.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import appserver.LoginFixture;
import appserver.Store;
import appserver.TestServer;
import appserver.WorkEndpoints;

import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.kit.chat.ChattingActivity;
import com.obdario.database.table.FriendTable;
import com.obdario.mine.NewUserMessageActivity;
import com.obdario.partner.model.PartnerInfo;
import com.taobao.openimui.sample.ChattingCustomAdviceSampleNew;
import com.taobao.openimui.sample.CustomUISampleHelper;
import com.taobao.openimui.sample.LoginSampleHelper;
import com.taobao.openimui.sample.help.SelectFriendToSendCardActivity;
import com.taobao.openimui.sample.help.SelectProductToSendActivity;
import com.viewgroup.zongdongyuan.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.Predicate;

/** Chats through the IM stand-in: the conversation list, the chat page the app customises, and its cards. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	/**
	 * The application under test, used for the local tables and the login fixture.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private Store store;
	/**
	 * me is the logged-in user; peer is the friend that chat() opens a conversation with.
	 */
	private Store.User me, peer;
	/**
	 * The IM kit's conversation service; which account it reads and writes for follows the latest
	 * login_Sample call.
	 */
	private IYWConversationService im;

	@Before
	public void setUp() {
		me = LoginFixture.login(context, "13800000061", "李四");
		store = TestServer.get().getStore();
		peer = LoginFixture.user("13800000062", "王五");
		peer.version = 1;
		LoginFixture.befriend(me, peer);
		// Removes any local friend row for peer, so a test starts with peer only on the server's
		// friend list.
		new FriendTable(context).deleteFriend(peer.id + "");
		// As MainActivity starts the IM SDK; the stand-in keeps every account's chats between tests.
		LoginSampleHelper.getInstance().initSDK_Sample(RuntimeEnvironment.getApplication());
		CustomUISampleHelper.initCustomUI();
		im = LoginSampleHelper.getInstance().getIMKit().getConversationService();
		// Peer is logged in first and me last, so the loop empties both accounts' conversations
		// and leaves the IM working as me.
		for (Store.User u : new Store.User[] { peer, me }) {
			LoginSampleHelper.getInstance().login_Sample(u.id + "", "", null);
			for (YWConversation c : im.getConversationList()) {
				im.deleteConversation(c);
			}
		}
	}

	/**
	 * Depth-first search that returns the first view matching the predicate, root included and
	 * children in index order, or null when none matches.
	 */
	private static View find(View root, Predicate<View> match) {
		if (match.test(root)) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = find(((ViewGroup) root).getChildAt(i), match);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Returns the first TextView on the screen whose whole text equals the given text, or null.
	 */
	private static View text(Activity screen, String text) {
		return find(screen.getWindow().getDecorView(),
				v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
	}

	/** The chat page with peer, as the profile's chat button opens it. */
	private ChattingActivity chat() {
		Intent intent = LoginSampleHelper.getInstance().getIMKit().getChattingActivityIntent(peer.id + "");
		return Robolectric.buildActivity(ChattingActivity.class, intent).setup().get();
	}

	/**
	 * Returns the newest loaded message in the current account's conversation with peer; it fails
	 * if that conversation is absent or has no messages.
	 */
	private YWMessage lastSent() {
		List<YWMessage> messages = im.getConversationByUserId(peer.id + "").getMessageLoader().getLoadedMessages();
		return messages.get(messages.size() - 1);
	}

	@Test
	public void theListShowsAPeersUnreadMessage() throws Exception {
		// A text from peer arrives in my conversations as one unread message.
		im.receive(peer.id + "", YWMessageChannel.createTextMessage("明天有空吗"));
		ChatListActivity2 screen = Robolectric.buildActivity(ChatListActivity2.class).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.listView_Chat);
		// Waits for exactly one row, and for that row's name to read 王五, since the name can fill
		// in after the list first shows.
		TestServer.runUntil(() -> list.getAdapter().getCount() == 1 && "王五".equals(((TextView) list.getAdapter()
				.getView(0, null, list).findViewById(R.id.textView_name)).getText().toString()));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("明天有空吗", ((TextView) row.findViewById(R.id.textView_msg)).getText().toString());
		// One received and unread message makes the badge read "1".
		assertEquals("1", ((TextView) row.findViewById(R.id.tv_newMsgNum)).getText().toString());

		// Clicking the row starts the chat page.
		list.performItemClick(row, 0, 0);
		assertEquals(ChattingActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// Clicking the unread badge marks the messages read, so the IM's unread total drops to 0.
		row.findViewById(R.id.layout_newMsgNum).performClick();
		assertEquals(0, im.getAllUnreadCount());
	}

	@Test
	public void aNonFriendsRowShowsTheirName() throws Exception {
		// The stranger is not befriended, so the row has to find the name 赵六 without any friend
		// record.
		Store.User stranger = LoginFixture.user("13800000063", "赵六");
		im.receive(stranger.id + "", YWMessageChannel.createTextMessage("您好"));
		ActivityController<ChatListActivity2> screen = Robolectric.buildActivity(ChatListActivity2.class).setup();
		final ListView list = (ListView) screen.get().findViewById(R.id.listView_Chat);
		TestServer.runUntil(() -> list.getAdapter().getCount() == 1 && "赵六".equals(((TextView) list.getAdapter()
				.getView(0, null, list).findViewById(R.id.textView_name)).getText().toString()));
		// Paused, it stops listening to the IM stand-in, which lives on into the next test.
		screen.pause();
	}

	@Test
	public void aTypedMessageReachesThePeer() {
		ChattingActivity page = chat();
		// The chat page carries the app's extra actions, labelled 名片 and 作品.
		assertTrue(text(page, "名片") != null && text(page, "作品") != null);
		// The first EditText in the page's views is taken to be the message input.
		EditText input = (EditText) find(page.getWindow().getDecorView(), v -> v instanceof EditText);
		input.setText("下午三点见");
		// Clicking the 发送 button sends the typed text to peer.
		text(page, "发送").performClick();
		assertEquals("下午三点见", lastSent().getMessageBody().getContent());

		// Logging in as peer switches the IM account, so the same conversation can be read from
		// the receiving side.
		LoginSampleHelper.getInstance().login_Sample(peer.id + "", "", null);
		YWConversation theirs = im.getConversationByUserId(me.id + "");
		assertEquals("下午三点见", theirs.getLastestMessage().getMessageBody().getContent());
		// The message arrives unread, so peer's count is 1.
		assertEquals(1, theirs.getUnreadCount());
	}

	@Test
	public void aFriendsCardIsSent() throws Exception {
		// This friend is saved in the local table with id 9061, so the card picker can list it
		// under the name 赵化妆.
		PartnerInfo friend = new PartnerInfo();
		friend.setId("9061");
		friend.setUsername("赵化妆");
		friend.setJobId(1);
		new FriendTable(context).saveFriend(friend, 1);
		final ChattingActivity page = chat();
		text(page, "名片").performClick();
		// The picker is started after the click, so the test waits on the main looper until it is
		// queued.
		TestServer.runUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
		Intent picker = shadowOf(page).getNextStartedActivity();
		assertEquals(SelectFriendToSendCardActivity.class.getName(), picker.getComponent().getClassName());

		SelectFriendToSendCardActivity select = Robolectric.buildActivity(SelectFriendToSendCardActivity.class, picker)
				.setup().get();
		ListView list = (ListView) select.findViewById(R.id.scrollView_friend);
		// Builds each row's view to find the one named 赵化妆, then clicks it by position; the view
		// passed to the click is null.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if ("赵化妆".equals(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.textView_name))
					.getText().toString())) {
				list.performItemClick(null, i, 0);
			}
		}
		// Picking a friend closes the picker, and the dialog then shown is confirmed to send the
		// card.
		assertTrue(select.isFinishing());
		ShadowDialog.getLatestDialog().findViewById(R.id.button_sure).performClick();
		JSONObject card = new JSONObject(lastSent().getMessageBody().getContent());
		// customizeMessageType "1" marks a card message; a work uses "2", as checked below.
		assertEquals("1", card.getString("customizeMessageType"));
		assertEquals("9061", card.getJSONObject("info").getString("id"));
		// The summary shows the card as "[名片：" + the friend's name + "]".
		assertEquals("[名片：赵化妆]", lastSent().getMessageBody().getSummary());
	}

	@Test
	public void oneOfMyWorksIsSent() throws Exception {
		// This post, stored on the server under id 61 and owned by me, is what the works picker is
		// expected to list.
		WorkEndpoints.Post post = new WorkEndpoints.Post();
		post.id = "61";
		post.userId = me.id;
		post.data = new JSONObject().put("title", "海边婚礼").put("desc", "三亚");
		store.posts.put(post.id, post);
		final ChattingActivity page = chat();
		text(page, "作品").performClick();
		TestServer.runUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
		Intent picker = shadowOf(page).getNextStartedActivity();
		assertEquals(SelectProductToSendActivity.class.getName(), picker.getComponent().getClassName());

		final SelectProductToSendActivity select = Robolectric.buildActivity(SelectProductToSendActivity.class, picker)
				.setup().get();
		// Waits until the picker has loaded and shows the post's title.
		TestServer.runUntil(() -> text(select, "海边婚礼") != null);
		// Selects the first select icon found, which belongs to the only listed work, then
		// finishes to send it.
		select.findViewById(R.id.iv_select).performClick();
		select.findViewById(R.id.textView_finish).performClick();
		assertTrue(select.isFinishing());
		JSONObject work = new JSONObject(lastSent().getMessageBody().getContent());
		assertEquals("2", work.getString("customizeMessageType"));
		// The work's url ends with "post/" followed by the post id, 61.
		assertTrue(work.getJSONObject("info").getString("url").endsWith("post/61"));
		assertEquals("[作品：海边婚礼]", lastSent().getMessageBody().getSummary());
	}

	@Test
	public void aReceivedCardOpensThatProfile() throws Exception {
		// A card for user 9062, named 钱主持 with team 花好月圆, arrives from peer.
		im.receive(peer.id + "", ChattingCustomAdviceSampleNew.createCardCustomMessage("9062", "钱主持", "花好月圆", "主持人", ""));
		ChattingActivity page = chat();
		// The card view is the clickable view whose name field reads 钱主持.
		View card = find(page.getWindow().getDecorView(), v -> v.hasOnClickListeners()
				&& v.findViewById(R.id.textView_name) instanceof TextView
				&& "钱主持".equals(((TextView) v.findViewById(R.id.textView_name)).getText().toString()));
		assertEquals("花好月圆", ((TextView) card.findViewById(R.id.textView_team)).getText().toString());
		card.performClick();
		Intent profile = shadowOf(page).getNextStartedActivity();
		assertEquals(NewUserMessageActivity.class.getName(), profile.getComponent().getClassName());
		// The profile is opened with the card's id, 9062, as the userId extra.
		assertEquals("9062", profile.getStringExtra("userId"));
	}
}
