package com.obdario.erweima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import appserver.TestServer;

import com.obdario.AppConstants;
import com.obdario.mine.NewUserMessageActivity;
import com.viewgroup.zongdongyuan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The in-app web page: links to a user or a team open those screens, wgmapp: links talk to the app. */
@RunWith(RobolectricTestRunner.class)
public class WebMoreActivityTest {
	@Test
	public void pageLinksAreRoutedToTheApp() {
		TestServer.login(RuntimeEnvironment.getApplication(), "13800000171");
		WebMoreActivity page = Robolectric.buildActivity(WebMoreActivity.class,
				new Intent().putExtra("url", AppConstants.BASE_URL + "post/1")).setup().get();
		WebView web = (WebView) page.findViewById(R.id.webView_content);
		WebViewClient client = shadowOf(web).getWebViewClient();

		client.shouldOverrideUrlLoading(web, AppConstants.BASE_URL + "user/7");
		Intent profile = shadowOf(page).getNextStartedActivity();
		assertEquals(NewUserMessageActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("7", profile.getStringExtra("userId"));

		client.shouldOverrideUrlLoading(web, AppConstants.BASE_URL + "group/3");
		Intent team = shadowOf(page).getNextStartedActivity();
		assertEquals(WebMoreActivity.class.getName(), team.getComponent().getClassName());
		assertEquals(AppConstants.BASE_URL + "group/3", team.getStringExtra("url"));

		client.shouldOverrideUrlLoading(web, "wgmapp:?func=dialog&diaContent=%E5%B7%B2%E6%94%B6%E8%97%8F");
		assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
		client.shouldOverrideUrlLoading(web, "wgmapp:?diaContent=x");
		assertEquals("非法访问", ShadowToast.getTextOfLatestToast());
		client.shouldOverrideUrlLoading(web, "wgmapp:?func=goback");
		assertTrue(page.isFinishing());
	}
}
