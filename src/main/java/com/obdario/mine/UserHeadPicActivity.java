/*
 * Full-screen viewer for one avatar image. onCreate turns the image_url extra into a full URL and
 * hands it to ImageLoader. Lifting a finger or pressing back closes the screen with the head_out
 * exit animation. Analytics page-start and page-end events bracket each visible period.
 */
package com.obdario.mine;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.obdario.AppConstants;
import com.obdario.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.viewgroup.zongdongyuan.R;

public class UserHeadPicActivity extends BaseActivity {

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UserHeadPicActivity"); //统计页面
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("UserHeadPicActivity");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userheadlargepic);
		ImageView imageView = (ImageView) findViewById(R.id.imageview_userhead);
		String picUrl = getIntent().getStringExtra("image_url");
		// Values without an http prefix are relative paths, so "a/b.jpg" becomes avatarUrlPrefix +
		// "a/b.jpg"; no suffix is added here.
		if(!picUrl.startsWith("http")){
			picUrl = AppConstants.avatarUrlPrefix+picUrl;
		}
		
		// The same product placeholder shows while loading, for an empty URL and on failure; the
		// view is cleared first so no earlier image lingers.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.icon_product_bg)
		.showImageOnFail(R.drawable.icon_product_bg).showImageOnLoading(R.drawable.icon_product_bg).resetViewBeforeLoading(true)
		.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
		.build();
		ImageLoader.getInstance().displayImage(picUrl, imageView, options, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Closes when the finger lifts, not on press; overridePendingTransition comes right after
		// finish so head_out is used as the exit animation.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			finish();
			overridePendingTransition(0, R.anim.head_out);
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(0, R.anim.head_out);
	}

}
