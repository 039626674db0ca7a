/*
 * Serves bitmaps for grid cells, keyed by source path. A hit in a 4 MB LruCache calls back at
 * once. A miss decodes in an AsyncTask, caches a non-null result and calls back on the main
 * thread.
 */
package com.obdario.product.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;

/**
 * Decodes grid pictures off the main thread (the thumbnail, or else the picture scaled down) and
 * keeps the recent ones in memory.
 */
public class ImageCache {
	public interface ImageCacheCallback {
		void onImageLoaded(ImageView imageView, Bitmap bitmap, Object... params);
	}

	/**
	 * The target edge in pixels for down-sampling, so the shorter side ends up near this size.
	 */
	private static final int SIZE = 200;
	/**
	 * The limit is in bytes because sizeOf returns each bitmap's byte count.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	/** Calls back with the bitmap of sourcePath; params[0] is sourcePath. */
	public void loadImage(final ImageView imageView, final String thumbPath, final String sourcePath,
			final ImageCacheCallback callback) {
		Bitmap cached = cache.get(sourcePath);
		if (cached != null) {
			callback.onImageLoaded(imageView, cached, sourcePath);
			return;
		}
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... none) {
				// A null or missing thumbnail falls back to the full picture, and either way the
				// cache key stays sourcePath.
				String path = thumbPath != null && new File(thumbPath).exists() ? thumbPath : sourcePath;
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				// For example, a 3000x4000 picture gives 3000/200 = 15, and the decoder rounds
				// that down to 8. A picture under 200 px, or bounds that could not be read (0),
				// gives 1.
				options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / SIZE);
				options.inJustDecodeBounds = false;
				return BitmapFactory.decodeFile(path, options);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null) {
					cache.put(sourcePath, bitmap);
				}
				// This also runs with null when decoding fails, so the callback must handle a null
				// bitmap.
				callback.onImageLoaded(imageView, bitmap, sourcePath);
			}
		}.execute();
	}
}
