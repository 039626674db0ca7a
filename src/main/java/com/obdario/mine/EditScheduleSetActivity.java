/*
 * Shows the two schedule switches, allow_partya and allow_friend, and lets the user flip each one
 * on the server. onCreate builds the shared SetScheduleRequest and progress dialog, then initData
 * fetches the current values with ScheduleInfoRequest. The fetched values are cached in
 * setSchedules and drawn as open or closed icons. A tap on a switch sends the opposite value
 * through setRequest. The activity's own onSuccess then reads the key and value back from
 * setRequest to update the cache and the icon. Until the first fetch succeeds the map is empty, so
 * switch taps send nothing.
 */
package com.obdario.mine;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 设置档期范围的页面
 */
public class EditScheduleSetActivity extends BaseActivity implements
		OnClickListener, ResponseListener {
	ImageView imageView_back, imageView_allow_group, imageView_allow_friend;
	RelativeLayout relativeLayout_setschedule;
	// 加载的dialog
	PMProgressDialog dialog;
	/**
	 * One request object serves both switches. onClick stores the key and value in it, and
	 * onSuccess reads them back to learn which switch the reply belongs to.
	 */
	SetScheduleRequest setRequest;

	// 保存档期的设置信息：allow_friend，allow_partya
	Map<String, Integer> setSchedules;

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(EditScheduleSetActivity.class.getSimpleName());
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(EditScheduleSetActivity.class.getSimpleName());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_schedule);
		initAllViews();
		// Created before initData, because initData's callback writes into it.
		setSchedules = new HashMap<String, Integer>();
		setRequest = new SetScheduleRequest(this);
		setRequest.setOnResponseListener(this);
		// The dialog must exist before initData runs, since both request listeners show and
		// dismiss it.
		dialog = new PMProgressDialog(this);
		initData();
	}

	private void initData() {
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
							// Status 1 means success with the settings in "msg"; any other status
							// carries a text message in "msg" instead, which is toasted.
							if (status == 1) {
								JSONObject msgObject = json
										.getJSONObject("msg");
								int allow_friend = msgObject
										.getInt("allow_friend");
								int allow_partya = msgObject
										.getInt("allow_partya");

								// Cached so that onClick can compute the flipped value without
								// another fetch.
								setSchedules.put("allow_friend", allow_friend);
								setSchedules.put("allow_partya", allow_partya);

								// Only the value 1 shows the open icon; 0 or any other number
								// shows the closed one.
								if (setSchedules.get("allow_partya") == 1) {

									imageView_allow_group
											.setImageResource(R.drawable.icon_state_open);
								} else {
									imageView_allow_group
											.setImageResource(R.drawable.icon_state_close);
								}
								
								if (setSchedules.get("allow_friend") == 1) {
									imageView_allow_friend
											.setImageResource(R.drawable.icon_state_open);
								} else {
									imageView_allow_friend
											.setImageResource(R.drawable.icon_state_close);
								}

							} else {
								ToastUtils.showToast(
										EditScheduleSetActivity.this, json
												.getString("msg"));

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
		imageView_back = (ImageView) findViewById(R.id.imageView_back);
		imageView_allow_group = (ImageView) findViewById(R.id.imageView_allow_group);
		relativeLayout_setschedule = (RelativeLayout) findViewById(R.id.relativeLayout_setschedule);
		imageView_allow_friend = (ImageView) findViewById(R.id.imageView_allow_friend);

		imageView_back.setOnClickListener(this);

		imageView_allow_group.setOnClickListener(this);
		relativeLayout_setschedule.setOnClickListener(this);
		imageView_allow_friend.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_back:
			finish();
			break;
		// The whole row opens UserCustomerActivity rather than toggling anything.
		case R.id.relativeLayout_setschedule:
			startActivity(new Intent(this, UserCustomerActivity.class));
			break;
		
		case R.id.imageView_allow_group:
			if (!NetworkUtils.isNetworkAvailable(PMApplication.getAppContext())) {

				ToastUtils.showToast(this, "本地网络连接失败。");
			} else {
				// The key is set even when the cached value is missing, but no request is sent in
				// that case.
				setRequest.setKey("allow_partya");
				// A null means the initial fetch has not succeeded yet, so the tap is ignored and
				// nothing is posted.
				if (setSchedules.get("allow_partya") != null) {
					// 如果是1的话，就设置为0
					if (setSchedules.get("allow_partya") == 1) {
						setRequest.setValue("0");
					} else {
						setRequest.setValue("1");
					}

					// Example: cached allow_partya 1 sends value "0"; on a status-1 reply,
					// onSuccess stores 0 and shows the closed icon.
					setRequest.executePost();
				}

			}
			break;
		case R.id.imageView_allow_friend:
			if (!NetworkUtils.isNetworkAvailable(PMApplication.getAppContext())) {

				ToastUtils.showToast(this, "本地网络连接失败。");
			} else {
				setRequest.setKey("allow_friend");

				if (setSchedules.get("allow_friend") != null) {
					if (setSchedules.get("allow_friend") == 1) {
						setRequest.setValue("0");
					} else {
						setRequest.setValue("1");
					}
					setRequest.executePost();
				}

			}
			break;
		default:
			break;
		}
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
	 * Handles replies to setRequest only; the initial fetch has its own anonymous listener.
	 */
	@Override
	public void onSuccess(ApiResponse response) {
		dialog.dismiss();
		try {
			JSONObject json = (JSONObject) new JSONTokener(response.getBody())
					.nextValue();
			int status = json.getInt("status");
			// Only on status 1 are the cache and icon changed, so a refused change leaves the old
			// state shown and toasts the server text.
			if (status == 1) {

				if (setRequest.getKey().equals("allow_partya")) {
					// Integer.valueOf turns "0" or "1" back into the cached int, so the next tap
					// flips from the new state.
					setSchedules
							.put("allow_partya", Integer.valueOf(setRequest.getValue()));
					if (setRequest.getValue().equals("1")) {
						imageView_allow_group
								.setImageResource(R.drawable.icon_state_open);
					} else {
						imageView_allow_group
								.setImageResource(R.drawable.icon_state_close);
					}
				} else if (setRequest.getKey().equals("allow_friend")) {
					setSchedules
							.put("allow_friend", Integer.valueOf(setRequest.getValue()));
					if (setRequest.getValue().equals("1")) {
						imageView_allow_friend
								.setImageResource(R.drawable.icon_state_open);
					} else {
						imageView_allow_friend
								.setImageResource(R.drawable.icon_state_close);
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
