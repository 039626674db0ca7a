/*
 * The Alibaba IM SDK's chat screen, as the IM stand-in draws it (no registry serves the SDK): a
 * host for ChattingFragment, declared in the app's manifest.
 */
package com.alibaba.mobileim.kit.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

public class ChattingActivity extends FragmentActivity {
	static final String EXTRA_CONVERSATION_ID = "conversationId";

	public static Intent intentFor(Context context, String conversationId) {
		return new Intent(context, ChattingActivity.class).putExtra(EXTRA_CONVERSATION_ID, conversationId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout container = new FrameLayout(this);
		container.setId(View.generateViewId());
		setContentView(container);
		if (savedInstanceState == null) {
			ChattingFragment fragment = new ChattingFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commit();
		}
	}
}
