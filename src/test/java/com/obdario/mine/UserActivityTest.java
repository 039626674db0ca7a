/*
 * Checks the Me tab, UserActivity, against data put straight into the test server's store: the
 * count of bookings made to me, my busy rank, the posts label, and then the busy ranking page and
 * its WeChat share. Each test logs a new user in, which resets the server, and adds a second user
 * who owns a schedule entry. It then builds the screen and pumps the main looper until a loaded
 * value appears before asserting.
 */
package com.obdario.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import appserver.LoginFixture;
import appserver.Store;
import appserver.TestServer;

import com.obdario.PMApplication;
import com.obdario.schedule.QueryScheduleResultShareActivity;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAppStandIn;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.viewgroup.zongdongyuan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {
	@Test
	public void theMeTabShowsMyBookingsAndRank() throws Exception {
		Context context = PMApplication.getAppContext();
		Store.User me = LoginFixture.login(context, "13800000031", "小陈");
		Store store = TestServer.get().getStore();
		Store.User other = store.addUser("13800000032");
		Store.Schedule entry = new Store.Schedule();
		entry.id = "s1";
		entry.adminId = other.id;
		entry.fields.put("date", "20300101");
		store.schedules.put(entry.id, entry);
		Store.Order order = new Store.Order();
		order.id = "1";
		// The order goes from the other user (fromId) to me (toId) on that user's entry, so it
		// counts as one booking addressed to me.
		order.sid = "s1";
		order.fromId = other.id;
		order.toId = me.id;
		store.orders.put(order.id, order);

		UserActivity screen = Robolectric.buildActivity(UserActivity.class).setup().get();
		TextView orders = (TextView) screen.findViewById(R.id.tv_point_order);
		// The order count is the value waited for. The rank and the posts label are read only once
		// it shows.
		TestServer.runUntil(() -> "1".equals(orders.getText().toString()));
		assertEquals("2", ((TextView) screen.findViewById(R.id.textView_busy_rank)).getText().toString());
		assertEquals("未上传", ((TextView) screen.findViewById(R.id.tv_postsNum)).getText().toString());
	}

	@Test
	public void theBusyRankingIsShownAndShared() throws Exception {
		Context context = PMApplication.getAppContext();
		LoginFixture.login(context, "13800000141", "小刘");
		Store store = TestServer.get().getStore();
		Store.User other = store.addUser("13800000142");
		other.username = "老赵";
		Store.Schedule entry = new Store.Schedule();
		entry.id = "s141";
		entry.adminId = other.id;
		store.schedules.put(entry.id, entry);
		// sentRequests is a static list that keeps shares from earlier tests, so it is cleared
		// before the share and read at index 0 afterwards.
		WXAppStandIn.sentRequests.clear();

		UserActivity me = Robolectric.buildActivity(UserActivity.class).setup().get();
		// The busy row is clicked only after shareUrl is set, because the share screen is asserted
		// to load exactly that address.
		TestServer.runUntil(() -> me.shareUrl != null);
		me.findViewById(R.id.layout_busy).performClick();
		Intent intent = shadowOf(me).getNextStartedActivity();
		QueryScheduleResultShareActivity share = Robolectric.buildActivity(QueryScheduleResultShareActivity.class, intent)
				.setup().get();
		// A share screen opened for the ranking hides its set-password button.
		assertEquals(View.GONE, share.findViewById(R.id.button_setPassword).getVisibility());
		String url = shadowOf((WebView) share.findViewById(R.id.webView_content)).getLastLoadedUrl();
		assertEquals(me.shareUrl, url);
		// The page is fetched over HTTP from the test server, as a browser would get it. The (?s)
		// flag lets .* span lines, so the regex checks that 老赵 with 1 comes before 小刘 with 0.
		try (InputStream in = new URL(url).openStream()) {
			String page = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
			assertTrue(page, page.matches("(?s).*老赵 1.*小刘 0.*"));
		}

		share.findViewById(R.id.layout_WeiXin).performClick();
		TestServer.runUntil(() -> !WXAppStandIn.sentRequests.isEmpty());
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAppStandIn.sentRequests.get(0);
		assertEquals(url, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		// The description names me and my rank: 小刘 is second here, behind the one user who owns an
		// entry.
		assertEquals("小刘的档期排第2名", req.message.description);
	}
}
