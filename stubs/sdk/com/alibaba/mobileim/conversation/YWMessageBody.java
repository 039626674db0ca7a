/*
 * Stand-in for the Alibaba IM SDK's message body, which no registry serves: the text of a text
 * message, or the app's own content of a custom message, with a one-line summary.
 */
package com.alibaba.mobileim.conversation;

public class YWMessageBody {
	private String content;
	private String summary;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}
}
