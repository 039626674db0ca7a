/*
 * Stand-in for the WeChat SDK's SendMessageToWX, which no registry serves: the request that shares
 * a message to a chat (WXSceneSession) or to Moments (WXSceneTimeline), and its answer.
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
	public static final int TYPE = 2;

	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;

		@Override
		public int getType() {
			return TYPE;
		}
	}

	public static class Resp extends BaseResp {
		@Override
		public int getType() {
			return TYPE;
		}
	}
}
