/*
 * Stand-in for the Alibaba IM SDK's contact manager, which no registry serves: keeps the callback
 * the chat page asks when a sender is tapped.
 */
package com.alibaba.mobileim.contact;

public class YWContactManager {
	private IYWContactHeadClickCallback contactHeadClickCallback;

	public void setContactHeadClickCallback(IYWContactHeadClickCallback callback) {
		contactHeadClickCallback = callback;
	}

	public IYWContactHeadClickCallback getContactHeadClickCallback() {
		return contactHeadClickCallback;
	}
}
