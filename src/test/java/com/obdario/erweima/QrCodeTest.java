/*
 * Checks QR codes end to end with two codes: the one MyErWeiMaActivity shows for the logged-in
 * user, and a generated code holding a web-login address. Each code is set as CameraStandIn's
 * scene and scanned by MipcaActivityCapture, which the web-login screen starts. The scanned text
 * is then opened with QrCodeHelper.openUrl. The user's own code opens that user's profile, and the
 * web-login address opens WebMoreActivity with the same address.
 */
package com.obdario.erweima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import appserver.LoginFixture;
import appserver.Store;
import appserver.TestServer;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obdario.AppConstants;
import com.obdario.erweima.util.QrCodeHelper;
import com.viewgroup.zongdongyuan.R;

import devices.camera.CameraStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;


/**
 * My QR code shown by MyErWeiMaActivity; codes scanned by MipcaActivityCapture, started from the
 * web-login screen, and opened as the schedule screen opens a scan result.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeTest {

	@After
	public void tearDown() {
		// The camera's scene is set through a static call, so it is cleared after each test and no
		// later test sees this picture.
		CameraStandIn.setScene(null);
	}

	/** Holds the picture in front of the camera, scans it from LoginWebByShaoMiaoActivity and opens the result. */
	private Intent scanAndOpen(Bitmap picture) throws Exception {
		CameraStandIn.setScene(picture);
		LoginWebByShaoMiaoActivity web = Robolectric.buildActivity(LoginWebByShaoMiaoActivity.class).setup().get();
		// The login button starts the scanner screen, whose intent is then taken from the web
		// screen's started activities.
		web.findViewById(R.id.button_login).performClick();
		Intent scanIntent = shadowOf(web).getNextStartedActivity();
		Activity scanner = Robolectric.buildActivity(MipcaActivityCapture.class, scanIntent).setup().get();
		// The scanner finishes once it has decoded the scene, and the test waits on the main
		// looper for that.
		TestServer.runUntil(() -> scanner.isFinishing());
		// The scanner's result intent is handed to the web screen as the answer to its request,
		// after which the web screen finishes with its own result.
		shadowOf(web).receiveResult(scanIntent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
		assertTrue(web.isFinishing());
		// openUrl chooses the screen for the scanned text and starts it from the web screen, where
		// the next line reads it.
		QrCodeHelper.openUrl(web, shadowOf(web).getResultIntent().getStringExtra("scan_result"));
		return shadowOf(web).getNextStartedActivity();
	}

	private static Bitmap qrCode(String text) throws Exception {
		// Encodes the text as a 200 by 200 QR code, then paints set modules opaque black and the
		// rest opaque white, so the camera scene holds a plain picture.
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		Bitmap code = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 200; y++) {
				code.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
			}
		}
		return code;
	}

	@Test
	public void myShownCodeOpensMeWhenScannedAndAWebLoginCodeOpensTheWebPage() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Store.User me = LoginFixture.login(context, "13800000001", "李四");
		MyErWeiMaActivity mine = Robolectric.buildActivity(MyErWeiMaActivity.class).setup().get();
		ImageView shown = (ImageView) mine.findViewById(R.id.imageView_erweima);
		// Waits until the image view holds a bitmap more than 100 pixels wide, the condition this
		// test uses to judge that the code has been drawn.
		TestServer.runUntil(() -> shown.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() > 100);

		Intent opened = scanAndOpen(((BitmapDrawable) shown.getDrawable()).getBitmap());
		// Scanning my own shown code opens my profile, with my id as the userId extra.
		assertEquals("com.obdario.mine.NewUserMessageActivity", opened.getComponent().getClassName());
		assertEquals(me.id + "", opened.getStringExtra("userId"));

		// A web-login address under the base URL, drawn here with qrCode rather than shown by the
		// app.
		String webLogin = AppConstants.BASE_URL + "weblogin/5f3a";
		opened = scanAndOpen(qrCode(webLogin));
		// The web-login code opens WebMoreActivity, carrying the scanned address unchanged in its
		// "url" extra.
		assertEquals("com.obdario.erweima.WebMoreActivity", opened.getComponent().getClassName());
		assertEquals(webLogin, opened.getStringExtra("url"));
	}
}
