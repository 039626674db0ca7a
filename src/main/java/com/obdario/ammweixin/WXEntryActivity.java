/*
 * Receives WeChat SDK callbacks. At creation and on each new intent, it passes the intent to the
 * IWXAPI, which calls back onReq or onResp. onReq takes no action, while onResp turns the
 * response's error code into a string resource shown as a long toast.
 */
package com.obdario.ammweixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.viewgroup.zongdongyuan.R;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	// IWXAPI 是第三方app和微信通信的openapi接口
	private IWXAPI api;

	private Button gotoBtn, regBtn, launchBtn, checkBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // The API object must exist before handleIntent runs. onNewIntent relies on it having been
        // set here.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);

		api.registerApp("YOUR_WECHAT_APP_ID");

		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent pointing at the latest delivery and not the one that first
		// started the activity.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	// 微信发送请求到第三方应用时，会回调到该方法
	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		default:
			break;
		}
	}

	// 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
	// app发送消息给微信，处理返回消息的回调
	@Override
	public void onResp(BaseResp resp) {
		int result = 0;

		// Every code other than success, user cancel or auth denied falls to the unknown-error
		// text.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}

		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
	}

}
