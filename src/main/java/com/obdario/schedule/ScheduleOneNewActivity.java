/*
 * Creates one schedule entry for the date passed in the launching intent. The user toggles up to
 * five meal periods, picks an event type, and fills in the address, note, prices and three
 * contacts before saving. submit builds an UploadScheduleRequest that reports back to this
 * activity: onStart shows the progress dialog, onSuccess stores the entry as submitted, and
 * onFailure with status 0 and code 1 stores it as unsynced. Both storing branches run only when no
 * touid extra was given. Shared state includes time_meal (one 0/1 flag per period), the type code,
 * the entry id, and isChangeAnnithing, which decides whether leaving asks for confirmation.
 */
package com.obdario.schedule;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obdario.BaseActivity;
import com.obdario.NetListenerReceiver;
import com.obdario.PMApplication;
import com.obdario.db.model.VersionRecord;
import com.obdario.database.table.DataSyncer;
import com.obdario.database.table.ScheduleTable;
import com.obdario.database.table.ScheduleTotalTable;
import com.obdario.db.table.UserTable;
import com.obdario.api.ApiResponse;
import com.obdario.api.ResponseListener;
import com.obdario.AppConstants;
import com.obdario.NetStateListener;
import com.obdario.login.model.UserInfo;
import com.obdario.schedule.adapter.ChooseMealTypeAdapter;
import com.obdario.schedule.request.UploadScheduleRequest;
import com.obdario.schedule.model.ScheduleContact;
import com.obdario.schedule.model.ScheduleItem;
import com.obdario.schedule.model.ScheduleTotal;
import com.obdario.schedule.contacts.ContactsActivity;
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

/**
 * 新建活动
 */
public class ScheduleOneNewActivity extends BaseActivity implements
		OnClickListener, ResponseListener {
	ImageView imageView_back;

	TextView saveText;

	TextView textView_date, textView_title;
	/**
	 * Date picker shown inside relativeLayout_datechooseview; its confirm button writes the chosen
	 * date into whichever TextView is stored as that button's tag.
	 */
	DatePickerHelper mMeachilDatePicker;
	View view_date;
	Button button_date_confirm, button_date_cancel;

	RelativeLayout relativeLayout_datechooseview;

	LinearLayout layout_MoreMsg;
	RelativeLayout relativeLayout_addMoreMsg;
	LinearLayout layout_touch_control;

	/** 用餐时段 */
	private Button mealTimeBtn0, mealTimeBtn1, mealTimeBtn2, mealTimeBtn3,
			mealTimeBtn4;

	TextView textView_type;
	EditText editText_addr;
	EditText editText_note;
	EditText editText_contact01_name, editText_contact02_name,
			editText_contact03_name;
	EditText editText_contact01_cell, editText_contact02_cell,
			editText_contact03_cell;
	EditText editText_price;
	EditText editText_paidPrice;

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult; InputBeizhu is also
	 * sent to the note editor as its "case" extra.
	 */
	public static final int InputBeizhu = 900002;
	public static final int requestCode_Contact1 = 900011;
	public static final int requestCode_Contact2 = 900012;
	public static final int requestCode_Contact3 = 900013;

	private RelativeLayout layoutDate;

	/**
	 * Entry id sent to the server and used as the local row key; when no "id" extra is given,
	 * onCreate builds it as userId followed by epoch seconds, e.g. "u7" at 1234567 s gives
	 * "u71234567".
	 */
	String id;

	/**
	 * When this extra is present, the request carries it and neither response handler writes to
	 * the local tables.
	 */
	String touid;

	String location;

	/**
	 * date is a yyyyMMdd digit string parsed with Integer.valueOf in several places, so it must
	 * stay numeric; period is the five-character flag string built from time_meal.
	 */
	String date = "", period = "";

	double lng = 0, lat = 0;
	/**
	 * Filled from the inputs in submit and read again by the response handlers when building the
	 * local item, so submit must run before either handler.
	 */
	String postscript, price = "", paidPrice = "";
	/**
	 * Gson JSON of each contact, used only for the local item; the request itself gets the
	 * "name#cell" form.
	 */
	String contactA = "", contactB = "", contactC = "";

	/**
	 * One flag per meal period (1 selected, 0 not), indexed like mealName and the five mealtime
	 * buttons.
	 */
	int[] time_meal = new int[5];

	PMProgressDialog dialog;
	ScheduleTotalTable mTable_total;
	ScheduleTable scheduleTable;
	/**
	 * Labels indexed like time_meal, joined by getTimesName.
	 */
	String[] mealName = { "上午", "午宴", "下午", "晚宴", "晚上" };
	/**
	 * Read from the "uid" preference and used as the user key of the per-date totals rows.
	 */
	String userId;
	/**
	 * 1-based index into ScheduleUtils.typeNames, except that chooseMealType stores 99 for the
	 * last name.
	 */
	int type = 1;

	/** 网络是否连接 */
	private boolean isNetConnect;
	/** 是否有资料改变 */
	boolean isChangeAnnithing = false;

	/**
	 * Registered in registerNetListener during onCreate and unregistered in onDestroy.
	 */
	NetListenerReceiver receiver;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Analytics page tracking: the page starts in onResume and ends here, under the same page
		// name.
		MobclickAgent.onPageEnd("ScheduleOneNewActivity");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ScheduleOneNewActivity");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newschedule4);
		scheduleTable = new ScheduleTable(this);
		mTable_total = new ScheduleTotalTable(this);
		// Views must be bound before the intent handling below writes into textView_date and
		// textView_type.
		initAllViews();
		isNetConnect = NetworkUtils
				.isNetworkAvailable(PMApplication.getAppContext());
		dialog = new PMProgressDialog(this);
		userId = PreferenceUtils.getString(PMApplication.getAppContext(),
				"uid");
		Intent intent = getIntent();
		// In the new-entry branch the "date" extra must be a digit string, since Integer.valueOf
		// throws NumberFormatException on null or non-numeric text.
		date = intent.getStringExtra("date");
		touid = intent.getStringExtra("touid");
		id = intent.getStringExtra("id");
		// No "id" extra means a new entry: show the header date, create an id, and preselect
		// period index 1.
		if (id == null) {
			textView_date.setText(ScheduleUtils.formatDate(Integer
					.valueOf(date)) + "  " + ScheduleUtils.getWeekName(Integer.valueOf(date)));
			id = userId + System.currentTimeMillis() / 1000;
			time_meal[1] = 1;
			// This text is set before onwatchListener attaches the type watcher, so this first
			// value does not switch the contact hints.
			textView_type.setText(ScheduleUtils.typeNames[type - 1]);
		}
		// Each watcher takes the field's current text as its baseline, so registering after setup
		// keeps the initial values from counting as edits.
		onwatchListener();
		// Initial title from current connectivity; the receiver's listener keeps it updated
		// afterwards.
		if (isNetConnect) {
			textView_title.setText("新建档期计划");
		} else {
			textView_title.setText("新建档期计划（未连接）");
		}
		registerNetListener();
	}

	/**
	 * Only these four edit fields and the type label are watched; price and cell edits alone do
	 * not set isChangeAnnithing.
	 */
	private void onwatchListener() {
		editText_addr.addTextChangedListener(new ChangeWatcher(editText_addr
				.getText().toString()));
		editText_contact01_name
				.addTextChangedListener(new ChangeWatcher(editText_contact01_name
						.getText().toString()));
		editText_contact02_name
				.addTextChangedListener(new ChangeWatcher(editText_contact02_name
						.getText().toString()));
		editText_contact03_name
				.addTextChangedListener(new ChangeWatcher(editText_contact03_name
						.getText().toString()));
		editText_note.addTextChangedListener(new ChangeWatcher(editText_note
				.getText().toString()));
		// Picks contact hints from the trimmed type name, compared case-insensitively; any name
		// other than the three listed gets the generic hint on all three fields.
		textView_type.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				String type = s.toString().trim();
				if ("婚宴".equalsIgnoreCase(type)) {
					editText_contact01_name.setHint("新郎姓名");
					editText_contact02_name.setHint("新娘姓名");
					editText_contact03_name.setHint("其他联系人");
				} else if ("寿宴".equalsIgnoreCase(type)) {
					editText_contact01_name.setHint("寿星");
					editText_contact02_name.setHint("联系人");
					editText_contact03_name.setHint("联系人");
				} else if ("宝宝宴".equalsIgnoreCase(type)) {
					editText_contact01_name.setHint("宝宝");
					editText_contact02_name.setHint("联系人");
					editText_contact03_name.setHint("联系人");
				} else {
					editText_contact01_name.setHint("联系人");
					editText_contact02_name.setHint("联系人");
					editText_contact03_name.setHint("联系人");
				}
			}
		});
	}

	/**
	 * 注册系统网络状态改变监听
	 */
	private void registerNetListener() {
		// The listener only rewrites the title, using the same two texts as onCreate.
		receiver = new NetListenerReceiver();
		receiver.setListener(new NetStateListener() {

			@Override
			public void onNetStateChanged(boolean isNetConnected) {
				if (isNetConnected) {
					textView_title.setText("新建档期计划");
				} else {
					textView_title.setText("新建档期计划（未连接）");
				}

			}
		});

		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(receiver, filter);
		receiver.onReceive(this, null);
	}

	/**
	 * Binds the layout views and routes their clicks to onClick; the date picker buttons are
	 * looked up inside the chooser overlay, not the whole layout.
	 */
	private void initAllViews() {
		ImageView imageView_call01, imageView_call02, imageView_call03;
		imageView_call01 = (ImageView) findViewById(R.id.imageView_call01);
		imageView_call02 = (ImageView) findViewById(R.id.imageView_call02);
		imageView_call03 = (ImageView) findViewById(R.id.imageView_call03);

		imageView_call01.setOnClickListener(this);
		imageView_call02.setOnClickListener(this);
		imageView_call03.setOnClickListener(this);
		mMeachilDatePicker = new DatePickerHelper(this);
		relativeLayout_datechooseview = (RelativeLayout) findViewById(R.id.relativeLayout_datechooseview);

		button_date_confirm = (Button) relativeLayout_datechooseview
				.findViewById(R.id.button_date_confirm);
		button_date_cancel = (Button) relativeLayout_datechooseview
				.findViewById(R.id.button_date_cancel);
		view_date = relativeLayout_datechooseview.findViewById(R.id.view_date);
		button_date_confirm.setOnClickListener(this);
		button_date_cancel.setOnClickListener(this);
		view_date.setOnClickListener(this);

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

		relativeLayout_addMoreMsg = (RelativeLayout) findViewById(R.id.relativeLayout_addMoreMsg);
		layout_touch_control = (LinearLayout) findViewById(R.id.layout_touch_control);
		layout_MoreMsg = (LinearLayout) findViewById(R.id.layout_MoreMsg);

		imageView_back.setOnClickListener(this);
		saveText.setOnClickListener(this);
		mealTimeBtn0.setOnClickListener(this);
		mealTimeBtn1.setOnClickListener(this);
		mealTimeBtn2.setOnClickListener(this);
		mealTimeBtn3.setOnClickListener(this);
		mealTimeBtn4.setOnClickListener(this);
		relativeLayout_addMoreMsg.setOnClickListener(this);
		// 日期
		layoutDate = (RelativeLayout) findViewById(R.id.relativeLayout_level);
		layoutDate.setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.relativeLayout_setsafe)).setOnClickListener(this);
		editText_addr.setOnClickListener(this);
		editText_note.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id; ids with no case here do nothing.
		switch (v.getId()) {
		case R.id.imageView_back:
			if (isChangeAnnithing) {
				sureToDo("档期未保存，确认退出？");
			} else {
				finish();

			}
			break;
		case R.id.button_date_confirm:
			String month = mMeachilDatePicker.getMonth();
			String day = mMeachilDatePicker.getDay();

			// Pads a one-digit month or day, so month "3" and day "9" give year + "03" + "09"; a
			// value already two long is left unchanged.
			if (month.length() != 2) {
				month = "0" + month;
			}
			if (day.length() != 2) {
				day = "0" + day;
			}
			date = mMeachilDatePicker.getYear() + month + day;
			((TextView) button_date_confirm.getTag()).setText(ScheduleUtils.formatDate(Integer.valueOf(date)) + "  "+ ScheduleUtils.getWeekName(Integer.valueOf(date)));
			relativeLayout_datechooseview.setVisibility(View.INVISIBLE);
			break;
		case R.id.button_date_cancel:
		case R.id.view_date:
			relativeLayout_datechooseview.setVisibility(View.INVISIBLE);
			break;
		// The note is edited on a separate screen and returns through onActivityResult under
		// InputBeizhu; the flag is set on the click even if the text comes back unchanged.
		case R.id.editText_note:
			isChangeAnnithing = true;
			startIntentEditMsg(editText_note.getText().toString(), InputBeizhu);
			break;
		// Each mealtime case toggles its flag and swaps the style: selected is white text on a red
		// solid background, unselected is grey text with a dashed outline.
		case R.id.btn_mealtime0:
			isChangeAnnithing = true;
			if (time_meal[0] == 1) {
				time_meal[0] = 0;
				mealTimeBtn0.setTextColor(getResources().getColor(
						R.color.color_greg));
				mealTimeBtn0.setBackgroundResource(R.drawable.btn_style_dashline);
			} else {
				time_meal[0] = 1;
				mealTimeBtn0.setTextColor(getResources().getColor(
						R.color.color_white));
				mealTimeBtn0.setBackgroundResource(R.drawable.btn_style_redsolid);
			}
			break;
		case R.id.btn_mealtime1:
			isChangeAnnithing = true;
			if (time_meal[1] == 1) {
				time_meal[1] = 0;
				mealTimeBtn1.setTextColor(getResources().getColor(
						R.color.color_greg));
				mealTimeBtn1.setBackgroundResource(R.drawable.btn_style_dashline);
			} else {
				time_meal[1] = 1;
				mealTimeBtn1.setTextColor(getResources().getColor(
						R.color.color_white));
				mealTimeBtn1.setBackgroundResource(R.drawable.btn_style_redsolid);
			}
			break;
		case R.id.btn_mealtime2:
			isChangeAnnithing = true;
			if (time_meal[2] == 1) {
				time_meal[2] = 0;
				mealTimeBtn2.setTextColor(getResources().getColor(
						R.color.color_greg));
				mealTimeBtn2.setBackgroundResource(R.drawable.btn_style_dashline);
			} else {
				time_meal[2] = 1;
				mealTimeBtn2.setTextColor(getResources().getColor(
						R.color.color_white));
				mealTimeBtn2.setBackgroundResource(R.drawable.btn_style_redsolid);
			}
			break;
		case R.id.btn_mealtime3:
			isChangeAnnithing = true;
			if (time_meal[3] == 1) {
				time_meal[3] = 0;
				mealTimeBtn3.setTextColor(getResources().getColor(
						R.color.color_greg));
				mealTimeBtn3.setBackgroundResource(R.drawable.btn_style_dashline);
			} else {
				time_meal[3] = 1;
				mealTimeBtn3.setTextColor(getResources().getColor(
						R.color.color_white));
				mealTimeBtn3.setBackgroundResource(R.drawable.btn_style_redsolid);
			}
			break;
		case R.id.btn_mealtime4:
			isChangeAnnithing = true;
			if (time_meal[4] == 1) {
				time_meal[4] = 0;
				mealTimeBtn4.setTextColor(getResources().getColor(
						R.color.color_greg));
				mealTimeBtn4.setBackgroundResource(R.drawable.btn_style_dashline);
			} else {
				time_meal[4] = 1;
				mealTimeBtn4.setTextColor(getResources().getColor(
						R.color.color_white));
				mealTimeBtn4.setBackgroundResource(R.drawable.btn_style_redsolid);
			}
			break;
		// Records textView_date as the confirm target, then opens the picker at the current date.
		case R.id.relativeLayout_level:
			button_date_confirm.setTag(textView_date);
			relativeLayout_datechooseview.setVisibility(View.VISIBLE);
			mMeachilDatePicker.show(relativeLayout_datechooseview, date);
			break;
		case R.id.relativeLayout_setsafe:// 设置类型
			chooseMealType();
			break;
		// Job id defaults to 1 when no user row is found for AppConstants.uid.
		case R.id.relativeLayout_join:
			
			UserTable table =  new UserTable(this);
			UserInfo user =table.getUser(AppConstants.uid);
			int myJobId=1;
			if(user != null){
				myJobId=user.getJobId();
			}
			
			Intent intent = new Intent(this, QueryScheduleResultActivity.class);
			intent.putExtra("dateName", ScheduleUtils.formatDate(Integer.valueOf(date)));
			intent.putExtra("date", date);
			intent.putExtra("period", "" + time_meal[0] + time_meal[1]
					+ time_meal[2] + time_meal[3] + time_meal[4]);
			intent.putExtra("timeStr", getTimesName(time_meal));
			intent.putExtra("sid", id);
			intent.putExtra("mjobId", myJobId);//自己的职能Id
			// Same flag string as the "period" extra, e.g. flags {0,1,0,1,0} give "01010"; "00000"
			// shows a toast instead of starting the query.
			period = "" + time_meal[0] + time_meal[1] + time_meal[2]
					+ time_meal[3] + time_meal[4];
			if ("00000".equalsIgnoreCase(period)) {
				ToastUtils.showToast(this, "请至少选择一个时段");
			} else {
				startActivity(intent);
			}
			break;
		// Each contact icon opens the picker with its own request code, so the result lands in the
		// matching name and cell fields.
		case R.id.imageView_call01:
			Intent intent11 = new Intent(this, ContactsActivity.class);
			startActivityForResult(intent11, requestCode_Contact1);
			break;
		case R.id.imageView_call02:
			Intent intent12 = new Intent(this, ContactsActivity.class);
			startActivityForResult(intent12, requestCode_Contact2);
			break;
		case R.id.imageView_call03:
			Intent intent13 = new Intent(this, ContactsActivity.class);
			startActivityForResult(intent13, requestCode_Contact3);
			break;
		case R.id.save_schedule:
			submit();
			break;
		// Reveals the extra-details section and hides its trigger row for good.
		case R.id.relativeLayout_addMoreMsg:
			layout_MoreMsg.setVisibility(View.VISIBLE);
			relativeLayout_addMoreMsg.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 返回时确认
	 * 
	 * @param tip
	 */
	private void sureToDo(String tip) {
		// Confirm finishes the screen without saving; cancel leaves it open.
		ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setListener(new ConfirmDialogListener() {

			@Override
			public void onConfirm() {
				finish();
			}

			@Override
			public void onCancel() {
			}
		});
		dialog.show(tip);
	}

	/** 选择类型 */
	private void chooseMealType() {
		// Shows a bottom-anchored list dialog of type names, sized by the window attributes below.
		View view = LayoutInflater.from(this).inflate(R.layout.edit_mealtype,
				null);

		final Dialog dialog = new AlertDialog.Builder(this, R.style.dialog_untran)
				.create();
		dialog.show();
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);

		Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		android.view.WindowManager.LayoutParams p = dialog.getWindow()
				.getAttributes(); // 获取对话框当前的参数值
		p.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		p.width = d.getWidth(); // 宽度设置为屏幕
		// Full screen width and half the height, e.g. a 1920-pixel-high display gives 960.
		p.height = (int) (d.getHeight() * 0.5); // 高度设置为屏幕的0.5
		dialog.getWindow().setAttributes(p); // 设置生效

		Button button_cancel = (Button) view.findViewById(R.id.button_cancel);
		button_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// The adapter receives the current type code along with the names.
		ChooseMealTypeAdapter adapter = new ChooseMealTypeAdapter(this,
				ScheduleUtils.typeNames, type);
		ListView listView = (ListView) view.findViewById(R.id.listView_job);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dialog.dismiss();
				// Converts the 0-based position to the 1-based code; with six names, position 5
				// gives 6, which equals the length and becomes 99. The label still uses position,
				// so it shows the last name.
				type = position + 1;
				if (type == ScheduleUtils.typeNames.length) {
					type = 99; // 其他
				}
				textView_type.setText(ScheduleUtils.typeNames[position]);
				isChangeAnnithing = true;
			}
		});
	}

	/** 提交信息 */
	private void submit() {
		// Refuses to send when no period is selected, e.g. all flags 0 give "00000" and only a
		// toast appears.
		period = "" + time_meal[0] + time_meal[1] + time_meal[2] + time_meal[3]
				+ time_meal[4];
		if ("00000".equalsIgnoreCase(period)) {
			ToastUtils.showToast(this, "请至少选择一个时段");
		} else {
			location = editText_addr.getText().toString();
			postscript = editText_note.getText().toString();
			price = editText_price.getText().toString();
			paidPrice = editText_paidPrice.getText().toString();
			String name1 = editText_contact01_name.getText().toString();
			String name2 = editText_contact02_name.getText().toString();
			String name3 = editText_contact03_name.getText().toString();
			String cell1 = editText_contact01_cell.getText().toString();
			String cell2 = editText_contact02_cell.getText().toString();
			String cell3 = editText_contact03_cell.getText().toString();
			ScheduleContact contact1 = new ScheduleContact(name1, cell1);
			ScheduleContact contact2 = new ScheduleContact(name2, cell2);
			ScheduleContact contact3 = new ScheduleContact(name3, cell3);
			// If serialization throws, contactA to contactC keep their earlier values, which start
			// as empty strings.
			try {
				Gson gson = new Gson();
				contactA = gson.toJson(contact1);
				contactB = gson.toJson(contact2);
				contactC = gson.toJson(contact3);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Empty name and cell fields still yield "#".
			String contactText1 = name1 + "#" + cell1;
			String contactText2 = name2 + "#" + cell2;
			String contactText3 = name3 + "#" + cell3;

			UploadScheduleRequest request = new UploadScheduleRequest(this);
			request.setOnResponseListener(this);
			request.setId(id);
			request.setDate(date);
			request.setPeriod(period);
			request.setLocation(location);
			request.setType(type);
			request.setLng(lng);
			request.setLat(lat);
			request.setPostscript(postscript);
			request.setContactA(contactText1);
			request.setContactB(contactText2);
			request.setContactC(contactText3);
			request.setPrice(price);
			request.setPaidPrice(paidPrice);
			// touid is only added when the launching intent supplied it.
			if (touid != null) {
				request.setTouid(touid);
			}
			// The response comes back through onStart, then onSuccess or onFailure on this
			// activity.
			request.executePost();

		}

	}

	/**
	 * Joins the labels of the selected periods with spaces; for flags {0,1,0,1,0} it returns " 午宴
	 * 晚宴" with a leading space, because only index 0 is added without one. No selection gives
	 * "请选择", and all five give "全天".
	 */
	private String getTimesName(int[] times) {
		String timesName = "";
		if (times[0] == 1) {
			timesName = mealName[0];
		}
		if (times[1] == 1) {
			timesName += " " + mealName[1];
		}
		if (times[2] == 1) {
			timesName += " " + mealName[2];
		}
		if (times[3] == 1) {
			timesName += " " + mealName[3];
		}
		if (times[4] == 1) {
			timesName += " " + mealName[4];
		}
		if ("".equals(timesName)) {
			timesName = "请选择";
		} else if (times[0] == 1 && times[1] == 1 && times[2] == 1
				&& times[3] == 1 && times[4] == 1) {
			timesName = "全天";
		}
		return timesName;
	}

	@Override
	public void onFailure(ApiResponse response) {
		// Dismissed first so the progress dialog closes whatever the body contains.
		dialog.dismiss();
		try {
			JSONTokener jsonParser = new JSONTokener(response.getBody());
			JSONObject object = (JSONObject) jsonParser.nextValue();
			// Only status 0 with code 1 triggers the local fallback; any other body leaves the
			// screen open with nothing stored.
			if (object.getInt("status") == 0) {
				if (object.getInt("code") == 1) {
					// 接口请求失败，在客户端的本地数据库插入一条数据
					if (touid == null) {
						// Adds this entry's flags to the stored totals for user and date, e.g.
						// stored {1,0,0,0,0} plus flags {0,1,0,0,0} gives {1,1,0,0,0}; a fresh
						// zero row is used when none exists.
						ScheduleTotal mTotal = mTable_total.find(userId, date);
						if (mTotal == null) {
							mTotal = new ScheduleTotal(userId, date);
						}

						mTotal.count0 += time_meal[0];
						mTotal.count1 += time_meal[1];
						mTotal.count2 += time_meal[2];
						mTotal.count3 += time_meal[3];
						mTotal.count4 += time_meal[4];

						// Looks the row up again because mTotal is never null here, and only the
						// stored row tells insert from update.
						if (mTable_total.find(userId, date) == null) {
							mTable_total.insert(mTotal);
						} else {
							mTable_total.update(mTotal);
						}
						ScheduleItem item = new ScheduleItem();
						item.setId(id);
						item.setDate(Integer.valueOf(date));
						item.setMealTimes(time_meal);
						item.setType(type);
						item.setLocation(location);
						item.setLng((float) lng);
						item.setLat((float) lat);
						item.setPostscript(postscript);
						item.setUserId(AppConstants.uid);
						item.setContact1(contactA);
						item.setContact2(contactB);
						item.setContact3(contactC);
						// Sync state 1 marks the entry as not yet submitted, unlike the 0 written
						// in onSuccess.
						item.setSyncState(1);// 未提交
						item.setPrice(price);
						item.setPaidPrice(paidPrice);
						// Updating an existing id instead of inserting keeps repeated failed saves
						// of the same entry to one row.
						if (scheduleTable.contains(id)) {
							scheduleTable.update(item);
							ToastUtils.showToast(this, "稍后自动完成同步");
						} else {
							scheduleTable.insert(item);
							ToastUtils.showToast(this, "稍后自动完成同步");
						}
					} else {
						ToastUtils.showToast(this, "创建档期失败");
					}

					// Both touid branches finish with RESULT_OK.
					setResult(Activity.RESULT_OK, new Intent());
					finish();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart(ApiResponse response) {
		// The progress dialog appears as the request starts, and both result handlers dismiss it.
		dialog.setMsgText(getString(R.string.handle));
		dialog.show();
	}

	@Override
	public void onSuccess(ApiResponse response) {
		dialog.dismiss();
		try {
			JSONTokener jsonParser = new JSONTokener(response.getBody());
			JSONObject object = (JSONObject) jsonParser.nextValue();
			// Status 1 is success; any other status shows the server's "msg" and keeps the screen
			// open.
			if (object.getInt("status") == 1) {
				if (touid == null) {

					ToastUtils.showToast(this, "提交成功");

					// Stored with sync state 0 because the server already accepted it.
					ScheduleItem item = new ScheduleItem();
					item.setId(id);
					item.setDate(Integer.valueOf(date));
					item.setMealTimes(time_meal);
					item.setType(type);
					item.setLocation(location);
					item.setLng((float) lng);
					item.setLat((float) lat);
					item.setPostscript(postscript);
					item.setUserId(AppConstants.uid);
					item.setContact1(contactA);
					item.setContact2(contactB);
					item.setContact3(contactC);
					item.setSyncState(0);// 已提交
					item.setPrice(price);
					item.setPaidPrice(paidPrice);
					scheduleTable.insert(item);
					// Rebuilds the date's totals from the stored items rather than adding this
					// entry's flags.
					refreshScheduleTotal(userId, date);

					// Saves currentVersion under both the schedule and settings keys; if that
					// field is missing, the catch shows its failure toast even though the item was
					// already inserted.
					DataSyncer mRecord = new DataSyncer(this);
					//新增档期情况下，两个Id都需要更改
					mRecord.saveVersion(new VersionRecord(
							AppConstants.uid,
							AppConstants.scheduleVersionKey, object.getInt("currentVersion")));
					mRecord.saveVersion(new VersionRecord(
							AppConstants.uid,
							AppConstants.settingsVersionKey, object.getInt("currentVersion")));
				} else {
					ToastUtils.showToast(this, "创建档期成功");
				}

				setResult(Activity.RESULT_OK, new Intent());
				finish();
			} else {
				// 状态为失败
				ToastUtils.showToast(this, object.getString("msg"));
			}
		} catch (Exception e) {
			// Any parse or database exception lands here, shows a generic failure toast and logs
			// the raw body.
			ToastUtils.showToast(this, "操作失败！");
			Log.v("解析json错误", response.getBody());
			e.printStackTrace();
		}
	}

	/**
	 * 根据日期更新餐量
	 * 
	 * @param date
	 */
	private void refreshScheduleTotal(String userId, String date) {
		// Sums the flags of every item scheduleTable returns for the date, e.g. items {1,1,0,0,0}
		// and {0,1,0,0,1} give {1,2,0,0,1}.
		ScheduleTotal total = new ScheduleTotal(userId, date);
		List<ScheduleItem> itemList = scheduleTable.getByDate(date);
		int[] mealTimes;
		for (ScheduleItem item : itemList) {
			mealTimes = item.getMealTimes();
			total.count0 += mealTimes[0];
			total.count1 += mealTimes[1];
			total.count2 += mealTimes[2];
			total.count3 += mealTimes[3];
			total.count4 += mealTimes[4];
		}
		ScheduleTotal mTotal = mTable_total
				.find(userId, date);
		if (mTotal == null) {
			mTable_total.insert(total);
		} else {
			// Copies the lock flags from the stored row so recomputing the counts does not reset
			// them.
			total.setLock0(mTotal.getLock0());
			total.setLock1(mTotal.getLock1());
			total.setLock2(mTotal.getLock2());
			total.setLock3(mTotal.getLock3());
			total.setLock4(mTotal.getLock4());
			mTable_total.update(total);
		}

	}

	/**
	 * Hardware back works like the back icon and is always consumed; other keys go to the
	 * superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isChangeAnnithing) {
				sureToDo("档期未保存，确认退出？");
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	};

	private void startIntentEditMsg(String value, int clickCase) {
		// The note editor opens only when a network is available; otherwise a toast appears and
		// nothing starts.
		if (!NetworkUtils
				.isNetworkAvailable(PMApplication.getAppContext())) {
			ToastUtils.showToast(this, "无网络，不能修改");
			return;
		}

		// The request code doubles as the "case" extra, so the editor and onActivityResult share
		// InputBeizhu.
		Intent intent = new Intent(this, InputMsgForNoteActivity.class);
		intent.putExtra("value", value);
		intent.putExtra("case", clickCase);
		startActivityForResult(intent, clickCase);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored; OK results are read from the "name" and "value" extras,
		// and setText on a watched name field can in turn set isChangeAnnithing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case requestCode_Contact1:
				// 联系人1
				editText_contact01_name.setText(data.getStringExtra("name"));
				editText_contact01_cell.setText(data.getStringExtra("value"));

				break;
			case requestCode_Contact2:
				// 联系人2
				editText_contact02_name.setText(data.getStringExtra("name"));
				editText_contact02_cell.setText(data.getStringExtra("value"));
				break;
			case requestCode_Contact3:
				// 联系人3
				editText_contact03_name.setText(data.getStringExtra("name"));
				editText_contact03_cell.setText(data.getStringExtra("value"));
				break;
			case InputBeizhu:
				editText_note.setText(data.getStringExtra("value"));
				break;
			}
		}
	}

	/**
	 * 编辑框内容被改变的监听器
	 * 
	 */
	class ChangeWatcher implements TextWatcher {
		/**
		 * Trimmed text at registration; once set, the change flag stays set even if the text
		 * returns to this value.
		 */
		String initialText;

		public ChangeWatcher(String text) {
			this.initialText = text.trim();
		}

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
			if (!initialText.equals(s.toString().trim())) {
				isChangeAnnithing = true;
			}
		}

	}
}
