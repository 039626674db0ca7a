/*
 * Stand-in for the Alibaba IM SDK's conversation, which no registry serves: one account's
 * conversation with a peer or a tribe, its messages (oldest first) and its unread count.
 */
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.channel.event.IWxCallback;

import java.util.ArrayList;
import java.util.List;

public class YWConversation {
	private final IYWConversationService service;
	private final String conversationId;
	private final YWConversationType type;
	private final YWConversationBody body;
	final List<YWMessage> messages = new ArrayList<YWMessage>();
	int unreadCount;

	YWConversation(IYWConversationService service, String conversationId, YWConversationType type,
			YWConversationBody body) {
		this.service = service;
		this.conversationId = conversationId;
		this.type = type;
		this.body = body;
	}

	public String getConversationId() {
		return conversationId;
	}

	public YWConversationType getConversationType() {
		return type;
	}

	public YWConversationBody getConversationBody() {
		return body;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public YWMessage getLastestMessage() {
		synchronized (service) {
			return messages.isEmpty() ? null : messages.get(messages.size() - 1);
		}
	}

	public MessageSender getMessageSender() {
		return new MessageSender();
	}

	public MessageLoader getMessageLoader() {
		return new MessageLoader();
	}

	public class MessageSender {
		/** Sends as the logged-in account; the timeout is not needed in memory. */
		public void sendMessage(YWMessage message, long timeoutSeconds, IWxCallback callback) {
			service.send(YWConversation.this, message);
			if (callback != null) {
				callback.onSuccess(message);
			}
		}
	}

	public class MessageLoader {
		public List<YWMessage> getLoadedMessages() {
			synchronized (service) {
				return new ArrayList<YWMessage>(messages);
			}
		}

		/** Deletes the message from this account's copy of the conversation. */
		public void deleteMessage(YWMessage message) {
			service.delete(YWConversation.this, message);
		}
	}
}
