package com.obdario.ammweixin;

import android.content.Context;

import com.obdario.AppConstants;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

/**
 * Shares web pages through WeChat, to a chat or to Moments. WeChat reports the result to
 * WXEntryActivity.
 */
public class WeChatShareHelper {
	static final String APP_ID = "YOUR_WECHAT_APP_ID";
	static final String INVITE_TITLE = "档期";
	static final String INVITE_TEXT = "我正在使用这款婚礼人档期管理神器，推荐你也使用，快装上加我为好友吧！";

	private static IWXAPI api(Context context) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID, false);
		api.registerApp(APP_ID);
		return api;
	}

	public static boolean isWeChatInstalled(Context context) {
		return api(context).isWXAppInstalled();
	}

	/** The page that invites others to the app on behalf of the user with this usercode. */
	static String inviteUrl(String usercode) {
		return AppConstants.BASE_URL + "invite/" + usercode;
	}

	/** The invitation to the app, linking to the invite page of the user with this usercode. */
	public static WXMediaMessage createShareMessage(Context context, String usercode) {
		WXWebpageObject page = new WXWebpageObject();
		page.webpageUrl = inviteUrl(usercode);
		WXMediaMessage msg = new WXMediaMessage(page);
		msg.title = INVITE_TITLE;
		msg.description = INVITE_TEXT;
		return msg;
	}

	public static void shareToSession(Context context, WXMediaMessage msg) {
		send(context, msg, SendMessageToWX.Req.WXSceneSession);
	}

	public static void shareToTimeline(Context context, WXMediaMessage msg) {
		send(context, msg, SendMessageToWX.Req.WXSceneTimeline);
	}

	private static void send(Context context, WXMediaMessage msg, int scene) {
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = scene;
		api(context).sendReq(req);
	}
}
