/*
 * Collects the fields for a new team and sends them with CreateTeamRequest. The avatar goes
 * through a chain of activity results: a bottom sheet offers camera or gallery, the chosen image
 * goes to a square crop activity, and the cropped file is uploaded with UploadImageRequest, whose
 * reply puts the stored image path into avatar and shows it. The team type starts as the logged-in
 * user's job id and can be changed from a job list dialog, and the description comes back from
 * EditTeamMessageActivity. On a successful create, the new group id and the typed name are written
 * to the local user row and the activity closes.
 */
package com.obdario.team;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdario.AppConstants;
import com.obdario.BaseActivity;
import com.obdario.PMApplication;
import com.obdario.api.ApiResponse;
import com.obdario.api.OnResponseListener;
import com.obdario.db.table.JobTable;
import com.obdario.db.table.UserTable;
import com.obdario.login.model.JobType;
import com.obdario.login.model.UserInfo;
import com.obdario.login.request.UploadImageRequest;
import com.obdario.mine.adapter.EidtUserJobAdapter;
import com.obdario.schedule.utils.ScheduleUtils;
import com.obdario.team.request.CreateTeamRequest;
import com.obdario.utils.NetworkUtils;
import com.obdario.utils.ToastUtils;
import com.obdario.utils.widget.CircleImageView;
import com.obdario.utils.widget.datepicker.DatePickerHelper;
import com.obdario.utils.widget.dialog.PMProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.viewgroup.zongdongyuan.R;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;
import org.json.JSONTokener;

public class NewTeamActivity extends BaseActivity implements View.OnClickListener,
		OnResponseListener {
	DisplayImageOptions options;
	ImageView imageView_back;
	Button button_creatTeam; // 提交
	CircleImageView imageView_head;
	TextView textView_teamtype;
	TextView textView_introduce;
	TextView textView_settime;
	RelativeLayout relativeLayout_head;
	RelativeLayout relativeLayout_settime;
	RelativeLayout relativeLayout_teamtype;
	RelativeLayout relativeLayout_introduce;
	/**
	 * Request codes for startActivityForResult; onActivityResult tells the camera, gallery, crop
	 * and description results apart by these values.
	 */
	private static final int TAKE_PICTURE = 0;
	private static final int CHOOSE_PICTURE = 1;
	private static final int CROOP_PICTURE = 3;
	private static final int EDITTEAM_desc = 4;
	PMProgressDialog dialog;
	/**
	 * Camera output file; showPicturePicker gives it a new timestamped name each time it is
	 * called.
	 */
	File sdcardTempFile;
	/**
	 * Crop output file; startPhotoZoom names it, the crop activity writes it, and the
	 * CROOP_PICTURE result uploads it.
	 */
	File sdcardTempFile1;
	EditText editText_cell;
	EditText editText_teamName;
	EditText editText_slogan; // 标签
	EditText editText_teamaddr; // 地址
	/**
	 * Side length in pixels asked of the crop activity, for both outputX and outputY, so the
	 * result is 750 by 750.
	 */
	private int crop = 750;
	/**
	 * Server path from a successful upload; while it is empty the create button refuses to submit.
	 */
	String avatar = "";
	String teamName = "";
	String desc = "";
	/**
	 * Job id sent as the team type; set from the user row in onCreate and changed only by the job
	 * list dialog.
	 */
	int classify = 0;
	String slogan = "";
	String address = "";
	String phone = ""; // 电话
	String createAt = ""; // 时间
	/**
	 * Date picked as an eight-digit yyyyMMdd string; it is also handed back to the picker to
	 * preset it when the picker reopens.
	 */
	String date = ""; // 日期
	ArrayList<JobType> allJobs;
	JobTable mTableJob;
	RelativeLayout relativeLayout_datechooseview; // 日期选择控件
	Button button_date_cancel;
	Button button_date_confirm;
	DatePickerHelper mMeachilDatePicker;

	CreateTeamRequest mRequest;
	UploadImageRequest mUploadImageRequest;

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NewTeamActivity");// 统计页面
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("NewTeamActivity");// 统计页面
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initAllView must run first, because it creates mTableJob and textView_teamtype, which
		// are used a few lines below.
		setContentView(R.layout.newteam);
		initAllView();
		initRequestUpdateImg();
		UserTable mLoginTable = new UserTable(this);
		// Default team type is the current user's stored job id, shown by name through the job
		// table.
		classify = mLoginTable.getUser(AppConstants.uid)
				.getJobId();
		textView_teamtype.setText(mTableJob.getJob(classify).getName());
	}

	private void initRequestUpdateImg() {
		// One progress dialog is shared by the upload and create requests; each onStart shows it,
		// and each success or failure dismisses it.
		dialog = new PMProgressDialog(NewTeamActivity.this);
		mRequest = new CreateTeamRequest(NewTeamActivity.this);
		mRequest.setOnResponseListener(this);
		mUploadImageRequest = new UploadImageRequest(NewTeamActivity.this);
		mUploadImageRequest.setOnResponseListener(new OnResponseListener() {
			@Override
			public void onStart(ApiResponse response) {
				dialog.setMsgText(getString(R.string.handle));
				dialog.show();
			}

			@Override
			public void onSuccess(ApiResponse response) {
				dialog.dismiss();
				try {
					JSONObject object = (JSONObject) new JSONTokener(response
							.getBody()).nextValue();
					// Status 1 means the upload was stored and msg.imgsrc holds its path; any
					// other status puts an error text in msg, shown as a toast.
					if (object.getInt("status") == 1) {
						JSONObject msgObject = object.getJSONObject("msg");
						avatar = msgObject.getString("imgsrc");
						showImage(avatar);
					} else {
						ToastUtils.showToast(NewTeamActivity.this, object.getString("msg"));
					}
				} catch (Exception e) {
					ToastUtils.showToast(NewTeamActivity.this, "操作失败！");
					Log.v("解析json错误", response.getBody());
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(ApiResponse response) {
				dialog.dismiss();
			}
		});

	}

	private void showImage(String filepath) {
		if (!"".equals(filepath)) {
			// 如果不为空
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.icon_head_s)
					.showImageOnFail(R.drawable.icon_head_s)
					.resetViewBeforeLoading(true).cacheOnDisk(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.considerExifParams(true).build();
			// Only the stored path is kept in avatar. The full URL is built as avatarUrlPrefix + path +
			// avatarUrlSuffix. An empty path leaves the current image in place.
			String uri = AppConstants.avatarUrlPrefix
						+ filepath + AppConstants.avatarUrlSuffix;
			ImageLoader.getInstance().displayImage(uri, imageView_head, options,
					null);
		}
	}

	private void initAllView() {
		// The confirm and cancel buttons are looked up inside the date overlay layout, not the
		// whole screen; both report to this activity's onClick.
		mMeachilDatePicker = new DatePickerHelper(this);
		relativeLayout_datechooseview = (RelativeLayout) findViewById(R.id.relativeLayout_datechooseview);
		button_date_confirm = (Button) relativeLayout_datechooseview
				.findViewById(R.id.button_date_confirm);
		button_date_cancel = (Button) relativeLayout_datechooseview
				.findViewById(R.id.button_date_cancel);

		button_date_confirm.setOnClickListener(this);
		button_date_cancel.setOnClickListener(this);

		mTableJob = new JobTable(this);
		// All job types are loaded once here and reused each time the job list dialog opens.
		allJobs = mTableJob.getJobTypes();
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_head_s)
				.showImageOnFail(R.drawable.icon_head_s)
				.resetViewBeforeLoading(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.build();
		textView_settime = (TextView) findViewById(R.id.textView_settime);
		textView_teamtype = (TextView) findViewById(R.id.textView_teamtype);
		textView_introduce = (TextView) findViewById(R.id.textView_introduce);
		relativeLayout_head = (RelativeLayout) findViewById(R.id.relativeLayout_head);
		relativeLayout_settime = (RelativeLayout) findViewById(R.id.relativeLayout_settime);
		relativeLayout_teamtype = (RelativeLayout) findViewById(R.id.relativeLayout_teamtype);
		relativeLayout_introduce = (RelativeLayout) findViewById(R.id.relativeLayout_introduce);
		relativeLayout_head.setOnClickListener(this);
		relativeLayout_settime.setOnClickListener(this);
		relativeLayout_teamtype.setOnClickListener(this);
		relativeLayout_introduce.setOnClickListener(this);
		editText_teamName = (EditText) findViewById(R.id.editText_teamName);
		editText_cell = (EditText) findViewById(R.id.editText_cell);
		editText_teamaddr = (EditText) findViewById(R.id.editText_teamaddr);
		editText_slogan = (EditText) findViewById(R.id.editText_slogan);
		imageView_head = (CircleImageView) findViewById(R.id.imageView_head);
		imageView_back = (ImageView) findViewById(R.id.imageView_back);
		button_creatTeam = (Button) findViewById(R.id.button_creatTeam);
		imageView_back.setOnClickListener(this);
		button_creatTeam.setOnClickListener(this);
	}

	public void showPicturePicker(Context context) {
		// Each call makes a new file name from the current time, so a new capture never reuses the
		// last file.
		String fileName = "tmp_pic_" + System.currentTimeMillis() + ".jpg";
		sdcardTempFile = new File(AppConstants.imageCacheDir, fileName);
		View view = LayoutInflater.from(NewTeamActivity.this).inflate(
				R.layout.getphotostyle, null);
		final Dialog alertDialog= new AlertDialog.Builder(this,
                R.style.dialog_untran).create();
		// The dialog is shown before its content and window size are set; the window is then
		// anchored to the bottom and made screen-wide.
		alertDialog.show();
		alertDialog.setContentView(view);
		alertDialog.setCanceledOnTouchOutside(true);
		
		Display screenDisplay = getWindowManager().getDefaultDisplay();
	    WindowManager.LayoutParams params =alertDialog.getWindow().getAttributes();
	    params.gravity = Gravity.BOTTOM;
	    params.width = screenDisplay.getWidth();
		int height=screenDisplay.getHeight();
		
		// Screen heights of 800 or 1812 pixels get 27% of the height and all others get 25%; for
		// example, 800 gives 216 and 1920 gives 480.
		if (height==800||height==1812) {
			params.height = (int) (screenDisplay.getHeight() * 0.27);
		}else {
			params.height = (int) (screenDisplay.getHeight() * 0.25);
		}    
	    alertDialog.getWindow().setAttributes(params);
		
		
		
		Button button_cancel = (Button) view
				.findViewById(R.id.button_cancel);
		button_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		Button button_tacePicture = (Button) view
				.findViewById(R.id.button_tacePicture);
		Button button_choosePicture = (Button) view
				.findViewById(R.id.button_choosePicture);
		button_tacePicture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// The camera is told to write to sdcardTempFile through the output extra, so the
				// result handler reads that file rather than the returned intent.
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				intent.putExtra("output", Uri.fromFile(sdcardTempFile));
				startActivityForResult(intent, TAKE_PICTURE);
			}
		});
		
		button_choosePicture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// A gallery pick returns the chosen image's content URI in the result intent's
				// data.
				Intent intent2 = new Intent(Intent.ACTION_PICK, null);
				intent2.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intent2, CHOOSE_PICTURE);

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_back:
			finish();
			break;
		case R.id.button_date_confirm:
			// Month and day are zero-padded only when they have one digit, so month 3 and day 9
			// become "03" and "09", giving an eight-digit yyyyMMdd string.
			String year = String.valueOf(mMeachilDatePicker.getYear());
			String month = mMeachilDatePicker.getMonth();
			String day = mMeachilDatePicker.getDay();
			if (month.length() != 2) {
				month = 0 + month;
			}
			if (day.length() != 2) {
				day = 0 + day;
			}
			// The joined string is later parsed with Integer.valueOf for formatDate, so it must
			// hold digits only.
			date = year + month + day;
			relativeLayout_datechooseview.setVisibility(View.INVISIBLE);
			// createAt changes only when a date is confirmed; if no date is ever picked, an empty
			// string is sent.
			createAt = date;
			if (!"".equals(date)&&date!=null) {
				textView_settime.setText(ScheduleUtils.formatDate(Integer.valueOf(date)));
			}
			break;
		case R.id.button_date_cancel:
			relativeLayout_datechooseview.setVisibility(View.INVISIBLE);
			break;
		case R.id.button_creatTeam:// 提交
			// Checks run in order, name first and then avatar; the first failure shows a toast and
			// stops without a request. Phone, slogan and address may be empty.
			teamName = editText_teamName.getText().toString();
			if ("".equals(teamName)) {
				ToastUtils.showToast(NewTeamActivity.this, "请输入团队名称");
				break;
			}
			if ("".equals(avatar)) {
				ToastUtils.showToast(NewTeamActivity.this, "请上传团队头像");
				break;
			}
			phone = editText_cell.getText().toString();
			slogan = editText_slogan.getText().toString();
			address = editText_teamaddr.getText().toString();
			// Every field is copied into the request just before it is sent, so the values sent
			// are those current at the tap.
			mRequest.setAvatar(avatar);
			mRequest.setCreateAt(createAt);
			mRequest.setPhone(phone);
			mRequest.setSlogan(slogan);
			mRequest.setClassify(classify);
			mRequest.setDesc(desc);
			mRequest.setAddress(address);
			mRequest.setTeamName(teamName);
			mRequest.executePost();
			break;
		case R.id.relativeLayout_head:
			// With no network the picker never opens, so no upload can start.
			if(!NetworkUtils.isNetworkAvailable(PMApplication.getAppContext())){
				ToastUtils.showToast(this, "无网络，不能修改");
				break;
			}
			showPicturePicker(NewTeamActivity.this);
			break;
		case R.id.relativeLayout_teamtype:
			// The current type is passed so the dialog can compare the new choice against it.
			editUserJob(classify);
			break;
		case R.id.relativeLayout_settime:
			relativeLayout_datechooseview.setVisibility(View.VISIBLE);
			// The overlay stays visible until confirm or cancel hides it.
			mMeachilDatePicker.show(relativeLayout_datechooseview, date);
			break;
		case R.id.relativeLayout_introduce:
			if(!NetworkUtils.isNetworkAvailable(PMApplication.getAppContext())){
				ToastUtils.showToast(this, "无网络，不能修改");
				break;
			}
			Intent intent = new Intent(NewTeamActivity.this,
					EditTeamMessageActivity.class);
			intent.putExtra("title", "团队简介");
			intent.putExtra("value", desc);
			// The same constant is sent as the "case" extra and as the request code; the edited
			// text comes back in the "value" extra.
			intent.putExtra("case", EDITTEAM_desc);
			startActivityForResult(intent, EDITTEAM_desc);
			break;
		}
	}

	/**
	 * 编辑行业
	 */
	private void editUserJob(final int job) {
		View view = LayoutInflater.from(NewTeamActivity.this).inflate(
				R.layout.edit_userjob, null);
		
		final Dialog alertDialog = new AlertDialog.Builder(this,
		                R.style.dialog_untran).create();
		alertDialog.show();
		alertDialog.setContentView(view);
		alertDialog.setCanceledOnTouchOutside(true);
		
		Display screenDisplay = getWindowManager().getDefaultDisplay();
	    WindowManager.LayoutParams params =alertDialog.getWindow().getAttributes();
	    params.gravity = Gravity.BOTTOM;
	    params.width = screenDisplay.getWidth();
	    // This sheet takes half the screen height, for example 960 pixels on a 1920-pixel screen.
	    params.height = (int) (screenDisplay.getHeight() * 0.5);
	    alertDialog.getWindow().setAttributes(params);
		
		
		Button button = (Button) view.findViewById(R.id.button_cancel);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		
		EidtUserJobAdapter adapter = new EidtUserJobAdapter(
				NewTeamActivity.this, allJobs, job);
		ListView listView_job = (ListView) view.findViewById(R.id.listView_job);
		listView_job.setAdapter(adapter);
		listView_job.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// classify and the label change only when a different job is tapped; tapping the
				// current one just closes the dialog.
				int jobItem = allJobs.get(position).getId();
				if (jobItem != job) {
					classify = jobItem;
					textView_teamtype.setText(allJobs.get(position).getName());
				}
				alertDialog.dismiss();
			}
		});
	}

	@Override
	public void onFailure(ApiResponse response) {
		// These callbacks serve only CreateTeamRequest; the upload has its own listener set in
		// initRequestUpdateImg.
		dialog.dismiss();
	}

	@Override
	public void onStart(ApiResponse response) {
		dialog.setMsgText(getString(R.string.handle));
		dialog.show();
	}

	@Override
	public void onSuccess(ApiResponse response) {
		dialog.dismiss();
		try {
			JSONObject object = (JSONObject) new JSONTokener(response.getBody())
					.nextValue();
			// On status 1, msg.info.id is the new team's id; it is saved with the typed name to
			// the local user row before the activity closes.
			if (object.getInt("status") == 1) {
				JSONObject msgObject = object.getJSONObject("msg");
				JSONObject dataObject = msgObject.getJSONObject("info");
				UserTable mLoginTable=new UserTable(
				this);
				UserInfo user = mLoginTable
						.getUser(AppConstants.uid);
				user.setGroupId(dataObject.getString("id"));
				user.setGroupName(teamName);
				mLoginTable.updateUser(user);
				finish();
			} else {
				ToastUtils.showToast(NewTeamActivity.this, object.getString("msg"));
			}
		} catch (Exception e) {
			Log.v("解析json错误", response.getBody());
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("resultCode", "=" + resultCode);
		// With RESULT_OK, camera and gallery results go on to cropping, the crop result triggers
		// the upload, and the description result updates desc.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case TAKE_PICTURE:
				startPhotoZoom(Uri.fromFile(sdcardTempFile));
				break;
			case CHOOSE_PICTURE:
				if (data != null) {
					Uri uri = data.getData();
					startPhotoZoom(uri);
				}
				break;
			case EDITTEAM_desc:
				desc = data.getStringExtra("value");
				textView_introduce.setText(desc);
				break;
			case CROOP_PICTURE:
				// The file sent is the one the crop activity wrote through its output extra.
				mUploadImageRequest.setFile(sdcardTempFile1);
				mUploadImageRequest.executePost();
				break;
			default:
				break;
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			switch (requestCode) {
			// A cancelled camera result is still cropped when the temp file exists and is not
			// empty, so a photo already written is not lost.
			case TAKE_PICTURE:
				if (sdcardTempFile != null && sdcardTempFile.exists()
						&& sdcardTempFile.length() > 0) {
					startPhotoZoom(Uri.fromFile(sdcardTempFile));
				}
				break;
			default:
				break;
			}
		}
	}

	public void startPhotoZoom(Uri uri) {
		// Each crop gets a new timestamped output file; the aspect extras ask for a 1:1 crop, and
		// the result comes back as CROOP_PICTURE.
		String fileName = "tmp_pic_" + System.currentTimeMillis() + ".jpg";
		sdcardTempFile1 = new File(AppConstants.imageCacheDir, fileName);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("output", Uri.fromFile(sdcardTempFile1));
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例，这里设置的是正方形（长宽比为1:1）
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", crop);
		intent.putExtra("outputY", crop);
		intent.putExtra("outputFormat", "jpg");
		intent.putExtra("scaleUpIfNeeded", true);
		startActivityForResult(intent, CROOP_PICTURE);
	}
}
