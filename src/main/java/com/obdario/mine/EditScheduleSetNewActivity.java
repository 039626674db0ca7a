/*
 * Edits the same two schedule settings as the older page, but treats allow_friend as a three-way
 * range. The range is shown as text from strName and picked in a bottom dialog, while allow_partya
 * stays a tap toggle. initData fetches both values into the int fields setSchedules and
 * allow_partya and draws them. Every change goes through the single setRequest: the caller sets
 * the key, the range dialog or toggle sets the value, and onSuccess reads both back to update the
 * fields and views. Here allow_partya 1 is drawn with the close icon and 0 with the open icon.
 */
package com.obdario.mine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdario.BaseActivity;
import com.obdario.PMApplication;
import com.obdario.api.ApiResponse;
import com.obdario.api.ResponseListener;
import com.obdario.mine.request.ScheduleInfoRequest;
import com.obdario.mine.request.SetScheduleRequest;
import com.obdario.utils.NetworkUtils;
import com.obdario.utils.ToastUtils;
import com.obdario.utils.widget.dialog.PMProgressDialog;
import com.umeng.analytics.MobclickAgent;
import com.viewgroup.zongdongyuan.R;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 编辑设置档期的页面
 */
public class EditScheduleSetNewActivity extends BaseActivity implements
		OnClickListener, ResponseListener {
	ImageView imageView_back, imageView_allow_group;
	RelativeLayout relativeLayout_setschedule, layout_set_friend;
	TextView textView_content;

	// 加载的dialog
	PMProgressDialog dialog;
	SetScheduleRequest setRequest;

	/**
	 * Indexed by the allow_friend value: 0, 1 and 2 pick the label shown in textView_content and
	 * on the dialog buttons.
	 */
	String[] strName = { "白名单用户", "好友和团队成员", "所有用户" };

	/**
	 * Current allow_friend range code; it stays 0 until the fetch succeeds, so the dialog
	 * highlights option 0 before then.
	 */
	int setSchedules;
	/**
	 * Defaults to 1, so a toggle tap before the fetch completes sends "0".
	 */
	int allow_partya = 1;

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(EditScheduleSetNewActivity.class.getSimpleName());
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(EditScheduleSetNewActivity.class.getSimpleName());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_schedule_new);
		initAllViews();

		setRequest = new SetScheduleRequest(this);
		setRequest.setOnResponseListener(this);
		dialog = new PMProgressDialog(this);
		initData();
	}

	private void initData() {
		// With no network this only writes a notice into the text view; the fetch below is still
		// started.
		if (!NetworkUtils.isNetworkAvailable(PMApplication.getAppContext())) {
			
			textView_content.setText("网络不可用");
		}

		ScheduleInfoRequest AGetAvailableRequest = new ScheduleInfoRequest(this);
		AGetAvailableRequest.executePost();
		AGetAvailableRequest
				.setOnResponseListener(new ResponseListener() {
					@Override
					public void onSuccess(ApiResponse response) {
						dialog.dismiss();
						try {
							JSONObject json = (JSONObject) new JSONTokener(
									response.getBody()).nextValue();
							int status = json.getInt("status");
							if (status == 1) {
								JSONObject msgObject = json
										.getJSONObject("msg");
								setSchedules = msgObject
										.getInt("allow_friend");

								// The bounds check keeps strName from being indexed out of range;
								// any other code shows an error text instead.
								if (setSchedules >= 0 && setSchedules <= 2) {
									textView_content
											.setText(strName[setSchedules]);
								} else {
									textView_content
											.setText("获取失败，请联系管理员。");
								}

								// Value 1 maps to the close icon and 0 to the open icon, the same
								// mapping onSuccess uses after a change.
								if (msgObject.getInt("allow_partya") == 1) {
									allow_partya = 1;
									imageView_allow_group
											.setImageResource(R.drawable.icon_state_close);
								} else {
									allow_partya = 0;
									imageView_allow_group
											.setImageResource(R.drawable.icon_state_open);
								}

							} else {
								ToastUtils.showToast(
										EditScheduleSetNewActivity.this,
										json.getString("msg"));
							}
						} catch (Exception e) {
							Log.v("解析json错误", response.getBody());
							e.printStackTrace();
						}
					}

					@Override
					public void onStart(ApiResponse response) {
						dialog.setMsgText(getString(R.string.handle));
						dialog.show();
					}

					@Override
					public void onFailure(ApiResponse response) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * 初始化所有控件
	 */
	private void initAllViews() {
		textView_content = (TextView) findViewById(R.id.textView_content);
		imageView_back = (ImageView) findViewById(R.id.imageView_back);
		relativeLayout_setschedule = (RelativeLayout) findViewById(R.id.relativeLayout_setschedule);
		layout_set_friend = (RelativeLayout) findViewById(R.id.layout_set_friend);
		imageView_allow_group = (ImageView) findViewById(R.id.imageView_allow_group);

		imageView_allow_group.setOnClickListener(this);
		imageView_back.setOnClickListener(this);
		relativeLayout_setschedule.setOnClickListener(this);
		layout_set_friend.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_back:
			finish();
			break;
		case R.id.relativeLayout_setschedule:
			startActivity(new Intent(this, UserCustomerActivity.class));
			break;
		case R.id.imageView_allow_group:
			if (!NetworkUtils.isNetworkAvailable(PMApplication.getAppContext())) {
				ToastUtils.showToast(this, "本地网络连接失败。");
			} else {
				setRequest.setKey("allow_partya");

				// Flips the cached value: 1 sends "0", and anything else sends "1".
				if (allow_partya == 1) {
					setRequest.setValue("0");
				} else {
					setRequest.setValue("1");
				}
				setRequest.executePost();
			}
			break;
		case R.id.layout_set_friend:
			// Only the key is set here; the value is set later by whichever dialog button is
			// picked, and cancelling sends nothing.
			setRequest.setKey("allow_friend");
			setScheduleShow(setSchedules);
			break;
		default:
			break;
		}
	}

	/**
	 * selected is the range at dialog-open time; it picks the highlighted button and suppresses a
	 * request when the same option is picked again.
	 */
	private void setScheduleShow(final int selected) {
		LayoutInflater inflater;
		inflater = LayoutInflater.from(EditScheduleSetNewActivity.this);
		View view = inflater.inflate(R.layout.edit_schedule_range, null);
		final Dialog alertDialog = new AlertDialog.Builder(this,
				R.style.dialog_untran).create();
		// The dialog is shown first, then given its content view, and only then is its window
		// resized.
		alertDialog.show();
		alertDialog.setContentView(view);
		alertDialog.setCanceledOnTouchOutside(true);

		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = display.getWidth(); // 设置宽度
		int screenHeight = display.getHeight();
		// Screens exactly 800 or 1812 pixels tall get 36% of the height, others 33%; e.g. 800
		// gives 288 and 1920 gives 633 after truncation.
		if (screenHeight == 800 || screenHeight == 1812) {
			lp.height = (int) ((double) screenHeight * 0.36);
		} else {
			lp.height = (int) ((double) screenHeight * 0.33);
		}
		alertDialog.getWindow().setAttributes(lp);

		Button button_cancel = (Button) view.findViewById(R.id.button_cancel);
		button_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View tempView) {
				alertDialog.dismiss();
			}
		});
		int redcolor = getResources().getColor(R.color.color_red_text);
		int blackcolor = getResources().getColor(R.color.color_black_33);
		Button button_sex0 = (Button) view.findViewById(R.id.button_sex0);
		Button button_sex1 = (Button) view.findViewById(R.id.button_sex1);
		Button button_sex2 = (Button) view.findViewById(R.id.button_sex2);

		button_sex0.setText(strName[0]);
		button_sex1.setText(strName[1]);
		button_sex2.setText(strName[2]);

		// The current option is red and the rest black; a code outside 0..2 leaves all three at
		// their layout colors.
		if (selected == 0) {
			button_sex0.setTextColor(redcolor);
			button_sex1.setTextColor(blackcolor);
			button_sex2.setTextColor(blackcolor);
		} else if (selected == 1) {
			button_sex0.setTextColor(blackcolor);
			button_sex1.setTextColor(redcolor);
			button_sex2.setTextColor(blackcolor);
		} else if (selected == 2) {
			button_sex0.setTextColor(blackcolor);
			button_sex1.setTextColor(blackcolor);
			button_sex2.setTextColor(redcolor);
		}

		button_sex0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View tempView) {
				alertDialog.dismiss();
				// The dialog is dismissed before the network check, so without a network the user
				// just sees a toast and must reopen it.
				if (!NetworkUtils.isNetworkAvailable(PMApplication.getAppContext())) {
					ToastUtils.showToast(EditScheduleSetNewActivity.this,
							"网络连接失败");
				} else {
					// Picking the already active option closes the dialog without posting.
					if (selected != 0) {
						setRequest.setValue("0");
						setRequest.executePost();
					}
				}
			}
		});

		button_sex1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View tempView) {
				alertDialog.dismiss();
				if (!NetworkUtils.isNetworkAvailable(PMApplication.getAppContext())) {
					ToastUtils.showToast(EditScheduleSetNewActivity.this,
							"网络连接失败");
				} else {
					if (selected != 1) {
						setRequest.setValue("1");
						setRequest.executePost();
					}
				}
			}
		});

		button_sex2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View tempView) {
				alertDialog.dismiss();
				if (!NetworkUtils.isNetworkAvailable(PMApplication.getAppContext())) {
					ToastUtils.showToast(EditScheduleSetNewActivity.this,
							"网络连接失败");
				} else {
					if (selected != 2) {
						setRequest.setValue("2");
						setRequest.executePost();
					}
				}
			}
		});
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

	/**
	 * The key read back from setRequest tells which setting this reply confirms.
	 */
	@Override
	public void onSuccess(ApiResponse response) {
		dialog.dismiss();
		try {
			JSONObject json = (JSONObject) new JSONTokener(response.getBody())
					.nextValue();
			int status = json.getInt("status");
			if (status == 1) {
				if (setRequest.getKey().equals("allow_friend")) {
					// Example: value "2" shows strName[2] in the text view.
					textView_content.setText(strName[Integer
							.valueOf(setRequest.getValue())]);
					// 记住新的范围，下次弹窗时高亮正确的选项
					setSchedules = Integer.valueOf(setRequest.getValue());
				} else if (setRequest.getKey().equals("allow_partya")) {

					// Only "1" stores 1 and shows the close icon; any other value stores 0 and
					// shows the open icon.
					if (setRequest.getValue().equals("1")) {
						allow_partya = 1;
						imageView_allow_group
								.setImageResource(R.drawable.icon_state_close);
					} else {
						allow_partya = 0;
						imageView_allow_group
								.setImageResource(R.drawable.icon_state_open);
					}
				}

			} else {
				ToastUtils.showToast(this, json.getString("msg"));
			}
		} catch (Exception e) {
			Log.v("解析json错误", response.getBody());
			e.printStackTrace();
		}
	}
}
