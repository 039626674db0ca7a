/*
 * Loads the current user's posts from the server, shows them as cards two per row, and lets the
 * user tick up to nine of them to send into a chat. Each post is parsed into a ProductMsg; its
 * isSelect flag and the static selectedSize counter track the selection together. The checkbox
 * handler changes both, and onResume recounts the counter from the flags. Tapping finish passes
 * every ticked post to the static listener on ChattingCustomAdviceSampleNew and closes the screen,
 * but only if at least one is ticked.
 */
package com.taobao.openimui.sample.help;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdario.BaseActivity;
import com.obdario.db.table.UserTable;
import com.obdario.api.ApiResponse;
import com.obdario.api.ResponseListener;
import com.obdario.AppConstants;
import com.obdario.mine.request.PostRequest;
import com.obdario.erweima.WebMoreActivity;
import com.obdario.utils.ToastUtils;
import com.obdario.utils.widget.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.taobao.openimui.sample.ChattingCustomAdviceSampleNew;
import com.viewgroup.zongdongyuan.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SelectProductToSendActivity extends BaseActivity implements OnClickListener {

	TextView textView_finish;
	ImageView imageView_back;
	LinearLayout layout_eg_data;

	String userName;

	/**
	 * Filled only by the response callback; each checkbox's tag is an index into this list.
	 */
	ArrayList<ProductMsg> egs_Forselect;
	PostRequest egRequest;

	TextView textView_eg_tip;

	// 边距
	int marginSize = 0;
	/**
	 * Scaled card sizes, computed once from the display width when the first card is built and
	 * then reused.
	 */
	int layoutHeight = 0;
	int layoutWidth = 0;

	// 选择作品的张数
	static int selectedSize = 0;
	// 一次最多发送几个
	static final int selectProductMaxSize = 9;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectproductstosend);

		userName = new UserTable(this).getUser(AppConstants.uid)
				.getUsername();
		egs_Forselect = new ArrayList<ProductMsg>();

		egs_Forselect.clear();

		textView_eg_tip = (TextView) findViewById(R.id.textView_eg_tip);
		layout_eg_data = (LinearLayout) findViewById(R.id.layout_eg_data);
		textView_finish = (TextView) findViewById(R.id.textView_finish);
		imageView_back = (ImageView) findViewById(R.id.imageView_back);

		textView_finish.setOnClickListener(this);
		imageView_back.setOnClickListener(this);

		// Cards are built only in the response callback, after the posts have been parsed.
		request_EgProducts();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The count is recomputed from each item's isSelect flag every time the screen becomes
		// visible.
		selectedSize = 0;
		// selectedSize is static and so shared by every instance; recounting from this list's
		// flags keeps it matched to what is shown here.
		for (ProductMsg msg : egs_Forselect) {
			if (msg.isSelect) {
				selectedSize++;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_back:
			finish();
			break;
		case R.id.textView_finish:
			// 把全部被选中的作品交给监听器
			boolean isSelected = false;
			// The listener is called once per ticked post in list order; for example, ticking
			// posts 0 and 3 makes two calls.
			for (ProductMsg msg : egs_Forselect) {
				if (msg.isSelect) {
					ChattingCustomAdviceSampleNew.selectProdictListener
							.onSelectCompleted(msg.id, msg.title, msg.faceimg,
									msg.faceUrl, msg.url, msg.imgs, msg.videos,
									msg.desc);

					isSelected = true;
				}
			}

			// With nothing ticked, finish does nothing and the screen stays open.
			if (isSelected) {
				finish();
			}
			break;
		default:
			break;
		}

	}

	private void showEgsTag() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_product_bg)
				.showImageOnFail(R.drawable.icon_product_bg)
				.resetViewBeforeLoading(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true).build();
		LinearLayout lay_content = null;
		// 初始化作品，每行两个
		for (int i = 0; i < egs_Forselect.size(); i++) {
			// A new row starts at each even index; for example, five posts give rows at i = 0, 2
			// and 4, and the last row holds one card.
			if (i % 2 == 0) {
				lay_content = (LinearLayout) LayoutInflater.from(this).inflate(
						R.layout.otherusermessage_eg_item, null);
				layout_eg_data.addView(lay_content);
			}
			RelativeLayout lay_big = (RelativeLayout) LayoutInflater.from(this)
					.inflate(R.layout.otherusermessage_eg_item_item_msg, null);

			RoundImageView iv_image = (RoundImageView) lay_big
					.findViewById(R.id.iv_eg_product);
			TextView tv_title = (TextView) lay_big
					.findViewById(R.id.tv_eg_title);

			Display display = getWindowManager().getDefaultDisplay();
			if (marginSize == 0) {
				// Sizes scale from a 720-pixel-wide design, multiplying before integer division;
				// on a 1080-pixel display the margin is 15, the height 345 and the width 510.
				marginSize = 10 * display.getWidth() / 720;
			}
			if (layoutHeight == 0) {
				layoutHeight = 230 * display.getWidth() / 720;
			}
			if (layoutWidth == 0) {
				layoutWidth = 340 * display.getWidth() / 720;
			}
			LayoutParams layoutParams = new LayoutParams(layoutWidth,
					layoutHeight);
			layoutParams.setMargins(marginSize, marginSize, marginSize,
					marginSize);
			lay_big.setLayoutParams(layoutParams);
			ProductMsg _prolist_single = egs_Forselect.get(i);

			// 作品包含视频，显示攝像頭
			ImageView image_video = (ImageView) lay_big
					.findViewById(R.id.iv_eg_video);
			if (_prolist_single.videos > 0) {
				image_video.setVisibility(View.VISIBLE);
			} else {
				image_video.setVisibility(View.GONE);
			}

			final ImageView iv_select = (ImageView) lay_big
					.findViewById(R.id.iv_select);
			// The index lets the single handler find its post, since the handler is created inside
			// the loop.
			iv_select.setTag(i);// 作品在列表中的位置
			iv_select.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					int index = (Integer) v.getTag();
					ProductMsg eg = egs_Forselect.get(index);

					// 选择多个
					if (!eg.isSelect) {
						// When nine posts are already ticked, a toast is shown and neither the
						// flag nor the counter changes.
						if (selectedSize == selectProductMaxSize) {
							ToastUtils.showToast(SelectProductToSendActivity.this,
									"一次最多可发送"+selectProductMaxSize+"个作品");
						} else {
							eg.isSelect = true;
							iv_select
									.setImageResource(R.drawable.checkbox_pressed);
							selectedSize++;
						}
					} else {
						eg.isSelect = false;
						iv_select
								.setImageResource(R.drawable.checkbox_normal);
						selectedSize--;
					}
				}
			});
			tv_title.setText(_prolist_single.title);
			// An empty thumbnail URL skips loading, leaving the view as inflated.
			if (!"".equals(_prolist_single.faceimg)) {
				ImageLoader.getInstance().displayImage(_prolist_single.faceimg,
						iv_image, options, null);
			}
			// Only posts with a link open the web page when the card is tapped; the URL is read
			// back from the card's tag.
			if (!"".equals(_prolist_single.url)) {
				lay_big.setTag(_prolist_single.url);
				lay_big.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								SelectProductToSendActivity.this,
								WebMoreActivity.class);
						intent.putExtra("url", v.getTag().toString());
						startActivity(intent);
					}
				});

			}

			// Non-null from i = 0 onward, because the first pass always creates a row.
			if (lay_content != null) {
				lay_content.addView(lay_big);
			}
		}
	}

	private void request_EgProducts() {
		egRequest = new PostRequest(this);
		egRequest.setUserId(AppConstants.uid);
		// Asks for up to 999 of the current user's posts in a single request.
		egRequest.setLimit(999);
		egRequest.setOnResponseListener(new ResponseListener() {

			@Override
			public void onSuccess(ApiResponse response) {
				try {
					JSONObject obj = (JSONObject) new JSONTokener(
							response.getBody()).nextValue();
					// A status other than 1 shows the server's "msg" string as a toast.
					if (obj.getInt("status") == 1) {

						JSONArray memberList = obj.getJSONObject("msg")
								.getJSONArray("posts");

						if (memberList.length() > 0) {
							for (int i = 0; i < memberList.length(); i++) {

								// 每一个作品
								JSONObject z_val = (JSONObject) memberList
										.get(i);
								ProductMsg msg = new ProductMsg();
								msg.id = z_val.getString("id");
								msg.title = z_val.getString("title");
								msg.faceimg = z_val.getString("faceimg");
								msg.faceUrl = z_val.getString("faceUrl");
								msg.url = z_val.getString("url");
								msg.desc = z_val.getString("desc");
								msg.imgs = z_val.getInt("imgs");
								msg.videos = z_val.getInt("videos");
								// Posts are appended to the existing list, and the request is
								// issued only once, from onCreate.
								egs_Forselect.add(msg);
							}

						}
						// With no posts, only the tip text is shown and no cards are built.
						if (egs_Forselect.size() == 0) {
							textView_eg_tip.setText("用户还未上传作品");
							textView_eg_tip.setVisibility(View.VISIBLE);
						} else {
							showEgsTag();
						}
					} else {
						ToastUtils.showToast(SelectProductToSendActivity.this,
								obj.getString("msg"));
					}
				} catch (Exception e) {
					// If parsing fails partway, posts added before the failure stay in the list,
					// but no cards are built for them.
					Log.v("解析json错误", response.getBody());
					e.printStackTrace();

				}
			}

			@Override
			public void onFailure(ApiResponse response) {

			}

			@Override
			public void onStart(ApiResponse response) {

			}
		});
		egRequest.executePost();
	}

	/**
	 * One post as parsed from the reply; imgs and videos are counts, and a videos count above zero
	 * shows the video icon on the card.
	 */
	class ProductMsg {
		String id;
		String title;
		String desc;
		String faceimg;
		String faceUrl;
		String url;
		int imgs;
		int videos;
		// 是否是被选中的
		boolean isSelect = false;
	}
}
