/*
 * Collects a new mobile number and asks the server to send a code for it. The tap handler checks
 * the number with PhoneUtils.isMobileNumber, stores it in phone and posts an SmsCodeRequest of
 * type "exphone". The activity itself listens to that request. On a status-1 reply it opens
 * EditCellCheckMsgActivity with the same phone and closes itself; otherwise the server or error
 * message is toasted.
 */
package com.obdario.mine;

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

/**
 * 设置手机号码页面
 */
public class EditeCellInputPhoneActivity extends BaseActivity implements
		ResponseListener {

	SmsCodeRequest mRequest;
	Button button_finish;
	/**
	 * Set when a valid number is submitted, and read in onSuccess so the next page receives the
	 * number that was actually sent.
	 */
	String phone = "";
	PMProgressDialog dialog;

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(EditeCellInputPhoneActivity.class.getSimpleName());
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(EditeCellInputPhoneActivity.class.getSimpleName());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editcellinputphone);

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

		final EditText phoneInput = (EditText) findViewById(R.id.editText_phone);
		button_finish = (Button) findViewById(R.id.button_finish);
		button_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				phone = phoneInput.getText().toString();
				// Only numbers passing isMobileNumber are sent; anything else stays on this page
				// with a hint.
				if (PhoneUtils.isMobileNumber(phone)) {
					// 验证
					mRequest.setPhone(phone);
					// The request type "exphone" is passed to the server along with the number.
					mRequest.setType("exphone");
					mRequest.executePost();
				} else {
					// An empty field gets the "please enter" prompt; any other rejected text gets
					// the "enter a correct number" prompt.
					String tip = phone.length() == 0 ? "请输入手机号" : "请输入正确的手机号";
					ToastUtils.showToast(EditeCellInputPhoneActivity.this,
							tip);
				}
			}
		});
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
			// The finish button is re-enabled on every reply, before parsing, so it is usable even
			// if parsing fails.
			button_finish.setEnabled(true);
			JSONObject json = (JSONObject) new JSONTokener(response.getBody())
					.nextValue();
			int status = json.getInt("status");
			if (status == 1) {
				// 验证成功
				Intent codeIntent = new Intent(EditeCellInputPhoneActivity.this,
						EditCellCheckMsgActivity.class);
				codeIntent.putExtra("phone", phone);
				startActivity(codeIntent);
				// Finishing here removes this page from the back stack, so leaving the code page
				// does not return to phone entry.
				finish();
			} else {
				ToastUtils.showToast(this, json.getString("msg"));
			}
		} catch (Exception e) {
			// Unlike the schedule pages, a parse failure also shows a generic failure toast
			// besides the log.
			ToastUtils.showToast(this, "操作失败！");
			Log.v("解析json错误", response.getBody());
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(ApiResponse response) {
		dialog.dismiss();
		// On a network failure only the dialog and the button are reset; no message is shown.
		button_finish.setEnabled(true);
	}
}
