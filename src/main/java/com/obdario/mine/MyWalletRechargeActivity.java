/*
 * Recharge screen whose only wired control is the back icon, which finishes the activity. Page
 * start is reported to the Umeng analytics agent on resume and page end on pause, under the class
 * name.
 */
package com.obdario.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.obdario.BaseActivity;
import com.umeng.analytics.MobclickAgent;
import com.viewgroup.zongdongyuan.R;

public class MyWalletRechargeActivity extends BaseActivity implements View.OnClickListener{
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyWalletRechargeActivity");
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyWalletRechargeActivity");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallet_recharge);
		initAllViews();
	}
	ImageView imageView_back;
	private void initAllViews() {
		imageView_back = (ImageView)findViewById(R.id.imageView_back);
		imageView_back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Any id other than the back icon does nothing here.
		switch(v.getId()){
		case R.id.imageView_back:
			finish();
			break;
		}
	}
}
