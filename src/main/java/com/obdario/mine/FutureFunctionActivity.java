/*
 * Shows the page at AppConstants.WEB_URL in a WebView and sends a user agent built from the app
 * name, version and device. A refresh label appears when no network is found at creation. Tapping
 * the label checks the network again and either reloads the page and hides the label, or shows a
 * toast asking for a connection. Page start and end are reported to the Umeng analytics agent on
 * resume and pause.
 */
package com.obdario.mine;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdario.AppConstants;
import com.obdario.BaseActivity;
import com.obdario.PMApplication;
import com.obdario.utils.AppInfoUtils;
import com.obdario.utils.NetworkUtils;
import com.obdario.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.viewgroup.zongdongyuan.R;

public class FutureFunctionActivity extends BaseActivity {
	/**
	 * Kept as a field so the refresh listener, which runs after onCreate returns, can reload the
	 * same view.
	 */
	WebView webView_content;
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FutureFunctionActivity");
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FutureFunctionActivity");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.futurefunction);
		
		ImageView imageView_back = (ImageView)findViewById(R.id.imageView_back);
		imageView_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webView_content = (WebView)findViewById(R.id.webView_content);
		//将版本信息作为浏览器的 User-Agent
		String versionInfo = "Marriage/" + AppInfoUtils.getAppName(this)+ "(Android" + Build.VERSION.RELEASE + ";" + Build.MANUFACTURER + ";" + Build.MODEL + ")v" + AppInfoUtils.getVersionName(this);
		// With app name "X", release "10", maker "M", model "P" and version "1.2", the agent set
		// here reads "Marriage/X(Android10;M;P)v1.2", with no space after "Android".
		webView_content.getSettings().setUserAgentString(versionInfo);
		// 加载需要显示的网页
		webView_content.loadUrl(AppConstants.WEB_URL);
		
		final TextView refreshView = (TextView) findViewById(R.id.textView_refresh);
		// The load above is issued whatever the network state; this check only decides whether the
		// label is offered as a retry.
		if (NetworkUtils.isNetworkAvailable(PMApplication.getAppContext())) {
			refreshView.setVisibility(View.GONE);
		} else {
			refreshView.setVisibility(View.VISIBLE);
		}
		refreshView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The network is checked on each tap because it may have changed since onCreate,
				// and the label is hidden only after a reload is issued.
				if (NetworkUtils.isNetworkAvailable(PMApplication.getAppContext())) {
					webView_content.loadUrl(AppConstants.WEB_URL);
					refreshView.setVisibility(View.GONE);
				} else {
					ToastUtils.showToast(FutureFunctionActivity.this, "请连接网络");
				}
			}
		});
	}
	
}
