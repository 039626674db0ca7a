/*
 * Exercises the work editor against the test server. The image tests use a fake gallery provider
 * that serves a single real PNG written in setUp. The other tests seed posts straight into the
 * Store to cover opening, deleting and being refused another user's work. pickThePicture follows
 * the picker flow: the editor starts the grid for a result, the grid selects its first picture,
 * and the result is fed back, which starts the upload. Later checks read the editor's static drr
 * and joinMembers lists and the Store's posts and images.
 */
package com.obdario.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import appserver.LoginFixture;
import appserver.Store;
import appserver.TestServer;
import appserver.WorkEndpoints;

import com.obdario.AppConstants;

import com.viewgroup.zongdongyuan.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

/** Publishing an image work, as the works list's "+" opens the editor. */
@RunWith(RobolectricTestRunner.class)
public class ProductionEditActivityTest {
	/** The phone's gallery: one picture (no thumbnails). */
	public static class Gallery extends ContentProvider {
		/**
		 * Static so that setUp can set it before Robolectric creates the provider instance that
		 * reads it.
		 */
		public static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// MatrixCursor.addRow needs exactly as many values as there are projected columns, so
			// the caller must project two columns; the first gets "1" and the second gets the file
			// path.
			MatrixCursor cursor = new MatrixCursor(projection);
			if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
				cursor.addRow(new Object[] { "1", path });
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private Store store;

	private Store.User me;

	@Before
	public void setUp() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		me = TestServer.login(context, "13800000001");
		store = TestServer.get().getStore();
		File picture = new File(context.getCacheDir(), "wedding.png");
		// A real 40 by 30 PNG is written so that the upload sends bytes that decode as an image.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
		Gallery.path = picture.getPath();
		// Registering under MediaStore.AUTHORITY sends ContentResolver queries for MediaStore URIs
		// to Gallery.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
	}

	/** Opens a new image work and picks the gallery's picture, which starts its upload. */
	private static ProductionEditActivity pickThePicture() {
		// With intentType "img" the editor starts the picture picker for a result as soon as it is
		// created; the next line captures that intent.
		ProductionEditActivity edit = Robolectric.buildActivity(ProductionEditActivity.class,
				new android.content.Intent().putExtra("intentType", "img")).setup().get();
		ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
		ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, pick.intent).setup().get();
		GridView gridView = (GridView) grid.findViewById(R.id.gridview);
		gridView.getAdapter().getView(0, null, gridView).findViewById(R.id.image).performClick();
		grid.findViewById(R.id.bt).performClick();
		// The result is delivered with null data, so the editor finds the chosen picture some
		// other way than through the result intent.
		shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, null);
		return edit;
	}

	@Test
	public void workWithOnePictureIsPublished() throws Exception {
		final ProductionEditActivity edit = pickThePicture();
		// drr is the editor's static list of items, and an item's imgUrl is set only once its
		// upload has finished.
		TestServer.runUntil(() -> ProductionEditActivity.drr.get(0).imgUrl != null);

		((EditText) edit.findViewById(R.id.editText_Product_Title)).setText("海边婚礼");
		edit.findViewById(R.id.button_send).performClick();
		// The editor finishes itself after the server accepts the work, so isFinishing marks that
		// the post has been submitted.
		TestServer.runUntil(edit::isFinishing);

		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		JSONObject post = store.posts.values().iterator().next().data;
		assertEquals("海边婚礼", post.getString("title"));
		String picture = post.getJSONArray("content").getJSONObject(0).getString("attachId");
		assertTrue(store.images.containsKey(picture));
		// The uploaded picture's attachId is a key in the Store's images and is also used as the
		// cover (faceAttachId).
		assertEquals(picture, post.getString("faceAttachId"));
	}

	@Test
	public void aPictureTheServerRefusesIsMarkedOnItsCover() throws Exception {
		// Opening the file for output empties it, so the upload sends an empty file; the server
		// refuses it, the cover text changes to 上传失败 and no image is stored.
		new FileOutputStream(Gallery.path).close();
		final TextView cover = (TextView) pickThePicture().findViewById(R.id.tv_cover);
		TestServer.runUntil(() -> "上传失败".equals(cover.getText().toString()));
		assertTrue(store.images.isEmpty());
	}

	/**
	 * Puts a post into the Store in the shape the editor loads: one image item with its URL under
	 * avatarUrlPrefix, tags "12", and one member entry for the owner with jobid 2.
	 */
	private WorkEndpoints.Post work(String id, Store.User owner, String title) throws Exception {
		WorkEndpoints.Post post = new WorkEndpoints.Post();
		post.id = id;
		post.userId = owner.id;
		post.data = new JSONObject().put("title", title).put("desc", "").put("faceAttachId", "p.png").put("tags", "12")
				.put("content", new JSONArray().put(new JSONObject().put("typeName", "img").put("attachId", "p.png")
						.put("imgUrl", AppConstants.avatarUrlPrefix + "p.png").put("desc", "交换戒指").put("videoUrl", "")
						.put("videoFrom", "")))
				.put("members", new JSONArray().put(new JSONObject().put("id", owner.id + "").put("jobid", 2)));
		store.posts.put(id, post);
		return post;
	}

	@Test
	public void myWorkIsOpenedAndDeletedOthersAreNot() throws Exception {
		me.username = "小林";
		work("5", me, "西式婚礼");
		final ProductionEditActivity edit = Robolectric.buildActivity(ProductionEditActivity.class,
				new android.content.Intent().putExtra("postId", "5")).setup().get();
		final EditText title = (EditText) edit.findViewById(R.id.editText_Product_Title);
		TestServer.runUntil(() -> "西式婚礼".equals(title.getText().toString()));
		assertEquals("交换戒指", ProductionEditActivity.drr.get(0).desc);
		// The member list is filled from the member ids using the Store's user names, so me shows
		// up as 小林.
		assertEquals("小林", ProductionEditActivity.joinMembers.get(0).getUsername());
		edit.findViewById(R.id.textView_delete).performClick();
		// Deleting goes through a confirmation dialog whose button_sure starts the server call;
		// the editor then finishes.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_sure).performClick();
		TestServer.runUntil(edit::isFinishing);
		assertTrue(store.posts.isEmpty());

		work("6", LoginFixture.user("13800000002", "郑摄影"), "中式婚礼");
		Robolectric.buildActivity(ProductionEditActivity.class, new android.content.Intent().putExtra("postId", "6")).setup();
		// A work owned by another user is answered as not found, so the editor shows 作品不存在 instead
		// of loading it.
		TestServer.runUntil(() -> "作品不存在".equals(ShadowToast.getTextOfLatestToast()));
	}
}
