/*
 * Stand-in for the Alibaba IM SDK's location message body, which no registry serves.
 */
package com.alibaba.mobileim.conversation;

public class YWGeoMessageBody extends YWMessageBody {
	private final String address;

	YWGeoMessageBody(double latitude, double longitude, String address) {
		this.address = address;
		setContent(address + " (" + latitude + "," + longitude + ")");
		setSummary(address);
	}

	public String getAddress() {
		return address;
	}
}
