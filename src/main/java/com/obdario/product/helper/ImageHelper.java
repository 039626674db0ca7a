/*
 * Reads the device's external picture store into one shared list of OneProductItem, newest first,
 * attaching to each picture the thumbnail file the thumbnail table lists for its image id. The
 * single instance needs init with a Context before loadLocalImages, because resolver is null until
 * then; later calls return the cached list unless a refresh is asked for.
 */
package com.obdario.product.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.obdario.product.javabean.OneProductItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The pictures in the phone's gallery (MediaStore), each with its thumbnail when there is one. */
public class ImageHelper {
	private static final ImageHelper instance = new ImageHelper();
	private ContentResolver resolver;
	/**
	 * Callers get this same list, which a refresh clears and refills, so a reference they hold
	 * sees the new contents.
	 */
	private final List<OneProductItem> images = new ArrayList<OneProductItem>();

	public static ImageHelper getInstance() {
		return instance;
	}

	public void init(Context context) {
		resolver = context.getContentResolver();
	}

	/** The gallery's pictures, read again when refresh is set or none were read yet. */
	public List<OneProductItem> loadLocalImages(boolean refresh) {
		if (!refresh && !images.isEmpty()) {
			return images;
		}
		images.clear();
		// Maps an image id to its thumbnail path; a picture with no thumbnail row gets null as its
		// thumbnail path.
		Map<String, String> thumbnails = new HashMap<String, String>();
		Cursor c = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, new String[] {
				MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA }, null, null, null);
		// query may return null, which is treated like an empty result.
		while (c != null && c.moveToNext()) {
			thumbnails.put(c.getString(0), c.getString(1));
		}
		if (c != null) {
			c.close();
		}
		// Sorting by DATE_ADDED DESC puts the most recently added pictures first.
		c = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		while (c != null && c.moveToNext()) {
			OneProductItem item = new OneProductItem();
			item.localImagePath = c.getString(1);
			item.localImageThumbnailPath = thumbnails.get(c.getString(0));
			images.add(item);
		}
		if (c != null) {
			c.close();
		}
		return images;
	}
}
