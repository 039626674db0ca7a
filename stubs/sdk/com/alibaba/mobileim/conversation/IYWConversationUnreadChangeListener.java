/*
 * Stand-in for the Alibaba IM SDK's unread-count listener, which no registry serves.
 */
package com.alibaba.mobileim.conversation;

public interface IYWConversationUnreadChangeListener {
	void onUnreadChange();
}
