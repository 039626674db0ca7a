/*
 * Checks that the invite screen shares the address made of the base URL, "invite/" and the
 * logged-in user's usercode. The share goes first to a WeChat chat and then to QQ, and the app
 * shows "分享成功" for each. WeChat's answer is followed back by resolving the activity the app
 * started through the package manager, then creating WXEntryActivity from that intent.
 */
package com.obdario.ammweixin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import appserver.LoginFixture;
import appserver.Store;

import com.obdario.AppConstants;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAppStandIn;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.QQAppStandIn;
import com.viewgroup.zongdongyuan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Inviting others to the app through WeChat and QQ, with my usercode in the invite page's address. */
@RunWith(RobolectricTestRunner.class)
public class WeiXinShareActivityTest {

	@Test
	public void weChatAndQqReceiveMyInvitePageAndTheAppReportsTheResult() {
		Context context = RuntimeEnvironment.getApplication();
		// Login empties the server, registers the user and saves its usercode, which the invite
		// address is built from.
		Store.User me = LoginFixture.login(context, "13800000001", "李四");
		// Both recorded lists are static, so they are cleared before anything is clicked.
		WXAppStandIn.sentRequests.clear();
		QQAppStandIn.sentShares.clear();
		WeiXinShareActivity screen = Robolectric.buildActivity(WeiXinShareActivity.class,
				new Intent(context, WeiXinShareActivity.class)).setup().get();

		screen.findViewById(R.id.layout_WeiXin).performClick();
		// Read at once, with no runUntil, so the click must record the request before it returns.
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAppStandIn.sentRequests.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals(AppConstants.BASE_URL + "invite/" + me.usercode, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		// WeChat answers through <package>.wxapi.WXEntryActivity, the manifest's alias of the app's screen.
		Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(),
				context.getPackageManager().resolveActivity(answer, 0).activityInfo.targetActivity);
		// Only create() is run, which here is enough for the screen to handle WeChat's answer and
		// show the toast.
		Robolectric.buildActivity(WXEntryActivity.class, answer).create();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

		// Resetting the toast means the next check can only pass on the QQ share's own toast.
		ShadowToast.reset();
		screen.findViewById(R.id.layout_QQ).performClick();
		assertEquals(AppConstants.BASE_URL + "invite/" + me.usercode,
				QQAppStandIn.sentShares.get(0).getString(QQAppStandIn.KEY_TARGET_URL));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}
}
