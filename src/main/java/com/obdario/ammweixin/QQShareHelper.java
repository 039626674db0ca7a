package com.obdario.ammweixin;

import android.content.Context;
import android.os.Bundle;

import com.obdario.utils.ToastUtils;
import com.tencent.tauth.QQAppStandIn;
import com.viewgroup.zongdongyuan.R;

/**
 * Shares web pages through QQ, to a chat or to QZone. With no listener given, the result is shown
 * as a toast.
 */
public class QQShareHelper {

	/** The invitation to the app, linking to the invite page of the user with this usercode. */
	public static Bundle createShareParams(String usercode) {
		return buildQQParams(WeChatShareHelper.INVITE_TITLE, WeChatShareHelper.INVITE_TEXT, WeChatShareHelper.inviteUrl(usercode), "");
	}

	public static Bundle buildQQParams(String title, String summary, String url, String imageUrl) {
		Bundle params = new Bundle();
		params.putString(QQAppStandIn.KEY_TITLE, title);
		params.putString(QQAppStandIn.KEY_SUMMARY, summary);
		params.putString(QQAppStandIn.KEY_TARGET_URL, url);
		params.putString(QQAppStandIn.KEY_IMAGE_URL, imageUrl);
		return params;
	}

	public static Bundle buildQZoneParams(String title, String summary, String url, String imageUrl) {
		return buildQQParams(title, summary, url, imageUrl);
	}

	public static void shareToQQ(Context context, Bundle params, QQAppStandIn.Listener listener) {
		QQAppStandIn.share(params, false, listener != null ? listener : toaster(context));
	}

	public static void shareToQZone(Context context, Bundle params, QQAppStandIn.Listener listener) {
		QQAppStandIn.share(params, true, listener != null ? listener : toaster(context));
	}

	private static QQAppStandIn.Listener toaster(final Context context) {
		return new QQAppStandIn.Listener() {
			@Override
			public void onComplete(Bundle share) {
				ToastUtils.showToast(context, context.getString(R.string.errcode_success));
			}

			@Override
			public void onError(String reason) {
				ToastUtils.showToast(context, reason);
			}
		};
	}
}
