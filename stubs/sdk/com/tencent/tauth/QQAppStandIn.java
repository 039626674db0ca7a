/*
 * Plays the QQ app for the app's QQ sharing (the code names no QQ SDK, and no registry serves one):
 * it keeps every share it is sent, in sentShares, and answers the listener the way the QQ app
 * reports back: a share with no page address fails.
 */
package com.tencent.tauth;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class QQAppStandIn {
	public static final String KEY_TITLE = "title";
	public static final String KEY_SUMMARY = "summary";
	public static final String KEY_TARGET_URL = "targetUrl";
	public static final String KEY_IMAGE_URL = "imageUrl";
	/** Set on a kept share: "qq" for a chat, "qzone" for QZone. */
	public static final String KEY_TARGET = "target";

	public interface Listener {
		void onComplete(Bundle share);

		void onError(String reason);
	}

	/** What QQ was asked to share, oldest first. */
	public static final List<Bundle> sentShares = new ArrayList<Bundle>();

	public static void share(Bundle params, boolean toQZone, Listener listener) {
		Bundle share = new Bundle(params);
		share.putString(KEY_TARGET, toQZone ? "qzone" : "qq");
		sentShares.add(share);
		String url = params.getString(KEY_TARGET_URL);
		if (url == null || url.length() == 0) {
			listener.onError("缺少分享链接");
		} else {
			listener.onComplete(share);
		}
	}
}
