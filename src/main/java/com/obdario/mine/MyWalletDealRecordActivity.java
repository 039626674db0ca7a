/*
 * Transaction record screen. It keeps references to the back icon, a "more" button and a data
 * container, and handles both clickable views in one switch: back finishes the screen and "more"
 * shows a toast. Analytics page start and end follow resume and pause.
 */
package com.obdario.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obdario.BaseActivity;
import com.obdario.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.viewgroup.zongdongyuan.R;

public class MyWalletDealRecordActivity extends BaseActivity implements View.OnClickListener{
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyWalletDealRecordActivity");
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyWalletDealRecordActivity");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallet_deal_record);
		initAllViews();
	}

	ImageView imageView_back;
	LinearLayout layout_data;
	Button button_more;

	private void initAllViews() {
		imageView_back = (ImageView)findViewById(R.id.imageView_back);
		imageView_back.setOnClickListener(this);
		button_more = (Button)findViewById(R.id.button_more);
		button_more.setOnClickListener(this);
		layout_data = (LinearLayout)findViewById(R.id.layout_data);
	}

	@Override
	public void onClick(View v) {
		// Only the two views registered in initAllViews reach this switch; any other id would fall
		// through with no effect.
		switch(v.getId()){
		case R.id.imageView_back:
			finish();
			break;
		case R.id.button_more:
			ToastUtils.showToast(this, "加载更多，功能待定！");
			break;
		}
	}

}
