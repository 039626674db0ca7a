/*
 * Shows either a web page or a plain piece of text in an embedded WebView, chosen by the "url"
 * intent extra. Web addresses load into the view, and addresses under AppConstants.BASE_URL are
 * sent as a POST carrying the stored usercode and a time-based token. Any other text is rendered
 * as escaped HTML, and the share button is hidden. The WebViewClient catches link clicks: user
 * links open a profile screen, group links open a new copy of this screen, and wgmapp: links are
 * parsed as bridge commands. The share button opens a bottom sheet that shows url_main, copies it,
 * or hands it to an external browser.
 */
package com.obdario.erweima;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdario.AppConstants;
import com.obdario.BaseActivity;
import com.obdario.PMApplication;
import com.obdario.api.JsBridgeParser;
import com.obdario.mine.NewUserMessageActivity;
import com.obdario.utils.AppInfoUtils;
import com.obdario.utils.HashUtils;
import com.obdario.utils.PreferenceUtils;
import com.obdario.utils.ToastUtils;
import com.viewgroup.zongdongyuan.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

public class WebMoreActivity extends BaseActivity implements OnClickListener {
	ImageView imageView_back, imageView_share;
	TextView textView_title;
	WebView webView_content;
	/**
	 * Holds the "url" extra exactly as received; the share dialog later shows, copies and opens
	 * this value, not the page the WebView has navigated to since.
	 */
	String url_main;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webmore);
		initViews();
		url_main = getIntent().getStringExtra("url");
		if (url_main.startsWith("https://") || url_main.startsWith("http://")||url_main.startsWith("www.")) {
			if(url_main.startsWith(AppConstants.BASE_URL)){
				// Builds a form body of the form hash=<usercode>&token=<hash>&ctime=<seconds>;
				// postUrl sends it as the request body instead of a query string.
				String params="hash="+PreferenceUtils.getString(PMApplication.getAppContext(), "usercode");
				String ctime=System.currentTimeMillis()/1000+"";
				String token="YOUR_TOKEN_SALT";
				// The token is the hash of the fixed salt with ctime appended, and ctime is sent
				// too, so the server receives the same second that went into the hash.
				token = HashUtils.hash(token+ctime);
				params+="&token="+token;
				params+="&ctime="+ctime;
				webView_content.postUrl(url_main,params.getBytes());
			}else{
				// 启动webview 加载网页
				webView_content.loadUrl(url_main);
			}
			
			// Sharing is offered only for real addresses, because the dialog can open or copy
			// them.
			imageView_share.setVisibility(View.VISIBLE);
		} else {
			String baseUrl = null;
			String historyUrl = null;
			String mimeType = "text/html";
			String encoding = "UTF-8";
			// htmlEncode escapes the text, so input like "a<b>" is displayed literally and is not
			// parsed as markup; with a null base URL the snippet has no origin to resolve links
			// against.
			String data = "<html><body><br><br><br><br>" + "<font color='black'>&nbsp;&nbsp;&nbsp;&nbsp;"
					+ TextUtils.htmlEncode(url_main) + "</font>" + "</body></html>";
			webView_content.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
			imageView_share.setVisibility(View.GONE);
			textView_title.setText(url_main);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pausing and resuming the WebView together with the activity stops the page's extra
		// processing while the screen is not in front.
		webView_content.onResume();
		// Page-start here is paired with page-end in onPause, so the analytics library times only
		// the visible period.
		com.umeng.analytics.MobclickAgent.onPageStart("WebMoreActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		webView_content.onPause();
		com.umeng.analytics.MobclickAgent.onPageEnd("WebMoreActivity");
	}
	
	
	private void initViews() {
		textView_title = (TextView) findViewById(R.id.textView_title);
		imageView_back = (ImageView) findViewById(R.id.imageView_back);
		imageView_back.setOnClickListener(this);

		imageView_share = (ImageView) findViewById(R.id.imageView_share);
		imageView_share.setOnClickListener(this);

		webView_content = (WebView) findViewById(R.id.webView_content);
		// 启用js
		webView_content.getSettings().setJavaScriptEnabled(true);
		// 启用 WebChromeClient
		webView_content.setWebChromeClient(new WebChromeClient());
		// 自定义 UA
		String mUA = "Marriage" + "/" + AppInfoUtils.getVersionName(WebMoreActivity.this) + "(Android" + Build.VERSION.RELEASE
				+ ";" + Build.MANUFACTURER + ";" + Build.MODEL + ")" + "v" + AppInfoUtils.getVersionCode(WebMoreActivity.this);
		webView_content.getSettings().setUserAgentString(mUA);
		// 设置 WebViewClient
		webView_content.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.e("url--", url);
				String userId = null;
				if (url.startsWith("http")) {
					if (url.contains("/user/")) {
						userId = url.substring(url.indexOf("user/") + 5);
						Intent intent = new Intent(WebMoreActivity.this, NewUserMessageActivity.class);
						intent.putExtra("userId", userId);
						intent.putExtra("fromSameCity", false);
						intent.putExtra("type", "null");
						startActivity(intent);
						return true;
					} else if (url.contains("/group/")) {
						Intent intent = new Intent(WebMoreActivity.this, WebMoreActivity.class);
						intent.putExtra("url", url);
						startActivity(intent);
						return true;
					}
				} else if (url.startsWith("wgmapp:")) {
					// JsBridgeParser turns the wgmapp: link into key/value pairs; when isValid
					// rejects them, only a toast is shown.
					HashMap<String, String> hashUrl = JsBridgeParser.parseParams(url);
					String fun = "";
					if (!JsBridgeParser.isValid(hashUrl)) {
						ToastUtils.showToast(WebMoreActivity.this, "非法访问");
					} else {
						// Only "goback" (close this screen) and "dialog" (toast the URL-decoded
						// diaContent) are acted on; other func values do nothing.
						fun = hashUrl.get("func");
						if (fun.equals("goback")) {
							finish();
						} else if (fun.equals("dialog")) {
							String diaContent = hashUrl.get("diaContent");
							if (diaContent != null) {
								try {
									diaContent = URLDecoder.decode(diaContent, "UTF-8");
									ToastUtils.showToast(WebMoreActivity.this, diaContent);
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
				// For links not consumed above, the default WebViewClient returns false, so the
				// WebView loads the address itself.
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		// This client replaces the plain one set earlier and copies each page title into the
		// header; an empty title leaves the current header text as it is.
		webView_content.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				if (!"".equals(title)) {
					textView_title.setText(title);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_back:
			finish();
			break;
		case R.id.imageView_share:
			Open3WebSureDialog();
			break;
		default:
			break;
		}

	}

	/**
	 * 选择确认提示框
	 */
	private void Open3WebSureDialog() {
		// The layout is inflated with no parent because the dialog's window becomes its parent
		// once setContentView runs.
		View inflate = LayoutInflater.from(WebMoreActivity.this).inflate(R.layout.webmore_openurl, null);
		final Dialog dialog = new AlertDialog.Builder(WebMoreActivity.this, R.style.dialog_untran).create();
		dialog.show();
		// The content is set after show() because the AlertDialog builds its default layout during
		// show(); setting it afterwards replaces that layout.
		dialog.setContentView(inflate);
		dialog.setCanceledOnTouchOutside(true);

		Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		// Docks the dialog at the bottom at full screen width; the attributes take effect only
		// when setAttributes is called below.
		p.gravity = Gravity.BOTTOM;
		p.width = d.getWidth();
		int height = d.getHeight();

		// Exactly 800 or 1812 pixels of height get 31% of the screen and every other height gets
		// 29%; e.g. 800 gives 248 and 1920 gives (int) 556.8 = 556.
		if (height == 800 || height == 1812) {
			p.height = (int) (d.getHeight() * 0.31);
		} else {
			p.height = (int) (d.getHeight() * 0.29);
		}
		dialog.getWindow().setAttributes(p); // 设置生效
		// 取消
		Button button_cancel = (Button) inflate.findViewById(R.id.button_cancel);
		button_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// 当前webview地址
		TextView tv_webUrl = (TextView) inflate.findViewById(R.id.tv_url);
		tv_webUrl.setText(url_main);
		// 复制
		TextView button_callPhone = (TextView) inflate.findViewById(R.id.button_copyUrl);
		button_callPhone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the android.text ClipboardManager, whose setText replaces the clipboard
				// with the plain URL string.
				ClipboardManager clipboard = (ClipboardManager) getSystemService(

						Context.CLIPBOARD_SERVICE);
				// 将当前地址复制到剪贴板管理器中

				clipboard.setText(url_main);
				dialog.dismiss();
			}
		});
		// 浏览器打开
		TextView tv_openBrowse = (TextView) inflate.findViewById(R.id.button_openUrl);
		tv_openBrowse.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent openUrlintent = new Intent();
				openUrlintent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(url_main.startsWith("www.") ? "http://" + url_main : url_main);
				openUrlintent.setData(content_url);
				startActivity(openUrlintent);
			}
		});
	}

}
