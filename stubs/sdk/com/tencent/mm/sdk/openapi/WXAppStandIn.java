/*
 * Plays the WeChat app for the WeChat SDK stand-in (no registry serves the SDK): it keeps every
 * request it is sent, in sentRequests, and answers each one the way WeChat does, by starting the
 * app's callback activity <package>.wxapi.WXEntryActivity with the answer in the Intent. A share
 * whose message has nothing to show (no web page address) fails with ERR_SENT_FAILED.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class WXAppStandIn implements IWXAPI {
	private static final String EXTRA_TYPE = "wx_resp_type";
	private static final String EXTRA_ERR_CODE = "wx_resp_errcode";
	private static final String EXTRA_TRANSACTION = "wx_resp_transaction";

	/** What WeChat was asked to send, oldest first. */
	public static final List<BaseReq> sentRequests = new ArrayList<BaseReq>();

	private final Context context;
	private final String appId;
	private boolean registered;

	WXAppStandIn(Context context, String appId) {
		this.context = context.getApplicationContext();
		this.appId = appId;
	}

	@Override
	public boolean registerApp(String appId) {
		registered = this.appId.equals(appId);
		return registered;
	}

	@Override
	public boolean isWXAppInstalled() {
		return true;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		if (!registered || !(req instanceof SendMessageToWX.Req)) {
			return false;
		}
		sentRequests.add(req);
		WXMediaMessage message = ((SendMessageToWX.Req) req).message;
		int errCode = message != null && message.mediaObject != null && message.mediaObject.checkArgs()
				? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_SENT_FAILED;
		Intent answer = new Intent();
		answer.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
		answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		answer.putExtra(EXTRA_TYPE, req.getType());
		answer.putExtra(EXTRA_ERR_CODE, errCode);
		answer.putExtra(EXTRA_TRANSACTION, req.transaction);
		context.startActivity(answer);
		return true;
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != SendMessageToWX.TYPE) {
			return false;
		}
		SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
		resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_SENT_FAILED);
		resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
		handler.onResp(resp);
		return true;
	}
}
