/*
 * Lets the user edit a note of up to 250 characters, received as the "value" extra, and hands the
 * edited text back to the caller. onCreate inflates the layout and calls initAllViews, which binds
 * the views, fills in the text and the counter, and adds the listeners. The back icon and the
 * hardware back key run the same steps: they put the current text into a RESULT_OK intent, hide
 * the soft keyboard and finish. A TextWatcher keeps the remaining-character counter in step with
 * the text.
 */
package com.obdario.schedule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdario.BaseActivity;
import com.umeng.analytics.MobclickAgent;
import com.viewgroup.zongdongyuan.R;

public class InputMsgForNoteActivity extends BaseActivity {
	public static final int InputBeizhu = 900002;
	EditText editText_userName;
	ImageView imageView_back;
	TextView textView_num;

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("InputMsgForNoteActivity");
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("InputMsgForNoteActivity");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		setContentView(R.layout.newschedule_inputmsg);
		initAllViews(intent.getStringExtra("value"));
		// The filter is added after initAllViews has filled in the text, so it limits later typing
		// and pasting to 250 characters, the same base the counter uses.
		editText_userName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(250) });
	}

	private void initAllViews(String value) {
		imageView_back = (ImageView) findViewById(R.id.imageView_back);
		editText_userName = (EditText) findViewById(R.id.editText_userName);
		textView_num = (TextView) findViewById(R.id.textView_num1232131);
		editText_userName.setText(value);
		// The counter shows characters left, so a 40-character value shows 210; the "value" extra
		// must not be null, because length() is called on it directly.
		textView_num.setText(250 - value.length() + "");
		imageView_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.putExtra("value", editText_userName.getText().toString());
				// The result is RESULT_OK even when the text is unchanged, and the caller reads it
				// back under the "value" key.
				setResult(RESULT_OK, intent);
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText_userName.getWindowToken(), 0);
				finish();
			}
		});

		editText_userName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence str, int start, int length, int count) {
				// The count is worked out again from the whole text, not from the count argument,
				// so typing, deleting and pasting all update it the same way.
				textView_num.setText(250 - str.toString().length() + "");
			}

			@Override
			public void beforeTextChanged(CharSequence str, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});

	};


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("value", editText_userName.getText().toString());
			setResult(RESULT_OK, intent);
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText_userName.getWindowToken(), 0);
			finish();
			// finish() has already been called, so returning false only stops this handler; the
			// default back handling does not run as well.
			return false;
		} else return super.onKeyDown(keyCode, event);
	};
}
