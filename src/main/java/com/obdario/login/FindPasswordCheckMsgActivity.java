/*
 * Second step of password recovery: shows where the SMS code went, verifies the entered code with
 * CheckCodeRequest, and offers a resend after a 60-second countdown. The activity itself listens
 * to the verify request, and an anonymous listener handles the resend request; both share one
 * progress dialog. A background thread drives the countdown by posting one message per second to a
 * main-thread Handler, and onDestroy interrupts it. On a successful check, the reply's msg is
 * passed on as the authcode, together with the phone number, to NewPasswordActivity.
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

public class FindPasswordCheckMsgActivity extends BaseActivity implements ResponseListener {
	CheckCodeRequest mRequest;
	PMProgressDialog dialog;
	String phone="";
	Button button_finish;
	ImageView imageView_back;
	EditText editText_password;
	TextView editText_city,textView_sendAgin;
	/**
	 * Built once in onCreate with the phone number and type "forget", so each resend only needs
	 * executePost.
	 */
	SmsCodeRequest mMsgRequest;
	/**
	 * Holds the most recent countdown thread so onDestroy can stop it; interrupting wakes its
	 * sleep, and the thread then returns.
	 */
	Thread countdownThread;
	

	@Override
	protected void onPause() {

		super.onPause();
		MobclickAgent.onPageEnd("FindPasswordCheckMsgActivity");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FindPasswordCheckMsgActivity");

	}

	@Override
	protected void onDestroy() {
		if (countdownThread != null) {
			countdownThread.interrupt();
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registerfinish);
		// 得到手机号
		phone = getIntent().getStringExtra("phone");
		mMsgRequest = new SmsCodeRequest(this);
		mRequest = new CheckCodeRequest(this);
		mRequest.setOnResponseListener(this);
		dialog = new PMProgressDialog(this);
		mMsgRequest.setPhone(phone);
		mMsgRequest.setType("forget");
		
		
		imageView_back = (ImageView) findViewById(R.id.imageView_back);
		imageView_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		editText_city = (TextView) findViewById(R.id.editText_city);
		editText_city.setText("验证码已发送至：" + phone);
		// 启动倒计时
		textView_sendAgin = (TextView) findViewById(R.id.textView_sendAgin);
		// The countdown starts right away because the previous screen has just sent a code.
		startThread();
		
		// 点击重新获得验证码
		textView_sendAgin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The link is disabled until the countdown reaches 0, so a resend and a new
				// countdown can only start after the previous one has finished.
				mMsgRequest.executePost();
				startThread();
			}
		});
		((TextView)findViewById(R.id.textView_suggest)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FindPasswordCheckMsgActivity.this,SuggestActivity.class);
				intent.putExtra("isLogin", 0);
				startActivity(intent);
			}
		});

		editText_password = (EditText) findViewById(R.id.editText_password);
		
		button_finish = (Button) findViewById(R.id.button_finish);
		button_finish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String msgTial = editText_password.getText().toString();
				if (!"".equals(msgTial)) {
					mRequest.setPhone(phone);
					mRequest.setCode(msgTial);
					mRequest.setType("forget");
					mRequest.executePost();
				} else {
					ToastUtils.showToast(FindPasswordCheckMsgActivity.this, "请输入手机验证码");
				}
			}
		});

		// 重新发送短信的请求回调接口
		mMsgRequest.setOnResponseListener(new ResponseListener() {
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
					JSONObject json = (JSONObject) new JSONTokener(response.getBody()).nextValue();

					// 验证码获取成功
					if (json.getInt("status") == 1) {
						ToastUtils.showToast(FindPasswordCheckMsgActivity.this, "短信已下发");
					} else {
						if (json.getInt("code") == -1) {
							ToastUtils.showToast(FindPasswordCheckMsgActivity.this, "手机号已经被注册");
						} else {
							ToastUtils.showToast(FindPasswordCheckMsgActivity.this, "短信发送错误");
						}
					}
				} catch (Exception e) {
					ToastUtils.showToast(FindPasswordCheckMsgActivity.this, "操作失败！");
					Log.v("解析json错误", response.getBody());
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * 倒计时线程
	 */
	protected void startThread() {
		// Disables the resend link now; only the message with what == 0 enables it again.
		textView_sendAgin.setEnabled(false);
		getWindowManager().getDefaultDisplay();
		// The no-argument Handler binds to the calling thread's looper; startThread is called from
		// onCreate and click handlers, so messages are handled on the main thread, where views may
		// be touched.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				super.handleMessage(msg);
				// msg.what carries the seconds left; e.g. 45 shows "45秒后可重发" in small grey text,
				// and 0 restores the larger "重新发送" label.
				if (msg.what != 0) {
					textView_sendAgin.setText(msg.what + "秒后可重发");
					textView_sendAgin.setTextColor(getResources().getColor(R.color.color_black_99));
					textView_sendAgin.setTextSize(12);
				} else {
					textView_sendAgin.setText("重新发送");
					textView_sendAgin.setTextColor(getResources().getColor(R.color.color_black_33));
					textView_sendAgin.setTextSize(15);
					textView_sendAgin.setEnabled(true);
				}
			}
		};
		// 发送消息多线程
		countdownThread = new Thread() {
			public void run() {
				// Sends 61 messages, from 60 down to 0, one second apart.
				for (int i = 60; i >= 0; i--) {
					handler.sendEmptyMessage(i);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
				}
			};
		};
		countdownThread.start();
	}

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
		try {
			JSONObject json = (JSONObject) new JSONTokener(response.getBody()).nextValue();

			// 验证码校验成功
			if (json.getInt("status") == 1) {
				String authocde = json.getString("msg");
				Intent intent = new Intent(FindPasswordCheckMsgActivity.this, NewPasswordActivity.class);
				intent.putExtra("phone", phone);
				intent.putExtra("authcode", authocde);
				startActivity(intent);
			} else {
				ToastUtils.showToast(FindPasswordCheckMsgActivity.this, json.getString("msg"));
			}
		} catch (Exception e) {
			ToastUtils.showToast(FindPasswordCheckMsgActivity.this, "操作失败！");
			Log.v("解析json错误", response.getBody());
			e.printStackTrace();
		}
	}

}
