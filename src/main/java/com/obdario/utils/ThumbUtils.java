package com.obdario.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ThumbUtils {
	/** The bitmap as PNG bytes for a WeChat thumbnail, recycled when asked; null for no bitmap. */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		if (bmp == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (needRecycle) {
			bmp.recycle();
		}
		return out.toByteArray();
	}
}
