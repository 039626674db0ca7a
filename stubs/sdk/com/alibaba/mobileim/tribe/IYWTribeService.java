/*
 * Stand-in for the Alibaba IM SDK's tribe service, which no registry serves (an interface there,
 * its one implementation here). It plays the IM server's tribe list too: createTribe makes a
 * tribe, getTribeFromServer fetches one the logged-in account belongs to and opens its
 * conversation, getTribe gives it back.
 */
package com.alibaba.mobileim.tribe;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;

import java.util.HashMap;
import java.util.Map;

public class IYWTribeService {
	private final IYWConversationService conversationService;
	private final Map<Long, YWTribe> tribes = new HashMap<Long, YWTribe>();
	private long lastTribeId;

	public IYWTribeService(IYWConversationService conversationService) {
		this.conversationService = conversationService;
	}

	/** Makes a tribe on the IM server, with its creator as the first member. */
	public synchronized YWTribe createTribe(String tribeName, String creatorId) {
		YWTribe tribe = new YWTribe(++lastTribeId, tribeName);
		tribe.getMembers().add(creatorId);
		tribes.put(tribe.getTribeId(), tribe);
		return tribe;
	}

	public void getTribeFromServer(IWxCallback callback, long tribeId) {
		YWTribe tribe = getTribe(tribeId);
		if (tribe == null) {
			callback.onError(404, "not a member of tribe " + tribeId);
			return;
		}
		conversationService.openTribeConversation(tribe);
		callback.onSuccess(tribe);
	}

	/** The tribe, if the logged-in account is one of its members; else null. */
	public synchronized YWTribe getTribe(long tribeId) {
		YWTribe tribe = tribes.get(tribeId);
		return tribe != null && tribe.getMembers().contains(conversationService.getAccount()) ? tribe : null;
	}

	/** Lets the tribe's messages reach the logged-in account's conversation list again. */
	public void unblockTribe(YWTribe tribe, IWxCallback callback) {
		if (tribe != null) {
			conversationService.openTribeConversation(tribe);
		}
		if (callback != null) {
			callback.onSuccess(tribe);
		}
	}
}
