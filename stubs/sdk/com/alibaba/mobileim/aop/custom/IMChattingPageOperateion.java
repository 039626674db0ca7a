/*
 * Stand-in for the Alibaba IM SDK's chat page customisation, which no registry serves: the SDK's
 * chat page (ChattingFragment) asks the bound subclass for its reply bar items and its views of
 * custom and location messages, and tells it of their clicks and of clicked links.
 */
package com.alibaba.mobileim.aop.custom;

import android.support.v4.app.Fragment;
import android.view.View;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;

import java.util.List;

public abstract class IMChattingPageOperateion {
	public IMChattingPageOperateion(Pointcut pointcut) {
	}

	public abstract List<ReplyBarItem> getReplybarItems(Fragment fragment, YWConversation conversation);

	public abstract void onReplyBarItemClick(Fragment fragment, ReplyBarItem item, YWConversation conversation);

	public abstract View getCustomMessageView(Fragment fragment, YWMessage message);

	public abstract void onCustomMessageClick(Fragment fragment, YWMessage message);

	public abstract void onCustomMessageLongClick(Fragment fragment, YWMessage message);

	/** The page does nothing more with a link than tell the advice. */
	public abstract boolean onUrlClick(Fragment fragment, YWMessage message, String url, YWConversation conversation);

	public abstract void onGeoMessageClick(Fragment fragment, YWMessage message);

	public abstract View getCustomGeoMessageView(Fragment fragment, YWMessage message);
}
