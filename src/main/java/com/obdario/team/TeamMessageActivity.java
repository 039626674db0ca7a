/*
 * Shows and edits one team's profile: name, founding date, type, slogan, address, introduction,
 * phone and avatar. On create it binds the views, reads the team id from the launching intent,
 * then fetches the team info and fills the rows through refreshTexts. Text fields are edited in
 * EditTeamMessageActivity and come back through onActivityResult, while date and type are picked
 * on this screen. Every change is posted one field at a time through the single shared update
 * request, whose success handler refreshes the screen. A new avatar goes from camera or gallery to
 * the system crop, then to upload, then to an "avatar" field update.
 */
package com.obdario.team;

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
import com.obdario.login.request.UploadImageRequest;
import com.obdario.login.model.JobType;
import com.obdario.login.model.UserInfo;
import com.obdario.mine.adapter.EidtUserJobAdapter;
import com.obdario.schedule.utils.ScheduleUtils;
import com.obdario.team.request.PasswordUpdateRequest;
import com.obdario.team.request.TeamInfoRequest;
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

/*
 * 团队信息界面
 */
public class TeamMessageActivity extends BaseActivity implements OnClickListener,ResponseListener{
	
	/**
	 * Request codes 0, 1 and 3 and the EDITTEAM_ codes 2, 4, 7, 8 and 9 all reach the same switch
	 * in onActivityResult, so every value must stay distinct.
	 */
	private static final int TAKE_PICTURE = 0;//拍照修改文件名
	
	private static final int CHOOSE_PICTURE = 1;// 选取本地图片并修改文件名
	
	public static final int EDITTEAM_title = 2;

	public static final int EDITTEAM_desc = 4;
	
	private static final int CROOP_PICTURE = 3;//选取照片并剪切修改名称
	
	public static final int EDITTEAM_slogan = 7;
	public static final int EDITTEAM_address = 8;
	public static final int EDITTEAM_phone = 9;
	
	/**
	 * Width and height in pixels asked of the crop screen, so the avatar comes back as a 750 by
	 * 750 square.
	 */
	private int crop = 750;//剪切照片的尺寸
		
	/**
	 * Target file the camera writes into; a new timestamped name is made each time the picture
	 * picker opens.
	 */
	File sdcardTempFile;
	/**
	 * Output file of the crop step; this is the file that gets uploaded once the crop returns.
	 */
	File sdcardTempFile1;
	
	/**
	 * One request object carries every single-field change (title, desc, slogan, address, phone,
	 * createAt, classify, avatar); its current field is read back in onSuccess.
	 */
	PasswordUpdateRequest updateRequest;
	
	/**
	 * One progress dialog shared by the info, upload and update requests, shown on start and
	 * dismissed on success or failure.
	 */
	PMProgressDialog dialog;
	
	UploadImageRequest mUploadImageRequest;//请求上传头像
	
	DatePickerHelper mMeachilDatePicker;
	Button button_date_confirm,button_date_cancel;
	RelativeLayout relativeLayout_datechooseview;
	
	ImageView imageView_back;
	CircleImageView imageView_head;
	DisplayImageOptions options;//头像的显示模式
	TextView textView_name,textView_settime,textView_teamtype,textView_slogan,textView_teamaddr,textView_introduce,textView_cell;
	RelativeLayout relativeLayout_head,relativeLayout_name,relativeLayout_settime,relativeLayout_teamtype,relativeLayout_slogan,relativeLayout_teamaddr,relativeLayout_introduce,relativeLayout_cell;

	ArrayList<JobType> allJobs;
	
	/**
	 * Local copies of the team's values, filled from the server response and overwritten with each
	 * edited value before it is posted, so refreshTexts shows the latest state.
	 */
	String title = null;
	String desc = null;
	String avatar = null;
	String slogan = null;
	String address = null;
	String phone = null;
	/**
	 * Founding date kept as digits, year then two-digit month then two-digit day, because
	 * refreshTexts parses it as an integer.
	 */
	String date="";
	/**
	 * Id of the team type, matched against JobType ids from allJobs.
	 */
	int classify = 0;
	
	/**
	 * Filled from the intent in initAllViews, which onCreate runs before initRequest so the id is
	 * set before the info request is sent.
	 */
	String groupid = "";
	TeamInfoRequest mGroupMinInfoRequest;
	
	/**
	 * Page tracking is paired: the page ends here and starts again in onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("TeamMessageActivity");
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("TeamMessageActivity");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The views must be bound first, because the request listeners write into them and the
		// team id is read during view setup.
		this.setContentView(R.layout.team_msg);
		this.initAllViews();
		
		this.initRequest();
	}
	
	private void initRequest(){
		dialog = new PMProgressDialog(this);
		
		updateRequest = new PasswordUpdateRequest(this);
		updateRequest.setOnResponseListener(this);
		
		// Upload listener: a successful upload does not change the team yet; it only yields the
		// stored image path, which is then sent as the "avatar" field.
		mUploadImageRequest = new UploadImageRequest(this);
		mUploadImageRequest.setOnResponseListener(new ResponseListener() {
			
			@Override
			public void onSuccess(ApiResponse mapi) {//上传新头像成功时
				dialog.dismiss();
				try {
					JSONObject data = (JSONObject) new JSONTokener(mapi.getBody()).nextValue();
				    int status = data.getInt("status");
				    // A status of 1 means success; any other status carries an error text in
				    // "msg", which is shown as a toast.
				    if(status == 1){
				    	JSONObject object = data.getJSONObject("msg");
						avatar = object.getString("imgsrc");//已经上传好的图片地址
						/**提交新的头像地址*/
						updateRequest.setField("avatar");
						updateRequest.setValue(avatar);
						updateRequest.executePost();
				    }else{
				    	String msg = data.getString("msg");
						ToastUtils.showToast(TeamMessageActivity.this, msg);
				    }
				} catch (Exception e) {
					ToastUtils.showToast(TeamMessageActivity.this, "操作失败！");
					Log.v("解析json错误", mapi.getBody());
				    e.printStackTrace();
				}
			}
			
			@Override
			public void onStart(ApiResponse mapi) {
				dialog.setMsgText(getString(R.string.handle));
				dialog.show();
			}
			
			@Override
			public void onFailure(ApiResponse mapi) {
				dialog.dismiss();
			}
		});
		
		
		// Fetches the team's current info with the id read from the intent; its success handler is
		// the only place that loads all fields at once.
		mGroupMinInfoRequest = new TeamInfoRequest(this);
		mGroupMinInfoRequest.setTeamId(groupid);
		mGroupMinInfoRequest.executePost();
		mGroupMinInfoRequest.setOnResponseListener(new ResponseListener() {
			@Override
			public void onSuccess(ApiResponse mapi) {
				dialog.dismiss();
				try {
					JSONObject data = (JSONObject) new JSONTokener(mapi.getBody()).nextValue();
				    int status = data.getInt("status");
				    if(status == 1){
				    	/**填充数据*/
					    JSONObject object = data.getJSONObject("msg").getJSONObject("info");
						title = object.getString("title");
						desc = object.getString("desc");
						avatar = object.getString("avatar");
						slogan = object.getString("slogan");
						address = object.getString("address");
						phone = object.getString("phone");
						date = object.getString("createAt");
						classify = object.getInt("classify");
						/**刷新页面显示*/
						refreshTexts();
				    }else{
				    	String msg = data.getString("msg");
						ToastUtils.showToast(TeamMessageActivity.this, msg);
				    }
				} catch (Exception e) {
					ToastUtils.showToast(TeamMessageActivity.this, "操作失败！");
					Log.v("解析json错误", mapi.getBody());
				    e.printStackTrace();
				}
			}

			@Override
			public void onStart(ApiResponse mapi) {
				dialog.setMsgText(getString(R.string.handle));
				dialog.show();
			}

			@Override
			public void onFailure(ApiResponse mapi) {
				dialog.dismiss();
			}
		});
		
		
	}

	private void initAllViews(){
		
		// The date picker lives inside an overlay layout that stays invisible until the
		// founding-date row is tapped.
		mMeachilDatePicker = new DatePickerHelper(this);
		relativeLayout_datechooseview = (RelativeLayout) findViewById(R.id.relativeLayout_datechooseview);
		button_date_confirm = (Button) relativeLayout_datechooseview.findViewById(R.id.button_date_confirm);
		button_date_cancel = (Button) relativeLayout_datechooseview.findViewById(R.id.button_date_cancel);
		button_date_confirm.setOnClickListener(this);
		button_date_cancel.setOnClickListener(this);

		
		// Team types come from the local job table; the same list feeds the type picker and the
		// type-name lookup in refreshTexts.
		allJobs = new JobTable(this).getJobTypes();
		

		/**设置头像的显示方式*/
		options = new DisplayImageOptions.Builder()  
        .showImageForEmptyUri(R.drawable.icon_team2)
        .showImageOnFail(R.drawable.icon_team2)
        .resetViewBeforeLoading(true)
        .cacheOnDisk(true)
        .imageScaleType(ImageScaleType.EXACTLY)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .considerExifParams(true)
        .build();  
		/**显示头像的布局 一整行都应该可以点*/
		relativeLayout_head = (RelativeLayout) findViewById(R.id.relativeLayout_head);
		/**显示名字的布局 一整行都应该可以点*/
		relativeLayout_name = (RelativeLayout) findViewById(R.id.relativeLayout_name);
		/**显示成立时间的布局 一整行都应该可以点*/
		relativeLayout_settime = (RelativeLayout) findViewById(R.id.relativeLayout_settime);
		/**显示团队类型的布局 一整行都应该可以点*/
		relativeLayout_teamtype = (RelativeLayout) findViewById(R.id.relativeLayout_teamtype);
		
		relativeLayout_slogan = (RelativeLayout) findViewById(R.id.relativeLayout_slogan);
		relativeLayout_teamaddr = (RelativeLayout) findViewById(R.id.relativeLayout_teamaddr);
		relativeLayout_introduce = (RelativeLayout) findViewById(R.id.relativeLayout_introduce);
		relativeLayout_cell = (RelativeLayout) findViewById(R.id.relativeLayout_cell);
		
		/** 返回按钮*/
		imageView_back = (ImageView) findViewById(R.id.imageView_back);
		imageView_back.setOnClickListener(this);
		/**上面显示头像的ImageView*/
		imageView_head = (CircleImageView) findViewById(R.id.imageView_head);
		/**上面显示团队名称的 TextView*/
		textView_name = (TextView) findViewById(R.id.textView_name);
		/**显示成立时间的 TextView*/
		textView_settime = (TextView) findViewById(R.id.textView_settime);
		/**显示团队类型的 TextView*/
		textView_teamtype = (TextView) findViewById(R.id.textView_teamtype);
		
		textView_slogan = (TextView) findViewById(R.id.textView_slogan);
		textView_teamaddr = (TextView) findViewById(R.id.textView_teamaddr);
		textView_introduce = (TextView) findViewById(R.id.textView_introduce);
		textView_cell = (TextView) findViewById(R.id.textView_cell);
		
		// The launcher passes the team id as the string extra "groupid".
		Intent intent = getIntent();
		groupid = intent.getStringExtra("groupid");
		String isAdmin = intent.getStringExtra("isAdmin");
		
		// Each whole row is clickable, and onClick tells them apart by view id.
		relativeLayout_head.setOnClickListener(this);
		relativeLayout_name.setOnClickListener(this);
		relativeLayout_settime.setOnClickListener(this);
		relativeLayout_teamtype.setOnClickListener(this);
		relativeLayout_slogan.setOnClickListener(this);
		relativeLayout_teamaddr.setOnClickListener(this);
		relativeLayout_introduce.setOnClickListener(this);
		relativeLayout_cell.setOnClickListener(this);
	}
		
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_back:
			this.finish();
			break;
		case R.id.button_date_confirm:
			
			// Single-digit parts get a leading zero so the date always has fixed width: a month of
			// 3 becomes "03", since 0 + "3" concatenates to "03".
			String month =String.valueOf( mMeachilDatePicker.getMonth());
			if(month.length()!=2)
				month=0+month;
			String day = String.valueOf(mMeachilDatePicker.getDay());
			if(day.length()!=2)
				day=0+day;
			date = mMeachilDatePicker.getYear()+month+day;
			// The overlay is hidden before posting; the new date is kept in the field and shown
			// once the update succeeds.
			relativeLayout_datechooseview.setVisibility(View.INVISIBLE);
			/**上传选中的日期*/
			updateRequest.setField("createAt");
			updateRequest.setValue(date);
			updateRequest.executePost();
			break;
		case R.id.button_date_cancel:
			relativeLayout_datechooseview.setVisibility(View.INVISIBLE);
			/**什么也不做*/
			break;
		case R.id.relativeLayout_name:
			/**若没有网络则不去更改 提示请打开网络*/
			this.startIntentEditMsg("修改团队名称", title, EDITTEAM_title);
			break;
		case R.id.relativeLayout_cell:
			/**若没有网络则不去更改 提示请打开网络*/
			this.startIntentEditMsg("修改联系电话", phone, EDITTEAM_phone);
			break;
		case R.id.relativeLayout_teamaddr:
			/**若没有网络则不去更改 提示请打开网络*/
			this.startIntentEditMsg("修改团队地址", address, EDITTEAM_address);
			break;
		case R.id.relativeLayout_slogan:
			/**若没有网络则不去更改 提示请打开网络*/
			this.startIntentEditMsg("修改团队口号", slogan, EDITTEAM_slogan);
			break;
		case R.id.relativeLayout_introduce:
			/**若没有网络则不去更改 提示请打开网络*/
			this.startIntentEditMsg("修改团队简介", desc, EDITTEAM_desc);
			break;
		case R.id.relativeLayout_settime:
			relativeLayout_datechooseview.setVisibility(View.VISIBLE);
			// The picker opens on the currently stored date string, which is empty before the team
			// info has loaded.
			mMeachilDatePicker.show(relativeLayout_datechooseview,date);
			break;
		case R.id.relativeLayout_head:
			/**若没有网络则不去更改 提示请打开网络*/
			if(!NetworkUtils.isNetworkAvailable(PMApplication.getAppContext()))
				ToastUtils.showToast(this, "无网络，不能修改");
			else
				this.showPicturePicker(this);//设置头像
			break;
		case R.id.relativeLayout_teamtype:
			this.editUserJob(classify);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Bottom sheet listing the team types; picking a type posts it as "classify" only if it
	 * differs from the current one, otherwise the sheet just closes.
	 */
	private void editUserJob(final int currentClassify){
		View contentView = LayoutInflater.from(TeamMessageActivity.this).inflate(R.layout.edit_userjob, null);
		final Dialog jobDialog = new AlertDialog.Builder(this,R.style.dialog_untran).create();
		// setContentView is called after show because AlertDialog installs its own content when
		// first shown, which would replace a layout set earlier.
		jobDialog.show();
		jobDialog.setContentView(contentView);
		jobDialog.setCanceledOnTouchOutside(true);
		//获取屏幕尺寸
		Display display = getWindowManager().getDefaultDisplay();
		android.view.WindowManager.LayoutParams lp = jobDialog.getWindow().getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = display.getWidth();
		// The sheet spans the full screen width and half its height, for example 960 pixels on a
		// 1920-pixel-tall display.
		lp.height = (int) (display.getHeight()*0.5);
		jobDialog.getWindow().setAttributes(lp);
		
		Button button_cancel = (Button) contentView.findViewById(R.id.button_cancel);
		button_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				jobDialog.dismiss();
			}
		});
		EidtUserJobAdapter adapter = new EidtUserJobAdapter(TeamMessageActivity.this, allJobs, currentClassify);
		ListView listView = (ListView) contentView.findViewById(R.id.listView_job);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The clicked position indexes allJobs directly, which holds because the adapter
				// was built from that same list.
				int id = allJobs.get(arg2).getId();
				if(id != currentClassify){
					classify = id;
					updateRequest.setField("classify");
					updateRequest.setValue(classify+"");
					updateRequest.executePost();
				}
				jobDialog.dismiss();
			}
		});
		
	}
	
	/**
	 * Opens the edit screen with a label, the current value and the field's request code; the same
	 * code comes back in onActivityResult to tell which field to post.
	 */
	private void startIntentEditMsg(String title,String value,int requestCase){
		/**若没有网络则不去更改 提示请打开网络*/
		if(NetworkUtils.isNetworkAvailable(PMApplication.getAppContext())){
			Intent intent = new Intent(this,EditTeamMessageActivity.class);
			intent.putExtra("title", title);
			intent.putExtra("value", value);
			intent.putExtra("case", requestCase);
			this.startActivityForResult(intent, requestCase);
		}else{
			ToastUtils.showToast(TeamMessageActivity.this, "无网络，不能修改");
		}
	}
		

	/**编辑页面、拍照、图库或裁切返回后调用*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
Log.e("resultCode", "="+resultCode);
		if (resultCode == RESULT_OK) {// 返回正确的结果
			switch (requestCode) {//判断上个发出用户操作的activity的标志位
			case TAKE_PICTURE:// 拍照
				this.startPhotoZoom(Uri.fromFile(sdcardTempFile));// 图片裁切并用指定的文件名存储
				break;

			case CROOP_PICTURE:// 剪切照片完成
				/** 将照片的地址填入发送上传文件的请求并开始上传文件 */
				mUploadImageRequest.setFile(sdcardTempFile1);
				mUploadImageRequest.executePost();
				break;
			case CHOOSE_PICTURE:// 选取照片
				if (data != null) {
					startPhotoZoom(data.getData());
				}
				break;
			case EDITTEAM_title:
				/** 提交修改后的团队信息 */
				title = data.getStringExtra("value");
				updateRequest.setField("title");
				updateRequest.setValue(title);
				updateRequest.executePost();
				break;
			case EDITTEAM_desc:
				/** 提交修改后的团队信息 */
				desc = data.getStringExtra("value");
				updateRequest.setField("desc");
				updateRequest.setValue(desc);
				updateRequest.executePost();
				break;
				
			case EDITTEAM_address:
				address = data.getStringExtra("value");
				updateRequest.setField("address");
				updateRequest.setValue(address);
				updateRequest.executePost();
				break;

			case EDITTEAM_slogan:
				slogan = data.getStringExtra("value");
				updateRequest.setField("slogan");
				updateRequest.setValue(slogan);
				updateRequest.executePost();
				break;
			case EDITTEAM_phone:
				phone = data.getStringExtra("value");
				updateRequest.setField("phone");
				updateRequest.setValue(phone);
				updateRequest.executePost();
				break;
				
			default:
				break;
			}
		} else if (resultCode == RESULT_CANCELED) {// 返回否定结果
			switch (requestCode) {
			case TAKE_PICTURE:// 拍照
				if (sdcardTempFile != null && sdcardTempFile.exists())
					this.startPhotoZoom(Uri.fromFile(sdcardTempFile));// 图片裁切并用指定的文件名存储
				break;
			default:
				break;
			}

		}

	}

	/**
	 * 剪切图片为1：1 并设置图片尺寸 调用系统裁切方法 调用完成后执行onActivityResult方法 上传头像操作
	 * 
	 * @param uri
	 *            需要裁切的照片的地址
	 */
	public void startPhotoZoom(Uri uri) {
		// Each crop gets a fresh file named by the current millisecond; the upload step reads this
		// field, so it must not change until the crop returns.
		sdcardTempFile1 = new File(AppConstants.imageCacheDir, "tmp_pic_" + System.currentTimeMillis() + ".jpg");// 按当前时间为照片生成文件名
		// Both the camera path and the gallery path end here, so the crop screen's CROOP_PICTURE
		// result is the single point where an upload starts.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("output", Uri.fromFile(sdcardTempFile1));
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 裁剪比例为1：1
		intent.putExtra("aspectY", 1);// 裁剪比例为1：1
		intent.putExtra("outputX", crop);
		intent.putExtra("outputY", crop);
		intent.putExtra("outputFormat", "jpg");// 图片格式
		intent.putExtra("scaleUpIfNeeded", true);// 黑边
		startActivityForResult(intent, CROOP_PICTURE);// 去CROOP_PICTURE
	}

	/**
	 * 修改头像时 拍照或选取照片的选取框 调用拍照或者图库
	 * 
	 * @param context
	 *            上下文
	 * 
	 */
	public void showPicturePicker(Context context) {
		// 按当前时间为照片生成文件名
		sdcardTempFile = new File(AppConstants.imageCacheDir, "tmp_pic_" + System.currentTimeMillis() + ".jpg");
		// 自定义布局
		View contentView = LayoutInflater.from(this).inflate(R.layout.getphotostyle, null);
		// 通过系统方式获取对话框
		final Dialog pickerDialog = new AlertDialog.Builder(this,R.style.dialog_untran).create();
		pickerDialog.show();
		// 添加你已经自定义好的布局
		pickerDialog.setContentView(contentView);
		// 点击落在对话框外面时，对话框消失
		pickerDialog.setCanceledOnTouchOutside(true);
		// 获取屏幕尺寸
		Display display = getWindowManager().getDefaultDisplay();
		android.view.WindowManager.LayoutParams lp = pickerDialog.getWindow().getAttributes();
		lp.gravity = Gravity.BOTTOM;// 选取框放在屏幕下方
		lp.width = display.getWidth();// 对话框尺寸
		// 这两种屏幕高度使用较大的比例
		if (display.getHeight() == 800 || display.getHeight() == 1812) {
			lp.height = (int) (display.getHeight() * 0.27);
		} else {
			lp.height = (int) (display.getHeight() * 0.25);
		}

		pickerDialog.getWindow().setAttributes(lp);

		// 取消按钮
		Button button_cancel = (Button) contentView.findViewById(R.id.button_cancel);
		button_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pickerDialog.dismiss();
			}
		});

		// 颜色资源
		int red = this.getResources().getColor(R.color.color_red_text);
		int black = this.getResources().getColor(R.color.color_black_33);

		Button button_tacePicture = (Button) contentView.findViewById(R.id.button_tacePicture);
		Button button_choosePicture = (Button) contentView.findViewById(R.id.button_choosePicture);

		button_tacePicture.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pickerDialog.dismiss();

				// 拍照程序 拍完之后储存图片至文件名为Uri的文件中
				Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
				// The camera writes the full image to sdcardTempFile, so the TAKE_PICTURE result
				// carries no data and the file is read back from that path.
				getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile));
				// 试图准备修改头像 并传递固定的请求信号TAKE_PICTURE
				startActivityForResult(getImageByCamera, TAKE_PICTURE);
			}
		});
		button_choosePicture.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pickerDialog.dismiss();

				// 获取图库程序 后续需剪切操作后放入Uri的文件中
				Intent getImage = new Intent(Intent.ACTION_PICK, null);
				// A gallery pick returns a content URI in the result data, which is handed
				// straight to the crop step.
				getImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				// 试图准备修改头像 并传递固定的请求信号CHOOSE_PICTURE
				startActivityForResult(getImage, CHOOSE_PICTURE);

			}
		});

	}

	@Override
	public void onFailure(ApiResponse mapi) {
		dialog.dismiss();
	}

	@Override
	public void onStart(ApiResponse mapi) {
		dialog.setMsgText(getString(R.string.handle));
		dialog.show();
	}

	/**
	 * Shared handler for all single-field updates; on success it redraws every row from the local
	 * fields, which already hold the new value.
	 */
	@Override
	public void onSuccess(ApiResponse mapi) {
		dialog.dismiss();
		try {
			JSONObject object = (JSONObject) new JSONTokener(mapi.getBody()).nextValue();
		    int status = object.getInt("status");
		    if(status == 1){
		    	ToastUtils.showToast(this, "修改成功");
		    	// Only a name change is mirrored into the locally stored user's group name, and
		    	// this depends on the shared request still holding the field that was sent.
		    	if("title".equals(updateRequest.getField())){
		    		UserTable mUserTable = new UserTable(this);
		    		UserInfo mUser = mUserTable.getUser(AppConstants.uid);
		    		if(mUser != null){
		    			mUser.setGroupName(title);
		    			mUserTable.saveUser(mUser);
		    		}
		    	}
		    	this.refreshTexts();
		    }else{
		    	String msg = object.getString("msg");
				ToastUtils.showToast(this, msg);
		    }
		} catch (Exception e) {
			ToastUtils.showToast(this, "操作失败！");
			Log.v("解析json错误", mapi.getBody());
		    e.printStackTrace();
		}
	}
	
	private void refreshTexts(){
		// A non-empty avatar path is wrapped with the fixed URL prefix and suffix; an empty one
		// leaves the current image in place.
		if(!"".equals(avatar)){
			ImageLoader.getInstance().displayImage(AppConstants.avatarUrlPrefix + avatar + AppConstants.avatarUrlSuffix, imageView_head, options, null);// 显示网络图片
		}
		
		textView_name.setText(title);
		// The date is parsed as an integer for formatting, so it must be digits only, as produced
		// by the date picker.
		if(!"".equals(date)&&date!=null)
			textView_settime.setText(ScheduleUtils.formatDate(Integer.valueOf(date)));
		
		// If no JobType id matches classify, the team type text keeps whatever it showed before.
		for(JobType mjob:allJobs){
			if(this.classify == mjob.getId()){
				textView_teamtype.setText(mjob.getName());
				break;
			}
		}
		
		textView_slogan.setText(slogan);
		textView_teamaddr.setText(address);
		textView_introduce.setText(desc);
		textView_cell.setText(phone);
	}
}
