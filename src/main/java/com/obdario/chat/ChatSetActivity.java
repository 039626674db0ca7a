/*
 * Lets the user switch chat notification sound, vibration and do-not-disturb on or off. Each row
 * click reads its checkbox, inverts it, passes the new value to the notification helper, saves it
 * in preferences under the current uid plus a setting name, and updates the checkbox.
 * Do-not-disturb hides the sound and vibration section while on. Turning it off shows that section
 * again and switches sound and vibration back on. Page start and end are reported to Umeng
 * analytics in onResume and onPause.
 */
package com.obdario.chat;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.obdario.AppConstants;
import com.obdario.BaseActivity;
import com.obdario.utils.PreferenceUtils;
import com.taobao.openimui.sample.NotificationInitSampleHelper;
import com.umeng.analytics.MobclickAgent;
import com.viewgroup.zongdongyuan.R;

/**
 * @category (设置主界面)
 */
public class ChatSetActivity extends BaseActivity implements OnClickListener{

	private CheckBox soundCheckBox, vibrationCheckBox, quietCheckBox;
	
	ImageView imageView_back; //返回按钮
	/**
	 * 声音设置
	 */
	View setting_content_layout;
	/**
	 * 声音
	 */
	View soundRelativeLayout;
	/**
	 * 震动
	 */
	View vibrationRelativeLayout;
	/**
	 * 免打扰
	 */
	View quietRelativeLayout;

	private NotificationInitSampleHelper mNotificationSettings;

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ChatSetActivity");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ChatSetActivity");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatset);
		initAllView();
	}
	private void initAllView(){
		imageView_back = (ImageView) findViewById(R.id.imageView_back);
		imageView_back.setOnClickListener(this);
		initNotificationSettings();
	}
	/**
	 * 初始化消息通知
	 */
	private void initNotificationSettings() {
		// Every setting is read and written through this helper with null arguments. The
		// checkboxes only display its values.
		mNotificationSettings = new NotificationInitSampleHelper(null);

		soundRelativeLayout = findViewById(R.id.setting_sound_layout);
		soundRelativeLayout.setOnClickListener(this);

		setting_content_layout = findViewById(R.id.setting_content_layout);

		vibrationRelativeLayout = findViewById(R.id.setting_vibration_layout);
		vibrationRelativeLayout.setOnClickListener(this);

		quietRelativeLayout = findViewById(R.id.setting_quiet_layout);
		quietRelativeLayout.setOnClickListener(this);

		soundCheckBox = (CheckBox) findViewById(R.id.setting_sound_check);
		vibrationCheckBox = (CheckBox) findViewById(R.id.setting_vibration_check);
		quietCheckBox = (CheckBox) findViewById(R.id.setting_quiet_check);

		soundCheckBox.setChecked(mNotificationSettings.needSound(null, null));
		// On open, an active do-not-disturb hides the sound and vibration rows, matching what
		// onClick does when it is switched on.
		if (mNotificationSettings.needQuiet(null, null)) {
			setting_content_layout.setVisibility(View.GONE);
		}

		vibrationCheckBox.setChecked(mNotificationSettings.needVibrator(null, null));
		quietCheckBox.setChecked(mNotificationSettings.needQuiet(null, null));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Listeners sit on the rows and not on the checkboxes, so each row click reads the current
		// checked state and flips it.
		case R.id.imageView_back:
			this.finish(); 
			break;
		case R.id.setting_sound_layout://声音
			boolean isNeedSound = ChatSetActivity.this.soundCheckBox.isChecked();
			mNotificationSettings.setNeedSound(!isNeedSound);
			// Keys combine the current uid with the setting name, so each account keeps its own
			// choices.
			PreferenceUtils.putBoolean(ChatSetActivity.this, AppConstants.uid+"NeedSound", !isNeedSound);
			ChatSetActivity.this.soundCheckBox.setChecked(!isNeedSound);
			break;
		case R.id.setting_vibration_layout://震动
			boolean isNeedVibration = ChatSetActivity.this.vibrationCheckBox
					.isChecked();
			mNotificationSettings.setNeedVibrator(!isNeedVibration);
			PreferenceUtils.putBoolean(ChatSetActivity.this, AppConstants.uid+"NeedVibrator", !isNeedVibration);
			ChatSetActivity.this.vibrationCheckBox.setChecked(!isNeedVibration);
			break;
		case R.id.setting_quiet_layout://免打扰
			boolean isNeedQuiet = ChatSetActivity.this.quietCheckBox.isChecked();
			mNotificationSettings.setNeedQuiet(!isNeedQuiet);
			PreferenceUtils.putBoolean(ChatSetActivity.this, AppConstants.uid+"NeedQuiet", !isNeedQuiet);
			ChatSetActivity.this.quietCheckBox.setChecked(!isNeedQuiet);
			// isNeedQuiet is the state before the click. True means do-not-disturb was on and is
			// now off, so the rows reappear and sound and vibration are both set to true. False
			// means it was just turned on, so the rows are hidden and their saved values are left
			// unchanged.
			if (isNeedQuiet) {
				setting_content_layout.setVisibility(View.VISIBLE);
				mNotificationSettings.setNeedSound(isNeedQuiet);
				PreferenceUtils.putBoolean(ChatSetActivity.this, AppConstants.uid+"NeedSound", isNeedQuiet);
				mNotificationSettings.setNeedVibrator(isNeedQuiet);
				PreferenceUtils.putBoolean(ChatSetActivity.this, AppConstants.uid+"NeedVibrator", isNeedQuiet);
				soundCheckBox.setChecked(isNeedQuiet);
				vibrationCheckBox.setChecked(isNeedQuiet);
			} else {
				setting_content_layout.setVisibility(View.GONE);
			}
			break;
		}
	}
}
