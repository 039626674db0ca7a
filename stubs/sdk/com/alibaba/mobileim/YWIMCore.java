/*
 * Stand-in for the Alibaba IM SDK's YWIMCore, which no registry serves: login, contacts and
 * tribes. The stand-in keeps no IM passwords, so login takes the account as given.
 */
package com.alibaba.mobileim;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.YWContactManager;
import com.alibaba.mobileim.tribe.IYWTribeService;

public class YWIMCore {
	public YWContactManager getContactManager() {
		return WXAPI.getInstance().contactManager;
	}

	public IYWTribeService getTribeService() {
		return WXAPI.getInstance().tribeService;
	}

	public void login(final String userId, String password, final IWxCallback callback) {
		if (userId == null || userId.length() == 0) {
			answer(callback, false);
			return;
		}
		WXAPI.getInstance().conversationService.switchAccount(userId);
		answer(callback, true);
	}

	public void logout(IWxCallback callback) {
		WXAPI.getInstance().conversationService.switchAccount(null);
		answer(callback, true);
	}

	private static void answer(final IWxCallback callback, final boolean success) {
		if (callback == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (success) {
					callback.onSuccess();
				} else {
					callback.onError(1, "no user id");
				}
			}
		});
	}
}
