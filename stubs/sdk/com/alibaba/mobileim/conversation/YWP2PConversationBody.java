/*
 * Stand-in for the Alibaba IM SDK's one-to-one conversation body, which no registry serves: the
 * peer, known to the IM SDK by user id only.
 */
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.contact.IYWContact;

public class YWP2PConversationBody extends YWConversationBody {
	private final IYWContact contact;

	public YWP2PConversationBody(final String userId) {
		contact = new IYWContact() {
			@Override
			public String getAppKey() {
				return "";
			}

			@Override
			public String getUserId() {
				return userId;
			}

			@Override
			public String getShowName() {
				return userId;
			}

			@Override
			public String getAvatarPath() {
				return null;
			}
		};
	}

	public IYWContact getContact() {
		return contact;
	}
}
