/*
 * Handles the last step of a password reset: it takes the phone and authcode passed in by the
 * previous screen and posts them with the hashed new password. The activity is the reset request's
 * listener. onStart shows the progress dialog, and onSuccess or onFailure closes it. On status 1
 * every registered activity is closed and LoginActivity opens. Otherwise a toast is chosen from
 * the reply's code field.
 */
package com.obdario.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.obdario.ActivityRegistry;
import com.obdario.BaseActivity;
import com.obdario.api.ApiResponse;
import com.obdario.api.ResponseListener;
import com.obdario.login.request.ResetPasswordRequest;
import com.obdario.utils.HashUtils;
import com.obdario.utils.ToastUtils;
import com.obdario.utils.widget.dialog.PMProgressDialog;
import com.umeng.analytics.MobclickAgent;
import com.viewgroup.zongdongyuan.R;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 重置密码
 */
public class NewPasswordActivity extends BaseActivity implements ResponseListener {

	/**
	 * 短信发送验证码
	 */
	String authcode;
	/**
	 * 输入密码
	 */
	EditText editText_password;
	String password;
	String phone;
	ResetPasswordRequest mRequest;

	Button button_finish;

	PMProgressDialog dialog;

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NewPasswordActivity");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("NewPasswordActivity");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newpassword);
		// 获取上一个界面传过来的参数
		Intent intent = getIntent();
		// Both extras are passed to the request unchanged, and either is null if the launching
		// intent did not supply it.
		phone = intent.getStringExtra("phone");
		authcode = intent.getStringExtra("authcode");

		mRequest = new ResetPasswordRequest(this);
		mRequest.setOnResponseListener(this);
		dialog = new PMProgressDialog(this);

		ImageView imageView_back = (ImageView) findViewById(R.id.imageView_back);
		imageView_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		editText_password = (EditText) findViewById(R.id.editText_password);
		// 完成
		button_finish = (Button) findViewById(R.id.button_finish);
		button_finish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				password = editText_password.getText().toString();
				// Only an exactly empty password is rejected. Spaces or any length are accepted.
				if (!"".equals(password)) {
					mRequest.setPhone(phone);
					mRequest.setAuthCode(authcode);
					mRequest.setPassword(HashUtils.hash(password));
					// The confirmation is the same hash, so the two fields always match in the
					// request.
					mRequest.setConfirmPassword(HashUtils.hash(password));
					mRequest.executePost();
				} else {
					ToastUtils.showToast(NewPasswordActivity.this, "密码不能为空");
				}
			}
		});
	}

	@Override
	public void onFailure(ApiResponse arg0) {
		dialog.dismiss();
		button_finish.setEnabled(true);
	}

	@Override
	public void onStart(ApiResponse arg0) {
		dialog.setMsgText(getString(R.string.handle));
		dialog.show();
	}

	@Override
	public void onSuccess(ApiResponse response) {
		// Closed before parsing, so every reply, including a malformed one, removes the dialog.
		dialog.dismiss();
		button_finish.setEnabled(true);
		try {
			JSONObject jsonObject = (JSONObject) new JSONTokener(response.getBody()).nextValue();
			int status = jsonObject.getInt("status");
			if (status == 1) {// 返回登录界面
				// 结束注册所有的Activity
				ActivityRegistry.getInstance().finishAll();
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				// Code -1 picks one message and any other code the other. A reply without a code
				// throws and falls into the generic failure toast.
				int code = jsonObject.getInt("code");
				if (code == -1) {
					ToastUtils.showToast(this, "手机号已经被注册");
				} else {
					ToastUtils.showToast(this, "短信发送错误");
				}
			}
		} catch (Exception e) {
			ToastUtils.showToast(this, "操作失败！");
			Log.v("解析json错误", response.getBody());
			e.printStackTrace();
		}
	}
}
