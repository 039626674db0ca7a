/*
 * Base for list adapters that keep their rows in one list and load head images with Universal
 * Image Loader, showing the same placeholder while loading, for an empty URI and on failure.
 * Subclasses add getView, while count, item and id come straight from the list.
 */
package com.obdario;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.viewgroup.zongdongyuan.R;

import java.util.List;

/**
 * Base of the list adapters: holds the rows and the options the rows' head images load with.
 */
public abstract class MyBaseAdapter extends BaseAdapter {
	protected Context context;
	/**
	 * The list is read live by getCount and getItem, so changes to it show once the adapter is
	 * told the data changed.
	 */
	protected List list;
	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.icon_head_l)
			.showImageForEmptyUri(R.drawable.icon_head_l)
			.showImageOnFail(R.drawable.icon_head_l)
			.cacheInMemory(true).cacheOnDisk(true).build();
	protected ImageLoadingListener animateFirstListener = new SimpleImageLoadingListener() {
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				// The fade lasts 500 ms and runs only when a bitmap arrived, so placeholders
				// appear without it.
				FadeInBitmapDisplayer.animate((ImageView) view, 500);
			}
		}
	};

	public MyBaseAdapter(Context context, List<?> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids follow row order rather than the rows themselves.
		return position;
	}
}
