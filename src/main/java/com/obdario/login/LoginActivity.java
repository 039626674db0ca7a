/*
 * Runs the login screen: it fills in the last used phone number and its saved avatar, then posts
 * the phone and hashed password when the user taps login. The activity is the login request's own
 * listener, so onStart, onSuccess and onFailure below handle that reply. A successful login stores
 * usercode and uid, sets a per-user cache directory, then searchUserMsg fetches the profile, saves
 * it to the user table and opens MainActivity. An update check runs separately at creation with
 * its own listener. One progress dialog is shared by both login steps and is dismissed on failure,
 * on an error status or on destroy.
 */
package com.obdario.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obdario.ActivityRegistry;
import com.obdario.AppConstants;
import com.obdario.BaseActivity;
import com.obdario.PMApplication;
import com.obdario.data.AppConfig;
import com.obdario.db.table.UserTable;
import com.obdario.api.ApiResponse;
import com.obdario.api.ResponseListener;
import com.obdario.login.request.LoginRequest;
import com.obdario.login.model.UserInfo;
import com.obdario.main.MainActivity;
import com.obdario.mine.SuggestActivity;
import com.obdario.mine.request.UpdateCheckRequest;
import com.obdario.partner.request.PartnerRequest;
import com.obdario.utils.HashUtils;
import com.obdario.utils.PreferenceUtils;
import com.obdario.utils.ToastUtils;
import com.obdario.utils.UpdateHelper;
import com.obdario.utils.widget.CircleImageView;
import com.obdario.utils.widget.dialog.PMProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.viewgroup.zongdongyuan.R;

import org.json.JSONObject;
import org.json.JSONTokener;

public class LoginActivity extends BaseActivity implements ResponseListener {

	/**
	 * 手机号
	 */
	EditText editText_phone;

	/**
	 * 密码
	 */
	EditText editText_password;
	CircleImageView imageView_head;

	/**
	 * Shared by the login request and the profile request: the login's onStart shows it, and it
	 * stays up through the profile fetch when login succeeds.
	 */
	PMProgressDialog dialog;

	/**
	 * 登陆接口
	 */
	LoginRequest mRequest;

	/**
	 * user_info表
	 */
	UserTable mTable;

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with onPageStart in onResume so analytics counts the time this page is visible.
		MobclickAgent.onPageEnd("LoginActivity");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("LoginActivity");
		// 保持光标始终在最后面
		editText_phone.setSelection(editText_phone.getText().length());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		// 检测更新
		checkUpdate();

		// Created before any request runs, because onStart and onFailure use it without a null
		// check.
		dialog = new PMProgressDialog(this);
		mRequest = new LoginRequest(this);
		// The activity itself receives the login callbacks, so onStart, onSuccess and onFailure
		// below belong to this request only.
		mRequest.setOnResponseListener(this);

		editText_phone = (EditText) findViewById(R.id.editText_phone);
		editText_password = (EditText) findViewById(R.id.editText_password);
		imageView_head = (CircleImageView) findViewById(R.id.imageView_head);

		// 注册
		Button button_register = (Button) findViewById(R.id.button_register);
		button_register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, RegisterInputPhoneActivity.class);
				startActivity(intent);
			}
		});

		// 登录
		Button button_login = (Button) findViewById(R.id.button_login);
		button_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phone = editText_phone.getText().toString();
				String password = editText_password.getText().toString();

				// Only exact empty strings are rejected, so a phone or password made of spaces is
				// still sent, and phone length is not checked here.
				if ("".equals(phone)) {
					ToastUtils.showToast(LoginActivity.this, "请输入手机号");
				} else if ("".equals(password)) {
					ToastUtils.showToast(LoginActivity.this, "请输入密码");
				} else {
					mRequest.setPhone(phone);
					// The password goes out only as a HashUtils hash, and the same phone string is
					// sent as both phone and account.
					mRequest.setPassword(HashUtils.hash(password));
					mRequest.setAccount(phone);
					mRequest.setClientId(AppConstants.clientId);
					mRequest.executePost();
				}
			}
		});

		// 忘记密码？
		TextView textView_forgetPsW = (TextView) findViewById(R.id.textView_forgetPsW);
		textView_forgetPsW.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, FindPasswordActivity.class);
				startActivity(intent);
			}
		});

		// 意见
		TextView textView_suggest = (TextView) findViewById(R.id.textView_suggest);
		textView_suggest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, SuggestActivity.class);
				// The isLogin extra is set to 0 on this path.
				intent.putExtra("isLogin", 0);
				startActivity(intent);
			}
		});

		// 显示上次登录的手机号和头像
		String phone = PreferenceUtils.getString(LoginActivity.this, "cell").trim();
		// setText runs before the watcher is attached, so the prefill does not fire
		// afterTextChanged; this direct call shows the avatar for the saved number instead.
		showImage(phone);
		editText_phone.setText(phone);
		editText_phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String phone = s.toString();
				// Runs on every edit, so the avatar resets to the default and reloads only once
				// the text is exactly 11 characters.
				showImage(phone);
			}
		});
	}

	/**
	 * 检测更新
	 */
	private void checkUpdate() {
		// This request has its own listener, so its replies never reach the activity's onStart or
		// onSuccess and no progress dialog appears. A network failure is ignored silently.
		UpdateCheckRequest request = new UpdateCheckRequest(this);
		request.setOnResponseListener(new ResponseListener() {

			@Override
			public void onStart(ApiResponse response) {
			}

			@Override
			public void onSuccess(ApiResponse response) {
				try {
					JSONObject jsonObject = (JSONObject) new JSONTokener(response.getBody()).nextValue();
					int status = jsonObject.getInt("status");
					// Any missing key in the reply throws, and the catch shows the generic failure
					// toast.
					if (status == 1) {
						JSONObject indexObject = jsonObject.getJSONObject("msg");
						int versionStatus = indexObject.getInt("status");
						String downurl = indexObject.getString("downurl");
						String content = indexObject.getString("content");
						// Version status 2 prompts only when UpdateHelper.shouldPromptUpdate allows it, 3
						// prompts every time, and any other value shows nothing.
						if (versionStatus == 2) {
							if (UpdateHelper.shouldPromptUpdate(LoginActivity.this)) {
								UpdateHelper.showUpdateDialog(LoginActivity.this, versionStatus, downurl, content);
							}
						} else if (versionStatus == 3) {
							UpdateHelper.showUpdateDialog(LoginActivity.this, versionStatus, downurl, content);
						}
					}
				} catch (Exception e) {
					ToastUtils.showToast(LoginActivity.this, "操作失败！");
					Log.v("解析json错误", response.getBody());
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(ApiResponse response) {
			}
		});
		request.executePost();
	}

	private void showImage(String phone) {
		int defaultId = R.drawable.icon_login_head_no;
		// Reset to the default first so an avatar from an earlier number does not stay while the
		// text is shorter or has no saved name.
		imageView_head.setImageResource(defaultId);
		if (!"".equals(phone) && phone.length() == 11) {
			// Preferences map the phone number to a saved avatar name. An empty or missing entry
			// leaves the default image.
			String name = PreferenceUtils.getString(LoginActivity.this, phone).trim();
			Log.e("getHeadImage", name);
			if (!"".equals(name)) {
				// The default drawable is also used when the URI is empty or the load fails. The
				// image is cached on disk and decoded as RGB_565.
				DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(defaultId)
						.showImageOnFail(defaultId).resetViewBeforeLoading(true).cacheOnDisk(true)
						.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
						.considerExifParams(true).build();
				ImageLoader.getInstance().displayImage(AppConstants.avatarUrlPrefix + name + AppConstants.avatarUrlSuffix,
						imageView_head, options, null);
			}
		}
	}

	@Override
	public void onFailure(ApiResponse arg0) {
		dialog.dismiss();
		ToastUtils.showToast(LoginActivity.this, "请连接网络");
	}

	@Override
	public void onStart(ApiResponse arg0) {
		dialog.setMsgText("正在登陆...");
		dialog.show();
	}

	@Override
	public void onSuccess(ApiResponse response) {
		try {
			JSONObject jsonObject = (JSONObject) new JSONTokener(response.getBody()).nextValue();
			int status = jsonObject.getInt("status");
			// The dialog is left open on status 1 because the profile request follows and reuses
			// it.
			if (status == 1) {
				JSONObject indexObject = jsonObject.getJSONObject("msg");
				int uid = indexObject.getInt("uid");
				String userCode = indexObject.getString("usercode");

				// 存储userCode和uid,到preferenceUtils
				PreferenceUtils.putString(PMApplication.getAppContext(), "usercode", userCode);
				PreferenceUtils.putString(PMApplication.getAppContext(), "uid", uid + "");
				// Must be set before searchUserMsg, which reads AppConstants.uid for the profile
				// request and for the cache path.
				AppConstants.uid = uid + "";

				// Each user gets their own cache folder; for uid 42 the path is cacheDir +
				// "user/42/".
				AppConfig.saveCacheDir(this, AppConstants.cacheDir + "user/" + AppConstants.uid + "/");

				// UserTable,为了存储UserInfo
				mTable = new UserTable(this);
				// 获取UserInfo，存入user_info表
				searchUserMsg(userCode);
			} else {
				dialog.dismiss();
				// On a non-1 status the msg field is read as a plain string and shown to the user.
				ToastUtils.showToast(LoginActivity.this, jsonObject.getString("msg"));
			}
		} catch (Exception e) {
			// Covers malformed JSON and missing uid, usercode or msg fields alike.
			dialog.dismiss();
			ToastUtils.showToast(LoginActivity.this, "操作失败！");
			Log.v("解析json错误", response.getBody());
			e.printStackTrace();
		}
	}

	/**
	 * 根据uid获取登陆用户的信息，存入user_info表后进入主界面
	 */
	private void searchUserMsg(final String userCode) {
		// The userCode from the login reply is carried into the UserInfo together with the profile
		// fields from this reply.
		PartnerRequest request = new PartnerRequest(this);
		request.setUserId(AppConstants.uid);
		request.executePost();

		request.setOnResponseListener(new ResponseListener() {

			@Override
			public void onStart(ApiResponse response) {
				dialog.setMsgText(getString(R.string.handle));
				dialog.show();
			}

			@Override
			public void onSuccess(ApiResponse response) {
				try {
					JSONObject jsonObject = (JSONObject) new JSONTokener(response.getBody()).nextValue();
					int status = jsonObject.getInt("status");
					if (status == 1) {
						JSONObject msgObject = jsonObject.getJSONObject("msg");
						JSONObject infoObject = msgObject.getJSONObject("info");
						UserInfo mInfo = new UserInfo();
						// The id arrives as a string and is parsed. A non-numeric id throws, and
						// the catch below closes the dialog and logs it.
						mInfo.setId(Integer.parseInt(infoObject.getString("id")));
						mInfo.setUsername(infoObject.getString("username"));
						mInfo.setJobId(infoObject.getInt("jobid"));
						mInfo.setAvatar(infoObject.getString("avatar"));
						mInfo.setPhone(infoObject.getString("phone"));
						mInfo.setSex(infoObject.getInt("sex"));
						mInfo.setProvince(infoObject.getInt("province"));
						mInfo.setCity(infoObject.getInt("city"));
						mInfo.setArea(infoObject.getInt("area"));
						mInfo.setLocation(infoObject.getString("location"));
						mInfo.setUserCode(userCode);
						mInfo.setGroupId(infoObject.getString("groupid"));
						mInfo.setGroupName(infoObject.getString("groupName"));
						mInfo.setChatId(infoObject.getString("chatId"));
						mInfo.setClientId(AppConstants.clientId);
						mInfo.setIntro(infoObject.getString("content"));

						// 存储userInfo到user_info表中
						if ((mTable.getUser(mInfo.getId() + "")) == null) {// 插入
							mTable.insert(mInfo);
						} else {// 更新
							mTable.updateUser(mInfo);
						}

						// Registered activities are closed before MainActivity starts. runLogin is
						// set both as an intent extra and on AppConstants, then this activity
						// finishes too.
						ActivityRegistry.getInstance().finishAll();
						Intent intent = new Intent(LoginActivity.this, MainActivity.class);
						intent.putExtra("runLogin", true);
						AppConstants.runLogin = true;
						startActivity(intent);
						finish();

					} else {
						dialog.dismiss();
						ToastUtils.showToast(LoginActivity.this, jsonObject.getString("msg"));
					}
				} catch (Exception e) {
					// A parse failure here closes the dialog and is logged, with no toast.
					dialog.dismiss();
					Log.v("解析json错误", response.getBody());
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(ApiResponse response) {
				// A network failure only closes the dialog and shows no toast.
				dialog.dismiss();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissed here so the dialog does not outlive the activity's window if it is still
		// showing.
		dialog.dismiss();
	}
}
