/*
 * Edits one locally stored schedule entry. It loads the entry from ScheduleTable by the intent's
 * id, fills the form, and locks fields based on the admin flag and member count passed in. Admins
 * save through ScheduleUpdateRequest, whose callbacks on this activity write the entry back
 * locally with sync state 0 on success, or with sync state 2 when the server answers status 0 and
 * code 1. Other members send only the note and prices. A delete or leave is confirmed and handed
 * back through the result intent's action extra, and leaving with unsaved changes asks first.
 */
package com.obdario.schedule;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obdario.BaseActivity;
import com.obdario.NetListenerReceiver;
import com.obdario.NetStateListener;
import com.obdario.PMApplication;
import com.obdario.AppConstants;
import com.obdario.api.ApiResponse;
import com.obdario.api.ResponseListener;
import com.obdario.database.table.DataSyncer;
import com.obdario.database.table.ScheduleTable;
import com.obdario.database.table.ScheduleTotalTable;
import com.obdario.db.model.VersionRecord;
import com.obdario.schedule.adapter.ChooseMealTypeAdapter;
import com.obdario.schedule.contacts.ContactsActivity;
import com.obdario.schedule.model.ScheduleContact;
import com.obdario.schedule.model.ScheduleItem;
import com.obdario.schedule.model.ScheduleTotal;
import com.obdario.schedule.request.ScheduleDeleteRequest;
import com.obdario.schedule.request.ScheduleUpdateRequest;
import com.obdario.schedule.request.UpdateScheduleRequest;
import com.obdario.schedule.utils.ScheduleUtils;
import com.obdario.utils.ConfirmDialog;
import com.obdario.utils.ConfirmDialog.ConfirmDialogListener;
import com.obdario.utils.NetworkUtils;
import com.obdario.utils.PreferenceUtils;
import com.obdario.utils.ToastUtils;
import com.obdario.utils.widget.datepicker.DatePickerHelper;
import com.obdario.utils.widget.dialog.PMProgressDialog;
import com.umeng.analytics.MobclickAgent;
import com.viewgroup.zongdongyuan.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.List;

/*
 *
 * 档期编辑信息页面Activity
 *  
 **/
public class ScheduleOneEditActivity extends BaseActivity implements
		OnClickListener, ResponseListener {

	/**
	 * Request code for the note editor; onActivityResult writes its "value" result into the note
	 * field.
	 */
	public static final int InputBeizhu = 900002;
	/**
	 * Request codes for ContactsActivity, one per contact row, so each picked name and cell lands
	 * in the row whose call icon was tapped.
	 */
	public static final int requestCode_Contact1 = 900011;
	public static final int requestCode_Contact2 = 900012;
	public static final int requestCode_Contact3 = 900013;

	/**
	 * Progress dialog shown in onStart and dismissed in onSuccess and onFailure of the requests
	 * that report to this activity.
	 */
	PMProgressDialog dialog;
	/**
	 * Picker drawn inside relativeLayout_datechooseview; its year, month and day are read only
	 * when the confirm button is pressed.
	 */
	DatePickerHelper mMeachilDatePicker;
	RelativeLayout relativeLayout_datechooseview;
	LinearLayout layout_contact;
	RelativeLayout layout_date;
	RelativeLayout layout_time;
	RelativeLayout layout_type;
	RelativeLayout layout_addr;
	LinearLayout layout_touch_control;

	EditText editText_addr;
	EditText editText_note;

	Button button_date_confirm;
	Button button_date_cancel;

	TextView textView_date;
	TextView textView_title;
	TextView textView_type;
	TextView saveText;

	Button deleteSchedule;
	ImageView imageView_back;

	EditText editText_price;
	EditText editText_paidPrice;

	EditText editText_contact01_name;
	EditText editText_contact02_name;
	EditText editText_contact03_name;
	EditText editText_contact01_cell;
	EditText editText_contact02_cell;
	EditText editText_contact03_cell;

	ImageButton img_lock1;
	ImageButton img_lock2;
	ImageButton img_lock3;
	ImageButton img_lock4;

	/**
	 * Schedule id from the intent; used for the local lookup, for every request and for the
	 * ScheduleItem saved after a response.
	 */
	String id;
	/**
	 * Read from preferences under "uid" and used to key ScheduleTotal rows, while saved
	 * ScheduleItems take AppConstants.uid.
	 */
	String userId;
	/**
	 * These four are set by submitAdmin just before sending, so the response callbacks save
	 * exactly the values that were sent.
	 */
	String postscript;
	String location;
	String price;
	String paidPrice;
	/**
	 * Eight-digit string of year, two-digit month and two-digit day; it is parsed with
	 * Integer.valueOf whenever it is formatted or saved.
	 */
	String date = "";
	/**
	 * Date the entry had when loaded; if a successful save moved the entry, totals for this old
	 * date are rebuilt as well.
	 */
	String date_old = "";
	/**
	 * Five characters of 0 or 1, one per time_meal slot, built by submitAdmin and sent as the
	 * period.
	 */
	String period = "";
	double lng = 0.0;
	double lat = 0.0;
	/**
	 * Gson JSON of each ScheduleContact, kept for the local save; the request itself receives
	 * "name#cell" strings instead.
	 */
	String contactA = "";
	String contactB = "";
	String contactC = "";
	/**
	 * One 0/1 flag per period, in the same order as mealName; replaced on load by the stored
	 * item's array and flipped by the five period buttons.
	 */
	int time_meal[] = new int[] { 0, 0, 0, 0, 0 };

	String mealName[] = { "上午", "午宴", "下午", "晚宴", "晚上" };
	/**
	 * Position in ScheduleUtils.typeNames plus one, except that the last name maps to 99.
	 */
	int type = 1;
	/**
	 * Set by the text watchers, the date picker and the type dialog; nothing clears it, so undoing
	 * an edit still counts as a change.
	 */
	boolean isChangeAnnithing = false;

	private Button mealTimeBtn0;
	private Button mealTimeBtn1;
	private Button mealTimeBtn2;
	private Button mealTimeBtn3;
	private Button mealTimeBtn4;
	/**
	 * Overwritten in onCreate from the intent, where it defaults to 1; above 1 an admin can no
	 * longer change date or periods.
	 */
	private Integer memberTotalNum = 2;

	ScheduleTable scheduleTable;
	ScheduleTotalTable mTable_total;

	/**
	 * Period string at load time. Back handling compares it with the current one because toggling
	 * a period button does not set isChangeAnnithing.
	 */
	String lastPeriod = "";

	NetListenerReceiver netListener;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made by registerNetListener at the end of onCreate.
		unregisterReceiver(netListener);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ScheduleOneEditActivity");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ScheduleOneEditActivity");
	}

	//是否是管理员
	boolean isAdmin = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newschedule6);
		scheduleTable = new ScheduleTable(this);
		mTable_total = new ScheduleTotalTable(this);
		Intent intent = this.getIntent();
		id = intent.getStringExtra("id");
		// Absent extras make the page act for an admin of a one-member schedule.
		isAdmin = intent.getBooleanExtra("isAdmin", true);
		memberTotalNum = intent.getIntExtra("memberTotalNum", 1);

		// Views must exist before loading, since QueScheduleDetail_Local writes into them and the
		// watchers take their loaded text as a baseline.
		initAllViews();
		dialog = new PMProgressDialog(this);

		userId = PreferenceUtils.getString(PMApplication.getAppContext(), "uid");

		// 初始化页面数据
		QueScheduleDetail_Local();
		//给编辑框添加监听，看用户是否有修改内容
		onwatchListener();
		
		// Sets the title from current connectivity; the receiver registered next keeps it in step
		// afterwards.
		if (NetworkUtils.isNetworkAvailable(PMApplication.getAppContext())) {
			textView_title.setText("编辑档期");
		} else {
			textView_title.setText("编辑档期（未连接）");
		}

		registerNetListener();
	}

	boolean isDelete = false;


	/**
	 * 
	 * 给输入EditText文本框添加文本监听器，看用户是否有修改过输入文本框内容
	 * */
	private void onwatchListener() {
		//用来监听用户对文本框是否有修改过
		editText_addr.addTextChangedListener(new ChangeDetectWatcher(editText_addr.getText().toString()));
		// Each watcher takes the field's already loaded text as its baseline, so this must run
		// after QueScheduleDetail_Local; cell, price and paid-price fields are not watched at all.
		editText_contact01_name.addTextChangedListener(new ChangeDetectWatcher(editText_contact01_name.getText().toString()));
		editText_contact02_name.addTextChangedListener(new ChangeDetectWatcher(editText_contact02_name.getText().toString()));
		editText_contact03_name.addTextChangedListener(new ChangeDetectWatcher(editText_contact03_name.getText().toString()));
		editText_note.addTextChangedListener(new ChangeDetectWatcher(editText_note.getText().toString()));
		
		// Adjusts the three contact-name hints to the chosen type text; any type other than the
		// two named ones gets plain contact hints.
		textView_type.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String content = s.toString().trim();
				if("婚宴".equalsIgnoreCase(content)){
					editText_contact01_name.setHint("新郎姓名");
					editText_contact02_name.setHint("新娘姓名");
					editText_contact03_name.setHint("其他联系人");
				} else if("寿宴".equalsIgnoreCase(content)){
					editText_contact01_name.setHint("寿星");
					editText_contact02_name.setHint("联系人");
					editText_contact03_name.setHint("联系人");
				} else{
					editText_contact01_name.setHint("联系人");
					editText_contact02_name.setHint("联系人");
					editText_contact03_name.setHint("联系人");
				}
			}
		});
	}

	private void registerNetListener() {

		netListener = new NetListenerReceiver();
		// The listener only rewrites the title; what can be edited does not change with
		// connectivity.
		netListener.setListener(new NetStateListener() {

			@Override
			public void onNetStateChanged(boolean isConnected) {
				if (isConnected) {
					textView_title.setText("编辑档期");
				} else {
					textView_title.setText("编辑档期（未连接）");
				}
			}
		});
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		this.registerReceiver(netListener, filter);
		// The direct call, with a null intent, runs the receiver once right after registration
		// instead of waiting for the first connectivity broadcast.
		netListener.onReceive(this, null);
	}

	/**
	 * Finds every view and routes its clicks to this activity's onClick.
	 */
	private void initAllViews() {

		ImageView imgcall1 = (ImageView) findViewById(R.id.imageView_call01);
		ImageView imgcall2 = (ImageView) findViewById(R.id.imageView_call02);
		ImageView imgcall3 = (ImageView) findViewById(R.id.imageView_call03);
		imgcall1.setOnClickListener(this);
		imgcall2.setOnClickListener(this);
		imgcall3.setOnClickListener(this);

		// 初始化日历组建
		deleteSchedule = (Button) findViewById(R.id.deleteSchedule);
		deleteSchedule.setOnClickListener(this);
		// isAdmin already holds the intent value here because onCreate reads it before calling
		// this method.
		if(isAdmin) {
			deleteSchedule.setText("删除");
		} else {
			deleteSchedule.setText("退出计划");
		}
		mMeachilDatePicker = new DatePickerHelper(this);
		relativeLayout_datechooseview = (RelativeLayout) findViewById(R.id.relativeLayout_datechooseview);
		// The confirm and cancel buttons belong to the picker container, so they are looked up
		// inside it.
		button_date_confirm = (Button) relativeLayout_datechooseview
				.findViewById(R.id.button_date_confirm);
		button_date_cancel = (Button) relativeLayout_datechooseview
				.findViewById(R.id.button_date_cancel);
		button_date_confirm.setOnClickListener(this);
		button_date_cancel.setOnClickListener(this);

		imageView_back = (ImageView) findViewById(R.id.imageView_back);
		saveText = (TextView) findViewById(R.id.save_schedule);

		textView_date = (TextView) findViewById(R.id.textView_date);
		textView_title = (TextView) findViewById(R.id.textView_title);
		textView_type = (TextView) findViewById(R.id.textView_type);
		mealTimeBtn0 = (Button) findViewById(R.id.btn_mealtime0);
		mealTimeBtn1 = (Button) findViewById(R.id.btn_mealtime1);
		mealTimeBtn2 = (Button) findViewById(R.id.btn_mealtime2);
		mealTimeBtn3 = (Button) findViewById(R.id.btn_mealtime3);
		mealTimeBtn4 = (Button) findViewById(R.id.btn_mealtime4);
		mealTimeBtn0.setOnClickListener(this);
		mealTimeBtn1.setOnClickListener(this);
		mealTimeBtn2.setOnClickListener(this);
		mealTimeBtn3.setOnClickListener(this);
		mealTimeBtn4.setOnClickListener(this);
		editText_addr = (EditText) findViewById(R.id.editText_addr);
		editText_contact01_name = (EditText) findViewById(R.id.editText_contact01_name);
		editText_contact01_cell = (EditText) findViewById(R.id.editText_contact01_cell);
		editText_contact02_name = (EditText) findViewById(R.id.editText_contact02_name);
		editText_contact02_cell = (EditText) findViewById(R.id.editText_contact02_cell);
		editText_contact03_name = (EditText) findViewById(R.id.editText_contact03_name);
		editText_contact03_cell = (EditText) findViewById(R.id.editText_contact03_cell);
		editText_note = (EditText) findViewById(R.id.editText_note);
		editText_price = (EditText) findViewById(R.id.editText_price);
		editText_paidPrice = (EditText) findViewById(R.id.editText_paidPrice);
		layout_touch_control = (LinearLayout) findViewById(R.id.layout_touch_control);

		imageView_back.setOnClickListener(this);
		saveText.setOnClickListener(this);

		layout_date = (RelativeLayout) findViewById(R.id.layout_date);
		layout_date.setOnClickListener(this);
		layout_time = (RelativeLayout) findViewById(R.id.layout_time);
		layout_time.setOnClickListener(this);
		layout_type = (RelativeLayout) findViewById(R.id.layout_type);
		layout_type.setOnClickListener(this);

		layout_addr = (RelativeLayout) findViewById(R.id.layout_addr);
		// Tapping the note field opens InputMsgForNoteActivity through startIntentEditMsg, whose
		// result replaces the note text.
		editText_note.setOnClickListener(this);

		img_lock1 = (ImageButton) findViewById(R.id.img_lock1);
		img_lock2 = (ImageButton) findViewById(R.id.img_lock2);
		img_lock3 = (ImageButton) findViewById(R.id.img_lock3);
		img_lock4 = (ImageButton) findViewById(R.id.img_lock4);
		img_lock1.setOnClickListener(this);
		img_lock2.setOnClickListener(this);
		img_lock3.setOnClickListener(this);
		img_lock4.setOnClickListener(this);

		layout_contact = (LinearLayout) findViewById(R.id.layout_contact);

	}

	/**
	 * Action 2 returns a delete request and action 3 a leave request to the caller, then closes
	 * the page; nothing is removed from the local tables here, and cancelling keeps the page open.
	 */
	private void sureToDo2(final int action, String message) {

		/** 确认删除或退出档期 */
		ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setListener(new ConfirmDialogListener() {
			@Override
			public void onConfirm() {
				switch (action) {
				case 2: // 删除档期
					Intent intent1 = new Intent();
					intent1.putExtra("action", 2);
					ScheduleOneEditActivity.this.setResult(RESULT_OK, intent1);
					ScheduleOneEditActivity.this.finish();
					break;
				case 3: // 其他人员退出档期
					Intent intent2 = new Intent();
					intent2.putExtra("action", 3);
					ScheduleOneEditActivity.this.setResult(RESULT_OK, intent2);
					ScheduleOneEditActivity.this.finish();
					break;
				}
			}

			@Override
			public void onCancel() {

			}
		});
		dialog.show(message);

	}

	@Override
	public void onClick(View arg0) {
		// Handles every click wired in initAllViews; ids not wired there never reach this switch
		// from these views.
		switch (arg0.getId()) {
		case R.id.imageView_back:
			// Period toggles do not set the change flag, so the current periods are compared with
			// lastPeriod first. Example: loaded "10000", now "11000", so the strings differ and
			// the confirmation appears.
			String periodStr = "" + time_meal[0] + time_meal[1] + time_meal[2]
					+ time_meal[3] + time_meal[4];
			if (!lastPeriod.equalsIgnoreCase(periodStr)) {
				isChangeAnnithing = true;
			}
			if (isChangeAnnithing) {
				sureToDo(1, "档期未保存，确认退出？");
			} else
				finish();
			break;
		case R.id.button_date_confirm:
			// Month and day may come back as one digit; a lone digit gets a leading "0" from the
			// int 0 concatenated ahead of it, so month "3" and day "7" add "03" and "07".
			String monthTemp = mMeachilDatePicker.getMonth(); // 返回月，使用时必须是两位数
			String datetemp = mMeachilDatePicker.getDay();
			date = mMeachilDatePicker.getYear() + ""
					+ (monthTemp.length() == 2 ? monthTemp : 0 + monthTemp)
					+ (datetemp.length() == 2 ? datetemp : 0 + datetemp);
			// The tag was set to textView_date when layout_date was tapped, so the formatted date
			// is shown there.
			TextView textview = (TextView) button_date_confirm.getTag();
			textview.setText(ScheduleUtils.formatDate(Integer.valueOf(date)));
			relativeLayout_datechooseview.setVisibility(View.INVISIBLE);
			isChangeAnnithing = true;
			break;
		case R.id.button_date_cancel:
			relativeLayout_datechooseview.setVisibility(View.INVISIBLE);
			break;
		case R.id.editText_note:
			startIntentEditMsg(editText_note.getText().toString(), InputBeizhu);
			break;
		case R.id.btn_mealtime0: // 上午
			// Each period button flips its own flag; a set flag shows white text on the red style
			// and an unset one grey text on the dashed style.
			if (time_meal[0] == 1) {
				time_meal[0] = 0;
				mealTimeBtn0.setTextColor(this.getResources().getColor(
						R.color.color_greg));
				mealTimeBtn0.setBackgroundResource(R.drawable.btn_style_dashline);
			} else {
				time_meal[0] = 1;
				mealTimeBtn0.setTextColor(this.getResources().getColor(
						R.color.color_white));
				mealTimeBtn0.setBackgroundResource(R.drawable.btn_style_redsolid);
			}
			break;
		case R.id.btn_mealtime1: // 午宴
			if (time_meal[1] == 1) {
				time_meal[1] = 0;
				mealTimeBtn1.setTextColor(this.getResources().getColor(
						R.color.color_greg));
				mealTimeBtn1.setBackgroundResource(R.drawable.btn_style_dashline);
			} else {
				time_meal[1] = 1;
				mealTimeBtn1.setTextColor(this.getResources().getColor(
						R.color.color_white));
				mealTimeBtn1.setBackgroundResource(R.drawable.btn_style_redsolid);
			}
			break;
		case R.id.btn_mealtime2: // 下午
			if (time_meal[2] == 1) {
				time_meal[2] = 0;
				mealTimeBtn2.setTextColor(this.getResources().getColor(
						R.color.color_greg));
				mealTimeBtn2.setBackgroundResource(R.drawable.btn_style_dashline);
			} else {
				time_meal[2] = 1;
				mealTimeBtn2.setTextColor(this.getResources().getColor(
						R.color.color_white));
				mealTimeBtn2.setBackgroundResource(R.drawable.btn_style_redsolid);
			}
			break;
		case R.id.btn_mealtime3: // 晚宴
			if (time_meal[3] == 1) {
				time_meal[3] = 0;
				mealTimeBtn3.setTextColor(this.getResources().getColor(
						R.color.color_greg));
				mealTimeBtn3.setBackgroundResource(R.drawable.btn_style_dashline);
			} else {
				time_meal[3] = 1;
				mealTimeBtn3.setTextColor(this.getResources().getColor(
						R.color.color_white));
				mealTimeBtn3.setBackgroundResource(R.drawable.btn_style_redsolid);
			}
			break;
		case R.id.btn_mealtime4: // 晚上
			if (time_meal[4] == 1) {
				time_meal[4] = 0;
				mealTimeBtn4.setTextColor(this.getResources().getColor(
						R.color.color_greg));
				mealTimeBtn4.setBackgroundResource(R.drawable.btn_style_dashline);
			} else {
				time_meal[4] = 1;
				mealTimeBtn4.setTextColor(this.getResources().getColor(
						R.color.color_white));
				mealTimeBtn4.setBackgroundResource(R.drawable.btn_style_redsolid);
			}
			break;

		case R.id.relativeLayout_setsafe:
			chooseMealType();
			break;

		// Each call icon opens ContactsActivity with its own request code so the picked contact
		// fills the matching row.
		case R.id.imageView_call01:
			Intent intent01 = new Intent(this, ContactsActivity.class);
			startActivityForResult(intent01, requestCode_Contact1);
			break;
		case R.id.imageView_call02:
			Intent intent02 = new Intent(this, ContactsActivity.class);
			startActivityForResult(intent02, requestCode_Contact2);
			break;

		case R.id.imageView_call03:
			Intent intent03 = new Intent(this, ContactsActivity.class);
			startActivityForResult(intent03, requestCode_Contact3);
			break;

		// Admins send the full update and get the callbacks on this activity; other members send
		// only the note and the prices.
		case R.id.save_schedule:
			if(isAdmin) { //管理员
				submitAdmin();
			} else { //其他人员
				subminZongDongYuan();
			}
			break;

		// Lock icons only explain why a field is fixed; admins are told the schedule already has
		// participants.
		case R.id.img_lock1:
			ToastUtils.showToast(this, isAdmin? "已有参与者，不能修改" : "您无权修改");
			break;
		case R.id.img_lock2:
			ToastUtils.showToast(this,  isAdmin? "已有参与者，不能修改" : "您无权修改");
			break;
		case R.id.layout_date:   //点击编辑档期日期
			// The tag tells the confirm handler which TextView to fill; the picker opens at the
			// current date string.
			button_date_confirm.setTag(textView_date);
			relativeLayout_datechooseview.setVisibility(View.VISIBLE);
			mMeachilDatePicker.show(relativeLayout_datechooseview, date);
			break;

		case R.id.layout_type:
			chooseMealType();
			break;
		case R.id.img_lock3:
			ToastUtils.showToast(this,  "您无权修改");
			break;
		case R.id.img_lock4:
			ToastUtils.showToast(this,  "您无权修改");
			break;
		// 删除或退出档期，结果交给上一页面处理
		case R.id.deleteSchedule:
			// The button label set in initAllViews matches the action chosen here.
			if (isAdmin) {
				sureToDo2(2, "确认删除该档期？");
			} else {
				sureToDo2(3, "确认退出该档期？");
			}
			break;
		}
	}

	// 总动员编辑保存
	private void subminZongDongYuan() {

		// Values are read at the moment save is pressed; the prices go out as typed, even when
		// empty.
		final String postscriptStr = editText_note.getText().toString();
		
		final String priceStr = editText_price.getText().toString();
		final String paidPriceStr = editText_paidPrice.getText().toString();

		// An empty note sends nothing and asks for one, and the page stays open. Only the note and
		// the two prices are sent for a non-admin; date, period, type and contacts are not.
		if (!"".equals(postscriptStr)) {
			UpdateScheduleRequest request = new UpdateScheduleRequest(this);
			request.setPostscript(postscriptStr);
			request.setPrice(priceStr);
			request.setPaidPrice(paidPriceStr);
			request.setId(id);
			// This request has its own listener whose onStart and onFailure do nothing, so no
			// progress dialog appears and a failed request leaves the page open; no local table is
			// written on this path.
			request.setOnResponseListener(new ResponseListener() {
				@Override
				public void onStart(ApiResponse request) {
				}

				/**
				 * 职能：编辑自己档期保存请求回调函数 <br>
				 * 参数： @param response 请求返回的响应值 <br>
				 */
				@Override
				public void onSuccess(ApiResponse response) {

					try {
						JSONObject jo = (JSONObject) new JSONTokener(
								response.getBody()).nextValue();
						// Status 1 closes the page with RESULT_OK and an empty intent; any other
						// status shows the server's msg. An unparsable body only prints the stack
						// trace.
						if (jo.getInt("status") == 1) {
							ToastUtils.showToast(ScheduleOneEditActivity.this, "更新成功！");
							
							Intent intent = new Intent();
								
							ScheduleOneEditActivity.this.setResult(RESULT_OK, intent); 
							
							ScheduleOneEditActivity.this.finish();
							
							
						} else {
							ToastUtils.showToast(ScheduleOneEditActivity.this, jo.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(ApiResponse request) {
				}
			});
			request.executePost();
		} else {
			ToastUtils.showToast(this, "请输入备注");
		}

	}
	

	/**
	 * Confirms, then runs the action: 1 closes the page and discards edits, 2 deletes the entry
	 * either on the server or locally. Cancel leaves everything as it is.
	 */
	private void sureToDo(final int action, String message) {
		ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setListener(new ConfirmDialogListener() {
			@Override
			public void onConfirm() {

				switch (action) {
				case 1: // 退出该页面
					finish();
					break;
				case 2: // 删除档期

					ScheduleItem itemUserDate = scheduleTable.getById(id);
					// Sync state 0 means the server holds this schedule, so deletion goes through
					// a request whose result comes back to this activity's onSuccess and
					// onFailure. Any other state is deleted only from the local table, and its
					// periods are subtracted from the stored ScheduleTotal for this user and date.
					if (itemUserDate.getSyncState() == 0) {
						// 请求后台删除档期
						ScheduleDeleteRequest deleteRequest = new ScheduleDeleteRequest(
								ScheduleOneEditActivity.this);
						deleteRequest.setScheduleId(id);
						deleteRequest.setOnResponseListener(ScheduleOneEditActivity.this);
						deleteRequest.executePost();
					} else {
						scheduleTable.delete(itemUserDate);
						// Subtracts this entry's flags per period from the stored total. Example:
						// counts 2,1,0,0,0 minus flags 1,0,0,0,0 give 1,1,0,0,0.
						ScheduleTotal mhc = mTable_total.getTotal(userId, date);
						mhc.count0 -= time_meal[0];
						mhc.count1 -= time_meal[1];
						mhc.count2 -= time_meal[2];
						mhc.count3 -= time_meal[3];
						mhc.count4 -= time_meal[4];
						// The total row is inserted when none exists for this user and date, and
						// replaced otherwise.
						mTable_total.updateTotal(mhc);

						// This result intent carries no action extra, unlike the ones built in
						// sureToDo2.
						Intent intent = new Intent();
						ScheduleOneEditActivity.this.setResult(RESULT_OK, intent);
						finish();
					}
					break;
				}
			}

			@Override
			public void onCancel() {

			}
		});
		dialog.show(message);

	}

	// 弹出对话框选择标签
	private void chooseMealType() {

		// Opens a dialog listing ScheduleUtils.typeNames, with the adapter given the current type.
		View view = LayoutInflater.from(this).inflate(R.layout.edit_mealtype,null);
		Dialog dialog = new AlertDialog.Builder(this,R.style.dialog_untran).create();
		dialog.show();
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		// Docked at the bottom at full display width and half its height; a 1920-pixel-high
		// display gives a 960-pixel dialog.
		p.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		p.width = display.getWidth();
		p.height = (int) (display.getHeight() * 0.5);
		dialog.getWindow().setAttributes(p);

		((Button) view.findViewById(R.id.button_cancel))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});

		ChooseMealTypeAdapter adapter = new ChooseMealTypeAdapter(this, ScheduleUtils.typeNames,type);
		ListView listView = (ListView) view.findViewById(R.id.listView_job);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dialog.dismiss();
				// With n names, position 0 gives type 1, position n-2 gives n-1, and the last
				// position gives 99 instead of n.
				int selectPosition = position + 1;
				type = selectPosition == ScheduleUtils.typeNames.length ? 99
						: selectPosition;
				textView_type.setText(ScheduleUtils.typeNames[position]);
				isChangeAnnithing = true;
			}
		});

	}

	/**
	 * 标签修改和综合保存
	 */
	private void submitAdmin() {

		// Example: flags {1,0,0,1,0} give "10010"; "00000" means no period is selected, so nothing
		// is sent.
		period = "" + time_meal[0] + time_meal[1] + time_meal[2] + time_meal[3]
				+ time_meal[4];
		if ("00000".equalsIgnoreCase(period)) {
			ToastUtils.showToast(this, "请至少选择一个时段");
			return;
		}
		// Stored in fields, not locals, so onSuccess and onFailure can save the same values later.
		location = editText_addr.getText().toString();
		postscript = editText_note.getText().toString();
		price = editText_price.getText().toString();
		paidPrice = editText_paidPrice.getText().toString();

		String contactName01 = editText_contact01_name.getText().toString();
		String contactName02 = editText_contact02_name.getText().toString();
		String contactName03 = editText_contact03_name.getText().toString();
		String contactCell01 = editText_contact01_cell.getText().toString();
		String contactCell02 = editText_contact02_cell.getText().toString();
		String contactCell03 = editText_contact03_cell.getText().toString();

		ScheduleContact ta = new ScheduleContact(contactName01, contactCell01);
		ScheduleContact tb = new ScheduleContact(contactName02, contactCell02);
		ScheduleContact tc = new ScheduleContact(contactName03, contactCell03);
		
		// The JSON forms are used only for the local save; a serialization exception is printed
		// and the previous values stay.
		try {
			Gson gson = new Gson();
			contactA = gson.toJson(ta);
			contactB = gson.toJson(tb);
			contactC = gson.toJson(tc);
		} catch (Exception e ) {
			e.printStackTrace();
		}

		ScheduleUpdateRequest request = new ScheduleUpdateRequest(this);
		// Responses arrive at this activity's onStart, onSuccess and onFailure, the same callbacks
		// the server-side delete in sureToDo uses.
		request.setOnResponseListener(this);
		request.setId(id);
		request.setDate(date);
		request.setPeriod(period);
		request.setLocation(location);
		request.setType(type);
		request.setLng(lng);
		request.setLat(lat);
		request.setPostscript(postscript);
		request.setPrice(price);
		request.setPaidPrice(paidPrice);
		// Each contact is sent as name and cell joined by '#'; two empty fields give "#".
		request.setContactA(contactName01 + "#" + contactCell01);
		request.setContactB(contactName02 + "#" + contactCell02);
		request.setContactC(contactName03 + "#" + contactCell03);
		request.executePost();
	}

	@Override
	public void onFailure(ApiResponse response) {
		// Only status 0 with code 1 leads to a local save and close; any other failure leaves the
		// page open with the dialog dismissed.
		dialog.dismiss();
		try {
			JSONObject jo = (JSONObject) new JSONTokener(response.getBody())
					.nextValue();
			if (jo.getInt("status") == 0) {
				int code = jo.getInt("code");
				if (code == 1) {
					/**
					 * 本地保存档期，待稍后同步
					 */
					ToastUtils.showToast(this, "稍后自动完成同步");
					// Built from the fields submitAdmin set, exactly like onSuccess except for the
					// sync state.
					ScheduleItem item = new ScheduleItem();
					item.setId(id);
					item.setDate(Integer.valueOf(date));
					item.setMealTimes(time_meal);
					item.setType(type);
					item.setLocation(location);
					item.setLng((float)lng);
					item.setLat((float)lat);
					item.setPostscript(postscript);
					item.setUserId(AppConstants.uid);

					item.setContact1(contactA);
					item.setContact2(contactB);
					item.setContact3(contactC);

					// A nonzero state makes sureToDo delete the entry locally instead of asking
					// the server.
					item.setSyncState(2);
					item.setPrice(price);
					item.setPaidPrice(paidPrice);

					// ScheduleTotal rows are not recalculated on this path, unlike on success.
					scheduleTable.save(item);
					Intent intent = new Intent();
					ScheduleOneEditActivity.this.setResult(RESULT_OK, intent);
					finish();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart(ApiResponse response) {
		// Shows the progress dialog with the "handle" string while a request runs.
		dialog.setMsgText(getString(R.string.handle));
		dialog.show();
	}

	@Override
	public void onSuccess(ApiResponse response) {
		// On status 1 the entry is saved with sync state 0, totals are rebuilt and version records
		// updated; another status shows msg. Any exception, including an unparsable date or a
		// missing field, shows a failure toast and logs the body.
		dialog.dismiss();
		try {
			JSONObject jo = (JSONObject) new JSONTokener(response.getBody())
					.nextValue();
			if (jo.getInt("status") == 1) {
				ToastUtils.showToast(this, "修改成功");

				ScheduleItem item = new ScheduleItem();
				item.setId(id);
				item.setDate(Integer.valueOf(date));
				item.setMealTimes(time_meal);
				item.setType(type);
				item.setLocation(location);
				item.setLng((float)lng);
				item.setLat((float)lat);
				item.setPostscript(postscript);
				item.setUserId(AppConstants.uid);

				item.setContact1(contactA);
				item.setContact2(contactB);
				item.setContact3(contactC);

				item.setSyncState(0); // 默认
				item.setPrice(price);
				item.setPaidPrice(paidPrice);

				scheduleTable.save(item);

				// The new date always gets rebuilt; the old date too when the entry moved, so it
				// stops counting this entry's periods.
				refreshScheduleTotal(userId, date);
				if (!date_old.equals(date)) {
					refreshScheduleTotal(userId, date_old);
				}

				// 通知同步-档期信息
				DataSyncer dataSyncer = new DataSyncer(ScheduleOneEditActivity.this);
				// Both the schedule and the settings version keys get the same currentVersion
				// value from the response.
				dataSyncer.saveVersion(new VersionRecord(AppConstants.uid,
						AppConstants.scheduleVersionKey, jo.getInt("currentVersion")));
				dataSyncer.saveVersion(new VersionRecord(AppConstants.uid,
						AppConstants.settingsVersionKey, jo
								.getInt("currentVersion")));

				Intent intent = new Intent();
				
				ScheduleOneEditActivity.this.setResult(RESULT_OK, intent);
				finish();

			} else {
				ToastUtils.showToast(this, jo.getString("msg"));
			}
		} catch (Exception e) {
			ToastUtils.showToast(this, "操作失败！");
			Log.v("解析json错误", response.getBody());
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * 对档期相关信息进行更新,更新完后重新计算相关档期数量
	 * */
	private void refreshScheduleTotal(String mUser_id, String mDate) {
		// Recounts from scratch instead of adjusting: sums each period's flags over every entry
		// getByDate returns. Example: entries "10100" and "00100" give counts 1,0,2,0,0.
		ScheduleTotal mhc = new ScheduleTotal(mUser_id, mDate);
		List<ScheduleItem> userDates = scheduleTable.getByDate(mDate);
		for (ScheduleItem u : userDates) {
			int[] arr = u.getMealTimes();
			mhc.count0 += arr[0];
			mhc.count1 += arr[1];
			mhc.count2 += arr[2];
			mhc.count3 += arr[3];
			mhc.count4 += arr[4];
		}

		// An existing row keeps its five lock values and takes only the new counts; a missing row
		// is inserted as built.
		ScheduleTotal temp = mTable_total.find(mUser_id, mDate);
		if (temp == null) {
			mTable_total.insert(mhc);
		} else {
			mhc.setLock0(temp.getLock0());
			mhc.setLock1(temp.getLock1());
			mhc.setLock2(temp.getLock2());
			mhc.setLock3(temp.getLock3());
			mhc.setLock4(temp.getLock4());
			mTable_total.update(mhc);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same logic as the back icon; returning true consumes the key so the default back
		// handling does not also close the page.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String periodStr = "" + time_meal[0] + time_meal[1] + time_meal[2]
					+ time_meal[3] + time_meal[4];
			if (!lastPeriod.equalsIgnoreCase(periodStr)) {
				isChangeAnnithing = true;
			}
			if (isChangeAnnithing) {
				sureToDo(1, "档期未保存，确认退出？");
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 读取并初始化页面本地数据
	 */
	private void QueScheduleDetail_Local() {
		
		// A missing entry closes the page and skips all field setup below.
		ScheduleItem item = scheduleTable.getById(id);
		if(item == null) {
			ToastUtils.showToast(this, "编辑失败，请重试！");
			this.finish();
			return;
		}
		date = item.getDate() + "";
		date_old = item.getDate() + "";
		textView_date.setText(ScheduleUtils.formatDate(Integer.valueOf(date)));
		// lastPeriod captures the loaded periods as five digits; flags {0,1,0,0,1} give "01001".
		time_meal = item.getMealTimes();
		lastPeriod = time_meal[0] + "" + time_meal[1] + "" + time_meal[2] + ""
				+ time_meal[3] + "" + time_meal[4];
		// 只有人员总数==1的时候，才能修改标签
		if (isAdmin) {
			// Admins see contacts; with more than one member, date and periods are greyed and
			// unclickable and lock icons 1 and 2 explain why, while a sole member may change
			// everything.
			layout_contact.setVisibility(View.VISIBLE);
			if (memberTotalNum > 1) {
				img_lock1.setVisibility(View.VISIBLE);
				img_lock2.setVisibility(View.VISIBLE);
				img_lock3.setVisibility(View.GONE);
				img_lock4.setVisibility(View.GONE);
				layout_date.setBackgroundColor(this.getResources().getColor(R.color.color_noedit_bg));
				layout_time.setBackgroundColor(this.getResources().getColor(R.color.color_noedit_bg));
				layout_date.setClickable(false);
				layout_time.setClickable(false);
				initMealTimeButton(R.drawable.btn_style_greysolid, false);
			} else {
				img_lock1.setVisibility(View.GONE);
				img_lock2.setVisibility(View.GONE);
				img_lock3.setVisibility(View.GONE);
				img_lock4.setVisibility(View.GONE);
				initMealTimeButton(R.drawable.btn_style_redsolid,true);
			}
		} else {
			// Non-admins get contacts hidden, all four locks shown, and date, periods, type and
			// address disabled; the note and prices stay editable.
			layout_contact.setVisibility(View.GONE);
			img_lock1.setVisibility(View.VISIBLE);
			img_lock2.setVisibility(View.VISIBLE);
			img_lock3.setVisibility(View.VISIBLE);
			img_lock4.setVisibility(View.VISIBLE);
			layout_date.setBackgroundColor(this.getResources().getColor(R.color.color_noedit_bg));
			layout_time.setBackgroundColor(this.getResources().getColor(R.color.color_noedit_bg));
			layout_type.setBackgroundColor(this.getResources().getColor(R.color.color_noedit_bg));
			layout_addr.setBackgroundColor(this.getResources().getColor(R.color.color_noedit_bg));
			
			layout_date.setClickable(false);
			layout_time.setClickable(false);
			layout_type.setClickable(false);
			
			editText_addr.setClickable(false);
			editText_addr.setEnabled(false);
			
			initMealTimeButton(R.drawable.btn_style_greysolid, false);
		}

		type = item.getType();
		// Any type above the name count shows the last name, which covers 99; types from 1 up
		// index typeNames at type - 1.
		textView_type.setText(type > ScheduleUtils.typeNames.length ? ScheduleUtils.typeNames[ScheduleUtils.typeNames.length - 1] : ScheduleUtils.typeNames[type - 1]);

		location = item.getLocation();
		editText_addr.setText(location);
		// 地址字符数限制
		InputFilter inputFilter1 = new InputFilter.LengthFilter(50);
		InputFilter[] cnt = { inputFilter1 };
		editText_addr.setFilters(cnt);

		lng = item.getLng();
		lat = item.getLat();
		postscript = item.getPostscript();
		// One try covers all three contacts, so a malformed entry stops the ones after it from
		// loading; a null result leaves that row empty.
		try {
			Gson gson = new Gson();
			String a = item.getContact1();
			ScheduleContact ta = gson.fromJson(a, ScheduleContact.class);
			if (ta != null) {
				editText_contact01_name.setText(ta.getName());
				editText_contact01_cell.setText(ta.getCell());
			}

			String b = item.getContact2();
			ScheduleContact tb = gson.fromJson(b, ScheduleContact.class);
			if (tb != null) {
				editText_contact02_name.setText(tb.getName());
				editText_contact02_cell.setText(tb.getCell());
			}

			String c = item.getContact3();
			ScheduleContact tc = gson.fromJson(c, ScheduleContact.class);
			if (tc != null) {
				editText_contact03_name.setText(tc.getName());
				editText_contact03_cell.setText(tc.getCell());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String postscript = item.getPostscript();
		editText_note.setText(postscript);
		// Loaded prices stay in these fields until submitAdmin reads the edit boxes again.
		price = item.getPrice();
		paidPrice = item.getPaidPrice();
		editText_price.setText(price);
		editText_paidPrice.setText(paidPrice);
	}

	// 初始化标签选择按钮
	private void initMealTimeButton(int background, boolean isTrue) {

		// isTrue enables or disables all five buttons at once; selected ones get the given
		// background with white text, unselected ones grey text on the dashed style.
		mealTimeBtn0.setClickable(isTrue);
		mealTimeBtn2.setClickable(isTrue);
		mealTimeBtn3.setClickable(isTrue);
		mealTimeBtn1.setClickable(isTrue);
		mealTimeBtn4.setClickable(isTrue);

		if (time_meal[0] == 1) {
			mealTimeBtn0.setTextColor(getResources().getColor(R.color.color_white));
			mealTimeBtn0.setBackgroundResource(background);
		} else {
			mealTimeBtn0.setTextColor(getResources().getColor(R.color.color_greg));
			mealTimeBtn0.setBackgroundResource(R.drawable.btn_style_dashline);
		}
		if (time_meal[1] == 1) {
			mealTimeBtn1.setTextColor(getResources().getColor(R.color.color_white));
			mealTimeBtn1.setBackgroundResource(background);
		} else {
			mealTimeBtn1.setTextColor(getResources().getColor(R.color.color_greg));
			mealTimeBtn1.setBackgroundResource(R.drawable.btn_style_dashline);
		}
		
		if (time_meal[2] == 1) {
			mealTimeBtn2.setTextColor(getResources().getColor(R.color.color_white));
			mealTimeBtn2.setBackgroundResource(background);
		} else {
			mealTimeBtn2.setTextColor(getResources().getColor(R.color.color_greg));
			mealTimeBtn2.setBackgroundResource(R.drawable.btn_style_dashline);
		}
		
		if (time_meal[3] == 1) {
			mealTimeBtn3.setTextColor(getResources().getColor(R.color.color_white));
			mealTimeBtn3.setBackgroundResource(background);
		} else {
			mealTimeBtn3.setTextColor(getResources().getColor(R.color.color_greg));
			mealTimeBtn3.setBackgroundResource(R.drawable.btn_style_dashline);
		}
		
		if (time_meal[4] == 1) {
			mealTimeBtn4.setTextColor(getResources().getColor(R.color.color_white));
			mealTimeBtn4.setBackgroundResource(background);
		} else {
			mealTimeBtn4.setTextColor(getResources().getColor(R.color.color_greg));
			mealTimeBtn4.setBackgroundResource(R.drawable.btn_style_dashline);
		}

	}

	/**
	 * 打开备注编辑页面，无网络时不能修改
	 */
	private void startIntentEditMsg(String value, int case_) {
		// Editing the note needs a network; offline only a toast appears. The request code is also
		// sent as the "case" extra.
		if (!NetworkUtils.isNetworkAvailable(PMApplication.getAppContext())) {
			ToastUtils.showToast(this, "无网络，不能修改");
		} else {
			Intent intent = new Intent(this, InputMsgForNoteActivity.class);
			intent.putExtra("value", value);
			intent.putExtra("case", case_);
			startActivityForResult(intent, case_);
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are applied. Setting the note or a contact name fires that
		// field's watcher, so a changed value marks the page as changed.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case InputBeizhu:
				editText_note.setText(data.getStringExtra("value"));
				break;
			case requestCode_Contact1:
				editText_contact01_name.setText(data.getStringExtra("name"));
				editText_contact01_cell.setText(data.getStringExtra("value"));
				break;
			case requestCode_Contact2:
				editText_contact02_name.setText(data.getStringExtra("name"));
				editText_contact02_cell.setText(data.getStringExtra("value"));
				break;

			case requestCode_Contact3:
				editText_contact03_name.setText(data.getStringExtra("name"));
				editText_contact03_cell.setText(data.getStringExtra("value"));
				break;
			default:
				break;

			}

		}
	}
	
	/*
	 * 判断用户是否有修改过档期
	 * */
	class ChangeDetectWatcher implements TextWatcher {

		/**
		 * Baseline captured once, trimmed, when the watcher is attached.
		 */
		String initialText; 
		
		public ChangeDetectWatcher(String text) {
			super();
			this.initialText = text.trim();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			String currentText = s.toString().trim();
			// Comparison uses trimmed text, so added or removed spaces at the ends don't count; a
			// difference sets the activity's shared flag for good.
			if(!initialText.equals(currentText)) {
				isChangeAnnithing = true;
			}
		}
	};
	
}
