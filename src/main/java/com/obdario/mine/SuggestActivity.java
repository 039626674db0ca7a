/*
 * Feedback form. It reads an "isLogin" extra into a type and prepares one SuggestRequest with that
 * type and this activity as its response listener. On submit it fills in the user id, phone, app
 * version, device and typed content, then posts. The request's onStart, onSuccess and onFailure
 * callbacks drive a progress dialog and parse the JSON reply: status 1 closes the form, and any
 * other status shows the server message.
 */
package com.obdario.mine;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.obdario.AppConstants;
import com.obdario.BaseActivity;
import com.obdario.db.table.UserTable;
import com.obdario.api.ApiResponse;
import com.obdario.api.ResponseListener;
import com.obdario.login.model.UserInfo;
import com.obdario.mine.request.SuggestRequest;
import com.obdario.utils.AppInfoUtils;
import com.obdario.utils.ToastUtils;
import com.obdario.utils.widget.dialog.PMProgressDialog;
import com.umeng.analytics.MobclickAgent;
import com.viewgroup.zongdongyuan.R;

import org.json.JSONObject;
import org.json.JSONTokener;

public class SuggestActivity extends BaseActivity implements View.OnClickListener, ResponseListener {

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SuggestActivity");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SuggestActivity");
	}

	PMProgressDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggest);
		initAllViews();
		// The extra defaults to 1 when absent; type 0 reveals the note field, which is read as the
		// phone only in that case.
		type = this.getIntent().getIntExtra("isLogin", 1);
		if (type == 0) {
			editText_note.setVisibility(View.VISIBLE);
		}
		suggestRequest = new SuggestRequest(this);
		// The type is kept on the request as a string, so the submit branch compares the request's
		// type with "1" rather than reading the int field.
		suggestRequest.setType("" + type);
		suggestRequest.setOnResponseListener(this);
		dialog = new PMProgressDialog(this);
	};

	EditText editText_note;
	ImageView imageView_back;
	EditText editText_Content;
	Button button_comform;

	private void initAllViews() {
		editText_note = (EditText) findViewById(R.id.editText_note);
		imageView_back = (ImageView) findViewById(R.id.imageView_back);
		imageView_back.setOnClickListener(this);
		editText_Content = (EditText) findViewById(R.id.editText_Content);
		button_comform = (Button) findViewById(R.id.button_comform);
		button_comform.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_back:
			finish();
			break;
		case R.id.button_comform:
			String suggest = editText_Content.getText().toString();
			// "".endsWith(suggest) is true only when suggest is empty, so text made only of spaces
			// still passes and is sent.
			if ("".endsWith(suggest)) {
				ToastUtils.showToast(this, "请输入建议内容");
			} else {
				// For type "1" the user id and phone come from the stored user for
				// AppConstants.uid; for any other type the user id is empty and the phone is
				// whatever was typed in the note field.
				if ("1".equals(suggestRequest.getType())) {
					UserTable table = new UserTable(this);
					UserInfo userInfo = table.getUser(AppConstants.uid);
					suggestRequest.setUserId(AppConstants.uid);
					suggestRequest.setPhone(userInfo.getPhone());
				} else {
					suggestRequest.setUserId("");
					suggestRequest.setPhone(editText_note.getText().toString());
				}
				suggestRequest.setSystem("Android " + AppInfoUtils.getVersionName(this));
				// For maker "M", model "P" and release "10" this gives "M P 10".
				String phoneModel = android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL + " " + android.os.Build.VERSION.RELEASE;
				suggestRequest.setDevice(phoneModel);
				suggestRequest.setContent(suggest);
				suggestRequest.executePost();
			}
			break;
		}
	}

	SuggestRequest suggestRequest;

	int type = 1;

	@Override
	public void onFailure(ApiResponse apiResponse) {
		dialog.dismiss();
	}

	@Override
	public void onStart(ApiResponse apiResponse) {
		// The dialog shown here is dismissed in both onSuccess and onFailure, so it stays up for
		// the length of one request.
		dialog.setMsgText(getString(R.string.handle));
		dialog.show();
	}

	@Override
	public void onSuccess(ApiResponse apiResponse) {
		dialog.dismiss();
		try {
			String body = apiResponse.getBody();
			// The body must parse to a JSON object. A different value, a missing "status" or, for
			// a non-1 status, a missing "msg" all end in the catch, which logs the raw body and
			// leaves the form open.
			JSONTokener p = new JSONTokener(body);
			JSONObject jsonObject = (JSONObject) p.nextValue();
			int status = jsonObject.getInt("status");
			//判断结果
			if (status == 1) {
				ToastUtils.showToast(this, "提交成功");
				this.finish();
			}else {
				String msg = jsonObject.getString("msg");
				ToastUtils.showToast(this, msg);
			}
		} catch (Exception e) {
			Log.v("解析json错误", apiResponse.getBody());
			e.printStackTrace();
		}
	}

}
