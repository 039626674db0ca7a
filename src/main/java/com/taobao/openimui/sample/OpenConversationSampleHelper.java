package com.taobao.openimui.sample;

import android.app.Activity;
import android.content.Intent;

import com.obdario.chat.ChatListActivity2;

/**
 * The chat tab's content: the app's own conversation list.
 */
public class OpenConversationSampleHelper {

	public static Intent getOpenConversationListIntent_Sample(Activity activity) {
		return new Intent(activity, ChatListActivity2.class);
	}
}
