/*
 * Stand-in for the Alibaba IM SDK's message, which no registry serves. Sub types: TEXT (0), the
 * app's CUSTOM messages, GEO locations.
 */
package com.alibaba.mobileim.conversation;

public class YWMessage {
	public static final int TEXT = 0;
	public static final int GEO = 8;
	public static final int CUSTOM = 66;

	private final int subType;
	private final YWMessageBody body;
	String conversationId;
	String authorUserId;
	long time;

	YWMessage(int subType, YWMessageBody body) {
		this.subType = subType;
		this.body = body;
	}

	public YWMessageBody getMessageBody() {
		return body;
	}

	public int getSubType() {
		return subType;
	}

	public String getConversationId() {
		return conversationId;
	}

	public String getAuthorUserId() {
		return authorUserId;
	}

	public long getTimeInMillisecond() {
		return time;
	}
}
