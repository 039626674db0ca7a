/*
 * Shows a notice as read-only text and lets the user edit and return it only when the "isAdmin"
 * extra is true. onCreate disables the EditText and hides the counter, and only for admins it
 * shows one button labelled "编辑". That button's click handler uses its own label as the mode: the
 * first press hides textView_show, enables editing and sets the label to "保存". The second press
 * puts the text into a RESULT_OK intent and finishes. The back icon and the back key finish
 * without setting a result, so any edits are dropped. inputSize drives both the length filter and
 * the counter.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdario.BaseActivity;
import com.umeng.analytics.MobclickAgent;
import com.viewgroup.zongdongyuan.R;

public class InputMsgForNoticeActivity extends BaseActivity {
	public static final int InputAddress = 900001;

	EditText editText_userName;
	ImageView imageView_back;
	TextView textView_num, textView_show;
	Button textView_save;
	/**
	 * Read only in onCreate, where it decides whether the edit/save button is shown.
	 */
	boolean isAdmin;

	/**
	 * One value used by both the length filter and the counter, so the two always agree on the
	 * limit.
	 */
	int inputSize = 250;

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("InputMsgForNoticeActivity");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("InputMsgForNoticeActivity");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		setContentView(R.layout.newschedule_inputmsg3);
		isAdmin = intent.getBooleanExtra("isAdmin", false);
		initAllViews(intent.getStringExtra("value"));
		// The EditText starts disabled, so it can't be edited in view mode; until edit mode
		// starts, textView_show holds the text the user sees.
		editText_userName.setCursorVisible(false);
		editText_userName.setClickable(false);
		editText_userName.setEnabled(false);
		textView_num.setVisibility(View.GONE);
		if (isAdmin) {
			textView_save.setVisibility(View.VISIBLE);
			textView_save.setText("编辑");

		} else {
			textView_save.setVisibility(View.GONE);
		}
	}

	private void initAllViews(String value) {
		imageView_back = (ImageView) findViewById(R.id.imageView_back);
		editText_userName = (EditText) findViewById(R.id.editText_userName);
		textView_num = (TextView) findViewById(R.id.textView_num1232131);
		textView_show = (TextView) findViewById(R.id.textView_show);
		textView_show.setText(value);
		editText_userName.setText(value);
		// The counter is set here even though it stays hidden until edit mode; the "value" extra
		// must not be null.
		textView_num.setText(inputSize - value.length() + "");
		textView_save = (Button) findViewById(R.id.textView_save);
		textView_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The button label is the only record of the mode, so the literal here must match
				// the label set in onCreate; if they differ, the first press saves instead of
				// starting edit mode.
				if (textView_save.getText().toString().equals("编辑")) {
					textView_show.setVisibility(View.GONE);
					// The limit is applied only when editing starts; text that is already longer
					// is not cut, so the counter then shows a negative number.
					editText_userName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(inputSize) });
					textView_save.setText("保存");
					editText_userName.setCursorVisible(true);
					// Puts the cursor at the end, so new typing is added after the existing
					// notice.
					editText_userName.setSelection(editText_userName.getText().length());
					editText_userName.setClickable(true);
					editText_userName.setEnabled(true);
					textView_num.setVisibility(View.VISIBLE);
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

				} else {
					Intent intent = new Intent();
					intent.putExtra("value", editText_userName.getText().toString());
					// This is the only path that sets a result.
					setResult(RESULT_OK, intent);
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText_userName.getWindowToken(), 0);
					finish();
				}
			}
		});
		imageView_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText_userName.getWindowToken(), 0);
				// No setResult call is made, so the caller gets the default RESULT_CANCELED and no
				// text.
				finish();
			}
		});

		editText_userName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence str, int start, int length, int count) {
				textView_num.setText(inputSize - str.toString().length() + "");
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
			// Same as the back icon: the activity finishes with no result, and edits are not
			// returned.
			finish();
			return false;
		} else return super.onKeyDown(keyCode, event);
	};

}
