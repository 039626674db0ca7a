/*
 * Shows local images in a grid and lets the adapter track picks, up to the room left in
 * ProductionEditActivity.drr. The done button appends the picks to that shared static list and
 * returns RESULT_OK. The button label counts drr's size plus the current picks against MAX_COUNT.
 */
package com.obdario.product;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.obdario.product.adapter.ImageGridAdapter;
import com.obdario.product.helper.ImageHelper;
import com.obdario.utils.ToastUtils;
import com.viewgroup.zongdongyuan.R;

/** Picks gallery pictures for a work: the chosen ones join ProductionEditActivity.drr. */
public class ImageGridActivity extends Activity {
	static final int MAX_COUNT = 50;
	ImageGridAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);
		ImageHelper helper = ImageHelper.getInstance();
		helper.init(getApplicationContext());
		final Button bt = (Button) findViewById(R.id.bt);
		// The adapter is given the room left. With MAX_COUNT 50 and 12 items already in drr, at
		// most 38 more can be picked. Any message sent to the handler only shows the limit toast.
		adapter = new ImageGridAdapter(this, helper.loadLocalImages(true), new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ToastUtils.showToast(ImageGridActivity.this, "最多选择" + MAX_COUNT + "张图片");
			}
		}, MAX_COUNT - ProductionEditActivity.drr.size());
		adapter.setTextCallback(new ImageGridAdapter.SelectTotalListener() {
			@Override
			public void onSelectTotalChanged(int count) {
				bt.setText("完成(" + (ProductionEditActivity.drr.size() + count) + "/" + MAX_COUNT + ")");
			}
		});
		((GridView) findViewById(R.id.gridview)).setAdapter(adapter);
		bt.setText("完成(" + ProductionEditActivity.drr.size() + "/" + MAX_COUNT + ")");
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Picks are appended in map.values() order. The back button finishes without
				// touching drr or setting a result.
				ProductionEditActivity.drr.addAll(adapter.map.values());
				setResult(RESULT_OK);
				finish();
			}
		});
		findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
