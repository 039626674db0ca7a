/*
 * Checks SettingActivity's menu rows, the upcoming-features web page and logging out. started
 * clicks one row and returns the class name of the activity it started. The first test also
 * fetches the URL that FutureFunctionActivity loads and looks for the Store's first future feature
 * in the returned HTML. The second logs in to the app and the IM kit, confirms the exit dialog,
 * and checks which preferences and IM account state are kept or cleared.
 */
package com.obdario.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;

import appserver.LoginFixture;
import appserver.Store;
import appserver.TestServer;

import com.obdario.AppConstants;
import com.obdario.PMApplication;
import com.obdario.db.table.UserTable;
import com.obdario.login.model.UserInfo;
import com.obdario.login.LoginActivity;
import com.obdario.utils.PreferenceUtils;
import com.taobao.openimui.sample.LoginSampleHelper;
import com.viewgroup.zongdongyuan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** The settings menu, its upcoming-features page, and logging out. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	/**
	 * Clicks a menu row and takes its started intent off the queue, so each call sees only that
	 * row's screen.
	 */
	private static String started(SettingActivity settings, int row) {
		settings.findViewById(row).performClick();
		return shadowOf(settings).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void menuOpensItsScreensAndTheUpcomingFeatures() throws Exception {
		LoginFixture.login(PMApplication.getAppContext(), "13800000151", "小周");
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(EditScheduleSetNewActivity.class.getName(), started(settings, R.id.set_schedule));
		assertEquals(UserMessageActivity.class.getName(), started(settings, R.id.set_useMsg));
		assertEquals(AboutActivity.class.getName(), started(settings, R.id.set_about));
		assertEquals(FutureFunctionActivity.class.getName(), started(settings, R.id.set_gongnengyugao));

		FutureFunctionActivity future = Robolectric.buildActivity(FutureFunctionActivity.class).setup().get();
		// The loaded URL is read from the WebView's shadow and must equal AppConstants.WEB_URL.
		String url = shadowOf((WebView) future.findViewById(R.id.webView_content)).getLastLoadedUrl();
		assertEquals(AppConstants.WEB_URL, url);
		try (InputStream in = new URL(url).openStream()) {
			// The \A delimiter makes Scanner return the whole stream as one token.
			String page = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
			assertTrue(page, page.contains(TestServer.get().getStore().futureFeatures.get(0)));
		}
	}

	@Test
	public void loggingOutClearsTheSessionAndOpensLogin() throws Exception {
		Context context = PMApplication.getAppContext();
		Store.User me = LoginFixture.login(context, "13800000152", "小吴");
		UserTable users = new UserTable(context);
		// The local user row gets the server's usercode before logout.
		UserInfo row = users.getUser(AppConstants.uid);
		row.setUserCode(me.usercode);
		users.saveUser(row);
		LoginSampleHelper.getInstance().initSDK_Sample(RuntimeEnvironment.getApplication());
		// The IM kit is logged in as me, so the logout can be checked to clear its account.
		LoginSampleHelper.getInstance().login_Sample(me.id + "", "", null);

		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.button_exit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick();

		assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertTrue(settings.isFinishing());
		// Logout empties the saved usercode, keeps the phone under "cell", and stores the usercode
		// under a key equal to the phone number.
		assertEquals("", PreferenceUtils.getString(context, "usercode"));
		assertEquals("13800000152", PreferenceUtils.getString(context, "cell"));
		assertEquals(me.usercode, PreferenceUtils.getString(context, "13800000152"));
		// Logging out also leaves the IM conversation service with no account.
		assertNull(LoginSampleHelper.getInstance().getIMKit().getConversationService().getAccount());
	}
}
