/*
 * Fetches the user's own QR code image from the server and shows it. The fetch only happens if the
 * network is available at creation; otherwise a toast is shown. MyQrCodeRequest posts, and the
 * success callback parses the JSON body: status 1 leads to msg.qrcodeUrl being loaded into the
 * ImageView through ImageLoader, and any other status shows msg as a toast. onStart and onFailure
 * are empty, so a failed request leaves the placeholder-free view unchanged.
 */
package com.obdario.erweima;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.obdario.BaseActivity;
import com.obdario.PMApplication;
import com.obdario.api.ApiResponse;
import com.obdario.api.ResponseListener;
import com.obdario.erweima.request.MyQrCodeRequest;
import com.obdario.utils.NetworkUtils;
import com.obdario.utils.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.viewgroup.zongdongyuan.R;

import org.json.JSONObject;
import org.json.JSONTokener;

public class MyErWeiMaActivity extends BaseActivity {
	ImageView imageView_erweima;

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyErWeiMaActivity");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyErWeiMaActivity");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_erweima);

		imageView_erweima = (ImageView) findViewById(R.id.imageView_erweima);
		
		boolean netAvail = NetworkUtils.isNetworkAvailable(PMApplication
				.getAppContext());
		if (netAvail) {
			GetMyErWeiMaRequestFromWeb();
		} 
		else {
			ToastUtils.showToast(MyErWeiMaActivity.this, "无网络，二维码加载失败。");
		}
	}

	private void GetMyErWeiMaRequestFromWeb() {
		// The listener must be attached before executePost below, or the response would have no
		// handler.
		MyQrCodeRequest Request = new MyQrCodeRequest(MyErWeiMaActivity.this);
		Request.setOnResponseListener(new ResponseListener() {
			@Override
			public void onStart(ApiResponse response) {
			}

			@Override
			public void onSuccess(ApiResponse response) {
				try {
					JSONTokener jsonParser = new JSONTokener(response
							.getBody());
					// The cast assumes the body's top-level value is a JSON object; an array or
					// plain string throws a ClassCastException, which is caught below like any
					// parse error.
					JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
					int result = jsonObject.getInt("status");
					// Example: {"status":1,"msg":{"qrcodeUrl":"..."}} loads the image, while
					// {"status":0,"msg":"..."} shows that text, so "msg" is an object or a string
					// depending on status.
					if (result == 1) {
						jsonObject = jsonObject.getJSONObject("msg");
						String qrcodeUrl = jsonObject.getString("qrcodeUrl");// 二维码图片地址
						showErWeiMa(qrcodeUrl);
					} else {
						String msg = jsonObject.getString("msg");
						ToastUtils.showToast(MyErWeiMaActivity.this, msg);
					}
				} catch (Exception e) {
					ToastUtils.showToast(MyErWeiMaActivity.this, "操作失败！");
					Log.v("解析json错误",response.getBody());
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(ApiResponse response) {
			}
		});
		Request.executePost();
	}

	protected void showErWeiMa(String ima_url) {
		// An empty URL skips loading entirely, so the ImageView keeps whatever the layout gave it.
		if (!"".equals(ima_url)) {
			// The same placeholder drawable covers loading, failure and empty URI. RGB_565 uses 2
			// bytes per pixel instead of 4, and resetViewBeforeLoading clears any earlier image
			// first.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.icon_product_bg)
					.showImageOnFail(R.drawable.icon_product_bg)
					.showImageOnLoading(R.drawable.icon_product_bg)
					.resetViewBeforeLoading(true).cacheOnDisk(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
					.build();
			// Passing null as the listener means no callback runs when loading finishes or fails.
			ImageLoader.getInstance().displayImage(ima_url, imageView_erweima,
					options, null);
		}
	}
}
