/*
 * Shows the details of a booking that another user made on the current user's schedule, and lets
 * the user accept or refuse it while it is still pending. Intent extras are first copied into
 * fields with fallbacks. initAllViews then fills the layout from those fields and from the local
 * schedule and friend tables, and uses handleId to pick which controls are shown and clickable.
 * Accepting, or confirming the refuse dialog, sends a ScheduleActionRequest through
 * startRequestByAction. A reply with status 1 closes the activity; any other reply shows a toast.
 * The call icon opens the dialer with the booker's phone number.
 */
package com.obdario.order;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdario.AppConstants;
import com.obdario.BaseActivity;
import com.obdario.database.table.FriendTable;
import com.obdario.database.table.ScheduleTable;
import com.obdario.api.ApiResponse;
import com.obdario.api.ResponseListener;
import com.obdario.partner.model.PartnerInfo;
import com.obdario.schedule.request.ScheduleActionRequest;
import com.obdario.schedule.model.ScheduleItem2;
import com.obdario.schedule.utils.ScheduleUtils;
import com.obdario.utils.DateUtils;
import com.obdario.utils.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.viewgroup.zongdongyuan.R;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;
import org.json.JSONTokener;

public class DialogOrderMeScheduleActivity extends BaseActivity {
	private String avatar = null;//预约人头像地址
	private String username = null;// 预约人名称
	private String groupName = null; // 创建该计划的 组名
	private String dateName = null;
	/**
	 * Read as a digit string. initAllViews passes it to Integer.valueOf, to getDays and to the
	 * schedule table lookup, so it must hold a number in the form those methods expect.
	 */
	private String date = null;
	private String timeStr = null;
	private String location = null;
	private String uid = null; // uid
	private String sid = null; // 服务器上计划ID
	private String period = null;
	private String phone = null; // 预约人电话
	String refuseReason = null; // 拒绝原因
	String note = null;// 留言
	/**
	 * Used as a one-based position in ScheduleUtils.typeNames when the booking type label is set.
	 */
	private int type = 0; // 类型
	/**
	 * Booking state code that initAllViews switches on: 2 pending, 1 accepted, 3 withdrawn, 4
	 * refused, 9 left. Any other value gets the same label as 9. A negative value also stops the
	 * note extra from being read.
	 */
	private int handleId = 0;// 状态的获取


	/**
	 * Analytics page end is paired with the page start in onResume, so each visible period is
	 * recorded under this page name.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DialogOrderMeScheduleActivity");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("DialogOrderMeScheduleActivity");
	}

	/**
	 * setContentView must run before initAllViews, whose findViewById calls need the layout.
	 * initIntentData must run before it too, because every view is filled from the fields it sets.
	 */
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderscheduledetail2);
		initIntentData();
		initAllViews();
	};


	private void initIntentData() {
		Intent intent = getIntent();
		avatar = intent.getStringExtra("avatar");
		username = intent.getStringExtra("username");
		groupName = intent.getStringExtra("groupName");
		dateName = intent.getStringExtra("dateName");
		date = intent.getStringExtra("date");
		timeStr = intent.getStringExtra("timeStr");
		location = intent.getStringExtra("location");
		uid = intent.getStringExtra("id");
		sid = intent.getStringExtra("sid"); // 计划自身的id
		period = intent.getStringExtra("period");
		phone = intent.getStringExtra("phone");
		type = intent.getIntExtra("type", 0);
		handleId = intent.getIntExtra("handleId", 0); 

		// When handleId is negative, note stays null and becomes "" below.
		if (handleId >= 0) {
			note = intent.getStringExtra("note");
		}
		refuseReason = intent.getStringExtra("refuseReason");


		// Nulls are replaced so that later setText calls, string concatenation and the "".equals
		// checks on refuseReason never see null. In states 4 and 9 an empty refuseReason decides
		// what the reason row shows.
		if (note == null)
			note = "";
		if (refuseReason == null)
			refuseReason = "";
		if (username == null)
			username = "";
		if (groupName == null)
			groupName = "";

		if (dateName == null)
			dateName = "";
		if (date == null)
			date = "20151229";
		if (timeStr == null)
			timeStr = "未设置";
		if (location == null)
			location = "未设置";
		if (uid == null)
			uid = "";
		if (sid == null)
			sid = "";
		if (period == null)
			period = "未设置";
		// With no phone extra, the number is looked up by uid in the local friend table. If there
		// is no match, phone stays empty and the call icon shows a failure toast instead of
		// dialing.
		if (phone == null || "".equals(phone)) {
			FriendTable friendTable = new FriendTable(this);
			PartnerInfo partnerInfo = friendTable.getFriend(uid);
			if (partnerInfo != null) {
				phone = partnerInfo.getPhone();
			}
		}
	}

	
	/**
	 * 该方法用于全局控件的初始化。
	 */
	private void initAllViews() {
		// The small default head icon stands in while loading, on failure and for an empty URI.
		// resetViewBeforeLoading clears any earlier bitmap first. RGB_565 uses two bytes per pixel
		// instead of four for ARGB_8888.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_head_s)
				.showImageOnFail(R.drawable.icon_head_s)
				.showImageOnLoading(R.drawable.icon_head_s)
				.resetViewBeforeLoading(true).cacheOnDisk(true)
				.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.build();
		ImageView icon = (ImageView) findViewById(R.id.imageView_head);
		// The image URL is AppConstants.avatarUrlPrefix, then the avatar value, then
		// AppConstants.avatarUrlSuffix.
		if (!"".equals(avatar)) { // 该预约人有头像
			ImageLoader.getInstance().displayImage(
					AppConstants.avatarUrlPrefix + avatar
							+ AppConstants.avatarUrlSuffix, icon, options,
					null);
		} else { // 该预约人没有头像，加载默认头像
			icon.setImageResource(R.drawable.icon_head_l);
		}
		// 预约人姓名
		TextView textView_name = (TextView) findViewById(R.id.textView_name);
		textView_name.setText(username);
		// 设置“预约人”组名
		TextView textView_team = (TextView) findViewById(R.id.textView_team);
		textView_team.setText(groupName);

		// 设置计划安排的 星期几
		TextView order_date = (TextView) findViewById(R.id.order_date);

		// The date line joins dateName, the formatted date and the relative-day text from getDays,
		// for example the weekday name, the date and "明天" when the record is tomorrow.
		String tmpDate = ScheduleUtils.formatDate(Integer.valueOf(date));
		// 相差的天数
		String dayStr = getDays(date);
		order_date.setText(dateName + " " + tmpDate + " " + dayStr);

		// 设置预约的时间段
		TextView order_time = (TextView) findViewById(R.id.order_time);
		order_time.setText(timeStr);

		// 设置总计划数目
		ScheduleTable scheduleTable = new ScheduleTable(this);
		// Counts the locally stored schedules on the same date. Zero shows "no plans that day" in
		// grey; otherwise the count is shown in yellow.
		ArrayList<ScheduleItem2> scheduleItems = scheduleTable
				.getSchedulesByDate(date);
		TextView order_time_num = (TextView) findViewById(R.id.order_time_schNum);


		int totalSch = scheduleItems.size();
		if (totalSch == 0) {
			order_time_num.setText("当日无安排");
			order_time_num.setTextColor(getResources().getColor( R.color.color_black_99));
		} else {
			order_time_num.setText("当日计划：" + totalSch);
			order_time_num.setTextColor(getResources().getColor( R.color.color_yellow2));
		}

		// 对于type的处理
		TextView order_style = (TextView) findViewById(R.id.order_style);
		// A type above the array length shows the last type name instead of indexing past the end.
		if (type > ScheduleUtils.typeNames.length) { // 超出了上限
			order_style.setText(ScheduleUtils.typeNames[ScheduleUtils.typeNames.length - 1]);
		} else {
			order_style.setText(ScheduleUtils.typeNames[type - 1]);
		}
		TextView order_addr = (TextView) findViewById(R.id.order_addr);
		order_addr.setText(location);

		// 用户的留言信息：
		EditText editText_note = (EditText) findViewById(R.id.editText_note);
		editText_note.setText(note);
		// relativeLayout_7 is the refuse-reason row; its visibility is set for each state below.
		RelativeLayout relativeLayout_7 = (RelativeLayout) findViewById(R.id.relativeLayout_7);
		TextView textView_refuseReason = (TextView) findViewById(R.id.textView_refuseReason);
		textView_refuseReason.setText(refuseReason);

		ImageView imageView_back = (ImageView) findViewById(R.id.imageView_back);
		imageView_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 打电话
		ImageView imageView_showResume = (ImageView) findViewById(R.id.imageView_call);
		imageView_showResume.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (phone == null || "".equals(phone)) {
					ToastUtils.showToast(DialogOrderMeScheduleActivity.this,
							"电话号码获取失败");
					return;
				}
				Uri uri = Uri.parse("tel:" + phone);
				Intent call_intent = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(call_intent);
			}
		});
		button_order_sure = (Button) findViewById(R.id.button_order_sure);
		final RelativeLayout relativeLayout_9 = (RelativeLayout) findViewById(R.id.relativeLayout_9);
		button_order_refuse = (Button) findViewById(R.id.button_order_refuse);

		// relativeLayout_9 starts hidden and becomes visible only for handleId 2, the only state
		// that also gives the refuse button a listener. The note box stays read-only in every
		// state.
		relativeLayout_9.setVisibility(View.GONE);
		editText_note.setEnabled(false); // 留言框不可写
		// Only the pending state attaches click listeners. Every other branch marks the button not
		// clickable and leaves it without a listener, so it works purely as a status label.
		if (handleId == 2) { // 2:待接受
			button_order_sure.setText("接受");
			button_order_sure.setClickable(true);
			relativeLayout_9.setVisibility(View.VISIBLE); // 可见
			relativeLayout_7.setVisibility(View.GONE); // 拒绝原因不见
			button_order_sure.setTextColor(getResources().getColor(
					R.color.color_blue));

			// 接受http请求操作
			button_order_sure.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startRequestByAction(sid, "receive", "");
				}
			});
			// 拒绝
			button_order_refuse.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showRefuseDialog(sid);
				}
			});
		} else if (handleId == 1) { // 已经接受，不可点击
			button_order_sure.setText("预约成功");
			button_order_sure.setClickable(false);
			relativeLayout_7.setVisibility(View.GONE); // 拒绝原因不见
			button_order_sure.setTextColor(getResources().getColor(
					R.color.color_blue));

		} else if (handleId == 3) {// 已经被用户撤销
			button_order_sure.setText("已撤销");
			button_order_sure.setClickable(false);
			relativeLayout_7.setVisibility(View.GONE); // 拒绝原因不见
			button_order_sure.setTextColor(getResources().getColor(
					R.color.color_black_99));

		} else if (handleId == 4) { // 已经拒绝
			button_order_sure.setText("已拒绝");
			button_order_sure.setClickable(false);
			relativeLayout_7.setVisibility(View.VISIBLE); // 拒绝原因见
			// A refused booking with no reason shows "未填写" rather than an empty row.
			if ("".equals(refuseReason)) {
				textView_refuseReason.setText("未填写");

			}
			button_order_sure.setTextColor(getResources().getColor(
					R.color.color_red_text));

		} else if (handleId == 9) { // 预约人已经退出
			button_order_sure.setText("已退出");
			button_order_sure.setClickable(false);
			// A booker who has left shows the reason row only when a reason was passed in.
			if ("".equals(refuseReason)) {
				relativeLayout_7.setVisibility(View.GONE); // 拒绝原因不见
			} else {
				relativeLayout_7.setVisibility(View.VISIBLE); // 拒绝原因见
			}
			button_order_sure.setTextColor(getResources().getColor(
					R.color.color_black_99));
		} else {
			// 已经退出，不可点击
			button_order_sure.setText("已退出");
			button_order_sure.setClickable(false);
			relativeLayout_7.setVisibility(View.GONE); // 拒绝原因不见
			button_order_sure.setTextColor(getResources().getColor(
					R.color.color_black_99));
		}
	}

	/**
	 * 改变当前计划的执行处理状态
	 * 
	 * @param sid
	 * @param action
	 *            取值：receive（接受）或 refuse（拒绝）
	 * @param note
	 *            action取值为refuse时，note代表“拒绝理由”
	 */
	private void startRequestByAction(String sid, final String action,
			final String note) {
		// For "receive" the note is passed as ""; for "refuse" it carries the text typed in the
		// dialog.
		ScheduleActionRequest request = new ScheduleActionRequest(this);
		request.setSid(sid);
		request.setAction(action);
		request.setNote(note);
		request.setOnResponseListener(new ResponseListener() {
			@Override
			public void onStart(ApiResponse response) {
			}

			@Override
			public void onFailure(ApiResponse response) {
				ToastUtils.showToast(DialogOrderMeScheduleActivity.this,
						"提交失败");
			}

			@Override
			public void onSuccess(ApiResponse response) {
				try {
					// The body must parse to a JSON object. If it parses to anything else, the
					// cast throws and falls to the catch below, which shows the failure toast and
					// logs the raw body.
					JSONObject result = (JSONObject) new JSONTokener(response
							.getBody()).nextValue();
					// Status 1 means the server applied the action: a toast matching the action is
					// shown and the activity finishes. Any other status shows the server's msg
					// field. If msg is missing, getString throws and the catch shows the generic
					// failure toast.
					if (result.getInt("status") == 1) {
						if ("refuse".equalsIgnoreCase(action)) { // 拒绝
							ToastUtils.showToast(
									DialogOrderMeScheduleActivity.this, "已拒绝");
						}
						if ("receive".equalsIgnoreCase(action)) { // 接受
							ToastUtils.showToast(
									DialogOrderMeScheduleActivity.this, "已接受");
						}
						DialogOrderMeScheduleActivity.this.finish();
					} else {
						ToastUtils.showToast(
								DialogOrderMeScheduleActivity.this,result.getString("msg"));
					}
				} catch (Exception e) {
					ToastUtils.showToast(DialogOrderMeScheduleActivity.this,
							"提交失败");
					Log.v("解析json错误", response.getBody());
					e.printStackTrace();
				}
			}
		});
		// The listener above decides whether the activity
		// finishes.
		request.executePost();

	}

	/**
	 * 获取给定日期距今天相差天数的描述（今天、明天、后天、N天后）
	 * 
	 * @param dateRecord
	 * @return
	 */
	private String getDays(String dateRecord) {
		// Today is rebuilt as a date string through ScheduleUtils.formatDate and then converted by
		// the same DateUtils.toMillis as the record, so both values are measured the same way.
		// Calendar.MONTH counts from zero, hence the +1.
		long recordL = DateUtils.toMillis(dateRecord);
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int date = calendar.get(Calendar.DAY_OF_MONTH);
		String todayS = ScheduleUtils.formatDate(year, month, date);
		long todayL = DateUtils.toMillis(todayS);
		// Both values come from yyyyMMdd strings, so they carry no time of day, and rounding the
		// division by the milliseconds in a day gives whole days, also across a daylight-saving
		// change. For example, a record two days ahead gives 172800000 / 86400000 = 2, which is
		// "后天". Past dates give a negative number and fall through to "".
		int num = (int) Math.round((recordL - todayL) / 86400000.0);
		if (num == 0) {
			return "今天";
		} else if (num == 1) {
			return "明天";
		} else if (num == 2) {
			return "后天";
		} else if (num > 0) {
			return num + "天后";
		} else {
			return "";

		}
	}

	/**
	 * 显示填写“拒绝原因”对话框。
	 * 
	 * @param sid
	 */
	private void showRefuseDialog(final String sid) {
		// The dialog lets the user pick a preset refuse reason or type one, then sends the refuse
		// action for the given sid.
		LayoutInflater inflater = LayoutInflater.from(this);
		final View view = inflater.inflate(R.layout.dialog_refuseschedule, null);
		final AlertDialog dialog = new AlertDialog.Builder(this,
				R.style.dialog_untran).create();
		// A placeholder EditText is set before show, so the AlertDialog window is prepared to
		// accept text input. setContentView then puts the inflated layout in its place.
		dialog.setView(new EditText(this));
		dialog.show();
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);

		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		LayoutParams lp = dialog.getWindow().getAttributes();
		// The dialog is centred, 60 px narrower than the screen and 43% of its height. On a
		// 1080x1920 display that gives 1020 wide and 825 high, since 1920 * 0.43 = 825.6 is
		// truncated.
		lp.gravity = Gravity.CENTER;
		lp.width = display.getWidth() - 60;
		lp.height = (int) (display.getHeight() * 0.43);

		dialog.getWindow().setAttributes(lp);

		final EditText refuseEditText = (EditText) view
				.findViewById(R.id.refuse_edittext);
		final Button refuseBtn1 = (Button) view.findViewById(R.id.refuse_btn1);
		final Button refuseBtn2 = (Button) view.findViewById(R.id.refuse_btn2);
		final Button refuseBtn3 = (Button) view.findViewById(R.id.refuse_btn3);
		final Button refuseBtn4 = (Button) view.findViewById(R.id.refuse_btn4);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		Button btn_sure = (Button) view.findViewById(R.id.btn_sure);

		// 加点击事件
		refuseBtn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each preset button copies its own label into the reason box and moves the cursor
				// to the end, so the user can keep typing after it. The cast expects the label to
				// be a String.
				String refuseText = (String) refuseBtn1.getText();
				refuseEditText.setText(refuseText);
				refuseEditText.setSelection(refuseText.length());
			}
		});
		refuseBtn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String refuseText = (String) refuseBtn2.getText();
				refuseEditText.setText(refuseText);
				refuseEditText.setSelection(refuseText.length());
			}
		});
		refuseBtn3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String refuseText = (String) refuseBtn3.getText();
				refuseEditText.setText(refuseText);
				refuseEditText.setSelection(refuseText.length());
			}
		});
		refuseBtn4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String refuseText = (String) refuseBtn4.getText();
				refuseEditText.setText(refuseText);
				refuseEditText.setSelection(refuseText.length());
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btn_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before the request is sent, and the typed text is sent as is,
				// even when empty.
				dialog.dismiss();
				String refuseNote = refuseEditText.getText().toString();
				startRequestByAction(sid, "refuse", refuseNote);
			}
		});
	}

	// 同意
	Button button_order_sure = null;
	// 拒绝
	Button button_order_refuse = null;

}
