/*
 * Stand-in for the Alibaba IM SDK's YWIMKit, which no registry serves: the services and the
 * intents of the SDK's chat screen.
 */
package com.alibaba.mobileim;

import android.content.Intent;

import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.kit.chat.ChattingActivity;

public class YWIMKit {
	private final YWIMCore core = new YWIMCore();

	public IYWConversationService getConversationService() {
		return WXAPI.getInstance().conversationService;
	}

	public YWIMCore getIMCore() {
		return core;
	}

	/** The chat with userId, started if there is none. */
	public Intent getChattingActivityIntent(String userId) {
		return ChattingActivity.intentFor(YWChannel.getApplication(),
				getConversationService().openP2PConversation(userId).getConversationId());
	}

	/** The tribe's chat, or null when the logged-in account is not one of its members. */
	public Intent getTribeChattingActivityIntent(long tribeId) {
		YWTribe tribe = core.getTribeService().getTribe(tribeId);
		if (tribe == null) {
			return null;
		}
		return ChattingActivity.intentFor(YWChannel.getApplication(),
				getConversationService().openTribeConversation(tribe).getConversationId());
	}
}
