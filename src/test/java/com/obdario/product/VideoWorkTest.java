/*
 * Publishes video works through the editor against the test server. In one path a pasted video URL
 * goes through VideoParseByUrlActivity. In the other, videos are searched in the test server's
 * YouKuSearch catalogue and chosen through VideoChooseYouKuActivity. Each picker is built from the
 * intent the editor started for a result, and its result code is passed back to the editor with
 * null data. The checks read the video ids that the posted content carries.
 */
package com.obdario.product;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import appserver.Store;
import appserver.TestServer;

import com.viewgroup.zongdongyuan.R;

import youku.YouKuSearch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Publishing a video work, as the works list's video button opens the editor. */
@RunWith(RobolectricTestRunner.class)
public class VideoWorkTest {
	@Test
	public void workWithAPastedVideoIsPublished() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication(), "13800000121");
		Store store = TestServer.get().getStore();
		ProductionEditActivity edit = Robolectric.buildActivity(ProductionEditActivity.class,
				new Intent().putExtra("intentType", "video")).setup().get();

		// With intentType "video" the editor starts the URL picker for a result as soon as it is
		// created.
		ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
		VideoParseByUrlActivity parse = Robolectric.buildActivity(VideoParseByUrlActivity.class, pick.intent).setup().get();
		parse.editText_url.setText("http://v.youku.com/v_show/id_XMTI3NzQ5OTk2.html");
		((ViewGroup) parse.editText_url.getParent()).getChildAt(1).performClick();
		// Only the picker's result code is passed back; the data is null.
		shadowOf(edit).receiveResult(pick.intent, shadowOf(parse).getResultCode(), null);

		((EditText) edit.findViewById(R.id.editText_Product_Title)).setText("婚礼快剪");
		edit.findViewById(R.id.button_send).performClick();
		TestServer.runUntil(edit::isFinishing);

		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		JSONObject video = store.posts.values().iterator().next().data.getJSONArray("content").getJSONObject(0);
		assertEquals("video", video.getString("typeName"));
		// The video id is the part of the URL between id_ and .html.
		assertEquals("XMTI3NzQ5OTk2", video.getString("videoId"));
	}

	@Test
	public void videosFoundOnYouKuArePublished() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication(), "13800000122");
		Store store = TestServer.get().getStore();
		YouKuSearch youku = TestServer.youku();
		// The catalogue is cleared so that only the three videos below can match.
		youku.catalogue.clear();
		youku.catalogue.add(new YouKuSearch.Video("张三李四婚礼快剪", "光影工作室", "", "http://v.youku.com/v_show/id_XMTAx.html"));
		// This title does not contain 婚礼 but its author does; the search is expected to return it
		// along with the first video, giving two matches.
		youku.catalogue.add(new YouKuSearch.Video("海边外景花絮", "婚礼摄影师王五", "", "http://v.youku.com/v_show/id_XMTAy.html"));
		youku.catalogue.add(new YouKuSearch.Video("美食探店", "小赵", "", "http://v.youku.com/v_show/id_XMTAz.html"));
		ProductionEditActivity edit = Robolectric.buildActivity(ProductionEditActivity.class,
				new Intent().putExtra("intentType", "video")).setup().get();
		// The picker started on creation is taken out of the queue, so the next started intent is
		// the one from the dialog.
		shadowOf(edit).getNextStartedActivityForResult();
		edit.findViewById(R.id.button_addVideo).performClick();
		// button_sex0 in the add-video dialog leads to the YouKu search picker.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_sex0).performClick();

		ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
		VideoChooseYouKuActivity search = Robolectric.buildActivity(VideoChooseYouKuActivity.class, pick.intent).setup().get();
		search.findViewById(R.id.button_search).performClick();
		// Searching with an empty keyword only shows the 请输入关键字 toast.
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		search.editText_keyword.setText("婚礼");
		search.findViewById(R.id.button_search).performClick();
		TestServer.runUntil(() -> search.adapter.getCount() > 0);
		assertEquals(2, search.adapter.getCount());
		// Results come in catalogue order, and each row's box is ticked so that both are chosen.
		for (int i = 0; i < 2; i++) {
			View row = search.adapter.getView(i, null, null);
			assertEquals(youku.catalogue.get(i).title, ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
			row.findViewById(R.id.select_box).performClick();
		}
		search.findViewById(R.id.button_finish).performClick();
		shadowOf(edit).receiveResult(pick.intent, shadowOf(search).getResultCode(), null);

		((EditText) edit.findViewById(R.id.editText_Product_Title)).setText("婚礼视频");
		edit.findViewById(R.id.button_send).performClick();
		TestServer.runUntil(edit::isFinishing);

		JSONArray content = store.posts.values().iterator().next().data.getJSONArray("content");
		assertEquals(2, content.length());
		assertEquals("XMTAx", content.getJSONObject(0).getString("videoId"));
		// The two videos are posted in the order they were chosen, each with the id taken from its
		// URL (XMTAx, XMTAy).
		assertEquals("XMTAy", content.getJSONObject(1).getString("videoId"));
	}
}
