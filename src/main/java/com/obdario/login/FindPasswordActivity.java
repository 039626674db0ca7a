/*
 * First step of password recovery: takes a phone number, checks its format with PhoneUtils, and
 * asks the server for an SMS code of type "forget" through SmsCodeRequest. The activity is the
 * request's listener: onStart shows the progress dialog, and onFailure or onSuccess hides it. A
 * JSON reply with status 1 moves on to FindPasswordCheckMsgActivity with the same phone number.
 */
package com.obdario.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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

public class FindPasswordActivity extends BaseActivity implements ResponseListener {
	PMProgressDialog dialog;
	/**
	 * Updated only on each button click, so onSuccess forwards the number that was actually sent,
	 * even if the field is edited while the request runs.
	 */
	String phone = "";
	SmsCodeRequest mRequest;
	Button button_finish;

	@Override
	protected void onPause() {

		super.onPause();
		MobclickAgent.onPageEnd("FindPasswordActivity");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FindPasswordActivity");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registerinputphone);
		TextView textView_title = (TextView) findViewById(R.id.textView_title);
		textView_title.setText("找回密码");
		mRequest = new SmsCodeRequest(this);
		mRequest.setOnResponseListener(this);
		dialog = new PMProgressDialog(this);
		ImageView imageView_back = (ImageView) findViewById(R.id.imageView_back);
		imageView_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final EditText editText_phone = (EditText) findViewById(R.id.editText_phone);

		button_finish = (Button) findViewById(R.id.button_finish);
		button_finish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				phone = editText_phone.getText().toString();
				// Only numbers that pass PhoneUtils.isMobileNumber reach the server; otherwise an
				// empty field and a malformed number get different toasts.
				if (PhoneUtils.isMobileNumber(phone)) {
					mRequest.setPhone(phone);
					mRequest.setType("forget");
					mRequest.executePost();
				} else {
					ToastUtils.showToast(FindPasswordActivity.this, phone.length() == 0 ? "请输入手机号" : "请输入正确的手机号");
				}

			}
		});
	};

	@Override
	public void onFailure(ApiResponse response) {
		dialog.dismiss();
	}

	@Override
	public void onStart(ApiResponse response) {
		dialog.setMsgText(getString(R.string.handle));
		dialog.show();
	}

	@Override
	public void onSuccess(ApiResponse response) {
		dialog.dismiss();
		// 获取msg数据成功
		try {
			// nextValue returns whatever JSON value the body starts with; a non-object body fails
			// the cast, and a missing key fails getInt, and either case lands in the catch below.
			JSONObject json = (JSONObject) new JSONTokener(response.getBody()).nextValue();

			// 验证码获取成功
			if (json.getInt("status") == 1) {
				Intent intent = new Intent(FindPasswordActivity.this, FindPasswordCheckMsgActivity.class);
				intent.putExtra("phone", phone);
				startActivity(intent);
			} else {
				// When status is not 1, code -1 gets its own message and every other code gets a
				// generic SMS-error toast.
				if (json.getInt("code") == -1) {
					ToastUtils.showToast(FindPasswordActivity.this, "手机号已经被注册");
				} else {
					ToastUtils.showToast(FindPasswordActivity.this, "短信发送错误");
				}
			}
		} catch (Exception e) {
			ToastUtils.showToast(FindPasswordActivity.this, "操作失败！");
			Log.v("解析json错误", response.getBody());
			e.printStackTrace();
		}
	}

}
