/*
 * Stand-in for the WeChat SDK's WXMediaMessage, which no registry serves: a shared message with
 * its media object (here a web page).
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public interface IMediaObject {
		/** Whether the object has what WeChat needs to show it. */
		boolean checkArgs();
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
