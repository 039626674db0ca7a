/*
 * Runs the login, SMS registration and password-reset screens end to end against the test server's
 * Store. setUp resets the server and clears the app's uid and saved usercode, so every test starts
 * logged out. submit types into one field, clicks a button and waits for the next screen's Intent,
 * which the test then uses to build that screen. smsCode pulls the six-digit code the server sent
 * to a phone. The checks look at the Store's user, the saved preferences and the local UserTable
 * row.
 */
package com.obdario.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import appserver.Store;
import appserver.TestServer;

import com.obdario.AppConstants;
import com.obdario.PMApplication;
import com.obdario.db.table.UserTable;
import com.obdario.main.MainActivity;
import com.obdario.team.TeamFixture;
import com.obdario.utils.HashUtils;
import com.obdario.utils.PreferenceUtils;
import com.viewgroup.zongdongyuan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Logging in, registering with an SMS code and resetting a forgotten password, screen by screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest {
	/**
	 * Refers to the test server's Store after reset. smsCode and every test read it.
	 */
	private Store store;

	@Before
	public void setUp() {
		// Reset runs before getStore, so store is read only after the server has been cleared.
		TestServer.get().reset();
		store = TestServer.get().getStore();
		// Logged-out app state: uid "0" and an empty saved usercode.
		AppConstants.uid = "0";
		PreferenceUtils.putString(PMApplication.getAppContext(), "usercode", "");
	}

	/** Types text into field of screen and clicks button; returns the screen it then starts. */
	private static Intent submit(Activity screen, int field, String text, int button) throws InterruptedException {
		((EditText) screen.findViewById(field)).setText(text);
		screen.findViewById(button).performClick();
		// The click is answered asynchronously. peek waits without taking the intent off the
		// queue, so getNextStartedActivity can still return it.
		TestServer.runUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
		return shadowOf(screen).getNextStartedActivity();
	}

	private String smsCode(String phone) {
		// Takes the first run of six digits in the last message sent to phone. If the message has
		// no such run, the test fails at the assertion.
		Matcher code = Pattern.compile("\\d{6}").matcher(store.sms.lastMessage(phone));
		assertTrue(code.find());
		return code.group();
	}

	@Test
	public void logInWithPhoneAndPassword() throws Exception {
		Store.User me = store.addUser("13800000001");
		// The Store keeps passwords hashed, so the typed "secret" is compared through
		// HashUtils.hash.
		me.password = HashUtils.hash("secret");
		me.username = "小王";
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.editText_phone)).setText("13800000001");
		// The phone number is entered first; submit then fills in the password and clicks login.
		Intent main = submit(login, R.id.editText_password, "secret", R.id.button_login);

		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra("runLogin", false));
		assertEquals(me.usercode, PreferenceUtils.getString(login, "usercode"));
		assertEquals(me.id + "", PreferenceUtils.getString(login, "uid"));
		assertEquals("小王", new UserTable(login).getUser(me.id + "").getUsername());
	}

	@Test
	public void registerWithAnSmsCode() throws Exception {
		Activity input = Robolectric.buildActivity(RegisterInputPhoneActivity.class).setup().get();
		Intent check = submit(input, R.id.editText_phone, "13900000002", R.id.button_finish);
		Activity checkMsg = Robolectric.buildActivity(RegisterCheckMsgActivity.class, check).setup().get();
		// On the check screen the SMS code goes into the field with id editText_password.
		Intent register = submit(checkMsg, R.id.editText_password, smsCode("13900000002"), R.id.button_finish);

		RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class, register).setup().get();
		((EditText) screen.findViewById(R.id.editText_name)).setText("小李");
		((EditText) screen.findViewById(R.id.editText_password)).setText("pass1");
		// Register is clicked before each choice is made, to check the prompts in order: job
		// first, then address.
		screen.findViewById(R.id.button_register).performClick();
		assertEquals("请选择职业", ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.textView_job).performClick();
		ListView jobs = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView_job);
		jobs.performItemClick(null, 1, 1);
		screen.findViewById(R.id.button_register).performClick();
		assertEquals("请选择地址", ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.textView_city).performClick();
		// The city chooser is started for a result. receiveResult supplies its ids, and city 1901
		// is asserted on the stored user later.
		Intent city = shadowOf(screen).getNextStartedActivityForResult().intent;
		shadowOf(screen).receiveResult(city, Activity.RESULT_OK, new Intent().putExtra("province", 19)
				.putExtra("city", 1901).putExtra("area", 190101).putExtra("location", "广东省深圳市南山区"));
		screen.findViewById(R.id.imageView_addImage).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_choosePicture).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		// Supplies the crop result bytes. The upload then sets screen.avatar, which runUntil waits
		// for.
		TeamFixture.crop(screen, new byte[] { 1, 2, 3 });
		TestServer.runUntil(() -> screen.avatar != null);
		// Drains the intents for the city, picture and crop screens, so the next intent checked is
		// the one started by register.
		while (shadowOf(screen).getNextStartedActivity() != null) {
			// the city, picture and crop screens answered above
		}
		screen.findViewById(R.id.button_register).performClick();
		TestServer.runUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);

		Intent main = shadowOf(screen).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		Store.User me = store.userByPhone("13900000002");
		assertEquals("小李", me.username);
		assertEquals(HashUtils.hash("pass1"), me.password);
		assertEquals(1901, me.city);
		// Only one image has been uploaded, so the first key in store.images is the avatar's id.
		assertEquals(store.images.keySet().iterator().next(), me.avatar);
		assertEquals(me.usercode, PreferenceUtils.getString(screen, "usercode"));
		assertEquals("小李", new UserTable(screen).getUser(me.id + "").getUsername());
	}

	@Test
	public void resetAForgottenPassword() throws Exception {
		Store.User me = store.addUser("13700000003");
		me.password = HashUtils.hash("old");
		Activity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		Intent check = submit(find, R.id.editText_phone, "13700000003", R.id.button_finish);
		Activity checkMsg = Robolectric.buildActivity(FindPasswordCheckMsgActivity.class, check).setup().get();
		// As in registration, the code is typed into the editText_password field of the check
		// screen.
		Intent newPassword = submit(checkMsg, R.id.editText_password, smsCode("13700000003"), R.id.button_finish);
		Activity screen = Robolectric.buildActivity(NewPasswordActivity.class, newPassword).setup().get();
		// NewPasswordActivity sends the user back to LoginActivity rather than logging them in.
		Intent login = submit(screen, R.id.editText_password, "new1", R.id.button_finish);

		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// me is the same Store.User object the server updates, so its password field already holds
		// the new hash.
		assertEquals(HashUtils.hash("new1"), me.password);
	}
}
