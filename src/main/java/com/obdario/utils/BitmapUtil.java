package com.obdario.utils;

import android.graphics.Bitmap;

/** Bitmap helpers for share thumbnails. */
public class BitmapUtil {
	/** The bitmap scaled to width x height. */
	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
