/*
 * Shows the user's products as a vertical stack of cards and lets the user open, create or pin
 * them. Each onResume fetches the product list, parses the posts into egs_Forselect and rebuilds
 * every card through showEgsTag. A bottom dialog either starts ProductionEditActivity for an image
 * or video product, or switches on pin mode. In pin mode each card shows an up button that sends a
 * SetTopProductRequest. On success, that card's view moves to the top without a reload, using the
 * card sizes that showEgsTag last computed.
 */
package com.obdario.product;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdario.erweima.WebMoreActivity;
import com.obdario.AppConstants;
import com.obdario.BaseActivity;
import com.obdario.api.ApiResponse;
import com.obdario.api.ResponseListener;
import com.obdario.mine.request.PostRequest;
import com.obdario.product.request.SetTopProductRequest;
import com.obdario.utils.NetworkUtils;
import com.obdario.utils.ToastUtils;
import com.obdario.utils.widget.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.viewgroup.zongdongyuan.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ProductionListActivity extends BaseActivity implements OnClickListener {
	ImageView imageView_back;
	ImageView imageView_more;
	TextView textView_add;
	TextView textView_notify;
	LinearLayout layout_eg_data;
	PostRequest egRequest;
	/**
	 * Products from the most recent successful list response, in server order; showEgsTag adds one
	 * card per entry in the same order, so indexes match child positions until a pin moves a view.
	 */
	ArrayList<ProductionItem> egs_Forselect;
	/**
	 * Read only while cards are built, so changing it has an effect only after the list is fetched
	 * and drawn again, which is why both toggles call onResume.
	 */
	boolean isShowToTopButton = false;
	SetTopProductRequest mSetTopProductRequest;
	/**
	 * Card margin and size in pixels, computed in showEgsTag from the display width and reused by
	 * the pin callback; they stay 0 until the first non-empty list is drawn.
	 */
	int marginSize = 0;
	int layoutHeight = 0;
	int layoutWidth = 0;

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("ProductionListActivity");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ProductionListActivity");
		if(NetworkUtils.isNetworkAvailable(this)){
			// Without a network, the old cards stay on screen and only the notice is shown.
			egs_Forselect.clear();
			request_EgProducts();
		}
		else{
			textView_notify.setText("请连接网络");
			textView_notify.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.production_list);
		isShowToTopButton = false;
		// The list must exist before onResume runs, because onResume clears it right away.
		egs_Forselect = new ArrayList<>();
		initAllViews();
	}

	private void initAllViews() {
		imageView_more = (ImageView) findViewById(R.id.imageView_more);
		imageView_more.setOnClickListener(this);
		imageView_back = (ImageView) findViewById(R.id.imageView_back);
		imageView_back.setOnClickListener(this);
		textView_add = (TextView) findViewById(R.id.textView_add);
		textView_add.setOnClickListener(this);

		textView_notify = (TextView) findViewById(R.id.textView_notify);
		textView_notify.setVisibility(View.GONE);

		layout_eg_data = (LinearLayout) findViewById(R.id.layout_eg_data);

		mSetTopProductRequest = new SetTopProductRequest(this);
		// On status 1, the old first card gets the normal half-margin top and the pinned card is
		// moved to index 0 with the full top margin. For a 720 px wide screen, marginSize is 20,
		// so the top card sits 20 px down and the others 10 px. egs_Forselect keeps its old order
		// until the next reload.
		mSetTopProductRequest.setOnResponseListener(new ResponseListener() {

			@Override
			public void onSuccess(ApiResponse response) {
				JSONTokener jsonParser;
				String jsonStr;
				try {
					jsonStr = response.getBody();
					jsonParser = new JSONTokener(jsonStr);
					JSONObject json = (JSONObject) jsonParser.nextValue();
					if (json.getInt("status") == 1) {
						// 移动view位置
						View v = layout_eg_data.getChildAt(0);
						LayoutParams params = new LayoutParams(layoutWidth,
								layoutHeight);
						params.setMargins(marginSize / 2, marginSize / 2,
								marginSize / 2, marginSize / 2);
						v.setLayoutParams(params);
						View vv = mSetTopProductRequest.getItemView();

						LayoutParams paramst = new LayoutParams(layoutWidth,
								layoutHeight);
						paramst.setMargins(marginSize / 2, marginSize,
								marginSize / 2, marginSize / 2);
						// A view cannot be added while it still has a parent, so it is detached
						// before being re-inserted at index 0.
						layout_eg_data.removeView(vv);
						layout_eg_data.addView(vv, 0);
						vv.setLayoutParams(paramst);

					} else {
						ToastUtils.showToast(ProductionListActivity.this,
								json.getString("msg"));
					}

				} catch (Exception e) {
					Log.v("解析json错误", response.getBody());
					e.printStackTrace();

				}

			}

			@Override
			public void onStart(ApiResponse response) {
				
			}

			@Override
			public void onFailure(ApiResponse response) {
				
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_back:
			finish();
			break;
		case R.id.imageView_more:
			editMore();
			break;
		case R.id.textView_add:
			// Leaves pin mode and reloads so every card is rebuilt without the up button and
			// overlay.
			imageView_more.setVisibility(View.VISIBLE);
			textView_add.setVisibility(View.GONE);
			isShowToTopButton = false;
			onResume();
			break;
		default:
			break;
		}
	}

	private void editMore() {
		View outerView = LayoutInflater.from(this).inflate(
				R.layout.edit_productlist_more, null);

		final Dialog dialog = new AlertDialog.Builder(this, R.style.dialog_untran).create();
		dialog.show();
		dialog.setContentView(outerView);
		dialog.setCanceledOnTouchOutside(true);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = dialog.getWindow()
				.getAttributes(); // 获取对话框当前的参数值
		p.gravity = Gravity.BOTTOM;
		p.width = d.getWidth();
		// Dialog height keeps a 720:420 ratio to the screen width, for example 630 px tall on a
		// 1080 px wide screen.
		p.height = (d.getWidth()) * 420 / 720;
		dialog.getWindow().setAttributes(p);
		Button button_cancel = (Button) outerView
				.findViewById(R.id.button_cancel);
		button_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		final Button button_1 = (Button) outerView.findViewById(R.id.button_1);
		final Button button_2 = (Button) outerView.findViewById(R.id.button_2);
		final Button button_3 = (Button) outerView.findViewById(R.id.button_3);
		button_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(ProductionListActivity.this,
						ProductionEditActivity.class);
				// ProductionEditActivity receives "img" or "video" under intentType to choose what
				// kind of product to create.
				intent.putExtra("intentType", "img");
				startActivity(intent);
			}
		});
		button_2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(ProductionListActivity.this,
						ProductionEditActivity.class);
				intent.putExtra("intentType", "video");
				startActivity(intent);
			}
		});
		button_3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Enters pin mode: the more icon is swapped for the add text, which acts as the
				// exit, and the list is reloaded with up buttons shown.
				imageView_more.setVisibility(View.GONE);
				textView_add.setVisibility(View.VISIBLE);
				isShowToTopButton = true;
				onResume();
			}
		});
	}

	private void request_EgProducts() {
		egRequest = new PostRequest(ProductionListActivity.this);
		egRequest.setUrl(AppConstants.PRODUCT_LIST_URL);
		egRequest.setLimit(999);
		egRequest.setOnResponseListener(new ResponseListener() {

			@Override
			public void onSuccess(ApiResponse response) {
				JSONTokener jsonParser;
				String jsonStr;
				try {
					jsonStr = response.getBody();
					jsonParser = new JSONTokener(jsonStr);
					JSONObject json = (JSONObject) jsonParser.nextValue();
					if (json.getInt("status") == 1) {

						// Cleared again when the response arrives, so only the latest response
						// fills the list even if two requests were started.
						egs_Forselect.clear();
						JSONObject jsonMsg = json.getJSONObject("msg");
						JSONArray TsonArray = jsonMsg.getJSONArray("posts");
						if (TsonArray.length() > 0) {
							// getString and getInt throw when a field is missing, which jumps to
							// the catch and skips the redraw; items parsed before the bad one stay
							// in the list.
							for (int i = 0; i < TsonArray.length(); i++) {
								JSONObject jsonObject = (JSONObject) TsonArray
										.get(i);
								ProductionItem prItem = new ProductionItem();
								prItem.productId = jsonObject.getString("id");
								prItem.title = jsonObject.getString("title");
								prItem.faceImage = jsonObject
										.getString("faceimg");
								prItem.faceUrl = jsonObject
										.getString("faceUrl");
								prItem.url = jsonObject.getString("url");
								prItem.description = jsonObject
										.getString("desc");
								prItem.imageCount = jsonObject.getInt("imgs");
								prItem.videoCount = jsonObject.getInt("videos");
								egs_Forselect.add(prItem);
							}
						}
						// An empty list removes the old cards, because showEgsTag, which would
						// clear them, is not called.
						if (egs_Forselect.size() == 0) {
							textView_notify.setText("未上传任何作品");
							textView_notify.setVisibility(View.VISIBLE);
							layout_eg_data.removeAllViews();
							
						} else {
							textView_notify.setVisibility(View.GONE);
							showEgsTag();
						}
					} else {
						ToastUtils.showToast(ProductionListActivity.this,
								json.getString("msg"));
					}

				} catch (Exception e) {
					Log.v("解析json错误", response.getBody());
					e.printStackTrace();

				}

			}

			@Override
			public void onStart(ApiResponse response) {
			}

			@Override
			public void onFailure(ApiResponse response) {
				
			}

		});
		egRequest.executePost();
	}

	private void showEgsTag() {
		layout_eg_data.removeAllViews();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_product_bg)
				.showImageOnFail(R.drawable.icon_product_bg)
				.resetViewBeforeLoading(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true).build();

		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
		// All three sizes scale from a 720 px design. On a 1080 px screen the margin is 30, the
		// card is 1050 by 600, and 1050 plus two 15 px side margins fills the width.
		marginSize = d.getWidth() * 20 / 720;
		layoutHeight = d.getWidth() * 400 / 720;
		layoutWidth = d.getWidth() * 700 / 720;

		for (int i = 0; i < egs_Forselect.size(); i++) {
			RelativeLayout itemView = (RelativeLayout) LayoutInflater.from(
					this).inflate(R.layout.production_list_item, null);
			RoundImageView roundImageView = (RoundImageView) itemView
					.findViewById(R.id.iv_eg_product);
			TextView tv_eg_title = (TextView) itemView
					.findViewById(R.id.tv_eg_title);

			LayoutParams params = new LayoutParams(layoutWidth, layoutHeight);
			params.setMargins(marginSize / 2, marginSize / 2, marginSize / 2,
					marginSize / 2);
			// Every card has half a margin above and below, so adjacent cards are one full margin
			// apart; the first card gets a full top margin to match that gap at the screen edge.
			if (i == 0)
				params.setMargins(marginSize / 2, marginSize, marginSize / 2,
						marginSize / 2);
			itemView.setLayoutParams(params);
			ProductionItem italInfo = egs_Forselect.get(i);
			ImageView ivFlash = (ImageView) itemView.findViewById(R.id.iv_eg_video);
			if (italInfo.videoCount > 0) {
				ivFlash.setVisibility(View.VISIBLE);
			} else {
				ivFlash.setVisibility(View.GONE);
			}
			ImageView iv_mengceng = (ImageView) itemView.findViewById(R.id.iv_mengceng);
			ImageView iv_eg_up = (ImageView) itemView
					.findViewById(R.id.iv_eg_up);
			if (isShowToTopButton) {
				iv_eg_up.setVisibility(View.VISIBLE);
				iv_mengceng.setVisibility(View.VISIBLE);
			} else {
				iv_eg_up.setVisibility(View.GONE);
				iv_mengceng.setVisibility(View.GONE);
			}
			
			// The product id stored as the tag lets the click handler find this card again after
			// pins have changed the view order.
			iv_eg_up.setTag(egs_Forselect.get(i).productId);
			iv_eg_up.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					View seltView = null;
					// The card is found by matching the up button's tag rather than by the loop
					// index, because earlier pins may have moved views; with duplicate ids the
					// first match wins.
					for (int i = 0; i < layout_eg_data.getChildCount(); i++) {
						View itView = layout_eg_data.getChildAt(i);
						ImageView ivt = (ImageView) itView
								.findViewById(R.id.iv_eg_up);
						if (v.getTag().toString().equals(ivt.getTag().toString())) {
							seltView = layout_eg_data.getChildAt(i);
							break;
						}
					}

					if (null != seltView) {
						// The request keeps both the id to send and the view to move, which its
						// success callback reads back through getItemView.
						mSetTopProductRequest.setProductId(v.getTag()
								.toString());
						mSetTopProductRequest.setItemView(seltView);
						mSetTopProductRequest.executePost();
					}
				}
			});
			tv_eg_title.setText(italInfo.title);
			// With an empty cover address no load is started, so the image view keeps its layout
			// default.
			if (!"".equals(italInfo.faceImage)) {
				// 显示图片
				ImageLoader.getInstance().displayImage(italInfo.faceImage,
						roundImageView, options, null);
			}
			// Cards with an empty url get no click handler, so they do not open WebMoreActivity.
			if (!"".equals(italInfo.url)) {
				itemView.setTag(italInfo.url);
				itemView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ProductionListActivity.this,
								WebMoreActivity.class);
						intent.putExtra("url", v.getTag().toString());
						startActivity(intent);
					}
				});
			}
			layout_eg_data.addView(itemView);
		}
	}

	/**
	 * Holds one parsed post; the cards use only the id, title, cover image, url and video count.
	 */
	class ProductionItem {
		String productId;
		String title;
		String faceImage;
		String faceUrl;
		String url;
		String description;
		int imageCount;
		int videoCount;
		boolean selected = false;
	}
}
