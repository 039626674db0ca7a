/*
 * Checks which screen the launch screen opens, depending on whether a usercode is saved. It also
 * checks that two back presses on the main screen kill the process.
 */
package com.obdario.appstart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;
import android.view.KeyEvent;

import appserver.LoginFixture;

import appserver.TestServer;

import com.obdario.PMApplication;
import com.obdario.main.MainActivity;
import com.obdario.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class WelComeActivityTest {
	/**
	 * Saves the given usercode, starts the welcome screen and waits on the main looper until it
	 * starts another screen, then returns that screen's class name. Peek leaves the intent queued,
	 * so the get that follows can still take it.
	 */
	private static String next(String usercode) throws InterruptedException {
		PreferenceUtils.putString(PMApplication.getAppContext(), "usercode", usercode);
		WelComeActivity screen = Robolectric.buildActivity(WelComeActivity.class).setup().get();
		TestServer.runUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent next = shadowOf(screen).getNextStartedActivity();
		return next.getComponent().getClassName();
	}

	@Test
	public void launchOpensTheIntroUntilAUserIsSaved() throws Exception {
		// An empty usercode leads to IntroActivity, while a saved one such as "abc123" leads to
		// MainActivity.
		assertEquals(IntroActivity.class.getName(), next(""));
		assertEquals(MainActivity.class.getName(), next("abc123"));
	}

	@Test
	public void backTwiceOnTheMainScreenEndsTheApp() throws Exception {
		// Login leaves a saved user, so the main screen starts as it would for a logged-in user.
		LoginFixture.login(PMApplication.getAppContext(), "13800000061", "小周");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// ShadowProcess records the kill of this process id instead of ending the test run.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
