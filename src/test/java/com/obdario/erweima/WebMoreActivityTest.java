/*
 * Drives WebMoreActivity under Robolectric and checks two things: how its WebViewClient routes
 * links, and the HTML the test server renders for a user, team, work, service and invitation. The
 * first test feeds URLs straight to shouldOverrideUrlLoading and reads the resulting intents and
 * toasts from Robolectric's shadows. The second goes through the share dialog. The third seeds the
 * test server's Store with a user, a team, a work and a service, fetches each page with
 * TestServer.page and matches its markup with regular expressions.
 */
package com.obdario.erweima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import appserver.LoginFixture;
import appserver.Store;
import appserver.StoreFixture;
import appserver.TestServer;
import appserver.WorkEndpoints;

import com.obdario.AppConstants;
import com.obdario.mine.NewUserMessageActivity;
import com.viewgroup.zongdongyuan.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The in-app web page: links to a user or a team open those screens, wgmapp: links talk to the app. */
@RunWith(RobolectricTestRunner.class)
public class WebMoreActivityTest {
	@Test
	public void pageLinksAreRoutedToTheApp() {
		TestServer.login(RuntimeEnvironment.getApplication(), "13800000171");
		WebMoreActivity page = Robolectric.buildActivity(WebMoreActivity.class,
				new Intent().putExtra("url", AppConstants.BASE_URL + "post/1")).setup().get();
		// The client comes from the WebView's shadow, so URLs can be passed to it directly without
		// loading any page.
		WebView web = (WebView) page.findViewById(R.id.webView_content);
		WebViewClient client = shadowOf(web).getWebViewClient();

		// The page itself stays where it is.
		assertTrue(client.shouldOverrideUrlLoading(web, AppConstants.BASE_URL + "user/7"));
		// getNextStartedActivity removes the intent from the queue, so each check sees only what
		// the URL just before it started.
		Intent profile = shadowOf(page).getNextStartedActivity();
		assertEquals(NewUserMessageActivity.class.getName(), profile.getComponent().getClassName());
		// The userId extra is the path segment after user/; for BASE_URL + "user/7" it is "7".
		assertEquals("7", profile.getStringExtra("userId"));

		// A team link does not open a native screen; it starts another WebMoreActivity that
		// carries the whole URL in its url extra.
		assertTrue(client.shouldOverrideUrlLoading(web, AppConstants.BASE_URL + "group/3"));
		Intent team = shadowOf(page).getNextStartedActivity();
		assertEquals(WebMoreActivity.class.getName(), team.getComponent().getClassName());
		assertEquals(AppConstants.BASE_URL + "group/3", team.getStringExtra("url"));

		// wgmapp: links carry their command in query parameters. func=dialog shows the
		// percent-encoded diaContent, decoded, as a toast. The return value is not checked here.
		client.shouldOverrideUrlLoading(web, "wgmapp:?func=dialog&diaContent=%E5%B7%B2%E6%94%B6%E8%97%8F");
		assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
		// With no func parameter the link is refused with the error toast, even though diaContent
		// is present.
		client.shouldOverrideUrlLoading(web, "wgmapp:?diaContent=x");
		assertEquals("非法访问", ShadowToast.getTextOfLatestToast());
		// func=goback finishes the page itself.
		client.shouldOverrideUrlLoading(web, "wgmapp:?func=goback");
		assertTrue(page.isFinishing());
	}

	@Test
	public void anAddressWithoutSchemeOpensInTheBrowser() {
		// This test does not log in, and its url has no scheme.
		WebMoreActivity page = Robolectric.buildActivity(WebMoreActivity.class,
				new Intent().putExtra("url", "www.example.com")).setup().get();
		page.findViewById(R.id.imageView_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_openUrl).performClick();
		assertEquals("http://www.example.com", shadowOf(page).getNextStartedActivity().getDataString());
	}

	@Test
	public void pagesOfAUserTheirTeamWorkServiceAndInvitation() throws Exception {
		// me is renamed after login. The expected name shows up on the work page's member link and
		// in the invitation text.
		Store.User me = TestServer.login(RuntimeEnvironment.getApplication(), "13800000172");
		me.username = "小钱";
		Store.User maker = LoginFixture.user("13800000173", "陈化妆");
		// The user-page regex expects jobid 4 to appear as 化妆师 ahead of the location.
		maker.jobid = 4;
		maker.location = "上海市 黄浦区";
		maker.content = "十年新娘跟妆";
		// Team id 5 matches the teamUrlPrefix + 5 page fetched below. The slogan goes in through
		// the team's fields map.
		StoreFixture.team(5, "花好月圆", 4, maker).fields.put("slogan", "用心服务每一对新人");
		WorkEndpoints.Post post = new WorkEndpoints.Post();
		post.id = "3";
		post.userId = maker.id;
		// The expected work page shows tags value 11 as 中式, the img content item as images/a.png,
		// and the member entry as a link to me with my name.
		post.data = new JSONObject().put("title", "森系新娘妆").put("tags", "11")
				.put("content", new JSONArray().put(new JSONObject().put("typeName", "img").put("attachId", "a.png")))
				.put("members", new JSONArray().put(new JSONObject().put("id", me.id + "").put("jobid", 2)));
		TestServer.get().getStore().posts.put(post.id, post);
		WorkEndpoints.Service service = new WorkEndpoints.Service();
		service.id = "4";
		service.userId = maker.id;
		// The picture and text fields are set to empty strings. Only the title, type, area and
		// price are asserted.
		for (String field : new String[] { "faceId", "pictureIds", "content" }) {
			service.fields.put(field, "");
		}
		service.fields.put("title", "全天跟妆");
		service.fields.put("typeId", "4");
		// The expected service line shows type 4 as 婚礼化妆 and area 2259 as 黄浦区.
		service.fields.put("areaIds", "2259");
		service.fields.put("price", "3000");
		TestServer.get().getStore().services.put(service.id, service);

		// (?s) lets .* match across line breaks. Each page's text is also the assertion message,
		// so a mismatch prints the full HTML.
		String user = TestServer.page(AppConstants.BASE_URL + "user/" + maker.id);
		assertTrue(user, user.matches("(?s).*<h1>陈化妆</h1><p>化妆师 上海市 黄浦区</p><p>十年新娘跟妆</p>.*森系新娘妆.*全天跟妆.*"));
		String team = TestServer.page(AppConstants.teamUrlPrefix + 5);
		assertTrue(team, team.matches("(?s).*<h1>花好月圆</h1><p>用心服务每一对新人</p>.*user/" + maker.id + "\">陈化妆</a>.*"));
		String work = TestServer.page(AppConstants.BASE_URL + "post/3");
		assertTrue(work, work.matches("(?s).*<h1>森系新娘妆</h1>.*images/a.png.*中式.*user/" + me.id + "\">小钱</a>.*"));
		String offer = TestServer.page(AppConstants.BASE_URL + "service/4");
		assertTrue(offer, offer.matches("(?s).*<h1>全天跟妆</h1><p>婚礼化妆 黄浦区 </p><p>价格：3000</p>.*"));
		// The invitation page is addressed by usercode, not by user id.
		assertTrue(TestServer.page(AppConstants.BASE_URL + "invite/" + me.usercode).contains("小钱邀请你使用档期"));
		// An unknown post id still returns a page, with a not-found heading.
		assertTrue(TestServer.page(AppConstants.BASE_URL + "post/9").contains("<h1>作品不存在</h1>"));
	}
}
