package com.obdario.product;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import appserver.Store;
import appserver.TestServer;

import com.viewgroup.zongdongyuan.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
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

		ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
		VideoParseByUrlActivity parse = Robolectric.buildActivity(VideoParseByUrlActivity.class, pick.intent).setup().get();
		parse.editText_url.setText("http://v.youku.com/v_show/id_XMTI3NzQ5OTk2.html");
		((ViewGroup) parse.editText_url.getParent()).getChildAt(1).performClick();
		shadowOf(edit).receiveResult(pick.intent, shadowOf(parse).getResultCode(), null);

		((EditText) edit.findViewById(R.id.editText_Product_Title)).setText("婚礼快剪");
		edit.findViewById(R.id.button_send).performClick();
		TestServer.runUntil(edit::isFinishing);

		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		JSONObject video = store.posts.values().iterator().next().data.getJSONArray("content").getJSONObject(0);
		assertEquals("video", video.getString("typeName"));
		assertEquals("XMTI3NzQ5OTk2", video.getString("videoId"));
	}
}
