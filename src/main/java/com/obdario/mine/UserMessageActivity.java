/*
 * Shows the signed-in user's profile from the local UserTable and lets each row edit one field.
 * Every edit follows the same path: change the cached UserInfo, save it to the table, post the
 * field name and new value through the shared UpdateUserRequest, then update the row's text. This
 * activity is that request's listener and shows a toast with the server's status. An avatar change
 * goes from camera or gallery to a 1:1 crop in a temporary file, then to UploadImageRequest; the
 * path the server returns is then posted as the avatar field. One progress dialog serves both
 * requests.
 */
package com.obdario.mine;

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
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdario.AppConstants;
import com.obdario.BaseActivity;
import com.obdario.PMApplication;
import com.obdario.db.table.JobTable;
import com.obdario.db.table.UserTable;
import com.obdario.api.ApiResponse;
import com.obdario.api.ResponseListener;
import com.obdario.login.RegisterChooseCityActivity;
import com.obdario.login.request.UploadImageRequest;
import com.obdario.login.model.JobType;
import com.obdario.login.model.UserInfo;
import com.obdario.mine.request.UpdateUserRequest;
import com.obdario.mine.adapter.EidtUserJobAdapter;
import com.obdario.team.EditTeamMessageActivity;
import com.obdario.team.TeamManageActivity;
import com.obdario.utils.NetworkUtils;
import com.obdario.utils.PreferenceUtils;
import com.obdario.utils.ToastUtils;
import com.obdario.utils.widget.CircleImageView;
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

public class UserMessageActivity extends BaseActivity implements OnClickListener,ResponseListener{

	/**
	 * Request codes for startActivityForResult, which onActivityResult switches on, so they must
	 * stay distinct; EDIT_USERCONTENT is public and is also passed to the editor as its "case"
	 * extra.
	 */
	private static final int TAKE_PICTURE = 0;
	private static final int CHOOSE_PICTURE = 1;
	private static final int CHOOSE_CITY = 2;
	private static final int CROOP_PICTURE = 3;
	private static final int EDIT_USERNAME = 5;
	public static final int EDIT_USERCONTENT = 6;
	
	private static final int SCALE = 5;//照片缩小比例
	
	ImageView imageView_back;
	CircleImageView imageView_head;
	ImageView imageView_team;
	TextView textView_name;
	TextView textView_cellPhone;
	TextView textView_sex;
	TextView textView_city;
	TextView textView_job;
	TextView textView_team;
	TextView textView_jianjie;
	
	RelativeLayout relativeLayout_head;
	RelativeLayout relativeLayout_name;
	RelativeLayout relativeLayout_cell;
	RelativeLayout relativeLayout_sex;
	RelativeLayout relativeLayout_city;
	RelativeLayout relativeLayout_job;
	RelativeLayout relativeLayout_Team;
	RelativeLayout relativeLayout_jianjie;
	
	/**
	 * mTable and user are replaced on every onResume, and every edit handler changes this same
	 * user object before saving it.
	 */
	UserTable mTable;
	JobTable mTableJob;
	UserInfo user;
	
	/**
	 * sdcardTempFile receives the camera photo and sdcardTempFile1 receives the crop output, which
	 * is the file uploaded; each gets a fresh timestamped name per pick or crop.
	 */
	File sdcardTempFile;
	File sdcardTempFile1;
	/**
	 * Passed as both outputX and outputY with a 1:1 aspect, so the crop comes out 750 by 750
	 * pixels.
	 */
	private int crop = 750;//下面的代码是剪切的图片的宽高
	
	/**
	 * Shared by updateRequest and mUploadImageRequest: each request's onStart shows it, and its
	 * success or failure dismisses it.
	 */
	PMProgressDialog dialog;
	UpdateUserRequest updateRequest;
	UploadImageRequest mUploadImageRequest;
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UserMessageActivity"); //统计页面
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usermessage);
		
		dialog = new PMProgressDialog(this);
		// This activity is the listener, so every field update ends in the onSuccess or onFailure
		// methods below.
		updateRequest = new UpdateUserRequest(this);
		updateRequest.setOnResponseListener(this);
		
		// Views are bound here so that onResume can fill them from the table.
		initAllViews();
		
		mUploadImageRequest = new UploadImageRequest(this);
		// Upload replies are JSON with an int status; only status 1 carries msg.imgsrc, while any
		// other status carries a text msg that is shown as a toast.
		mUploadImageRequest.setOnResponseListener(new ResponseListener() {
			
			@Override
			public void onSuccess(ApiResponse response) {
				 dialog.dismiss();
				 try {
					JSONObject object = (JSONObject) new JSONTokener(response.getBody()).nextValue();
					int status = object.getInt("status");
					if(status == 1){
						JSONObject msgJsonObject = object.getJSONObject("msg");
						String avatar = msgJsonObject.getString("imgsrc");
						
						// The new path is saved locally before the avatar field is posted; that
						// post's own reply goes through this activity's onSuccess, which shows its
						// own toast.
						user.setAvatar(avatar);
						mTable.saveUser(user);
						updateRequest.setField("avatar");
						updateRequest.setValue(avatar);
						updateRequest.executePost();
						
						showImage();
					}else{
						ToastUtils.showToast(UserMessageActivity.this, object.getString("msg"));
					}
				} catch (Exception e) {
					// Any parse problem, such as a missing key or a reply that is not a JSON
					// object, ends here with a generic failure toast.
					ToastUtils.showToast(UserMessageActivity.this, "操作失败！");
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

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("UserMessageActivity");
		
		// The record is reread on each resume so the screen matches the table after any opened
		// screen returns; Android delivers onActivityResult before this runs, so result handlers
		// use the user and mTable from the previous resume.
		mTable = new UserTable(this);
		user = mTable.getUser(AppConstants.uid);
		// With no stored user, the views keep their layout text.
		if(user != null){
			initViewDatas();
		}
	}
	
	private void initViewDatas(){
		showImage();
		
		// An empty intro leaves the layout's placeholder text; onActivityResult applies the same
		// check after an edit.
		if(!"".equals(user.getIntro())){
			textView_jianjie.setText(user.getIntro());
		}
		textView_name.setText(user.getUsername());
		textView_cellPhone.setText(user.getPhone());
		textView_city.setText(user.getLocation());
		textView_team.setText(user.getGroupName());
		
		
		// An empty group id means no team, so the team arrow is hidden; the Team row click does
		// nothing in that case either.
		if("".equals(user.getGroupId())){
			imageView_team.setVisibility(View.GONE);
		}else{
			imageView_team.setVisibility(View.VISIBLE);
		}
		
		// Sex codes are 0 for unset, 1 for male and anything else for female; editUserSex writes
		// only 1 or 2.
		int sex = user.getSex();
		if(sex == 0){
			textView_sex.setText("未设置");
		}else if(sex == 1){
			textView_sex.setText("男");
		}else{
			textView_sex.setText("女");
		}
		
		// mTableJob is created here and used later by editUserJob, so the job dialog depends on
		// initViewDatas having run.
		mTableJob = new JobTable(this);
		// A job id that is missing from the job table shows as 其他.
		JobType job = mTableJob.getJob(user.getJobId());
		if(job != null){
			textView_job.setText(job.getName());
		}else{
			textView_job.setText("其他");
		}
		
	}
	
	private void showImage(){
		String avatar = user.getAvatar();
		// An empty avatar leaves the current image. Otherwise the URL is prefix + avatar +
		// avatarUrlSuffix.
		if(!"".equals(avatar)){
			// Both an empty URI and a failed load fall back to icon_head_s; RGB_565 uses 2 bytes
			// per pixel instead of the 4 of ARGB_8888.
			DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.icon_head_s).showImageOnFail(R.drawable.icon_head_s).resetViewBeforeLoading(true)
			.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
			.build();
			ImageLoader.getInstance().displayImage(AppConstants.avatarUrlPrefix+avatar+AppConstants.avatarUrlSuffix, imageView_head, options, null);
		}
	}

	private void initAllViews(){
		imageView_head = (CircleImageView) findViewById(R.id.imageView_head);
		imageView_back = (ImageView) findViewById(R.id.imageView_back);
		imageView_team = (ImageView) findViewById(R.id.imageView_team);
		
		textView_name = (TextView) findViewById(R.id.textView_name);
		textView_cellPhone = (TextView) findViewById(R.id.textView_cell);
		textView_sex = (TextView) findViewById(R.id.textView_sex);
		textView_city = (TextView) findViewById(R.id.textView_city);
		textView_job = (TextView) findViewById(R.id.textView_job);
		textView_team = (TextView) findViewById(R.id.textView_team);
		textView_jianjie = (TextView) findViewById(R.id.textView_jianjie);
		
		relativeLayout_jianjie = (RelativeLayout) findViewById(R.id.relativeLayout_jianjie);
		relativeLayout_head = (RelativeLayout) findViewById(R.id.relativeLayout_head);
		relativeLayout_name = (RelativeLayout) findViewById(R.id.relativeLayout_name);
		relativeLayout_cell = (RelativeLayout) findViewById(R.id.relativeLayout_cell);
		relativeLayout_sex = (RelativeLayout) findViewById(R.id.relativeLayout_sex);
		relativeLayout_city = (RelativeLayout) findViewById(R.id.relativeLayout_city);
		relativeLayout_job = (RelativeLayout) findViewById(R.id.relativeLayout_job);
		relativeLayout_Team = (RelativeLayout) findViewById(R.id.relativeLayout_Team);
		
		// All rows share onClick below, which dispatches on the view id.
		imageView_back.setOnClickListener(this);
		relativeLayout_jianjie.setOnClickListener(this);
		relativeLayout_head.setOnClickListener(this);
		relativeLayout_name.setOnClickListener(this);
		relativeLayout_cell.setOnClickListener(this);
		relativeLayout_sex.setOnClickListener(this);
		relativeLayout_city.setOnClickListener(this);
		relativeLayout_job.setOnClickListener(this);
		relativeLayout_Team.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imageView_back:
			finish();
			break;
		case R.id.relativeLayout_name://修改姓名
			// Every editing row except the intro and team rows checks the network first and stops
			// with a toast when offline.
			if (!NetworkUtils.isNetworkAvailable(PMApplication.getAppContext())) {
				ToastUtils.showToast(this, "无网络，不能修改");
				return;
			}
			Intent intent = new Intent(this, EditUserNameActivity.class);
			// The current name fills the editor; the edited name comes back as the userName extra
			// under EDIT_USERNAME.
			intent.putExtra("userName", user.getUsername());
			startActivityForResult(intent, EDIT_USERNAME);
			break;
		case R.id.relativeLayout_head://上传头像
			if (!NetworkUtils.isNetworkAvailable(PMApplication.getAppContext())) {
				ToastUtils.showToast(this, "无网络，不能修改");
				return;
			}
			showPicturePicker(UserMessageActivity.this);
			break;
		case R.id.relativeLayout_cell://修改手机号
			if (!NetworkUtils.isNetworkAvailable(PMApplication.getAppContext())) {
				ToastUtils.showToast(this, "无网络，不能修改");
				return;
			}
			Intent intent1 = new Intent(this, EditeCellInputPhoneActivity.class);
			// Started without a request code, so nothing here updates the phone row; it changes
			// only when onResume rereads the table.
			startActivity(intent1);
			break;
		
		case R.id.relativeLayout_sex:
			if (!NetworkUtils.isNetworkAvailable(PMApplication.getAppContext())) {
				ToastUtils.showToast(this, "无网络，不能修改");
				return;
			}
			editUserSex(user.getSex());
			break;
		case R.id.relativeLayout_job:
			if (!NetworkUtils.isNetworkAvailable(PMApplication.getAppContext())) {
				ToastUtils.showToast(this, "无网络，不能修改");
				return;
			}
			editUserJob(user.getJobId());
			break;
		case R.id.relativeLayout_jianjie:
			// The editor gets a title, the current intro text and EDIT_USERCONTENT as "case", and
			// returns the new text in the value extra.
			Intent intentJianjie = new Intent(this, EditTeamMessageActivity.class);
			intentJianjie.putExtra("title", "编辑个人简介");
			intentJianjie.putExtra("value", textView_jianjie.getText().toString());
			intentJianjie.putExtra("case", EDIT_USERCONTENT);
			startActivityForResult(intentJianjie, EDIT_USERCONTENT);
			break;
		case R.id.relativeLayout_city:
			if (!NetworkUtils.isNetworkAvailable(PMApplication.getAppContext())) {
				ToastUtils.showToast(this, "无网络，不能修改");
				return;
			}
			startActivityForResult(new Intent(UserMessageActivity.this, RegisterChooseCityActivity.class), CHOOSE_CITY);
			break;
		case R.id.relativeLayout_Team:
			// Team management opens only when the user belongs to a group.
			if(!"".equals(user.getGroupId())){
				Intent intentTeam = new Intent(UserMessageActivity.this,TeamManageActivity.class);
				intentTeam.putExtra("teamId", user.getGroupId());
				intentTeam.putExtra("teamChatId", user.getChatId());
				startActivity(intentTeam);
			}
			break;
		default:
			break;
		}
	}
	
	private void editUserJob(final int currentJobId){
		// Bottom dialog listing every job type, with the current id passed to the adapter; picking
		// a different job saves and posts it as jobid, while picking the current one only closes
		// the dialog.
		View view = LayoutInflater.from(this).inflate(R.layout.edit_userjob, null);
		final Dialog alertDialog = new AlertDialog.Builder(this,R.style.dialog_untran).create();
		alertDialog.show();
		// Setting the content after show() lets the custom view replace the layout that
		// AlertDialog installs when it is first shown; the window attributes below are applied
		// afterwards for the same reason.
		alertDialog.setContentView(view);
		alertDialog.setCanceledOnTouchOutside(true);
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = display.getWidth(); // 设置宽度
		
		// Half the screen height, so a 1920 px display gives 960 px.
		lp.height = (int)(display.getHeight() * 0.5);
		
		alertDialog.getWindow().setAttributes(lp);
		
		// The cancel button only closes the dialog.
		Button buttonConfirm = (Button) view.findViewById(R.id.button_cancel);
		
		buttonConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		
		final ArrayList<JobType> list = mTableJob.getJobTypes();
		EidtUserJobAdapter adapter = new EidtUserJobAdapter(this, list, currentJobId);
		ListView listView = (ListView) view.findViewById(R.id.listView_job);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position indexes the same list the adapter displays, so it maps straight to a
				// job.
				int jobId = list.get(position).getId();
				
				if(jobId != currentJobId){
					user.setJobId(jobId);
					mTable.saveUser(user);
					// Values are posted as strings, so job id 7 is sent as "7".
					updateRequest.setField("jobid");
					updateRequest.setValue(""+jobId);
					updateRequest.executePost();
					
					textView_job.setText(list.get(position).getName());
				}
				alertDialog.dismiss();
			}
			
		});
	}
	
	
	//修改性别
	private void editUserSex(final int currentSex){
		View view = LayoutInflater.from(this).inflate(R.layout.edit_usersex, null);
		final Dialog alertDialog = new AlertDialog.Builder(this,R.style.dialog_untran).create();
		alertDialog.show();
		alertDialog.setContentView(view);
		alertDialog.setCanceledOnTouchOutside(true);
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = display.getWidth(); // 设置宽度
		
		int height = display.getHeight();
		// Screen heights of exactly 800 or 1812 px get 27% of the height and all others get 25%:
		// 800 px gives 216 px and 1920 px gives 480 px.
		if(height == 800 || height == 1812){ // 设置高度
			lp.height = (int) (display.getHeight() * 0.27);
		}else{
			lp.height = (int)(display.getHeight() * 0.25);
		}
		alertDialog.getWindow().setAttributes(lp);
		
		Button buttonConfirm = (Button) view.findViewById(R.id.button_cancel);
		
		buttonConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		
		
		int colorRed = getResources().getColor(R.color.color_red_text);
		int colorGray = getResources().getColor(R.color.color_black_33);
		
		Button button0 = (Button) view.findViewById(R.id.button_sex0);
		Button button1 = (Button) view.findViewById(R.id.button_sex1);
		// The stored choice is shown in red: 0 leaves both gray, 2 marks button_sex0 and any other
		// value marks button_sex1.
		if(currentSex == 0){
			button0.setTextColor(colorGray);
			button1.setTextColor(colorGray);
		}else if(currentSex == 2){
			button0.setTextColor(colorRed);
			button1.setTextColor(colorGray);
		}else{
			button0.setTextColor(colorGray);
			button1.setTextColor(colorRed);
		}
		
		// button_sex0 stores code 2 (女) and button_sex1 stores code 1 (男); choosing the current
		// code only closes the dialog.
		button0.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				if(currentSex != 2){
					user.setSex(2);
					mTable.saveUser(user);
					updateRequest.setField("sex");
					updateRequest.setValue("2");
					updateRequest.executePost();
					
					textView_sex.setText("女");
				}
			}
		});
		
		button1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				
				if(currentSex != 1){
					user.setSex(1);
					mTable.saveUser(user);
					updateRequest.setField("sex");
					updateRequest.setValue("1");
					updateRequest.executePost();
					
					textView_sex.setText("男");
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

	@Override
	public void onSuccess(ApiResponse response) {
		// Field-update replies use the same status/msg JSON as uploads: status 1 shows a success
		// toast and any other status shows the server's msg, while parse errors are only logged.
		dialog.dismiss();
		try {
			JSONObject object = (JSONObject) new JSONTokener(response.getBody()).nextValue();
			int status = object.getInt("status");
			if(status == 1){
				ToastUtils.showToast(this, "修改成功");
			}else{
				ToastUtils.showToast(this, object.getString("msg"));
			}
		} catch (Exception e) {
			Log.v("解析json错误", response.getBody());
			e.printStackTrace();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Log.e("resultCode", "=" + resultCode);
		
		// Only OK and CANCELED results are handled; each OK case applies the returned value the
		// same way as the other edits.
		if(resultCode == RESULT_OK){
			switch (requestCode){
			case TAKE_PICTURE:
				// The camera wrote to sdcardTempFile through EXTRA_OUTPUT, so the result intent is
				// not read.
				startPhotoZoom(Uri.fromFile(sdcardTempFile));
				break;
			case CHOOSE_PICTURE:
				if (intent != null) {
					// The gallery returns the chosen image's uri as the intent data.
					startPhotoZoom(intent.getData());
				}
				break;
			case CHOOSE_CITY:
				// These fixed ids are used when an extra is absent; only area is posted to the
				// server, while province, city and location are stored locally.
				int province = intent.getIntExtra("province", 2257);
				int city = intent.getIntExtra("city", 2258);
				int area = intent.getIntExtra("area", 2259);
				String location = intent.getStringExtra("location");
				
				user.setProvince(province);
				user.setCity(city);
				user.setArea(area);
				user.setLocation(location);
				
				// The stored cid preference is reset to 0 whenever the location changes.
				PreferenceUtils.putInt(this, "cid", 0);
				mTable.saveUser(user);
				updateRequest.setField("area");
				updateRequest.setValue(""+area);
				updateRequest.executePost();
				
				textView_city.setText(location);
				break;
			case CROOP_PICTURE:
				// Uploads the crop output; the reply goes to the upload listener set in onCreate.
				mUploadImageRequest.setFile(sdcardTempFile1);
				mUploadImageRequest.executePost();
				break;
			case EDIT_USERNAME:
				String userName = intent.getStringExtra("userName");
				user.setUsername(userName);
				mTable.saveUser(user);
				
				updateRequest.setField("username");
				updateRequest.setValue(userName);
				updateRequest.executePost();
				
				textView_name.setText(userName);
				break;
			case EDIT_USERCONTENT:
				String userjianjie = intent.getStringExtra("value");
				user.setIntro(userjianjie);
				mTable.saveUser(user);
				
				updateRequest.setField("content");
				updateRequest.setValue(userjianjie);
				updateRequest.executePost();
				
				if(!"".equals(userjianjie)){
					textView_jianjie.setText(userjianjie);
				}
				break;
			}

		}else if(resultCode==RESULT_CANCELED){
           // A cancelled camera result still goes on to cropping when the temp file exists, that
           // is, when the camera wrote a photo.
           switch (requestCode) {
		case TAKE_PICTURE:
			if(sdcardTempFile.exists()){
				startPhotoZoom(Uri.fromFile(sdcardTempFile));
			}
			break;
		default:
			break;
		}
        	
		}
	}
	public void startPhotoZoom(Uri uri) {
		// A fresh tmp_pic_<millis>.jpg name for each crop, so an earlier crop file is never
		// reused.
		sdcardTempFile1 = new File(AppConstants.imageCacheDir,"tmp_pic_" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent("com.android.camera.action.CROP");// 剪切
		intent.setDataAndType(uri, "image/*");//设置类型
		// The cropper writes into this file instead of returning data, which is why the
		// CROOP_PICTURE case uploads sdcardTempFile1.
		intent.putExtra("output", Uri.fromFile(sdcardTempFile1));	
		intent.putExtra("crop", "true");// 可以剪切处理
		intent.putExtra("aspectX", 1);// 表示X方向上的比例
		intent.putExtra("aspectY", 1);// 表示y方向上的比例
		// 剪切的图片的大小
		intent.putExtra("outputX", crop);
		intent.putExtra("outputY", crop);
		intent.putExtra("outputFormat", "jpg");// 图片格式
		intent.putExtra("scaleUpIfNeeded", true);// 黑边
		startActivityForResult(intent, CROOP_PICTURE);
   }
	public void showPicturePicker(Context context) {
		// The camera target is named before the dialog opens, so the capture intent and
		// onActivityResult refer to the same file.
		sdcardTempFile = new File(AppConstants.imageCacheDir, "tmp_pic_" + System.currentTimeMillis() + ".jpg");
		
		View view = LayoutInflater.from(this).inflate(R.layout.getphotostyle, null);
		final Dialog alertDialog = new AlertDialog.Builder(this,R.style.dialog_untran).create();
		alertDialog.show();
		alertDialog.setContentView(view);
		alertDialog.setCanceledOnTouchOutside(true);
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = display.getWidth(); // 设置宽度
		
		// Same height rule as the sex dialog.
		int height = display.getHeight();
		if(height == 800 || height == 1812){ // 设置高度
			lp.height = (int) (display.getHeight() * 0.27);
		}else{
			lp.height = (int)(display.getHeight() * 0.25);
		}
		alertDialog.getWindow().setAttributes(lp);
		
		Button buttonConfirm = (Button) view.findViewById(R.id.button_cancel);
		
		buttonConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		
		
		int colorRed = getResources().getColor(R.color.color_red_text);
		int colorGray = getResources().getColor(R.color.color_black_33);
		
		Button button_tacePicture = (Button) view.findViewById(R.id.button_tacePicture);
		Button button_choosePicture = (Button) view.findViewById(R.id.button_choosePicture);

		button_tacePicture.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				
				// EXTRA_OUTPUT makes the camera save the full photo into sdcardTempFile, and the
				// result arrives as TAKE_PICTURE.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(sdcardTempFile));
				startActivityForResult(intent, TAKE_PICTURE);
			}
		});
		
		button_choosePicture.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				
				// ACTION_PICK over the external image store; the chosen uri comes back as
				// CHOOSE_PICTURE.
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intent, CHOOSE_PICTURE);
			}
		});
		
	}
}
