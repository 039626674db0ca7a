/*
 * Runs the change-phone flow: EditeCellInputPhoneActivity sends a code to the new number, and
 * EditCellCheckMsgActivity checks it. The real code is read from the Store's SMS log. A different
 * code is tried first; it must leave the screen open and the phone unchanged. The real code must
 * then change both the server's user and the local UserTable row.
 */
package com.obdario.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import appserver.LoginFixture;
import appserver.Store;
import appserver.TestServer;

import com.obdario.db.table.UserTable;
import com.viewgroup.zongdongyuan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Changing my phone number: the new number gets an SMS code, and only the right code changes it. */
@RunWith(RobolectricTestRunner.class)
public class EditCellPhoneTest {

	@Test
	public void aWrongCodeIsRefusedAndTheRightOneChangesMyPhone() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Store.User me = LoginFixture.login(context, "13800000001", "李四");
		Store store = TestServer.get().getStore();

		EditeCellInputPhoneActivity input = Robolectric.buildActivity(EditeCellInputPhoneActivity.class,
				new Intent(context, EditeCellInputPhoneActivity.class)).setup().get();
		((EditText) input.findViewById(R.id.editText_phone)).setText("13900000002");
		input.findViewById(R.id.button_finish).performClick();
		// The input screen finishes once the server has sent the code, and it starts the check
		// screen.
		TestServer.runUntil(() -> input.isFinishing());
		Intent next = shadowOf(input).getNextStartedActivity();
		assertEquals(EditCellCheckMsgActivity.class.getName(), next.getComponent().getClassName());
		// Removes every non-digit from the last SMS to the new number, leaving the code.
		String code = store.sms.lastMessage("13900000002").replaceAll("\\D", "");

		EditCellCheckMsgActivity check = Robolectric.buildActivity(EditCellCheckMsgActivity.class, next).setup().get();
		EditText codeField = (EditText) check.findViewById(R.id.editText_password);
		// The wrong guess is 000000, or 111111 if the real code is 000000, so it never matches the
		// real code.
		codeField.setText(code.equals("000000") ? "111111" : "000000");
		check.findViewById(R.id.button_finish).performClick();
		TestServer.runUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(check.isFinishing());
		// After the refusal, the server still holds the old number.
		assertEquals("13800000001", me.phone);

		codeField.setText(code);
		check.findViewById(R.id.button_finish).performClick();
		// A correct code finishes the screen with a success toast.
		TestServer.runUntil(() -> check.isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("13900000002", me.phone);
		// The new number is also written into the local user table.
		assertEquals("13900000002", new UserTable(context).getUser(me.id + "").getPhone());
	}
}
