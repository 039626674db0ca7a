/*
 * Submits user feedback through SuggestActivity to the in-process test server and checks the row
 * the server stores. setUp logs a user in, which also clears the server's data, and only then
 * takes the store, so each test starts with no feedback. Each test builds the screen, fills its
 * fields and clicks submit. It then pumps the main looper until the screen is finishing, and by
 * then the success toast has been shown.
 */
package com.obdario.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import appserver.LoginFixture;
import appserver.Store;
import appserver.TestServer;

import com.viewgroup.zongdongyuan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SuggestActivityTest {
	private Context context;
	private Store store;
	private Store.User me;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// This phone is the one that logged-in feedback must carry in its phone field.
		me = LoginFixture.login(context, "13800000001", "李四");
		store = TestServer.get().getStore();
	}

	@Test
	public void loggedInFeedbackIsStoredWithMyPhoneAndAnEmptyTextIsRefused() throws Exception {
		SuggestActivity screen = Robolectric.buildActivity(SuggestActivity.class, new Intent(context, SuggestActivity.class)).setup().get();
		// With no isLogin extra, the screen treats the user as logged in and hides the phone
		// field.
		assertEquals(View.GONE, screen.findViewById(R.id.editText_note).getVisibility());

		// Submitting with empty content only shows a toast. The single row checked below shows
		// that nothing was sent for this click.
		screen.findViewById(R.id.button_comform).performClick();
		assertEquals("请输入建议内容", ShadowToast.getTextOfLatestToast());

		((EditText) screen.findViewById(R.id.editText_Content)).setText("希望能导出档期");
		screen.findViewById(R.id.button_comform).performClick();
		// Pumps the main looper until the screen finishes after the request's answer, so the store
		// is read only once the row is in it.
		TestServer.runUntil(() -> screen.isFinishing());

		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, store.feedback.size());
		Map<String, String> row = store.feedback.get(0);
		assertEquals("希望能导出档期", row.get("content"));
		assertEquals(me.id + "", row.get("userId"));
		assertEquals("13800000001", row.get("phone"));
		// type is 1 for a logged-in sender and 0 for a logged-out one, as the second test checks.
		assertEquals("1", row.get("type"));
		assertTrue(row.get("system").startsWith("Android "));
	}

	@Test
	public void loggedOutFeedbackSendsTheTypedPhone() throws Exception {
		// An isLogin of 0 makes the screen show the phone field and send what is typed there in
		// place of a stored user's phone.
		Intent intent = new Intent(context, SuggestActivity.class).putExtra("isLogin", 0);
		SuggestActivity screen = Robolectric.buildActivity(SuggestActivity.class, intent).setup().get();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.editText_note).getVisibility());
		((EditText) screen.findViewById(R.id.editText_note)).setText("13900000009");
		((EditText) screen.findViewById(R.id.editText_Content)).setText("登录不了");
		screen.findViewById(R.id.button_comform).performClick();
		TestServer.runUntil(() -> screen.isFinishing());

		Map<String, String> row = store.feedback.get(0);
		// A logged-out sender has no user id, so userId arrives as an empty string.
		assertEquals("", row.get("userId"));
		assertEquals("13900000009", row.get("phone"));
		assertEquals("0", row.get("type"));
	}
}
