/*
 * Robolectric test that opens the notice screen through one helper, passing the notice text and
 * the admin flag as intent extras, then reads the views the screen set up from them.
 */
package com.obdario.schedule;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.viewgroup.zongdongyuan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The entry's notice, opened from its detail screen: a member only reads it (ScheduleOneShowActivityTest edits it). */
@RunWith(RobolectricTestRunner.class)
public class InputMsgForNoticeActivityTest {

	/**
	 * setup() runs create, start and resume, so by the time the views are read the screen has
	 * already applied the isAdmin extra.
	 */
	private static InputMsgForNoticeActivity open(boolean isAdmin) {
		return Robolectric.buildActivity(InputMsgForNoticeActivity.class,
				new Intent().putExtra("value", "九点集合").putExtra("isAdmin", isAdmin)).setup().get();
	}

	@Test
	public void memberOnlyReadsTheNotice() {
		InputMsgForNoticeActivity notice = open(false);
		assertEquals(View.GONE, notice.findViewById(R.id.textView_save).getVisibility());
		assertEquals(false, notice.findViewById(R.id.editText_userName).isEnabled());
	}
}
