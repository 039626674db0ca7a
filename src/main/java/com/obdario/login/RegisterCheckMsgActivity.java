/*
 * Runs the phone-check step of registration: it shows the phone number passed in, lets the user
 * resend an SMS code after a 40-second countdown, and checks the typed code with the server.
 * SmsCodeRequest and CheckCodeRequest each have their own listener and share one progress dialog.
 * On a successful check the server's msg value is passed with the phone number to RegisterActivity
 * as authcode. Opening the screen starts the countdown without sending; each tap on the resend
 * text sends a code and restarts it.
 */
package com.obdario.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.obdario.login.request.CheckCodeRequest;
import com.obdario.login.request.SmsCodeRequest;
import com.obdario.mine.SuggestActivity;
import com.obdario.utils.ToastUtils;
import com.obdario.utils.widget.dialog.PMProgressDialog;
import com.umeng.analytics.MobclickAgent;
import com.viewgroup.zongdongyuan.R;

import org.json.JSONObject;
import org.json.JSONTokener;

// 手机验证页面
public class RegisterCheckMsgActivity extends BaseActivity implements
		ResponseListener {
	// 验证完成
	Button button_finish;
	// 重发验证短信
	TextView textView_sendAgin;
	// 显示验证码发送的手机号
	TextView editText_city;
	// 发送验证码
	SmsCodeRequest mMsgRequest;
	// 进度对话框
	PMProgressDialog dialog;
	// 验证请求
	CheckCodeRequest mRequest;
	// 输入收到的验证码
	EditText editText_password;
	// 返回
	ImageView imageView_back;
	// 电话号码
	String phone = "";
	// 倒计时线程
	Thread countdownThread;

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RegisterCheckMsgActivity");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RegisterCheckMsgActivity");
	}

	@Override
	protected void onDestroy() {
		if (countdownThread != null) {
			// Interrupting the countdown thread ends its sleep and its run method returns, so no
			// more messages reach the handler after the activity is gone.
			countdownThread.interrupt();
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.registerfinish);

		Intent intent = this.getIntent();
		// 电话号码
		phone = intent.getStringExtra("phone");
		// 发送验证码
		mMsgRequest = new SmsCodeRequest(this);
		// 验证请求
		mRequest = new CheckCodeRequest(this);
		mRequest.setOnResponseListener(this);

		// 进度对话框
		dialog = new PMProgressDialog(this);

		// The SMS request is set up once with the phone number and type "reg", then reused for
		// every resend.
		mMsgRequest.setPhone(phone);
		mMsgRequest.setType("reg");

		// 返回按钮
		imageView_back = (ImageView) findViewById(R.id.imageView_back);
		imageView_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		editText_city = (TextView) findViewById(R.id.editText_city);
		editText_city.setText("验证码已发送至：" + phone);
		// 重发短信
		textView_sendAgin = (TextView) findViewById(R.id.textView_sendAgin);
		// The resend text stays disabled until the countdown reaches 0.
		startThread();
		textView_sendAgin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mMsgRequest.executePost();
				startThread();
			}
		});
		// 建议按钮
		TextView textView_suggest = (TextView) findViewById(R.id.textView_suggest);
		textView_suggest.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(RegisterCheckMsgActivity.this,
						SuggestActivity.class);
				intent.putExtra("isLogin", 0);
				startActivity(intent);
			}
		});
		// 输入验证码
		editText_password = (EditText) findViewById(R.id.editText_password);
		// 完成按钮
		button_finish = (Button) findViewById(R.id.button_finish);
		button_finish.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String code = editText_password.getText().toString();
				// An empty code only shows a toast; the phone number and type "reg" are sent with
				// every check.
				if (!"".equals(code)) {
					mRequest.setPhone(phone);
					mRequest.setCode(code);
					mRequest.setType("reg");
					mRequest.executePost();
				} else {
					ToastUtils.showToast(RegisterCheckMsgActivity.this,
							"请输入手机验证码");
				}
			}
		});
		mMsgRequest.setOnResponseListener(new ResponseListener() {

			@Override
			public void onStart(ApiResponse arg0) {
				dialog.setMsgText(getString(R.string.handle));
				dialog.show();
			}

			@Override
			public void onSuccess(ApiResponse arg0) {
				dialog.dismiss();
				try {
					JSONObject o = (JSONObject) new JSONTokener(
							arg0.getBody()).nextValue();
					// Status 1 means the SMS went out. Otherwise code -1 is reported as a number
					// already registered, and any other code as a send error.
					if (o.getInt("status") == 1) {
						ToastUtils.showToast(RegisterCheckMsgActivity.this,
								"短信已下发");
					} else {
						if (o.getInt("code") == -1) {
							ToastUtils.showToast(RegisterCheckMsgActivity.this,
									"手机号已经被注册");
						} else {
							ToastUtils.showToast(RegisterCheckMsgActivity.this,
									"短信发送错误");
						}
					}
				} catch (Exception e) {
					ToastUtils.showToast(RegisterCheckMsgActivity.this,
							"操作失败！");
					Log.v("解析json错误", arg0.getBody());
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(ApiResponse arg0) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 重发验证码倒计时
	 */
	protected void startThread() {
		textView_sendAgin.setEnabled(false);
		// Created on the UI thread, so handleMessage can update the view; msg.what carries the
		// seconds left, and 0 switches back to the enabled resend look.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0) {
					// 时间为0
					textView_sendAgin.setText("重新发送");
					textView_sendAgin.setTextColor(getResources().getColor(
							R.color.color_black_33));
					textView_sendAgin.setTextSize(15);
					textView_sendAgin.setEnabled(true);
				} else {
					textView_sendAgin.setText(msg.what + "秒后可重发");
					textView_sendAgin.setTextColor(getResources().getColor(
							R.color.color_black_99));
					textView_sendAgin.setTextSize(12);
				}
			}
		};
		Thread thread = new Thread() {

			@Override
			public void run() {
				// Sends 40 down to 0, one a second, which is 41 messages over about 40 seconds.
				for (int msg = 40; msg >= 0; msg--) {
					handler.sendEmptyMessage(msg);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
				}
			}
		};
		thread.start();
		countdownThread = thread;
	}

	@Override
	public void onFailure(ApiResponse arg0) {
		dialog.dismiss();
	}

	@Override
	public void onStart(ApiResponse arg0) {
		dialog.setMsgText(getString(R.string.handle));
		dialog.show();
	}

	@Override
	public void onSuccess(ApiResponse arg0) {
		dialog.dismiss();
		try {
			JSONObject o = (JSONObject) new JSONTokener(arg0.getBody())
					.nextValue();
			// The server's msg becomes authcode for RegisterActivity. This screen is not finished
			// here, so back returns to it.
			if (o.getInt("status") == 1) {
				String  msg = o.getString("msg");
				Intent intent = new Intent(RegisterCheckMsgActivity.this,
						RegisterActivity.class);
				intent.putExtra("phone", phone);
				intent.putExtra("authcode", msg);
				startActivity(intent);
			} else {
				ToastUtils.showToast(RegisterCheckMsgActivity.this,
						o.getString("msg"));
			}
		} catch (Exception e) {
			ToastUtils.showToast(RegisterCheckMsgActivity.this, "操作失败！");
			Log.v("解析json错误", arg0.getBody());
			e.printStackTrace();
		}
	}
}
