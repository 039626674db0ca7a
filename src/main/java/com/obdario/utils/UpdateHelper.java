package com.obdario.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Offers a new app version: an optional update (status 2) at most once a day, a forced one (3)
 * every time and without a way to dismiss it.
 */
public class UpdateHelper {
	private static final String LAST_PROMPT_DAY = "updatePromptDay";

	/** True when no optional update was offered today; remembers that one is offered now. */
	public static boolean shouldPromptUpdate(Context context) {
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		if (today.equals(PreferenceUtils.getString(context, LAST_PROMPT_DAY))) {
			return false;
		}
		PreferenceUtils.putString(context, LAST_PROMPT_DAY, today);
		return true;
	}

	public static void showUpdateDialog(final Context context, int status, final String downUrl, String content) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("发现新版本").setMessage(content)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downUrl)));
					}
				});
		if (status == 3) {
			builder.setCancelable(false);
		} else {
			builder.setNegativeButton("以后再说", null);
		}
		AlertDialog dialog = builder.show();
		if (status == 3) {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downUrl)));
				}
			});
		}
	}
}
