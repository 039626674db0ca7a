/*
 * Drives the profile screen through four edits in a row, each of which ends in a server update.
 * They are a name typed into EditUserNameActivity and handed back as its result, a sex picked in a
 * dialog, an avatar picked and then cropped, and a city returned by a picker. Each step opens the
 * screen's own activity or dialog, feeds its result back with receiveResult, then waits for the
 * success toast and checks the server's user. The local user row is checked once at the end.
 */
package com.obdario.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import appserver.LoginFixture;
import appserver.Store;
import appserver.TestServer;

import com.obdario.AppConstants;
import com.obdario.PMApplication;
import com.obdario.db.table.UserTable;
import com.obdario.login.model.UserInfo;
import com.viewgroup.zongdongyuan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Editing my profile from the settings: name, sex, avatar and city each reach the server and the user row. */
@RunWith(RobolectricTestRunner.class)
public class UserMessageActivityTest {
	/**
	 * One screen carries all four edits, so each edit starts from the state the one before it
	 * left.
	 */
	private UserMessageActivity screen;

	/** Waits for the next toast, which must be the update's 修改成功. */
	private static void saved(int toasts) throws Exception {
		// toasts is the count taken before the step, so this waits for a toast shown after that
		// step and never matches an earlier one.
		TestServer.runUntil(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void profileFieldsAreSaved() throws Exception {
		Context context = PMApplication.getAppContext();
		Store.User me = LoginFixture.login(context, "13800000131", "小王");
		screen = Robolectric.buildActivity(UserMessageActivity.class).setup().get();
		assertEquals("小王", ((TextView) screen.findViewById(R.id.textView_name)).getText().toString());
		// The name text sits inside the clickable name row, which is the row the next click opens.
		assertEquals(screen.findViewById(R.id.relativeLayout_name), screen.findViewById(R.id.textView_name).getParent());

		screen.findViewById(R.id.relativeLayout_name).performClick();
		ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		EditUserNameActivity name = Robolectric.buildActivity(EditUserNameActivity.class, started.intent).setup().get();
		((EditText) name.findViewById(R.id.editText_userName)).setText("王小明");
		name.findViewById(R.id.textView_save).performClick();
		// The count is taken after the edit screen saves but before its result reaches the profile
		// screen, because the profile screen's update follows the delivered result.
		int toasts = ShadowToast.shownToastCount();
		shadowOf(screen).receiveResult(started.intent, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
		saved(toasts);
		assertEquals("王小明", me.username);

		screen.findViewById(R.id.relativeLayout_sex).performClick();
		toasts = ShadowToast.shownToastCount();
		// button_sex1 stands for 男, and the server stores it as sex 1.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_sex1).performClick();
		saved(toasts);
		assertEquals("男", ((TextView) screen.findViewById(R.id.textView_sex)).getText().toString());
		assertEquals(1, me.sex);

		screen.findViewById(R.id.relativeLayout_head).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_choosePicture).performClick();
		started = shadowOf(screen).getNextStartedActivityForResult();
		// The gallery answers with a content URI. The screen then starts a crop whose output extra
		// names the file it reads afterwards.
		shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		started = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", started.intent.getAction());
		File cropped = new File(((Uri) started.intent.getParcelableExtra("output")).getPath());
		cropped.getParentFile().mkdirs();
		// Nothing crops in the test, so a 30 by 30 JPEG is written at the crop's output path. The
		// crop result then comes back with no data intent, and the screen uploads that file.
		ImageIO.write(new BufferedImage(30, 30, BufferedImage.TYPE_INT_RGB), "jpg", cropped);
		toasts = ShadowToast.shownToastCount();
		shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, null);
		saved(toasts);
		// The upload lands among the store's images, and the user's avatar is set to that image's
		// key.
		assertTrue(TestServer.get().getStore().images.containsKey(me.avatar));

		screen.findViewById(R.id.relativeLayout_city).performClick();
		started = shadowOf(screen).getNextStartedActivityForResult();
		toasts = ShadowToast.shownToastCount();
		// The picker's result carries the province, city and area codes and the location text, and
		// the server's user gets each one.
		shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("province", 111)
				.putExtra("city", 115).putExtra("area", 117).putExtra("location", "深圳市 南山区"));
		saved(toasts);
		assertEquals(117, me.area);
		assertEquals(115, me.city);
		assertEquals(111, me.province);
		assertEquals("深圳市 南山区", me.location);

		// The local row, read by the logged-in uid, must carry every edit as well, including the
		// avatar key the server holds.
		UserInfo row = new UserTable(context).getUser(AppConstants.uid);
		assertEquals("王小明", row.getUsername());
		assertEquals(1, row.getSex());
		assertEquals(me.avatar, row.getAvatar());
		assertEquals("深圳市 南山区", row.getLocation());
	}
}
