package com.obdario.erweima;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.viewgroup.zongdongyuan.R;

import devices.camera.CameraStandIn;

/**
 * The QR code scanner: shows the camera's preview frames and decodes each until one holds a QR
 * code, whose text goes back as "scan_result". Inside SaoYiSaoActivity's tab the result is the
 * tab screen's, which closes with this one.
 */
public class MipcaActivityCapture extends Activity {
	private static final long FRAME_INTERVAL = 200;
	ImageView preview;
	Handler handler = new Handler();
	Runnable scanFrame = new Runnable() {
		@Override
		public void run() {
			Bitmap frame = CameraStandIn.nextFrame();
			if (frame != null) {
				preview.setImageBitmap(frame);
				String text = decode(frame);
				if (text != null) {
					Intent data = new Intent();
					data.putExtra("scan_result", text);
					(getParent() != null ? getParent() : MipcaActivityCapture.this).setResult(RESULT_OK, data);
					finish();
					return;
				}
			}
			handler.postDelayed(this, FRAME_INTERVAL);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		preview = (ImageView) findViewById(R.id.preview_view);
	}

	@Override
	protected void onResume() {
		super.onResume();
		handler.post(scanFrame);
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(scanFrame);
	}

	/** The text of the QR code in the frame, or null when it shows none. */
	static String decode(Bitmap frame) {
		int width = frame.getWidth();
		int height = frame.getHeight();
		int[] pixels = new int[width * height];
		frame.getPixels(pixels, 0, width, 0, 0, width, height);
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels)))).getText();
		} catch (ReaderException e) {
			return null;
		}
	}
}
