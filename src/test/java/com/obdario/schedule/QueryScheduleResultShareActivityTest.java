/*
 * Robolectric test of sharing a team's availability list: it creates a team through
 * CreateTeamRequest, waits until the store records my group, then opens the share screen with
 * share and review URLs for that group. It checks the preview page, the WeChat timeline request in
 * WXAppStandIn.sentRequests, and the share password set through a dialog, both on the store's team
 * and in AppConstants, and finally that the shared page asks for that password.
 */
package com.obdario.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import appserver.LoginFixture;
import appserver.Store;
import appserver.StoreFixture;
import appserver.TestServer;

import com.obdario.AppConstants;
import com.obdario.team.request.CreateTeamRequest;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAppStandIn;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.viewgroup.zongdongyuan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sharing my team's availability list through WeChat, and setting the team's share password. */
@RunWith(RobolectricTestRunner.class)
public class QueryScheduleResultShareActivityTest {

	@Test
	public void theTeamListIsSharedAndItsPasswordSet() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Store.User me = LoginFixture.login(context, "13800000001", "李四");
		Store store = TestServer.get().getStore();
		CreateTeamRequest create = new CreateTeamRequest(context);
		create.setTeamName("花好月圆");
		create.executePost();
		// The request is answered asynchronously; the store's user object gets the team's id once
		// the server has handled it.
		TestServer.runUntil(() -> me.groupid != 0);
		// Cleared so the final check on AppConstants can only pass if this test's password was
		// stored.
		AppConstants.teamPassword = null;
		// Emptied so the first recorded request is this test's.
		WXAppStandIn.sentRequests.clear();

		// An entry in the first slot, so the page shows me as 上午无档 and 午宴有档.
		StoreFixture.entry("s1", me, "20270501", "10000");
		String shareUrl = AppConstants.BASE_URL + "share/group/" + me.groupid + "?date=20270501&period=10000&jobId=1";
		Intent intent = new Intent(context, QueryScheduleResultShareActivity.class).putExtra("isTeam", true)
				.putExtra("shareUrl", shareUrl).putExtra("reviewUrl", shareUrl + "&review=1")
				.putExtra("shareTitle", "花好月圆的档期").putExtra("shareContent", "5月1日有空的成员").putExtra("shareImg", "");
		QueryScheduleResultShareActivity screen = Robolectric.buildActivity(QueryScheduleResultShareActivity.class, intent)
				.setup().get();
		// The preview is whatever URL the web view last loaded, fetched again from TestServer.
		String preview = TestServer.page(shadowOf((WebView) screen.findViewById(R.id.webView_content)).getLastLoadedUrl());
		assertTrue(preview, preview.contains("李四</a> 上午无档 午宴有档"));

		// layout_WeiXinQuan shares to the timeline scene with the plain share URL and the title
		// extra.
		screen.findViewById(R.id.layout_WeiXinQuan).performClick();
		TestServer.runUntil(() -> !WXAppStandIn.sentRequests.isEmpty());
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAppStandIn.sentRequests.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals(shareUrl, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals("花好月圆的档期", req.message.title);

		screen.findViewById(R.id.button_setPassword).performClick();
		// Waits for a dialog that has the password field, not merely any dialog.
		TestServer.runUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.editText_note) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editText_note)).setText("8888");
		dialog.findViewById(R.id.button_order_sure).performClick();
		TestServer.runUntil(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// The password is saved as the team's shareCode field.
		assertEquals("8888", store.teams.get(me.groupid).fields.get("shareCode"));
		assertEquals("8888", AppConstants.teamPassword);
		String locked = TestServer.page(shareUrl);
		// Without the code the page asks for it and shows no member name; with shareCode=8888 the
		// list appears.
		assertTrue(locked, locked.contains("请输入查看密码") && !locked.contains("李四"));
		assertTrue(TestServer.page(shareUrl + "&shareCode=8888").contains("李四</a> 上午无档"));
	}
}
