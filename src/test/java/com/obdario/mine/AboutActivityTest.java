/*
 * Checks that AboutActivity marks a newer app version published by the test server, shows its
 * notes and opens its download. The Store's latestVersion, download address and update text are
 * set before the screen is built. The test waits for the version check, clicks the newer-version
 * row and follows the dialog's positive button to a VIEW intent.
 */
package com.obdario.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import appserver.LoginFixture;
import appserver.Store;
import appserver.TestServer;

import com.obdario.PMApplication;
import com.viewgroup.zongdongyuan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** About: a newer version on the server is marked, offered, and downloaded from its address. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
	@Test
	public void aNewVersionIsOfferedAndOpened() throws Exception {
		LoginFixture.login(PMApplication.getAppContext(), "13800000161", "小郑");
		Store store = TestServer.get().getStore();
		store.latestVersion = 2;
		store.downurl = "http://localhost/app-2.apk";
		store.updateContent = "新增档期排行";

		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		View marker = about.findViewById(R.id.imageView_new);
		// The new-version marker is read only after mLoad.status reaches 2, since the check runs
		// against the server.
		TestServer.runUntil(() -> about.mLoad.status == 2);
		assertEquals(View.VISIBLE, marker.getVisibility());
		about.findViewById(R.id.relativeLayout_newVersion).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's message is the Store's updateContent.
		assertEquals("新增档期排行", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main-looper work posted by the button, so the VIEW intent is queued before it
		// is read.
		ShadowLooper.idleMainLooper();
		Intent download = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://localhost/app-2.apk", download.getDataString());
	}
}
