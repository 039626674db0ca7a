/*
 * Shows the user a web address and a button that opens the QR scanner, acting as a go-between that
 * hands a scanned string back to whoever started this screen. The address is built from
 * AppConstants.BASE_URL. The button starts MipcaActivityCapture for a result under SCAN_CODE. A
 * successful result copies "scan_result" into this activity's own result and closes it, while a
 * cancelled scan only shows a toast.
 */
package com.obdario.erweima;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdario.AppConstants;
import com.obdario.BaseActivity;
import com.obdario.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.viewgroup.zongdongyuan.R;

public class LoginWebByShaoMiaoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code passed to startActivityForResult and matched again in onActivityResult.
	 */
	public static final int SCAN_CODE = 1;
	
	ImageView imageView_back;
	TextView tv_web;
	Button button_login;
	
	@Override
	protected void onPause() {
		super.onPause();
		// Analytics page tracking is paired: the page name ended here must match the one started
		// in onResume.
		MobclickAgent.onPageEnd("LoginWebByShaoMiaoActivity");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("LoginWebByShaoMiaoActivity");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_web);
		
		initViews();
	}
	
	private void initViews(){
		imageView_back = (ImageView)findViewById(R.id.imageView_back);
		tv_web = (TextView)findViewById(R.id.tv_web);
		// The shown address is BASE_URL with its first "ap10" replaced by "www". replaceFirst reads
		// the first argument as a regex.
		String webUri = AppConstants.BASE_URL.replaceFirst("ap10", "www");
		tv_web.setText("1.电脑上访问"+webUri);
		button_login = (Button)findViewById(R.id.button_login);
		
		imageView_back.setOnClickListener(this);
		button_login.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_back:{
			finish();
			break;
		}
		case R.id.button_login:{//登陆其他
			Intent intent = new Intent(LoginWebByShaoMiaoActivity.this,MipcaActivityCapture.class);
			// With FLAG_ACTIVITY_CLEAR_TOP, an existing capture activity in the task is reused and
			// anything above it is cleared, rather than stacking a second scanner.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			startActivityForResult(intent, SCAN_CODE);
			
			break;
		}
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		case SCAN_CODE:{
			// Result codes other than OK and CANCELED fall through silently and leave this screen
			// open.
			if (resultCode ==RESULT_OK) {
				Intent data = new Intent();
				data.putExtra("scan_result", intent.getStringExtra("scan_result"));
				setResult(RESULT_OK,data);
				finish();
			}
			else if(resultCode == RESULT_CANCELED){
				ToastUtils.showToast(LoginWebByShaoMiaoActivity.this, "没有扫描出结果");
			}
			break;
		}
		default:
			break;
		}
	}
}
