/*
 * Runs the last step of registration, entered with a verified phone number and code as extras. It
 * collects a name, a job, a region, a password, agreement consent and an avatar, checks them, and
 * posts them with RegisterRequest. The avatar comes from a bottom dialog offering the camera or
 * the gallery; the chosen image goes through the system crop screen, then UploadImageRequest
 * uploads it, and its listener stores the returned image name in avatar, which registration
 * requires. The region comes back from RegisterChooseCityActivity through onActivityResult. On a
 * successful response the user is saved locally and in preferences, and the main screen opens.
 */
package com.obdario.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdario.ActivityRegistry;
import com.obdario.AppConstants;
import com.obdario.BaseActivity;
import com.obdario.PMApplication;
import com.obdario.data.AppConfig;
import com.obdario.db.table.JobTable;
import com.obdario.db.table.UserTable;
import com.obdario.api.ApiResponse;
import com.obdario.api.ResponseListener;
import com.obdario.login.request.RegisterRequest;
import com.obdario.login.request.UploadImageRequest;
import com.obdario.login.model.JobType;
import com.obdario.login.model.UserInfo;
import com.obdario.main.MainActivity;
import com.obdario.mine.AgreementActivity;
import com.obdario.mine.adapter.EidtUserJobAdapter;
import com.obdario.utils.HashUtils;
import com.obdario.utils.PreferenceUtils;
import com.obdario.utils.ToastUtils;
import com.obdario.utils.widget.CircleImageView;
import com.obdario.utils.widget.dialog.PMProgressDialog;
import com.viewgroup.zongdongyuan.R;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;
import org.json.JSONTokener;

//注册页
public class RegisterActivity extends BaseActivity implements OnClickListener,
		ResponseListener {
	// 注册按钮
	Button button_register;
	// 发生头像按钮
	CircleImageView iv_image;
	// 返回按钮
	ImageView imageView_back;
	// 无忧协议选择框
	ImageView imageView_select;
	// 职业
	TextView textView_job;
	// 无忧协议
	TextView textView_youhuxieyi;
	// 地址
	TextView textView_city;
	// 姓名
	EditText editText_name;
	// 密码
	EditText editText_password;
	// 无忧协议选择栏
	RelativeLayout select_all;

	// 进度对话框
	PMProgressDialog dialog;

	// 职业id
	int jobid = 1;
	// 地址
	int province = 2257;
	/**
	 * These defaults are replaced by the CHOOSE_CITY result; onActivityResult falls back to the
	 * same values when an extra is missing.
	 */
	int area = 2258;
	int city = 2259;
	String location = "重庆";
	// 经过md5加密的密码
	String password = "md5的密码";
	// 用户名
	String username = "输入的用户名";
	// 手机号
	String phone;
	// 手机型号
	String phoneName = "手机名称";
	/**
	 * Holds the msg value returned by the code check on RegisterCheckMsgActivity; it is sent back
	 * to the server with the registration.
	 */
	String authcode;
	// 头像的图片名
	String avatar;

	// 拍照标志
	private static final int TAKE_PICTURE = 0;
	// 选择图片标志
	private static final int CHOOSE_PICTURE = 1;
	// 获取城市标志
	private static final int CHOOSE_CITY = 2;
	// 裁剪图片标志
	private static final int CROOP_PICTURE = 3;
	private static final int SCALE = 5;

	// 请求
	RegisterRequest mRequest;
	/**
	 * Uploads the cropped avatar; its own listener, set in initRequest, writes the server image
	 * name into avatar.
	 */
	UploadImageRequest mUploadImageRequest;
	// 保存照片的临时文件
	File sdcardTempFile;
	/**
	 * Crop output file, while sdcardTempFile receives the camera photo. Each gets a new
	 * timestamped name in AppConstants.imageCacheDir whenever the picker or the crop starts.
	 */
	File sdcardTempFile1;


	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with onPageStart in onResume so the analytics agent can time this page.
		com.umeng.analytics.MobclickAgent.onPageEnd("RegisterActivity");
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onPageStart("RegisterActivity");
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.register);
		// 手机型号
		phoneName = android.os.Build.MANUFACTURER + " "
				+ android.os.Build.MODEL + " "
				+ android.os.Build.VERSION.RELEASE;
		// Both extras are put by RegisterCheckMsgActivity after the server accepted the SMS code.
		Intent intent = this.getIntent();
		// 获取上一页的手机号
		phone = intent.getStringExtra("phone");
		// 获取上一页的验证码
		authcode = intent.getStringExtra("authcode");
		// 数据初始化
		initData();
		// 视图初始化
		initAllViews();
		// 请求初始化
		initRequest();
	}

	/**
	 * Loaded once from the local JobTable in initData; list positions in the job dialog index
	 * straight into it.
	 */
	ArrayList<JobType> allJobs;

	/**
	 * 数据初始化
	 */
	private void initData() {
		// 获取所有可选的职业
		allJobs = new JobTable(this).getJobTypes();
	}

	/**
	 * 请求初始化
	 */
	private void initRequest() {
		// One progress dialog serves both the registration request and the avatar upload.
		dialog = new PMProgressDialog(RegisterActivity.this);
		mRequest = new RegisterRequest(this);
		mRequest.setOnResponseListener(this);
		mUploadImageRequest = new UploadImageRequest(this);
		// On status 1 the server image name in msg.imgsrc becomes avatar. Any other status shows
		// msg as a toast and leaves avatar unchanged, so registration stays blocked.
		mUploadImageRequest.setOnResponseListener(new ResponseListener() {

			@Override
			public void onStart(ApiResponse arg0) {
				dialog.setMsgText(getString(R.string.handle));
				dialog.show();
			}

			@Override
			public void onSuccess(ApiResponse arg0) {
				dialog.dismiss();
				try {
					JSONObject o = (JSONObject) new JSONTokener(
							arg0.getBody()).nextValue();
					if (o.getInt("status") == 1) {
						JSONObject m = o.getJSONObject("msg");
						avatar = m.getString("imgsrc");
					} else {
						ToastUtils.showToast(RegisterActivity.this,
								o.getString("msg"));
					}
				} catch (Exception e) {
					// A body that is not JSON or lacks a key ends here, and avatar keeps its
					// previous value.
					ToastUtils.showToast(RegisterActivity.this, "操作失败！");
					Log.v("解析json错误", arg0.getBody());
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(ApiResponse arg0) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 视图初始化
	 */
	private void initAllViews() {
		button_register = (Button) findViewById(R.id.button_register);
		imageView_back = (ImageView) findViewById(R.id.imageView_back);
		iv_image = (CircleImageView) findViewById(R.id.imageView_addImage);
		textView_job = (TextView) findViewById(R.id.textView_job);
		textView_city = (TextView) findViewById(R.id.textView_city);
		editText_name = (EditText) findViewById(R.id.editText_name);
		textView_youhuxieyi = (TextView) findViewById(R.id.textView_youhuxieyi);
		editText_password = (EditText) findViewById(R.id.editText_password);
		select_all = (RelativeLayout) findViewById(R.id.select_all);
		imageView_select = (ImageView) findViewById(R.id.imageView_select);

		// Every clickable view routes to onClick below, which dispatches on the view id.
		button_register.setOnClickListener(this);
		imageView_back.setOnClickListener(this);
		iv_image.setOnClickListener(this);
		textView_job.setOnClickListener(this);
		textView_youhuxieyi.setOnClickListener(this);
		textView_city.setOnClickListener(this);
		select_all.setOnClickListener(this);
		imageView_select.setOnClickListener(this);

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.imageView_back:// 返回
			finish();
			break;
		case R.id.textView_job:// 选择职业
			editUserJob(jobid);
			break;
		case R.id.button_register:// 注册
		{
			// The checks run in order and stop at the first failure with a toast: empty name, more
			// than 12 characters, '@', '#', job text still the placeholder, city text still the
			// placeholder, empty password, agreement unticked, no uploaded avatar. For example, a
			// 13-character name stops at the length check.
			username = editText_name.getText().toString();
			if ("".equals(username)) {
				ToastUtils.showToast(RegisterActivity.this, "请输入名称");
			} else if (username.length() > 12) {
				ToastUtils.showToast(RegisterActivity.this, "输入名称过长");
			} else if (username.contains("@")) {
				ToastUtils.showToast(RegisterActivity.this, "名称不能含有@符号");
			} else if (username.contains("#")) {
				ToastUtils.showToast(RegisterActivity.this, "名称不能含有#符号");
			} else if ("请选择职业".equals(textView_job.getText().toString())) {
				ToastUtils.showToast(RegisterActivity.this, "请选择职业");
			} else {
				// The location sent is whatever the city TextView shows, which the CHOOSE_CITY
				// result sets.
				location = textView_city.getText().toString();
				if ("请选择地址".equals(location)) {
					ToastUtils.showToast(RegisterActivity.this, "请选择地址");
				} else {
					String editText_psw = editText_password.getText()
							.toString();
					if ("".equals(editText_psw)) {
						ToastUtils.showToast(RegisterActivity.this, "请先输入密码");
					} else {
						// Only the HashUtils hash is kept in a field and sent; the typed text is
						// not stored.
						password = HashUtils.hash(editText_psw);
						if (!booleanSelect) {
							ToastUtils.showToast(RegisterActivity.this,
									"请先阅读协议");
						} else if (avatar == null) {
							ToastUtils.showToast(RegisterActivity.this,
									"请先选择头像");
						} else {
							// 数据输入没有问题后开始向服务器发送请求
							mRequest.setName(username);
							// Numeric ids are sent as strings by concatenating them with "".
							mRequest.setJobId(jobid + "");
							mRequest.setPhone(phone);
							mRequest.setPassword(password);
							mRequest.setProvince(province + "");
							mRequest.setArea(area + "");
							mRequest.setCity(city + "");
							mRequest.setLocation(location);
							mRequest.setAvatar(avatar);
							mRequest.setPhoneName(phoneName);
							mRequest.setChannel(AppConstants.CHANNEL);
							mRequest.setAuthcode(authcode);
							// The response comes back to this activity's own onStart, onSuccess
							// and onFailure.
							mRequest.executePost();
						}
					}
				}
			}
		}
			break;
		case R.id.textView_city:// 选择城市
			Intent intent = new Intent(this, RegisterChooseCityActivity.class);
			// The chosen region is handled in onActivityResult under CHOOSE_CITY.
			startActivityForResult(intent, CHOOSE_CITY);
			break;
		case R.id.imageView_addImage:// 建立头像
			showPicturePicker(this);
			break;
		case R.id.select_all:// 同意协议
			// The flag and the checkbox drawable change together; booleanSelect starts true, so
			// the first tap unticks it.
			if (booleanSelect) {
				imageView_select
						.setBackgroundResource(R.drawable.checkbox_normal);
				booleanSelect = false;
			} else {
				imageView_select
						.setBackgroundResource(R.drawable.checkbox_pressed);
				booleanSelect = true;
			}
			break;
		case R.id.textView_youhuxieyi:// 点击无忧协议跳转
			startActivity(new Intent(this, AgreementActivity.class));
			break;
		}
	}

	/**
	 * 选择职业
	 * 
	 * @param jobid
	 *            默认选中jobid
	 */
	private void editUserJob(int jobid) {
		// Shows the jobs as a dialog pinned to the bottom, full width and half the screen height,
		// for example 960 px on a 1920 px display.
		View view = LayoutInflater.from(this)
				.inflate(R.layout.edit_userjob, null);
		final Dialog pop = new AlertDialog.Builder(this, R.style.dialog_untran)
				.create();
		pop.show();
		pop.setContentView(view);
		pop.setCanceledOnTouchOutside(true);
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = pop.getWindow().getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = display.getWidth();
		lp.height = (int) (display.getHeight() * 0.5);

		pop.getWindow().setAttributes(lp);

		Button button_cancel = (Button) view.findViewById(R.id.button_cancel);
		button_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				pop.dismiss();
			}
		});
		// 职业适配器
		EidtUserJobAdapter mAdapter = new EidtUserJobAdapter(this, allJobs,
				jobid);
		ListView listView = (ListView) view.findViewById(R.id.listView_job);
		// The adapter gets the current jobid to mark the selection; its rows follow allJobs order,
		// which onItemClick relies on.
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				pop.dismiss();
				// 记录选中的职业ID
				textView_job.setText(allJobs.get(arg2).getName());
				// Qualified with RegisterActivity.this because the parameter jobid shadows the
				// field.
				RegisterActivity.this.jobid = allJobs.get(arg2).getId();
			}
		});

	}

	/**
	 * 结果返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TAKE_PICTURE:
				// The camera was told to write into sdcardTempFile, so the file is cropped and the
				// result intent is not read.
				startPhotoZoom(Uri.fromFile(sdcardTempFile));
				break;
			case CHOOSE_PICTURE:
				if (intent != null) {
					startPhotoZoom(intent.getData());
				}
				break;
			case CHOOSE_CITY:
				// Default values match the field initializers.
				province = intent.getIntExtra("province", 2257);
				area = intent.getIntExtra("area", 2258);
				city = intent.getIntExtra("city", 2259);
				location = intent.getStringExtra("location");
				Log.v("location", location);
				textView_city.setText(location);
				break;
			case CROOP_PICTURE:
				// The crop wrote to sdcardTempFile1 through its output extra. The image is shown
				// at once, but avatar is set only when the upload listener gets status 1.
				Bitmap photo = BitmapFactory.decodeFile(sdcardTempFile1
						.getAbsolutePath());
				iv_image.setImageBitmap(photo);
				mUploadImageRequest.setFile(sdcardTempFile1);
				mUploadImageRequest.executePost();
				break;
			}
		} else if (RESULT_CANCELED == resultCode) {
			switch (requestCode) {
			case TAKE_PICTURE:
				// A cancelled camera result still goes on to cropping when the temp file exists
				// and is not empty.
				if (sdcardTempFile != null && sdcardTempFile.exists()
						&& sdcardTempFile.length() > 0) {
					startPhotoZoom(Uri.fromFile(sdcardTempFile));
				}
				break;
			case CHOOSE_PICTURE:
				break;
			}
		}
	}

	/**
	 * Width and height in pixels of the square crop output.
	 */
	private int crop = 750;// 照片的像素

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Each crop writes to a fresh timestamped file that onActivityResult reads under
		// CROOP_PICTURE.
		sdcardTempFile1 = new File(AppConstants.imageCacheDir, "tmp_pic_"
				+ System.currentTimeMillis() + ".jpg");
		// Asks the system crop screen for a 1:1 area scaled to crop by crop pixels (750 x 750),
		// saved to sdcardTempFile1.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("output", Uri.fromFile(sdcardTempFile1));
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", crop);
		intent.putExtra("outputY", crop);
		intent.putExtra("outputFormat", "jpg");
		intent.putExtra("scaleUpIfNeeded", true);
		startActivityForResult(intent, CROOP_PICTURE);
	}

	// 记录是否同意协议
	boolean booleanSelect = true;

	/**
	 * 建立头像选择器
	 * 
	 */
	@SuppressWarnings("deprecation")
	public void showPicturePicker(Context context) {
		// Created on each picker opening; the camera option passes it as EXTRA_OUTPUT.
		sdcardTempFile = new File(AppConstants.imageCacheDir, "tmp_pic_"
				+ System.currentTimeMillis() + ".jpg");
		// 获取选择图片布局
		View view = LayoutInflater.from(this).inflate(R.layout.getphotostyle,
				null);
		final Dialog pop = new AlertDialog.Builder(this, R.style.dialog_untran)
				.create();
		pop.show();
		pop.setContentView(view);
		pop.setCanceledOnTouchOutside(true);
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = pop.getWindow().getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = display.getWidth();
		// On displays 800 or 1812 px tall the dialog takes 27% of the height, otherwise 25%: 800
		// gives 216 px and 1920 gives 480 px.
		int height = display.getHeight();
		if (height == 800 || height == 1812) {
			lp.height = (int) (height * 0.27);
		} else {
			lp.height = (int) (height * 0.25);
		}

		pop.getWindow().setAttributes(lp);

		Button button_cancel = (Button) view.findViewById(R.id.button_cancel);
		button_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				pop.dismiss();
			}
		});
		int red = getResources().getColor(R.color.color_red_text);
		int ord = getResources().getColor(R.color.color_black_33);
		// 获取建立头像按钮的id
		Button button_takePicture = (Button) view
				.findViewById(R.id.button_tacePicture);
		Button button_choosePicture = (Button) view
				.findViewById(R.id.button_choosePicture);
		// 点击拍照
		button_takePicture.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				pop.dismiss();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile));
				startActivityForResult(intent, TAKE_PICTURE);
			}
		});
		// 点击选择图片
		button_choosePicture.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				pop.dismiss();
				// The gallery returns the picked image's content URI in the result data, which
				// CHOOSE_PICTURE passes to startPhotoZoom.
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intent, CHOOSE_PICTURE);
			}
		});
	}

	@Override
	public void onFailure(ApiResponse arg0) {
		dialog.dismiss();
	}

	@Override
	public void onStart(ApiResponse arg0) {
		dialog.setMsgText(getString(R.string.handle));
		dialog.show();
	}

	@Override
	public void onSuccess(ApiResponse arg0) {
		// Handles the registration response; status 1 carries uid and usercode in msg, and any
		// other status shows msg as a toast.
		try {
			JSONObject o = (JSONObject) new JSONTokener(arg0.getBody())
					.nextValue();
			if (o.getInt("status") == 1) {
				JSONObject m = o.getJSONObject("msg");
				int uid = m.getInt("uid");
				String usercode = m.getString("usercode");

				// The local record repeats the values just sent, with sex 0 and an empty extra.
				UserInfo mUser = new UserInfo();
				mUser.setId(uid);
				mUser.setUsername(username);
				mUser.setJobId(jobid);
				mUser.setAvatar(avatar);
				mUser.setSex(0);
				mUser.setPhone(phone);
				mUser.setProvince(province);
				mUser.setCity(city);
				mUser.setArea(area);
				mUser.setLocation(location);
				mUser.setUserCode(usercode);
				mUser.setChannel(AppConstants.CHANNEL);
				mUser.setExtra("");

				// AppConstants.uid must be set before the per-user cache path is built, for
				// example uid 42 gives cacheDir + "user/42/".
				AppConstants.uid = uid + "";

				AppConfig.saveCacheDir(RegisterActivity.this, AppConstants.cacheDir+"user/"+AppConstants.uid+"/");
				
				UserTable userTable = new UserTable(this);
				userTable.saveUser(mUser);

				// 注册后PreferenceUtils存储usercode和uid
				PreferenceUtils.putString(PMApplication.getAppContext(), "usercode",
						usercode);
				PreferenceUtils.putString(PMApplication.getAppContext(), "uid", uid
						+ "");
				ToastUtils.showToast(RegisterActivity.this, "注册成功");
				// Closes the activities tracked by ActivityRegistry, then opens MainActivity with
				// runLogin and isRegister set to true.
				ActivityRegistry.getInstance().finishAll();

				Intent it = new Intent(this, MainActivity.class);
				it.putExtra("runLogin", true);
				it.putExtra("isRegister", true);
				startActivity(it);

				this.finish();
			} else {
				ToastUtils.showToast(RegisterActivity.this, o.getString("msg"));
			}
		} catch (Exception e) {
			ToastUtils.showToast(RegisterActivity.this, "操作失败！");
			Log.v("解析json错误", arg0.getBody());
			e.printStackTrace();
			return;
		} finally {
			// Runs on every path, including the early return from the catch, so the dialog never
			// stays open.
			dialog.dismiss();
		}

	}

}
