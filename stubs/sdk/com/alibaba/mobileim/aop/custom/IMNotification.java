/*
 * Stand-in for the Alibaba IM SDK's notification customisation, which no registry serves: the SDK
 * asks the bound subclass whether a message arriving for the logged-in account may be announced
 * (quiet), and with sound and vibration.
 */
package com.alibaba.mobileim.aop.custom;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;

public abstract class IMNotification {
	public IMNotification(Pointcut pointcut) {
	}

	public abstract boolean needSound(YWConversation conversation, YWMessage message);

	public abstract boolean needVibrator(YWConversation conversation, YWMessage message);

	public abstract boolean needQuiet(YWConversation conversation, YWMessage message);
}
