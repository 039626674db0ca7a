/*
 * Stand-in for the Alibaba IM SDK's conversation service, which no registry serves (an interface
 * there, its one implementation here). It plays the IM server too: every account's conversations
 * are kept in memory, a message sent by the logged-in account is delivered to the peer's or the
 * tribe members' copies of the conversation, and the unread-count listeners hear of every change
 * to the logged-in account's counts. A message arriving for the logged-in account is announced by
 * a notification, as the bound IMNotification advice allows.
 */
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.kit.chat.ChattingNotifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class IYWConversationService {
	/** Conversations by account, then by conversation id. */
	private final Map<String, Map<String, YWConversation>> store = new HashMap<String, Map<String, YWConversation>>();
	private final List<IYWConversationUnreadChangeListener> listeners = new CopyOnWriteArrayList<IYWConversationUnreadChangeListener>();
	private String account;

	public void addTotalUnreadChangeListener(IYWConversationUnreadChangeListener listener) {
		listeners.add(listener);
	}

	public void removeTotalUnreadChangeListener(IYWConversationUnreadChangeListener listener) {
		listeners.remove(listener);
	}

	/** Called by login and logout; null when nobody is logged in. */
	public void switchAccount(String userId) {
		synchronized (this) {
			account = userId;
		}
		notifyListeners();
	}

	public synchronized String getAccount() {
		return account;
	}

	/** The logged-in account's conversations that hold a message, the latest message first. */
	public synchronized List<YWConversation> getConversationList() {
		List<YWConversation> list = new ArrayList<YWConversation>();
		for (YWConversation conversation : conversationsOf(account).values()) {
			if (!conversation.messages.isEmpty()) {
				list.add(conversation);
			}
		}
		Collections.sort(list, new Comparator<YWConversation>() {
			@Override
			public int compare(YWConversation a, YWConversation b) {
				return Long.compare(latestTime(b), latestTime(a));
			}
		});
		return list;
	}

	public synchronized YWConversation getConversationByConversationId(String conversationId) {
		return conversationsOf(account).get(conversationId);
	}

	public synchronized YWConversation getConversationByUserId(String userId) {
		return getConversationByConversationId(p2pId(account, userId));
	}

	/** The logged-in account's conversation with userId, started if there is none. */
	public synchronized YWConversation openP2PConversation(String userId) {
		return conversation(account, p2pId(account, userId), YWConversationType.P2P, new YWP2PConversationBody(userId));
	}

	public synchronized YWConversation openTribeConversation(YWTribe tribe) {
		return conversation(account, "tribe" + tribe.getTribeId(), YWConversationType.Tribe, new YWTribeConversationBody(tribe));
	}

	public void deleteConversation(YWConversation conversation) {
		boolean hadUnread;
		synchronized (this) {
			conversationsOf(account).remove(conversation.getConversationId());
			hadUnread = conversation.unreadCount > 0;
		}
		if (hadUnread) {
			notifyListeners();
		}
	}

	public synchronized int getAllUnreadCount() {
		int count = 0;
		for (YWConversation conversation : conversationsOf(account).values()) {
			count += conversation.unreadCount;
		}
		return count;
	}

	public void markReaded(YWConversation conversation) {
		synchronized (this) {
			if (conversation.unreadCount == 0) {
				return;
			}
			conversation.unreadCount = 0;
		}
		notifyListeners();
	}

	/**
	 * The IM server's delivery of a one-to-one message from fromUserId to the logged-in account
	 * (how a peer's message arrives).
	 */
	public void receive(String fromUserId, YWMessage message) {
		String to;
		synchronized (this) {
			to = account;
			message.conversationId = p2pId(fromUserId, to);
			message.authorUserId = fromUserId;
			message.time = System.currentTimeMillis();
		}
		deliver(to, YWConversationType.P2P, new YWP2PConversationBody(fromUserId), message);
	}

	void send(YWConversation from, YWMessage message) {
		List<String> recipients = new ArrayList<String>();
		synchronized (this) {
			message.conversationId = from.getConversationId();
			message.authorUserId = account;
			message.time = System.currentTimeMillis();
			from.messages.add(message);
			if (from.getConversationType() == YWConversationType.P2P) {
				recipients.add(((YWP2PConversationBody) from.getConversationBody()).getContact().getUserId());
			} else {
				recipients.addAll(((YWTribeConversationBody) from.getConversationBody()).getTribe().getMembers());
			}
			recipients.remove(account);
		}
		for (String recipient : recipients) {
			YWConversationBody body = from.getConversationType() == YWConversationType.P2P
					? new YWP2PConversationBody(message.authorUserId) : from.getConversationBody();
			deliver(recipient, from.getConversationType(), body, message);
		}
	}

	void delete(YWConversation conversation, YWMessage message) {
		synchronized (this) {
			conversation.messages.remove(message);
		}
		notifyListeners();
	}

	private void deliver(String recipient, YWConversationType type, YWConversationBody body, YWMessage message) {
		YWConversation conversation;
		synchronized (this) {
			conversation = conversation(recipient, message.conversationId, type, body);
			conversation.messages.add(message);
			conversation.unreadCount++;
			if (!recipient.equals(account)) {
				return;
			}
		}
		notifyListeners();
		ChattingNotifier.notifyMessage(conversation, message);
	}

	private YWConversation conversation(String owner, String conversationId, YWConversationType type, YWConversationBody body) {
		Map<String, YWConversation> conversations = conversationsOf(owner);
		YWConversation conversation = conversations.get(conversationId);
		if (conversation == null) {
			conversation = new YWConversation(this, conversationId, type, body);
			conversations.put(conversationId, conversation);
		}
		return conversation;
	}

	private Map<String, YWConversation> conversationsOf(String owner) {
		if (owner == null) {
			return new LinkedHashMap<String, YWConversation>();
		}
		Map<String, YWConversation> conversations = store.get(owner);
		if (conversations == null) {
			conversations = new LinkedHashMap<String, YWConversation>();
			store.put(owner, conversations);
		}
		return conversations;
	}

	private void notifyListeners() {
		for (IYWConversationUnreadChangeListener listener : listeners) {
			listener.onUnreadChange();
		}
	}

	private static long latestTime(YWConversation conversation) {
		YWMessage latest = conversation.getLastestMessage();
		return latest == null ? 0 : latest.getTimeInMillisecond();
	}

	/** One id for both sides of a one-to-one conversation. */
	private static String p2pId(String a, String b) {
		a = String.valueOf(a);
		b = String.valueOf(b);
		return a.compareTo(b) < 0 ? "p2p" + a + "|" + b : "p2p" + b + "|" + a;
	}
}
