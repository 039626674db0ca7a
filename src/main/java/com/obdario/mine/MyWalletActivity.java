/*
 * Wallet hub screen. Its back icon, record label and two buttons all go through one click handler.
 * That handler opens the deal-record, recharge or reflect screen for the matching view, or
 * finishes on back. Page start and end go to the Umeng analytics agent on resume and pause.
 */
package com.obdario.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdario.BaseActivity;
import com.umeng.analytics.MobclickAgent;
import com.viewgroup.zongdongyuan.R;

public class MyWalletActivity extends BaseActivity implements View.OnClickListener{
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyWalletActivity");
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyWalletActivity");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallet);
		initAllViews();
	}
	TextView textView_left;
	Button button_wallet_recharge;
	Button button_wallet_reflect;
	ImageView imageView_back;
	TextView textView_jiaoyijilu;
	/**
	 * Each view wired here uses this activity as its listener, so onClick needs a case for each of
	 * their ids; an id without a case is ignored.
	 */
	private void initAllViews() {
		textView_left = (TextView)findViewById(R.id.textView_left);
		button_wallet_recharge = (Button)findViewById(R.id.button_wallet_recharge);
		button_wallet_recharge.setOnClickListener(this);
		button_wallet_reflect = (Button)findViewById(R.id.button_wallet_reflect);
		button_wallet_reflect.setOnClickListener(this);
		imageView_back = (ImageView)findViewById(R.id.imageView_back);
		imageView_back.setOnClickListener(this);
		textView_jiaoyijilu = (TextView)findViewById(R.id.textView_jiaoyijilu);
		textView_jiaoyijilu.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Each opened screen stacks over this one, so finishing it returns here; only the back
		// icon closes the wallet.
		switch(v.getId()){
		case R.id.imageView_back:
			finish();
			break;
		case R.id.textView_jiaoyijilu:
			startActivity(new Intent(this,MyWalletDealRecordActivity.class));
			break;
		case R.id.button_wallet_recharge:
			startActivity(new Intent(this,MyWalletRechargeActivity.class));
			break;
		case R.id.button_wallet_reflect:
			startActivity(new Intent(this,MyWalletReflectActivity.class));
			break;
		}
	}
}
