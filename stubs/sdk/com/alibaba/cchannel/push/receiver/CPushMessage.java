/*
 * Stand-in for the Alibaba cloud push message, which no registry serves: a push's payload.
 */
package com.alibaba.cchannel.push.receiver;

public class CPushMessage {
	private final String content;

	public CPushMessage(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
