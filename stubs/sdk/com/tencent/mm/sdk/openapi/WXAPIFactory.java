/*
 * Stand-in for the WeChat SDK's WXAPIFactory, which no registry serves: it hands out the local
 * IWXAPI that plays the WeChat app (WXAppStandIn).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXAppStandIn(context, appId);
	}
}
