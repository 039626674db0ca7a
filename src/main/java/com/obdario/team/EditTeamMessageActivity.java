/*
 * Edits one text value for a caller and hands it back through setResult. The intent's "case"
 * chooses the layout and the length limit, "value" pre-fills the field and "title" labels the
 * screen. A counter shows the characters left and is recomputed on each text change. Save returns
 * non-empty text under "value" with RESULT_OK, while the back image finishes without a result.
 */
package com.obdario.team;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdario.BaseActivity;
import com.obdario.mine.UserMessageActivity;
import com.obdario.utils.ToastUtils;
import com.viewgroup.zongdongyuan.R;

public class EditTeamMessageActivity extends BaseActivity implements OnClickListener {
	EditText editText_userName;
	ImageView imageView_back;
	Button textView_save;
	TextView textView_title,textView_num;
	/**
	 * Field being edited, taken from the "case" extra.
	 */
	int caseType;
	/**
	 * Used by the counter; a case matching no branch below keeps 250 but gets no length filter.
	 */
	int maxTextLength = 250;
	protected void onPause() {
		super.onPause();
	    com.umeng.analytics.MobclickAgent.onPageEnd("EditTeamMessageActivity");
	}
	
	protected void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onPageStart("EditTeamMessageActivity");
	}


	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(R.layout.edit_teammsg);

		Intent intent = getIntent();
		// A missing "case" extra is treated as the title case.
		caseType = intent.getIntExtra("case", TeamMessageActivity.EDITTEAM_title);
		
		if(TeamMessageActivity.EDITTEAM_title == caseType){
			// The second layout replaces the first before initAllViews, so the views are looked up
			// in edit_teammsg2.
			setContentView(R.layout.edit_teammsg2);
		}
		initAllViews();
		
		editText_userName.setText( intent.getStringExtra("value"));
		textView_title.setText(intent.getStringExtra("title"));
		// Read after setText so the first counter value counts the pre-filled text.
		String tempStr = editText_userName.getText().toString();
		// the allowed input length depends on which field is being edited
		switch (caseType) {
		// Title and phone share a limit of 15; for example a pre-filled "abc" shows 12 remaining.
		case TeamMessageActivity.EDITTEAM_title:
		case TeamMessageActivity.EDITTEAM_phone:{
			maxTextLength = 15;
			textView_num.setText(maxTextLength - tempStr.length()+"");
			editText_userName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxTextLength)});
			break;
		}	
		case TeamMessageActivity.EDITTEAM_desc:{
			maxTextLength = 250;
			textView_num.setText(maxTextLength - tempStr.length()+"");
			editText_userName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxTextLength)});
			break;
		}
		case UserMessageActivity.EDIT_USERCONTENT:{
      		maxTextLength = 100;
			textView_num.setText(maxTextLength - tempStr.length()+"");
			editText_userName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxTextLength)});
			break;
		}
		case TeamMessageActivity.EDITTEAM_address:{
      		maxTextLength = 50;
			textView_num.setText(maxTextLength - tempStr.length()+"");
			editText_userName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxTextLength)});
			break;
		}
		case TeamMessageActivity.EDITTEAM_slogan:{
      		maxTextLength = 20;
			textView_num.setText(maxTextLength - tempStr.length()+"");
			editText_userName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxTextLength)});
			break;
		}
		}
		editText_userName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The counter is recomputed from the whole text on each change, so pasting and
				// deleting are both counted.
				textView_num.setText(maxTextLength - s.toString().length()+"");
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
	
	private void initAllViews(){
		imageView_back = (ImageView)findViewById(R.id.imageView_back);
		editText_userName = (EditText)findViewById(R.id.editText_userName);
		textView_save = (Button)findViewById(R.id.textView_save);
		textView_title = (TextView)findViewById(R.id.textView_title);
		textView_num = (TextView)findViewById(R.id.textView_num1232131);
		imageView_back.setOnClickListener(this);
		textView_save.setOnClickListener(this);
	}
	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.textView_save:{
			String strName = editText_userName.getText().toString();
				
				// Empty text is refused with a toast and the screen stays open; text of only
				// spaces is accepted.
				if("".equals(strName)){
					ToastUtils.showToast(this, "内容为空");
					break;
				}
			Intent intent = new Intent();
			intent.putExtra("value", strName);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
		// Leaving by the back image sets no result, so the caller gets RESULT_CANCELED.
		case R.id.imageView_back:{
			finish();
			break;
		}
		default:
			break;
		}
	}
}
