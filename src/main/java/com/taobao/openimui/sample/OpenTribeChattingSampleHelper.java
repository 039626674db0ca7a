package com.taobao.openimui.sample;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens a tribe's chat page; null when the current user is not one of the tribe's members.
 */
public class OpenTribeChattingSampleHelper {

	public static Intent getOpenTribeChattingIntent_Sample(Activity activity, String tribeId) {
		return LoginSampleHelper.getInstance().getIMKit().getTribeChattingActivityIntent(Long.parseLong(tribeId));
	}
}
