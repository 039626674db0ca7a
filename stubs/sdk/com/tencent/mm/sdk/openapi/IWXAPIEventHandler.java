/*
 * Stand-in for the WeChat SDK's IWXAPIEventHandler, which no registry serves: the app's callback
 * activity implements it to receive WeChat's requests and answers.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
