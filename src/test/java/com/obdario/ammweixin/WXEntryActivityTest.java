package com.obdario.ammweixin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.viewgroup.zongdongyuan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

	@Test
	public void weChatAnswersAShareAndTheCallbackScreenShowsTheResult() {
		Application app = RuntimeEnvironment.getApplication();
		IWXAPI api = WXAPIFactory.createWXAPI(app, "YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");
		WXWebpageObject page = new WXWebpageObject();
		page.webpageUrl = "http://localhost:8080/share/42";
		WXMediaMessage message = new WXMediaMessage(page);
		message.title = "我的档期";
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "webpage42";
		req.message = message;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		assertTrue(api.sendReq(req));

		// WeChat answers through <package>.wxapi.WXEntryActivity, the manifest's alias of the app's screen.
		Intent answer = shadowOf(app).getNextStartedActivity();
		assertEquals("com.viewgroup.zongdongyuan.wxapi.WXEntryActivity", answer.getComponent().getClassName());
		assertEquals(WXEntryActivity.class.getName(),
				app.getPackageManager().resolveActivity(answer, 0).activityInfo.targetActivity);
		Robolectric.buildActivity(WXEntryActivity.class, answer).create();
		assertEquals(app.getString(R.string.errcode_success), ShadowToast.getTextOfLatestToast());
	}
}
