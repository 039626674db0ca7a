/*
 * Full-screen pager of pictures built in code: the intent's url list feeds a PagerAdapter that
 * makes one ImageView per page and has the shared ImageLoader load that page's url. The start page
 * is set only after the adapter is in place.
 */
package com.obdario.utils.photoviews.imagedemo;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Shows pictures full screen, one page each: the urls of extra "image_urls", starting at the page
 * of extra "image_index".
 */
public class ImagePagerActivity extends Activity {
	protected ViewPager pager;
	protected ArrayList<String> urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getCount reads the size of this list, so the starting intent has to carry "image_urls".
		urls = getIntent().getStringArrayListExtra("image_urls");
		pager = new ViewPager(this);
		pager.setBackgroundColor(Color.BLACK);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(container.getContext());
				// ImageLoader must have been set up with init before this page is shown.
				ImageLoader.getInstance().displayImage(urls.get(position), image);
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Pages that leave the pager's kept range are removed and built again when
				// revisited.
				container.removeView((View) object);
			}

			@Override
			public int getItemPosition(Object object) {
				// POSITION_NONE makes notifyDataSetChanged rebuild every page instead of keeping
				// old ones.
				return POSITION_NONE;
			}
		});
		// With no adapter set this would be ignored; an index outside the list is clamped to the
		// first or last page.
		pager.setCurrentItem(getIntent().getIntExtra("image_index", 0));
		setContentView(pager);
	}
}
