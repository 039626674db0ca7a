/*
 * Stand-in for the Alibaba IM SDK's WXAPI, which no registry serves: the SDK's core, holding the
 * conversations, tribes and contacts of the IM stand-in.
 */
package com.alibaba.mobileim;

import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactProfileCallback;
import com.alibaba.mobileim.contact.IYWCrossContactProfileCallback;
import com.alibaba.mobileim.contact.YWContactManager;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.tribe.IYWTribeService;

public class WXAPI {
	private static final WXAPI instance = new WXAPI();

	final IYWConversationService conversationService = new IYWConversationService();
	final IYWTribeService tribeService = new IYWTribeService(conversationService);
	final YWContactManager contactManager = new YWContactManager();

	public static WXAPI getInstance() {
		return instance;
	}

	public IYWConversationService getConversationManager() {
		return conversationService;
	}

	/** The app registers no profile callbacks, so names come from the SDK's own contacts. */
	public IYWCrossContactProfileCallback getCrossContactProfileCallback() {
		return null;
	}

	public IYWContactProfileCallback getContactProfileCallback() {
		return null;
	}

	/** The peer of the logged-in account's conversation with userId, if there is one. */
	public IYWContact getWXIMContact(String userId) {
		YWConversation conversation = conversationService.getConversationByUserId(userId);
		return conversation == null ? null : ((YWP2PConversationBody) conversation.getConversationBody()).getContact();
	}
}
