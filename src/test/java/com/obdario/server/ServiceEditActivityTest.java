/*
 * Drives the service edit screen end to end against the in-process TestServer. Each field picker
 * is a child activity: `pick` clicks its row, runs the opened screen through a `Step`, waits for
 * it to finish and feeds its result back to the edit screen. The send button then uploads the
 * service, and the test checks both the Store entry and the show screen opened from it. `setUp`
 * logs a user in, writes a small PNG into the cache dir and registers `Gallery` as the MediaStore
 * provider, so the picture picker has one image to list. The cover must finish uploading before
 * the next pick starts.
 */
package com.obdario.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import appserver.Store;
import appserver.TestServer;
import appserver.WorkEndpoints;

import com.obdario.product.ProductionEditActivityTest.Gallery;
import com.viewgroup.zongdongyuan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Publishing a service from my services list's "+", then seeing it. */
@RunWith(RobolectricTestRunner.class)
public class ServiceEditActivityTest {
	private Store store;

	@Before
	public void setUp() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The name set on the returned login record is what the show screen later displays as the
		// publisher, as the last assertion checks.
		TestServer.login(context, "13800000001").username = "李四";
		store = TestServer.get().getStore();
		File picture = new File(context.getCacheDir(), "cover.png");
		// A 40x30 RGB image is enough. The picker grid only needs one decodable entry at position
		// 0.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
		Gallery.path = picture.getPath();
		// Registering under `MediaStore.AUTHORITY` sends the picker's media queries to `Gallery`,
		// which serves the file at `Gallery.path`.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
	}

	/** Clicks view id on from, runs the screen it opens through act, and hands its result back. */
	private static Activity pick(Activity from, int id, Class<? extends Activity> screen, Step act) throws Exception {
		from.findViewById(id).performClick();
		// This takes the intent the click started with `startActivityForResult`. If the click
		// started nothing, the result is null and the next line throws.
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		Activity opened = Robolectric.buildActivity(screen, started.intent).setup().get();
		act.run(opened);
		// The child screen may finish only after server round trips. Waiting for `isFinishing`
		// makes its result code and intent final before they are read.
		TestServer.runUntil(opened::isFinishing);
		// `receiveResult` calls the edit screen's `onActivityResult` with the child's answer,
		// which is how the edit screen learns each choice.
		shadowOf(from).receiveResult(started.intent, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
		return opened;
	}

	/**
	 * A callback that may throw checked exceptions, which `Runnable` does not allow, so pick steps
	 * can call `TestServer` helpers.
	 */
	interface Step {
		void run(Activity screen) throws Exception;
	}

	@Test
	public void backAsksBeforeLeavingTheEdits() {
		ServiceEditActivity edit = Robolectric.buildActivity(ServiceEditActivity.class).setup().get();
		// The test sends a full back press as key down then key up. Afterwards the screen must
		// still be open and showing a confirmation dialog.
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(edit.isFinishing());
		// Only confirming that dialog finishes the screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick();
		assertTrue(edit.isFinishing());
	}

	@Test
	public void serviceWithACoverIsPublishedAndShown() throws Exception {
		final ServiceEditActivity edit = Robolectric.buildActivity(ServiceEditActivity.class).setup().get();
		pick(edit, R.id.relativeLayout_face, GetPicturesActivity.class, screen -> {
			GridView grid = (GridView) screen.findViewById(R.id.gridview);
			// The view for position 0 is built straight from the adapter, so its image can be
			// clicked without a layout pass.
			grid.getAdapter().getView(0, null, grid).findViewById(R.id.image).performClick();
		});
		// The cover uploads asynchronously. The static `face` gets its id only once the server
		// answered, and publishing needs that id.
		TestServer.runUntil(() -> ServiceEditActivity.face.id != null);
		pick(edit, R.id.relativeLayout_type, GetTypeActivity.class, screen -> {
			ListView list = (ListView) screen.findViewById(R.id.listView_Type);
			// The type list loads from the server, so the click waits for rows. Position 1 is the
			// entry the assertions below expect as typeId "2" and shown name "婚礼摄影".
			TestServer.runUntil(() -> list.getAdapter().getCount() > 0);
			list.performItemClick(null, 1, 0);
		});
		pick(edit, R.id.relativeLayout_serviceAddr, GetAddrActivity.class, screen -> {
			ListView list = (ListView) screen.findViewById(R.id.listView_shi);
			// The add icon on the first city row selects it, and the back icon closes the picker
			// with that choice, stored as areaIds "1".
			list.getAdapter().getView(0, null, list).findViewById(R.id.imageView_add).performClick();
			screen.findViewById(R.id.imageView_back).performClick();
		});
		pick(edit, R.id.tv_introduce, InputIntroduceMsgActivity.class, screen -> {
			((EditText) screen.findViewById(R.id.editText_userName)).setText("十年婚礼跟拍");
			// The intro screen returns its text when its back icon is pressed. The show screen
			// later displays that text.
			screen.findViewById(R.id.imageView_back).performClick();
		});
		((EditText) edit.findViewById(R.id.editText_serviceName)).setText("婚礼跟拍");
		((EditText) edit.findViewById(R.id.editText_price)).setText("3000");
		edit.findViewById(R.id.button_send).performClick();
		// Sending uploads the service and closes the edit screen once the server answered.
		TestServer.runUntil(edit::isFinishing);

		// The test takes the first stored service and relies on it being the only one.
		WorkEndpoints.Service s = store.services.values().iterator().next();
		assertEquals("婚礼跟拍", s.fields.get("title"));
		assertEquals("2", s.fields.get("typeId"));
		assertEquals("1", s.fields.get("areaIds"));
		// `faceId` must name an image that the cover pick uploaded earlier.
		assertTrue(store.images.containsKey(s.fields.get("faceId")));

		// After publishing, the edit screen starts the show screen. Its intent is reused to build
		// that screen.
		Intent show = shadowOf(edit).getNextStartedActivity();
		final ServiceShowActivity shown = Robolectric.buildActivity(ServiceShowActivity.class, show).setup().get();
		final TextView title = (TextView) shown.findViewById(R.id.textView_title);
		// The show screen fills in from a server answer. The remaining fields are read only after
		// the title has arrived.
		TestServer.runUntil(() -> "婚礼跟拍".equals(title.getText().toString()));
		assertEquals("婚礼摄影", ((TextView) shown.findViewById(R.id.tv_typeName)).getText().toString());
		assertEquals("十年婚礼跟拍", ((TextView) shown.findViewById(R.id.textView_serviceIntro)).getText().toString());
		assertEquals("李四", ((TextView) shown.findViewById(R.id.textView_name)).getText().toString());
	}
}
