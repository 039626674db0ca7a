/*
 * Backs a photo picker grid where tapping a thumbnail toggles its selection up to a cap of
 * MaxCount. Thumbnails load through ImageCache, and each image view is tagged with the item's
 * local path so a late result is applied only if the view still shows that item. Each toggle
 * updates the item's isLocalImageSelected flag, the selectTotal counter, the map keyed by local
 * path and the optional SelectTotalListener. The Handler receives message 0 when the cap blocks a
 * selection, or after every toggle made below the cap when face mode is set.
 */
package com.obdario.product.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdario.product.util.ImageCache;
import com.obdario.product.javabean.OneProductItem;
import com.viewgroup.zongdongyuan.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageGridAdapter extends BaseAdapter
{
	private SelectTotalListener textcallback = null;
	final String TAG = getClass().getSimpleName();
	Activity act;
	List<OneProductItem> dataList;
	// 所有选中的路径数据
	public Map<String, OneProductItem> map = new HashMap<String, OneProductItem>();
	/**
	 * Counts only toggles made through this adapter, starting at 0 whatever flags the items
	 * already carry.
	 */
	private int selectTotal = 0;
	ImageCache cache;
	private Handler mHandler;
	ImageCache.ImageCacheCallback callback = new ImageCache.ImageCacheCallback()
	{
		@Override
		public void onImageLoaded(ImageView imageView, Bitmap bitmap,
				Object... params)
		{
			if (imageView != null && bitmap != null)
			{
				String url = (String) params[0];
				// Views are recycled, so a bitmap that arrives after its view was rebound to
				// another path is dropped instead of showing the wrong picture.
				if (url != null && url.equals((String) imageView.getTag()))
				{
					((ImageView) imageView).setImageBitmap(bitmap);
				}
				else
				{
					Log.e(TAG, "callback, bmp not match");
				}
			}
			else
			{
				Log.e(TAG, "callback, bmp null");
			}
		}
	};

	public ImageGridAdapter(Activity act, List<OneProductItem> list,
			Handler mHandler, int MaxCount)
	{
		this.act = act;
		dataList = list;
		this.MaxCount = MaxCount;
		cache = new ImageCache();
		this.mHandler = mHandler;
	}

	public void setTextCallback(SelectTotalListener listener)
	{
		textcallback = listener;
	}

	int MaxCount;

	@Override
	public int getCount()
	{
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		// Always null; callers must read items through the list they passed to the constructor.
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	boolean isFace = false;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = View.inflate(act, R.layout.item_image_grid, null);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.image);
			holder.selectedIcon = (ImageView) convertView
					.findViewById(R.id.isselected);
			holder.titleText = (TextView) convertView
					.findViewById(R.id.item_image_grid_text);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		final OneProductItem item = dataList.get(position);
		final ViewHolder clickHolder = holder;
		// The tag is set before loadImage so the callback's comparison sees the path this view is
		// now bound to.
		holder.imageView.setTag(item.localImagePath);
		cache.loadImage(holder.imageView, item.localImageThumbnailPath,
				item.localImagePath, callback);

		// Both the icon and the text background are reset on every bind because a recycled view
		// may still show the previous item's state.
		if (item.isLocalImageSelected)
		{
			holder.selectedIcon
					.setImageResource(R.drawable.ico_photo_thumb_check);
			holder.titleText.setBackgroundResource(R.drawable.bgd_relatly_line);
		}
		else
		{
			holder.selectedIcon
					.setImageResource(R.drawable.ico_photo_thumb_uncheck);
			holder.titleText.setBackgroundColor(Color.TRANSPARENT);
		}
		holder.imageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final String path = dataList.get(position).localImagePath;
				// Below the cap any tap toggles. Example with MaxCount 3: at selectTotal 2
				// selecting makes it 3; at 3 the else branch allows only deselection, back to 2,
				// and a tap on an unselected item sends message 0 instead.
				if (selectTotal < MaxCount)
				{
					item.isLocalImageSelected = !item.isLocalImageSelected;
					if (item.isLocalImageSelected)
					{
						clickHolder.selectedIcon
								.setImageResource(R.drawable.ico_photo_thumb_check);
						clickHolder.titleText
								.setBackgroundResource(R.drawable.bgd_relatly_line);
						selectTotal++;
						if (textcallback != null)
							textcallback.onSelectTotalChanged(selectTotal);
						// Keyed by local path, so two items sharing one path occupy a single map
						// entry.
						map.put(path, dataList.get(position));
					}
					else if (!item.isLocalImageSelected)
					{
						clickHolder.selectedIcon
								.setImageResource(R.drawable.ico_photo_thumb_uncheck);
						clickHolder.titleText
								.setBackgroundColor(Color.TRANSPARENT);
						selectTotal--;
						if (textcallback != null)
							textcallback.onSelectTotalChanged(selectTotal);
						map.remove(path);
					}
					// In face mode the handler is notified after each toggle made below the cap,
					// not only when the cap is hit.
					if (isFace)
						Message.obtain(mHandler, 0).sendToTarget();
				}
				else if (selectTotal >= MaxCount)
				{
					if (item.isLocalImageSelected)
					{
						// The flag is known to be true here, so this always sets it to false.
						item.isLocalImageSelected = item.isLocalImageSelected ? false
								: true;
						clickHolder.selectedIcon
								.setImageResource(R.drawable.ico_photo_thumb_uncheck);
						clickHolder.titleText
								.setBackgroundColor(Color.TRANSPARENT);
						selectTotal--;
						if (textcallback != null)
							textcallback.onSelectTotalChanged(selectTotal);
						map.remove(path);
					}
					else
					{
						Message.obtain(mHandler, 0).sendToTarget();
					}
				}
			}

		});
		return convertView;
	}

	/**
	 * 
	 * @Description: 标记为人脸图片 用作点击
	 */
	public void setIsFacePicChoose(boolean isFacePic)
	{
		isFace = isFacePic;
	}

	class ViewHolder
	{
		private ImageView imageView;
		private ImageView selectedIcon;
		private TextView titleText;
	}

	/**
	 * Receives the new total after each toggle made below the cap, and after a deselect at the cap.
	 */
	public interface SelectTotalListener
	{
		public void onSelectTotalChanged(int total);
	}

}
