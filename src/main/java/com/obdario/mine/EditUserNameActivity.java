/*
 * Lets the user edit a name passed in through the "userName" extra and hands the result back to
 * the caller. Save rejects an empty field; otherwise it returns the text under the same "userName"
 * key with RESULT_OK and closes. Back closes without setting a result.
 */
package com.obdario.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.obdario.BaseActivity;
import com.obdario.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.viewgroup.zongdongyuan.R;

public class EditUserNameActivity extends BaseActivity implements
		OnClickListener {
	ImageView imageView_back;
	EditText editText_userName;
	Button textView_save;

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(EditUserNameActivity.class.getSimpleName());
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(EditUserNameActivity.class.getSimpleName());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_username);
		initAllViews();
		Intent intent = getIntent();
		// The field is prefilled from the caller's extra of the same key that the result uses.
		editText_userName.setText(intent.getStringExtra("userName"));

	}

	/**
	 * 初始化所有控件
	 */
	private void initAllViews() {
		imageView_back = (ImageView) findViewById(R.id.imageView_back);
		editText_userName = (EditText) findViewById(R.id.editText_userName);
		textView_save = (Button) findViewById(R.id.textView_save);

		imageView_back.setOnClickListener(this);
		textView_save.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_back:
			finish();
			break;
		case R.id.textView_save:
			String username = editText_userName.getText().toString();
			// Only an exactly empty string is refused; a name of spaces passes through unchanged.
			if (("".equals(username))) {
				ToastUtils.showToast(this,"名字不能为空");
			} else {
				Intent intent = new Intent();
				intent.putExtra("userName", username);
				// The caller reads the new name from the "userName" extra of the returned intent.
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
			break;
		default:
			break;
		}
	}

}
