/*
 * Edits one text value passed in through the "value" extra and hands the edited text back. Both
 * the back icon and the hardware back key put the current text in a "value" result with RESULT_OK,
 * hide the soft keyboard and finish, so leaving by either path returns the text. MobclickAgent is
 * told when the page starts and ends in onResume and onPause.
 */
package com.obdario.server;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdario.BaseActivity;
import com.umeng.analytics.MobclickAgent;
import com.viewgroup.zongdongyuan.R;

/**
 * 用户输入个人信息
 *
 */
public class InputIntroduceMsgActivity extends BaseActivity {
	
	EditText editText_userName;
	ImageView imageView_back;
	TextView textView_num;
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("InputIntroduceMsgActivity");
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("InputIntroduceMsgActivity");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		setContentView(R.layout.introduce_inputmsg);
		initAllViews( intent.getStringExtra("value"));
	}

	private void initAllViews( String value) {
	
		imageView_back = (ImageView) findViewById(R.id.imageView_back);
		editText_userName = (EditText) findViewById(R.id.editText_userName);
		textView_num = (TextView) findViewById(R.id.textView_num1232131);
		editText_userName.setText(value);
		// The "value" extra must be present, since its length is read here to place the cursor at
		// the end of the prefilled text.
		editText_userName.setSelection(value.length());
		imageView_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same steps as the back-key path in onKeyDown: set the result, hide the keyboard,
				// then finish.
				Intent intent = new Intent();
				intent.putExtra("value", editText_userName.getText().toString());
				setResult(RESULT_OK, intent);
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(editText_userName.getWindowToken(), 0);
				finish();
			}
		});
		editText_userName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is handled here instead of by super, so the result is set before finish and
		// the caller gets the edited text.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("value", editText_userName.getText().toString());
			setResult(RESULT_OK, intent);
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(editText_userName.getWindowToken(), 0);
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
