/*
 * Chains three requests. The resend link sends an "exphone" SMS to the number from the intent. The
 * finish button checks the typed code. A passed check posts a profile update of the phone field,
 * and its success writes the number into the local user row and closes the screen. All three
 * requests share the Listener base: each shows the same progress dialog and reaches its own onOk
 * only when the server answers status 1.
 */
package com.obdario.mine;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.obdario.AppConstants;
import com.obdario.BaseActivity;
import com.obdario.api.ApiResponse;
import com.obdario.api.ResponseListener;
import com.obdario.db.table.UserTable;
import com.obdario.login.model.UserInfo;
import com.obdario.login.request.CheckCodeRequest;
import com.obdario.login.request.SmsCodeRequest;
import com.obdario.mine.request.UpdateUserRequest;
import com.obdario.utils.ToastUtils;
import com.obdario.utils.widget.dialog.PMProgressDialog;
import com.umeng.analytics.MobclickAgent;
import com.viewgroup.zongdongyuan.R;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 修改手机号：输入短信验证码。The code sent to the new number ("phone" extra) is checked, then the
 * number becomes my phone on the server and in the local user row.
 */
public class EditCellCheckMsgActivity extends BaseActivity {
	/**
	 * Read once from the "phone" intent extra and then used as the SMS target, the checked number
	 * and the new profile value. A missing extra leaves it null throughout.
	 */
	String phone;
	EditText editText_password;
	/**
	 * One dialog for all three requests: onStart shows it, and onSuccess or onFailure dismisses
	 * it.
	 */
	PMProgressDialog dialog;
	SmsCodeRequest mMsgRequest;
	CheckCodeRequest mRequest;
	UpdateUserRequest updateRequest;

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(EditCellCheckMsgActivity.class.getSimpleName());
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(EditCellCheckMsgActivity.class.getSimpleName());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registerfinish);
		phone = getIntent().getStringExtra("phone");
		dialog = new PMProgressDialog(this);
		mMsgRequest = new SmsCodeRequest(this);
		mMsgRequest.setPhone(phone);
		mMsgRequest.setType("exphone");
		mMsgRequest.setOnResponseListener(new Listener() {
			@Override
			void onOk(JSONObject json) {
				ToastUtils.showToast(EditCellCheckMsgActivity.this, "短信已下发");
			}
		});
		mRequest = new CheckCodeRequest(this);
		mRequest.setOnResponseListener(new Listener() {
			@Override
			void onOk(JSONObject json) {
				// Runs only after the server accepts the code. updateRequest is assigned further
				// down in onCreate, before any click can lead here.
				updateRequest.setField("phone");
				updateRequest.setValue(phone);
				updateRequest.executePost();
			}
		});
		updateRequest = new UpdateUserRequest(this);
		updateRequest.setOnResponseListener(new Listener() {
			@Override
			void onOk(JSONObject json) {
				// The local row changes only after the server update succeeds; getUser looks the
				// row up by the logged-in AppConstants.uid.
				UserTable table = new UserTable(EditCellCheckMsgActivity.this);
				UserInfo user = table.getUser(AppConstants.uid);
				user.setPhone(phone);
				table.updateUser(user);
				ToastUtils.showToast(EditCellCheckMsgActivity.this, "修改成功");
				finish();
			}
		});

		findViewById(R.id.imageView_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.editText_city)).setText("验证码已发送至：" + phone);
		findViewById(R.id.textView_sendAgin).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMsgRequest.executePost();
			}
		});
		findViewById(R.id.textView_suggest).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(EditCellCheckMsgActivity.this, SuggestActivity.class));
			}
		});
		editText_password = (EditText) findViewById(R.id.editText_password);
		findViewById(R.id.button_finish).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = editText_password.getText().toString();
				// Only an empty box is refused here; the code's length and form are left to the
				// server's check.
				if ("".equals(code)) {
					ToastUtils.showToast(EditCellCheckMsgActivity.this, "请输入手机验证码");
					return;
				}
				mRequest.setPhone(phone);
				mRequest.setCode(code);
				// Same type as the SMS request above, so the check names the same kind of code
				// that was sent.
				mRequest.setType("exphone");
				mRequest.executePost();
			}
		});
	}

	/** Shows the progress dialog while a request runs, and the server's msg when it refuses. */
	abstract class Listener implements ResponseListener {
		abstract void onOk(JSONObject json);

		@Override
		public void onStart(ApiResponse response) {
			dialog.setMsgText(getString(R.string.handle));
			dialog.show();
		}

		@Override
		public void onSuccess(ApiResponse response) {
			dialog.dismiss();
			try {
				// A body that is not a JSON object, or lacks status or msg, throws and ends in the
				// generic failure toast. Status 1 calls the request's own onOk, and any other
				// status shows the server's msg.
				JSONObject json = (JSONObject) new JSONTokener(response.getBody()).nextValue();
				if (json.getInt("status") == 1) {
					onOk(json);
				} else {
					ToastUtils.showToast(EditCellCheckMsgActivity.this, json.getString("msg"));
				}
			} catch (Exception e) {
				ToastUtils.showToast(EditCellCheckMsgActivity.this, "操作失败！");
				Log.v("解析json错误", response.getBody());
			}
		}

		@Override
		public void onFailure(ApiResponse response) {
			// A transport failure only hides the dialog; no message is shown.
			dialog.dismiss();
		}
	}
}
