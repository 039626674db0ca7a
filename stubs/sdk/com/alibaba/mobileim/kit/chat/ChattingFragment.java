/*
 * The Alibaba IM SDK's chat page, as the IM stand-in draws it (no registry serves the SDK): the
 * conversation's messages, an input that sends typed text, and the reply bar items of the bound
 * IMChattingPageOperateion advice, which also draws the custom and location messages and hears of
 * their clicks, long clicks and clicked links. Tapping a sender opens the profile the contact
 * manager's head-click callback gives. Opening the page marks the conversation read.
 */
package com.alibaba.mobileim.kit.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageOperateion;
import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.contact.IYWContactHeadClickCallback;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.IYWConversationUnreadChangeListener;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;

import java.util.regex.Matcher;

public class ChattingFragment extends Fragment {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private IYWConversationService service;
	private YWConversation conversation;
	private IMChattingPageOperateion advice;
	private LinearLayout messageList;

	private final IYWConversationUnreadChangeListener changeListener = new IYWConversationUnreadChangeListener() {
		@Override
		public void onUnreadChange() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					refresh();
				}
			});
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = getActivity();
		service = WXAPI.getInstance().getConversationManager();
		conversation = service.getConversationByConversationId(getArguments().getString(ChattingActivity.EXTRA_CONVERSATION_ID));
		advice = Pointcut.createAdvice(IMChattingPageOperateion.class);

		LinearLayout page = new LinearLayout(context);
		page.setOrientation(LinearLayout.VERTICAL);
		ScrollView scroll = new ScrollView(context);
		messageList = new LinearLayout(context);
		messageList.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(messageList);
		page.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout input = new LinearLayout(context);
		final EditText text = new EditText(context);
		input.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		Button send = new Button(context);
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String typed = text.getText().toString().trim();
				if (typed.length() > 0) {
					conversation.getMessageSender().sendMessage(YWMessageChannel.createTextMessage(typed), 120, null);
					text.setText("");
					refresh();
				}
			}
		});
		input.addView(send);
		page.addView(input);

		LinearLayout replyBar = new LinearLayout(context);
		if (advice != null) {
			for (final ReplyBarItem item : advice.getReplybarItems(this, conversation)) {
				TextView button = new TextView(context);
				button.setText(item.getItemLabel());
				button.setCompoundDrawablesWithIntrinsicBounds(0, item.getItemImageRes(), 0, 0);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						advice.onReplyBarItemClick(ChattingFragment.this, item, conversation);
					}
				});
				replyBar.addView(button);
			}
		}
		page.addView(replyBar);
		return page;
	}

	@Override
	public void onResume() {
		super.onResume();
		service.addTotalUnreadChangeListener(changeListener);
		refresh();
	}

	@Override
	public void onPause() {
		super.onPause();
		service.removeTotalUnreadChangeListener(changeListener);
	}

	private void refresh() {
		if (getActivity() == null) {
			return;
		}
		service.markReaded(conversation);
		messageList.removeAllViews();
		for (YWMessage message : conversation.getMessageLoader().getLoadedMessages()) {
			messageList.addView(senderView(message));
			messageList.addView(messageView(message));
		}
	}

	private View senderView(final YWMessage message) {
		TextView sender = new TextView(getActivity());
		sender.setText(message.getAuthorUserId());
		sender.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IYWContactHeadClickCallback callback = YWAPI.getIMKitInstance().getIMCore().getContactManager().getContactHeadClickCallback();
				Intent intent = callback == null ? null : callback.onShowProfileActivity(message.getAuthorUserId(), "");
				if (intent != null) {
					startActivity(intent);
				}
			}
		});
		return sender;
	}

	private View messageView(final YWMessage message) {
		View view = null;
		if (advice != null && message.getSubType() == YWMessage.CUSTOM) {
			view = advice.getCustomMessageView(this, message);
		} else if (advice != null && message.getSubType() == YWMessage.GEO) {
			view = advice.getCustomGeoMessageView(this, message);
		}
		if (view == null) {
			TextView textView = new TextView(getActivity());
			textView.setText(message.getSubType() == YWMessage.TEXT
					? message.getMessageBody().getContent() : message.getMessageBody().getSummary());
			view = textView;
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (advice == null) {
					return;
				}
				if (message.getSubType() == YWMessage.CUSTOM) {
					advice.onCustomMessageClick(ChattingFragment.this, message);
				} else if (message.getSubType() == YWMessage.GEO) {
					advice.onGeoMessageClick(ChattingFragment.this, message);
				} else {
					Matcher link = Patterns.WEB_URL.matcher(message.getMessageBody().getContent());
					if (link.find()) {
						advice.onUrlClick(ChattingFragment.this, message, link.group(), conversation);
					}
				}
			}
		});
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (advice != null && message.getSubType() == YWMessage.CUSTOM) {
					advice.onCustomMessageLongClick(ChattingFragment.this, message);
					return true;
				}
				return false;
			}
		});
		return view;
	}
}
