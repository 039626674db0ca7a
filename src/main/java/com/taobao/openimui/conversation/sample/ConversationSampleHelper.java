/*
 * Wraps the IM SDK's conversation service for the chat list: listing and deleting conversations,
 * reading the peer's user id or the tribe id, and looking up a user's unread count and latest
 * message. The service is taken from LoginSampleHelper's kit when the helper is created, so
 * initSDK_Sample must have run first or the field initializer throws NullPointerException.
 */
package com.taobao.openimui.conversation.sample;

import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.taobao.openimui.sample.LoginSampleHelper;

import java.util.List;

/**
 * The logged-in user's conversations for the chat list, with the peer's unread count and latest
 * message looked up by user id.
 */
public class ConversationSampleHelper {

	private IYWConversationService mConversationService = LoginSampleHelper.getInstance().getIMKit()
			.getConversationService();

	public List<YWConversation> getAllConversations() {
		return mConversationService.getConversationList();
	}

	/**
	 * The peer's user id, or "" for a tribe conversation.
	 */
	public String getUserIdFromConversation(YWConversation conversation) {
		// Only a P2P body carries a contact; every other conversation type gives "".
		if (conversation.getConversationType() == YWConversationType.P2P) {
			return ((YWP2PConversationBody) conversation.getConversationBody()).getContact().getUserId();
		}
		return "";
	}

	/**
	 * The tribe id, or 0 for a one-to-one conversation.
	 */
	public long getTribeIdFromConversation(YWConversation conversation) {
		// Only a Tribe body carries a tribe; every other type gives 0.
		if (conversation.getConversationType() == YWConversationType.Tribe) {
			return ((YWTribeConversationBody) conversation.getConversationBody()).getTribe().getTribeId();
		}
		return 0;
	}

	public void deleteConversation(YWConversation conversation) {
		mConversationService.deleteConversation(conversation);
	}

	/**
	 * A user with no conversation counts as 0 unread.
	 */
	public int getUnreadCount(String userId) {
		YWConversation conversation = mConversationService.getConversationByUserId(userId);
		return conversation == null ? 0 : conversation.getUnreadCount();
	}

	public YWMessage getLatestMessage(String userId) {
		YWConversation conversation = mConversationService.getConversationByUserId(userId);
		// Null when there is no conversation with that user.
		return conversation == null ? null : conversation.getLastestMessage();
	}

	public long getLatestMessageTime(String userId) {
		YWMessage message = getLatestMessage(userId);
		// 0 when there is no conversation or no message, so callers get a number and never null.
		return message == null ? 0 : message.getTimeInMillisecond();
	}
}
