/*
 * Checks that the profile screen and the service screen each send one WeChat share request with
 * the right scene, page address and title. Each test logs a fresh user in, which empties the
 * server's data, and adds the other user whose page is shared. It then opens the screen with an id
 * extra and waits on the main looper until the server's reply has filled the screen. Finally it
 * clicks the share controls and reads the first request recorded in WXAppStandIn.sentRequests.
 */
package com.obdario.ammweixin;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import appserver.Store;
import appserver.TestServer;
import appserver.WorkEndpoints;

import com.obdario.AppConstants;
import com.obdario.mine.NewUserMessageActivity;
import com.obdario.server.ServiceShowActivity;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAppStandIn;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.viewgroup.zongdongyuan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sharing someone's profile to a WeChat chat and a service to WeChat Moments. */
@RunWith(RobolectricTestRunner.class)
public class ShareToWeChatTest {
	/**
	 * The test server's data, kept so each test can add records after login has emptied it.
	 */
	private Store store;
	/**
	 * The user whose profile or service is shared; the expected titles and addresses are built
	 * from its name and id.
	 */
	private Store.User other;

	@Before
	public void setUp() {
		// Login empties the server's data first, so the store is fetched after it and other is
		// added to the fresh data.
		TestServer.login(RuntimeEnvironment.getApplication(), "13800000181");
		store = TestServer.get().getStore();
		other = store.addUser("13800000182");
		other.username = "陈化妆";
		// sentRequests is static and outlives a test, so it is cleared here; otherwise sent()
		// could return a request left over from an earlier test.
		WXAppStandIn.sentRequests.clear();
	}

	/**
	 * Waits, up to runUntil's ten-second limit, until at least one request is recorded, then
	 * returns the first one; any later request is ignored.
	 */
	private static SendMessageToWX.Req sent() throws Exception {
		TestServer.runUntil(() -> !WXAppStandIn.sentRequests.isEmpty());
		return (SendMessageToWX.Req) WXAppStandIn.sentRequests.get(0);
	}

	@Test
	public void profileGoesToAWeChatChat() throws Exception {
		NewUserMessageActivity profile = Robolectric.buildActivity(NewUserMessageActivity.class,
				new Intent().putExtra("userId", other.id + "")).setup().get();
		TextView name = (TextView) profile.findViewById(R.id.textView_name);
		// Share is clicked only after the loaded name shows, so the title is built from the
		// server's name rather than an empty field.
		TestServer.runUntil(() -> "陈化妆".equals(name.getText().toString()));
		// The first click opens the share choices; the second one picks a WeChat chat.
		profile.findViewById(R.id.imageView_share).performClick();
		profile.findViewById(R.id.layout_WeiXin).performClick();

		SendMessageToWX.Req req = sent();
		// WXSceneSession is a WeChat chat, as opposed to Moments below.
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		// Expected address is the base URL, then "user/", then the shared user's id.
		assertEquals(AppConstants.BASE_URL + "user/" + other.id, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		// The title is the loaded name followed by "的主页".
		assertEquals("陈化妆的主页", req.message.title);
	}

	@Test
	public void serviceGoesToWeChatMoments() throws Exception {
		WorkEndpoints.Service service = new WorkEndpoints.Service();
		service.id = "9";
		service.userId = other.id;
		service.fields.put("title", "新娘跟妆");
		// The service record also gets these fields, with empty values, beside the title, price
		// and content.
		for (String field : new String[] { "faceId", "typeId", "areaIds", "pictureIds" }) {
			service.fields.put(field, "");
		}
		service.fields.put("price", "2000");
		service.fields.put("content", "全天跟妆");
		// Put straight into the store under "9", so the screen's request for that id finds it.
		store.services.put(service.id, service);
		ServiceShowActivity show = Robolectric.buildActivity(ServiceShowActivity.class,
				new Intent().putExtra("id", "9")).setup().get();
		TextView title = (TextView) show.findViewById(R.id.textView_title);
		TestServer.runUntil(() -> "新娘跟妆".equals(title.getText().toString()));
		show.findViewById(R.id.layout_WeiXinQuan).performClick();

		SendMessageToWX.Req req = sent();
		// WXSceneTimeline sends to WeChat Moments instead of a chat.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		// For service id 9 the page address is the base URL plus "service/9".
		assertEquals(AppConstants.BASE_URL + "service/9", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals("新娘跟妆", req.message.title);
	}
}
