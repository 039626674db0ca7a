package com.obdario.schedule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.viewgroup.zongdongyuan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The entry's notice, opened from its detail screen: its admin edits it, a member only reads it. */
@RunWith(RobolectricTestRunner.class)
public class InputMsgForNoticeActivityTest {

	private static InputMsgForNoticeActivity open(boolean isAdmin) {
		return Robolectric.buildActivity(InputMsgForNoticeActivity.class,
				new Intent().putExtra("value", "九点集合").putExtra("isAdmin", isAdmin)).setup().get();
	}

	@Test
	public void adminEditsTheNotice() {
		InputMsgForNoticeActivity notice = open(true);
		EditText text = (EditText) notice.findViewById(R.id.editText_userName);
		notice.findViewById(R.id.textView_save).performClick();
		text.setText("八点半集合，着正装");
		notice.findViewById(R.id.textView_save).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(notice).getResultCode());
		assertEquals("八点半集合，着正装", shadowOf(notice).getResultIntent().getStringExtra("value"));
	}

	@Test
	public void memberOnlyReadsTheNotice() {
		InputMsgForNoticeActivity notice = open(false);
		assertEquals(View.GONE, notice.findViewById(R.id.textView_save).getVisibility());
		assertEquals(false, notice.findViewById(R.id.editText_userName).isEnabled());
	}
}
