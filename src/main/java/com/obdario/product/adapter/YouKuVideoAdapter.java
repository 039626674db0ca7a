/*
 * Lists video results with title, uploader and thumbnail, and lets the user tick videos for later
 * collection. A tap on the thumbnail opens WebMoreActivity with the item's pageUrl, while the
 * checkbox writes straight into the item's isSelected field. getSelectedVideos then scans the list
 * for those flags, so selection lives in the data rather than in the views.
 */
package com.obdario.product.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdario.erweima.WebMoreActivity;
import com.obdario.product.javabean.VideoItem;
import com.obdario.utils.widget.dialog.PMProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.viewgroup.zongdongyuan.R;

import java.util.ArrayList;

public class YouKuVideoAdapter extends BaseAdapter
{

	ArrayList<VideoItem> data;
	LayoutInflater inflater;
	DisplayImageOptions options;
	PMProgressDialog dialog;
	private Context context;
	
	public YouKuVideoAdapter(Context context, ArrayList<VideoItem> data)
	{
		super();
		this.context = context;
		this.data = data;
		// One shared option set: the product placeholder shows while loading, for an empty URI and
		// on failure, the view is cleared before each load, and decoded bitmaps use RGB_565, which
		// takes half the memory per pixel of ARGB_8888.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.icon_product_bg)
		.showImageOnFail(R.drawable.icon_product_bg)
		.showImageOnLoading(R.drawable.icon_product_bg)
		.resetViewBeforeLoading(true).cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
		.considerExifParams(true).build();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	//返回所选择的视屏
	public ArrayList<VideoItem> getSelectedVideos()
	{
		// Returns a new list in data order; it is empty when nothing is ticked.
		ArrayList<VideoItem> temp = new ArrayList<VideoItem>();
		for (VideoItem videoItem : data)
		{
			if (videoItem.isSelected)
				temp.add(videoItem);
		}
		return temp;
	}
	@Override
	public int getCount()
	{
		return data.size();
	}

	@Override
	public Object getItem(int index)
	{
		return data.get(index);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// A fresh row is inflated per call, so no checkbox listener left from another position can
		// fire during setChecked below.
		View view = inflater.inflate(R.layout.video_list_item, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		TextView tv_user = (TextView) view.findViewById(R.id.tv_user);
		tv_title.setText(data.get(position).title);
		tv_user.setText("上传者："+data.get(position).uploader);
		final ImageView product_IV = (ImageView) view
				.findViewById(R.id.iv_eg_product);
		String productUrl = data.get(position).thumbnailUrl;
		// An empty thumbnail URL skips loading, leaving the image as the layout defines it.
		if (!"".equals(productUrl))
		{
			ImageLoader.getInstance().displayImage(productUrl,
					product_IV, options, null);
		}
		product_IV.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
              Intent intent = new Intent(context, WebMoreActivity.class);
				      intent.putExtra("url", data.get(position).pageUrl);
				      context.startActivity(intent);
			}
		});
		CheckBox box = (CheckBox) view.findViewById(R.id.select_box);
		// The checked state is applied before the listener is attached, so restoring it does not
		// write back to the item.
		box.setChecked(data.get(position).isSelected);
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked)
			{
				data.get(position).isSelected = isChecked;
			}
		});
		return view;
	}
	
}
