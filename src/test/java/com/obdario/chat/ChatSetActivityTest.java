/*
 * Checks the chat settings screen. Clicks on the sound and quiet rows flip their check boxes and
 * save preferences keyed by the uid followed by the setting name. A new screen reads those
 * preferences back, and turning quiet on hides the sound and vibration rows.
 */
package com.obdario.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import com.obdario.AppConstants;
import com.obdario.utils.PreferenceUtils;
import com.taobao.openimui.sample.NotificationInitSampleHelper;
import com.viewgroup.zongdongyuan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ChatSetActivityTest {

	@Before
	public void setUp() {
		// Preference keys start with this uid, so the keys read below are "42NeedSound" and
		// "42NeedQuiet".
		AppConstants.uid = "42";
		// The helper's flags are shared and outlive a test: back to the defaults.
		NotificationInitSampleHelper settings = new NotificationInitSampleHelper(null);
		settings.setNeedSound(true);
		settings.setNeedVibrator(true);
		settings.setNeedQuiet(false);
	}

	@Test
	public void settingsAreKeptAndReadBackByANewScreen() {
		ActivityController<ChatSetActivity> first = Robolectric.buildActivity(ChatSetActivity.class).setup();
		// Sound starts checked, matching the defaults that setUp restored.
		assertTrue(check(first.get(), R.id.setting_sound_check));
		first.get().findViewById(R.id.setting_sound_layout).performClick();
		first.get().findViewById(R.id.setting_quiet_layout).performClick();
		// The first screen is paused, stopped and destroyed before the preferences are read, so a
		// value saved at any of those stages still counts.
		first.pause().stop().destroy();

		// getBooleanDefaultTrue reads true when the key is absent, so false here proves a value
		// was saved.
		assertFalse(PreferenceUtils.getBooleanDefaultTrue(first.get(), "42NeedSound"));
		assertTrue(PreferenceUtils.getBoolean(first.get(), "42NeedQuiet"));
		ChatSetActivity second = Robolectric.buildActivity(ChatSetActivity.class).setup().get();
		assertFalse(check(second, R.id.setting_sound_check));
		assertTrue(check(second, R.id.setting_vibration_check));
		assertTrue(check(second, R.id.setting_quiet_check));
		// With quiet on, the layout holding the sound and vibration rows is GONE, which is why the
		// sound row counts as not shown.
		assertEquals(View.GONE, second.findViewById(R.id.setting_content_layout).getVisibility());
		assertFalse(second.findViewById(R.id.setting_sound_layout).isShown());
	}

	@Test
	public void turningQuietOffBringsBackSoundAndVibration() {
		ChatSetActivity screen = Robolectric.buildActivity(ChatSetActivity.class).setup().get();
		screen.findViewById(R.id.setting_sound_layout).performClick();
		screen.findViewById(R.id.setting_quiet_layout).performClick();
		// A second click on the quiet row turns quiet off again.
		screen.findViewById(R.id.setting_quiet_layout).performClick();

		assertEquals(View.VISIBLE, screen.findViewById(R.id.setting_content_layout).getVisibility());
		// Sound, unchecked before quiet was turned on, is checked again, and its saved value is
		// back to true.
		assertTrue(check(screen, R.id.setting_sound_check));
		assertTrue(PreferenceUtils.getBooleanDefaultTrue(screen, "42NeedSound"));
		assertFalse(PreferenceUtils.getBoolean(screen, "42NeedQuiet"));
	}

	/**
	 * Reads the checked state of the CheckBox with this id; the id must belong to a CheckBox, or
	 * the cast fails.
	 */
	private static boolean check(ChatSetActivity screen, int id) {
		return ((CheckBox) screen.findViewById(id)).isChecked();
	}
}
