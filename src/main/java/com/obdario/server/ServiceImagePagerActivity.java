/*
 * Extends the image pager with a delete button laid over the bottom centre. Each press drops the
 * current picture from both uuids and the inherited urls list, and finish reports every removed
 * uuid back to the caller.
 */
package com.obdario.server;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.obdario.utils.photoviews.imagedemo.ImagePagerActivity;

import java.util.ArrayList;

/**
 * A service's pictures full screen (extras as ImagePagerActivity's, plus their "uuids"), with a
 * button that deletes the shown one; hands the deleted uuids back as "deleteIds".
 */
public class ServiceImagePagerActivity extends ImagePagerActivity {
	private ArrayList<String> uuids;
	private final ArrayList<String> deleteIds = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uuids = getIntent().getStringArrayListExtra("uuids");
		Button delete = new Button(this);
		delete.setText("删除");
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// uuids and urls must stay index-aligned, because one pager position removes from
				// both before the adapter is told the data changed.
				int index = pager.getCurrentItem();
				deleteIds.add(uuids.remove(index));
				urls.remove(index);
				pager.getAdapter().notifyDataSetChanged();
				if (urls.isEmpty()) {
					finish();
				}
			}
		});
		addContentView(delete, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
	}

	/**
	 * Back navigation also ends in finish, so the result is RESULT_OK even when nothing was
	 * deleted, with an empty list.
	 */
	@Override
	public void finish() {
		setResult(RESULT_OK, new Intent().putStringArrayListExtra("deleteIds", deleteIds));
		super.finish();
	}
}
