/*
 * Collects a phone number and requests a registration SMS code for it. A tap checks the number
 * with PhoneUtils, then posts an SmsCodeRequest of type "reg". The request reports back through
 * the ResponseListener callbacks, which show and dismiss a progress dialog. On a status of 1, the
 * number goes to RegisterCheckMsgActivity and this screen closes; otherwise a toast explains the
 * failure.
 */
package com.obdario.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.obdario.BaseActivity;
import com.obdario.api.ApiResponse;
import com.obdario.api.ResponseListener;
import com.obdario.login.request.SmsCodeRequest;
import com.obdario.utils.PhoneUtils;
import com.obdario.utils.ToastUtils;
import com.obdario.utils.widget.dialog.PMProgressDialog;
import com.umeng.analytics.MobclickAgent;
import com.viewgroup.zongdongyuan.R;

import org.json.JSONObject;
import org.json.JSONTokener;

public class RegisterInputPhoneActivity extends BaseActivity implements
		ResponseListener {
	Button button_finish;
	PMProgressDialog dialog ;
	/**
	 * Set on each button tap and read again in onSuccess to pass the number to the next screen.
	 */
	String phone = "";

	SmsCodeRequest mRequest;

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RegisterInputPhoneActivity");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RegisterInputPhoneActivity");

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registerinputphone);
		mRequest = new SmsCodeRequest(this);
		mRequest.setOnResponseListener(this);
		dialog = new PMProgressDialog(this);
		ImageView imageView_back = (ImageView) findViewById(R.id.imageView_back);
		imageView_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final EditText editText_phone = (EditText) findViewById(R.id.editText_phone);
		button_finish = (Button) findViewById(R.id.button_finish);

		button_finish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				phone = editText_phone.getText().toString();
				if (PhoneUtils.isMobileNumber(phone)) {
					mRequest.setPhone(phone);
					mRequest.setType("reg");
					mRequest.executePost();
				} else {
					// The message depends on the input. An empty field asks for a phone number,
					// while an input such as "123" that fails the check asks for a correct one.
					ToastUtils.showToast(RegisterInputPhoneActivity.this,
							phone.length() == 0 ? "请输入手机号" : "请输入正确的手机号");
				}
			}

		});

	}



	@Override
	public void onFailure(ApiResponse response) {
		dialog.dismiss();
		button_finish.setEnabled(true);
	}

	@Override
	public void onStart(ApiResponse response) {
		dialog.setMsgText(getString(R.string.handle));
		dialog.show();
	}

	@Override
	public void onSuccess(ApiResponse response) {
		dialog.dismiss();
		button_finish.setEnabled(true);
		try {
			// If the body is not a JSON object, or "status" or "code" is missing, the exception
			// lands in the catch below. That shows a generic failure toast and logs the raw body.
			JSONObject json = (JSONObject) new JSONTokener(response.getBody())
					.nextValue();
		if (json.getInt("status") == 1) {
			Intent in = new Intent(RegisterInputPhoneActivity.this,
					RegisterCheckMsgActivity.class);
			in.putExtra("phone", phone);
			startActivity(in);
			finish();
		} else {
			// A status other than 1 with code -1 means the number is already registered. Any other
			// code is reported as an SMS sending error.
			if(json.getInt("code")==-1){
				ToastUtils.showToast(this, "手机号已经被注册");
				
			}else{
			ToastUtils.showToast(this,"短信发送错误");
			}
		}
		} catch (Exception e) {
			ToastUtils.showToast(this,"操作失败！");
			Log.v("解析json错误",response.getBody());
			e.printStackTrace();
		}
	}

}
