/*
 * Stand-in for the WeChat SDK's IWXAPI, which no registry serves: the app's link to WeChat.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean sendReq(BaseReq req);

	/** Hands a WeChat callback Intent to the handler; false when the Intent is not one. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
