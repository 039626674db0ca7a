/*
 * Stand-in for the Alibaba IM SDK's message factory, which no registry serves.
 */
package com.alibaba.mobileim.conversation;

public class YWMessageChannel {
	public static YWMessage createTextMessage(String text) {
		YWMessageBody body = new YWMessageBody();
		body.setContent(text);
		body.setSummary(text);
		return new YWMessage(YWMessage.TEXT, body);
	}

	public static YWMessage createCustomMessage(YWMessageBody body) {
		return new YWMessage(YWMessage.CUSTOM, body);
	}

	public static YWMessage createGeoMessage(double latitude, double longitude, String address) {
		return new YWMessage(YWMessage.GEO, new YWGeoMessageBody(latitude, longitude, address));
	}
}
