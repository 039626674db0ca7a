/*
 * A share screen with a back button and four options: WeChat chat, WeChat timeline, QQ and
 * contacts. The WeChat and QQ options pass the stored "usercode" preference to the share helpers,
 * and the contacts option opens AddContactsFriendActivity. On top of the base class's reporting,
 * it records page start and end under this screen's name.
 */
package com.obdario.ammweixin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdario.BaseActivity;
import com.obdario.PMApplication;
import com.obdario.partner.AddContactsFriendActivity;
import com.obdario.utils.PreferenceUtils;
import com.obdario.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.viewgroup.zongdongyuan.R;

public class WeiXinShareActivity extends BaseActivity implements OnClickListener{
	/**
	 * super runs first, so BaseActivity's session pause is reported before the page end.
	 */
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("WeiXinShareActivity");
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("WeiXinShareActivity");
	}
	ImageView imageView_back;
	RelativeLayout layout_WeiXin, layout_WeiXinQuan, layout_Contacts, layout_QQ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weixinshareactivity);
		initAllViews();
	}
	
	/**
	 * Must run after setContentView. Every id has to exist in the layout, since the found views
	 * are used without null checks.
	 */
	private void initAllViews() {
		imageView_back = (ImageView) findViewById(R.id.imageView_back);
		imageView_back.setOnClickListener(this);
		layout_WeiXin = (RelativeLayout) findViewById(R.id.layout_WeiXin);
		layout_WeiXin.setOnClickListener(this);
		layout_WeiXinQuan = (RelativeLayout) findViewById(R.id.layout_WeiXinQuan);
		layout_WeiXinQuan.setOnClickListener(this);
		layout_Contacts = (RelativeLayout) findViewById(R.id.layout_Contacts);
		layout_Contacts.setOnClickListener(this);
		layout_QQ = (RelativeLayout) findViewById(R.id.layout_QQ);
		layout_QQ.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Clicks from any other view id fall through the switch and do nothing.
		switch (view.getId()) {
			case R.id.imageView_back:
				finish();
				break;
			case R.id.layout_WeiXin:
				// Both WeChat options check for the installed app first. When it is missing, they
				// show a toast and return without sharing.
				if (!WeChatShareHelper.isWeChatInstalled(WeiXinShareActivity.this)) {
					ToastUtils.showToast(WeiXinShareActivity.this, "你还未安装微信应用");
					return;
				}
				// The usercode is read at click time, so a changed value is used on the next tap.
				WeChatShareHelper.shareToSession(
						WeiXinShareActivity.this,
						WeChatShareHelper.createShareMessage(this,
								PreferenceUtils.getString(PMApplication.getAppContext(), "usercode")));
				break;
			case R.id.layout_WeiXinQuan:
				if (!WeChatShareHelper.isWeChatInstalled(WeiXinShareActivity.this)) {
					ToastUtils.showToast(WeiXinShareActivity.this, "你还未安装微信应用");
					return;
				}
				WeChatShareHelper.shareToTimeline(
						WeiXinShareActivity.this,
						WeChatShareHelper.createShareMessage(this,
								PreferenceUtils.getString(PMApplication.getAppContext(), "usercode")));
				break;

			case R.id.layout_QQ:
				// The QQ option has no install check here and passes null as the third argument.
				QQShareHelper.shareToQQ(WeiXinShareActivity.this, QQShareHelper
						.createShareParams(PreferenceUtils.getString(PMApplication.getAppContext(), "usercode")), null);
				break;

			case R.id.layout_Contacts:
				// Opens contacts without finishing, so pressing back returns to this screen; only
				// the back image finishes it.
				startActivity(new Intent(WeiXinShareActivity.this, AddContactsFriendActivity.class));
				break;
		}
	}

}
