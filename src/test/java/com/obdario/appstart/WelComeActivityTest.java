package com.obdario.appstart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import appserver.TestServer;

import com.obdario.PMApplication;
import com.obdario.main.MainActivity;
import com.obdario.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelComeActivityTest {
	private static String next(String usercode) throws InterruptedException {
		PreferenceUtils.putString(PMApplication.getAppContext(), "usercode", usercode);
		WelComeActivity screen = Robolectric.buildActivity(WelComeActivity.class).setup().get();
		TestServer.runUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent next = shadowOf(screen).getNextStartedActivity();
		return next.getComponent().getClassName();
	}

	@Test
	public void launchOpensTheIntroUntilAUserIsSaved() throws Exception {
		assertEquals(IntroActivity.class.getName(), next(""));
		assertEquals(MainActivity.class.getName(), next("abc123"));
	}
}
