package com.obdario.erweima.util;

import android.content.Context;
import android.content.Intent;

import com.obdario.erweima.WebMoreActivity;
import com.obdario.mine.NewUserMessageActivity;

/**
 * Opens a link found in a chat or a scanned QR code: a user's page opens that user's profile,
 * anything else opens in WebMoreActivity (which logs the app's own pages in as me).
 */
public class QrCodeHelper {
	public static void openUrl(Context context, String url) {
		Intent intent;
		if (url.contains("/user/")) {
			intent = new Intent(context, NewUserMessageActivity.class);
			intent.putExtra("userId", url.substring(url.indexOf("user/") + 5));
			intent.putExtra("fromSameCity", false);
			intent.putExtra("type", "null");
		} else {
			intent = new Intent(context, WebMoreActivity.class);
			intent.putExtra("url", url);
		}
		context.startActivity(intent);
	}
}
