/*
 * Shows device images in a grid and hands the picked ones to the service editor through static
 * fields of ServiceEditActivity. The "type" extra picks the mode. With "face", one image may be
 * picked, it is stored in ServiceEditActivity.face, and the done button is hidden. With any other
 * value, up to 50 minus the images already in ServiceEditActivity.drr may be picked, and they are
 * appended to drr. Picks are read from adapter.map, and the face path and the done button both end
 * with RESULT_OK and finish.
 */
package com.obdario.server;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.obdario.product.adapter.ImageGridAdapter;
import com.obdario.product.helper.ImageHelper;
import com.obdario.product.javabean.OneProductItem;
import com.obdario.server.javabean.ServiceImage;
import com.obdario.utils.ToastUtils;
import com.viewgroup.zongdongyuan.R;

import java.util.ArrayList;
import java.util.List;

public class GetPicturesActivity extends Activity {
	GridView gridView;
	ImageGridAdapter adapter;
	ImageHelper helper;
	List<OneProductItem> dataList;
	Button bt;
	ImageView imageView_back;
	/**
	 * Overall image limit; onCreate sets it to 1 or 50 before initView reads it.
	 */
	int MaxCount = 50;

	/**
	 * Handles message 0 from the grid adapter: in face mode it stores the pick and closes at once,
	 * otherwise it shows a toast naming MaxCount.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (isFace) {
					ArrayList<ServiceImage> list = new ArrayList<ServiceImage>();
					ServiceImage image;
					for (OneProductItem item : adapter.map.values()) {
						image = new ServiceImage();
						image.localPath = item.localImagePath;
						list.add(image);
					}
					// This branch only runs in face mode, so the first selected image becomes the
					// face and any others are dropped.
					if (isFace && list.size() > 0) {
						ServiceEditActivity.face = list.get(0);
					} else {
						ServiceEditActivity.drr.addAll(list);
					}
					setResult(RESULT_OK);
					finish();
				} else {
					ToastUtils.showToast(GetPicturesActivity.this, "最多选择"
							+ MaxCount + "张图片");
				}

				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);
		
		String t = getIntent().getStringExtra("type");
		if ("face".equals(t)) {
			isFace = true;
			MaxCount = 1;
		} else {
			isFace = false;
			MaxCount = 50;
		}
		
		helper = ImageHelper.getInstance();
		helper.init(getApplicationContext());
		dataList = helper.loadLocalImages(false);
		// Clears the selection flags on the loaded items so the grid opens with nothing picked.
		for (OneProductItem item : dataList) {
			item.isLocalImageSelected = false;
		}
		initView();
		bt = (Button) findViewById(R.id.bt);
		// The label shows the images already in drr over the limit, for example 12/50.
		bt.setText("完成(" + ServiceEditActivity.drr.size() + "/" + MaxCount
				+ ")");

		if (isFace) {
			bt.setVisibility(View.GONE);
		}

		bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ArrayList<ServiceImage> list = new ArrayList<ServiceImage>();
				ServiceImage image;
				for (OneProductItem item : adapter.map.values()) {
					image = new ServiceImage();
					image.localPath = item.localImagePath;
					list.add(image);
				}
				// With nothing picked, the else branch adds an empty list, which leaves drr
				// unchanged.
				if (isFace && list.size() > 0) {
					ServiceEditActivity.face = list.get(0);
				} else {
					ServiceEditActivity.drr.addAll(list);
				}
				setResult(RESULT_OK);
				finish();
			}
		});

		imageView_back = (ImageView) findViewById(R.id.imageView_back);

		imageView_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Set in onCreate before initView runs; the handler and the listeners read it.
	 */
	boolean isFace = false;

	private void initView() {
		gridView = (GridView) findViewById(R.id.gridview);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		if (isFace) {
			adapter = new ImageGridAdapter(GetPicturesActivity.this, dataList,
					mHandler, 1);
		} else {
			// The adapter's cap is what remains of the limit: with 12 images already in drr, up to
			// 38 more can be picked.
			adapter = new ImageGridAdapter(GetPicturesActivity.this, dataList,
					mHandler, MaxCount - ServiceEditActivity.drr.size());
		}
		gridView.setAdapter(adapter);
		adapter.setIsFacePicChoose(isFace);
		adapter.setTextCallback(new ImageGridAdapter.SelectTotalListener() {
			@Override
			public void onSelectTotalChanged(int count) {
				// Adds the current grid selection to the count already in drr, so 12 in drr plus 3
				// picked shows 15/50.
				if (!isFace) {
					bt.setText("完成("
							+ (ServiceEditActivity.drr.size() + count)
							+ "/" + MaxCount + ")");
				}
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!isFace) {
					adapter.notifyDataSetChanged();
				}
			}
		});

	}
}
