/*
 * Checks the list of my works against the test server. Two posts with a shared cover are seeded,
 * and the covers must be fetched into Universal Image Loader's disk cache. One menu choice shows
 * up arrows on the cards, tapping an arrow moves that work to the top, and textView_add hides the
 * arrows again while keeping the new order. Cards are read by child index in the LinearLayout, so
 * index 0 is the top card.
 */
package com.obdario.product;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import appserver.Store;
import appserver.TestServer;
import appserver.WorkEndpoints;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.obdario.AppConstants;
import com.obdario.erweima.WebMoreActivity;
import com.viewgroup.zongdongyuan.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/** My works from the Me tab: the cards, pinning one first, and a card opening its page. */
@RunWith(RobolectricTestRunner.class)
public class ProductionListActivityTest {
	/**
	 * Reads the title of the card at child position i.
	 */
	private static String title(LinearLayout cards, int i) {
		return ((TextView) cards.getChildAt(i).findViewById(R.id.tv_eg_title)).getText().toString();
	}

	@Test
	public void pinnedWorkComesFirst() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Store.User me = TestServer.login(context, "13800000101");
		Store store = TestServer.get().getStore();
		for (String title : new String[] { "草坪婚礼", "教堂婚礼" }) {
			WorkEndpoints.Post post = new WorkEndpoints.Post();
			// The ids follow the Store's size, 1 then 2, so 教堂婚礼 gets id 2; the assertion below
			// expects it as the top card.
			post.id = String.valueOf(store.posts.size() + 1);
			post.userId = me.id;
			post.data = new JSONObject().put("title", title).put("faceAttachId", "cover.png");
			store.posts.put(post.id, post);
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", png);
		// The cover is stored as real PNG bytes under the attach id that both posts use as
		// faceAttachId.
		store.images.put("cover.png", png.toByteArray());

		ProductionListActivity list = Robolectric.buildActivity(ProductionListActivity.class).setup().get();
		LinearLayout cards = (LinearLayout) list.findViewById(R.id.layout_eg_data);
		TestServer.runUntil(() -> cards.getChildCount() == 2);
		assertEquals("教堂婚礼", title(cards, 0));
		// The cards' covers are fetched from the cover's address.
		TestServer.runUntil(() -> DiskCacheUtils.findInCache(AppConstants.avatarUrlPrefix + "cover.png",
				ImageLoader.getInstance().getDiskCache()) != null);

		list.findViewById(R.id.imageView_more).performClick();
		// Choosing button_3 in the more menu shows an up arrow on cards after the first one; the
		// wait checks for the second card's arrow.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_3).performClick();
		TestServer.runUntil(() -> cards.getChildCount() == 2
				&& cards.getChildAt(1).findViewById(R.id.iv_eg_up).getVisibility() == View.VISIBLE);
		// Tapping the second card's arrow moves 草坪婚礼 to the top.
		cards.getChildAt(1).findViewById(R.id.iv_eg_up).performClick();
		TestServer.runUntil(() -> "草坪婚礼".equals(title(cards, 0)));

		list.findViewById(R.id.textView_add).performClick();
		// After textView_add the top card's arrow is GONE, and the pinned order is still there.
		TestServer.runUntil(() -> cards.getChildCount() == 2
				&& cards.getChildAt(0).findViewById(R.id.iv_eg_up).getVisibility() == View.GONE);
		assertEquals("草坪婚礼", title(cards, 0));
		cards.getChildAt(0).performClick();
		// Tapping a card opens WebMoreActivity.
		assertEquals(WebMoreActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}
}
