/*
 * Shows one schedule entry as a read-only screen. It first fills the screen from the local
 * ScheduleTable in QueScheduleDetail_Local. When the network is up, the server reply handled in
 * InitQueScheduleDetail then overwrites the screen and writes the fields and member ids back to
 * the local tables. A second panel lists participants. refreshMemberListView resolves each id
 * through FriendTable or a PartnerRequest and fills memberList, which the adapter and the three
 * header avatars share. Editing, notice changes and invitations run in other activities started
 * for a result; onActivityResult then reloads the detail or passes the returned action code to
 * actionDone, which deletes or cancels the entry and adjusts the per-day ScheduleTotal counters.
 */
package com.obdario.schedule;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obdario.AppConstants;
import com.obdario.BaseActivity;
import com.obdario.PMApplication;
import com.obdario.db.model.VersionRecord;
import com.obdario.database.table.DataSyncer;
import com.obdario.database.table.FriendTable;
import com.obdario.database.table.ScheduleMemberTable;
import com.obdario.database.table.ScheduleTable;
import com.obdario.database.table.ScheduleTotalTable;
import com.obdario.db.table.UserTable;
import com.obdario.api.ApiResponse;
import com.obdario.api.ResponseListener;
import com.obdario.login.model.UserInfo;
import com.obdario.order.OrderScheduleFromFriendsActivity;
import com.obdario.order.OrderScheduleFromMyTeamActivity;
import com.obdario.partner.request.PartnerRequest;
import com.obdario.partner.model.PartnerInfo;
import com.obdario.schedule.request.NoticeUpdateRequest;
import com.obdario.schedule.request.ScheduleActionRequest;
import com.obdario.schedule.request.ScheduleDeleteRequest;
import com.obdario.schedule.request.ScheduleDetailRequest;
import com.obdario.schedule.adapter.OrderedMemberAdapter;
import com.obdario.schedule.model.ScheduleContact;
import com.obdario.schedule.model.ScheduleItem;
import com.obdario.schedule.model.ScheduleMemberEntry;
import com.obdario.schedule.model.ScheduleTotal;
import com.obdario.schedule.utils.ScheduleUtils;
import com.obdario.utils.NetworkUtils;
import com.obdario.utils.PreferenceUtils;
import com.obdario.utils.ToastUtils;
import com.obdario.utils.widget.CircleImageView;
import com.obdario.utils.widget.dialog.PMProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.viewgroup.zongdongyuan.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ScheduleOneShowActivity extends BaseActivity implements
		OnClickListener, ResponseListener {

	// Intent
	public static final int NoticeEdit = 900001;
	/**
	 * Request code for ScheduleOneEditActivity; the "action" extra of its result is 0 for a plain
	 * reload and otherwise is passed to actionDone.
	 */
	public static final int SchedulEdit = 101;

	/**
	 * Display options shared by the three header avatars; an empty or failing URL falls back to
	 * the small head icon.
	 */
	DisplayImageOptions options;

	// Views
	ImageView imageView_back;
	TextView edit_schedule;
	TextView textView_title;
	TextView textView_date;
	TextView date_week;
	TextView textView_type;
	Button mealTimeBtn0, mealTimeBtn1, mealTimeBtn2, mealTimeBtn3, mealTimeBtn4;
	/**
	 * id is the schedule id from the launching intent and is the key for every table lookup and
	 * request; userId is the "uid" preference, compared with adminId to set isAdmin and used as
	 * the owner key of ScheduleTotal rows.
	 */
	String id, userId;
	/**
	 * One progress dialog shared by the callbacks of every request started here, so each onStart
	 * shows it and each onSuccess or onFailure dismisses it.
	 */
	PMProgressDialog dialog;
	/**
	 * Detail panel; it and layout_zongdongyuan are swapped by the participants row, the back
	 * button and the back key, and only one is visible at a time.
	 */
	LinearLayout layout_msg;
	LinearLayout layout_zongdongyuan;

	ImageView imageView_call01, imageView_call02, imageView_call03;
	EditText editText_addr;
	// contact 1
	EditText editText_contact01_name;
	EditText editText_contact01_cell;

	// contact 2
	EditText editText_contact02_name;
	EditText editText_contact02_cell;

	// contact 3
	EditText editText_contact03_name;
	EditText editText_contact03_cell;
	RelativeLayout layout_price;
	EditText editText_price;
	RelativeLayout layout_paidPrice;
	EditText editText_paidPrice;

	/**
	 * Formats the server's cTime and updateTime after they are turned from seconds into a Date;
	 * the result then goes through deleteYearText.
	 */
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	/**
	 * Footer row of the member list that opens the invite flow chosen by bottonType; it is removed
	 * when the server reports buttonType 0.
	 */
	View addMemberView;
	RelativeLayout layout_ctime;
	TextView textView_cTime;
	TextView textView_updateTime;
	TextView textView_gengxin;
	TextView textView_gang;
	TextView textView_noticeNull;
	RelativeLayout relativeLayout_notice;
	TextView textView_notice;

	RelativeLayout relativeLayout_canyuzhe;
	TextView tv_canyuzheNum;
	CircleImageView imageView_head01, imageView_head02, imageView_head03;

	private TextView orderPerson;
	private TextView textView_order_end;
	private View layout_order;
	private View topView;
	private View layout_note;
	private EditText noteText;

	// 日程日期
	String date = "";
	/**
	 * Set to the same value as date, both from the intent and again from the stored item.
	 */
	String date_old = "";
	String period = "";
	/**
	 * Coordinates copied from the local item; they are read back only when onFailure rebuilds the
	 * item for a deferred delete.
	 */
	double lng = 0;
	double lat = 0;
	String contactA = "";
	String contactB = "";
	String contactC = "";
	/**
	 * Five 0/1 flags, one per period in the order of mealName; index i is what gets added to or
	 * subtracted from countI of a ScheduleTotal. The array is replaced by the item's own array on
	 * each local load.
	 */
	int time_meal[] = new int[5];
	/**
	 * Labels for the five period flags, joined by getTimesName.
	 */
	String mealName[] = new String[] { "上午", "午宴", "下午", "晚宴", "晚上" };
	// 地点
	String location;
	// 备注
	String postscript;
	// 日程类型
	int type = 1;

	/**
	 * Set to true just before ScheduleDeleteRequest runs. The activity-level onSuccess and
	 * onFailure read it to decide whether to change local tables, because they also serve as the
	 * listener for that request.
	 */
	boolean isDelete = false;
	/**
	 * True when the local item has an empty adminId or one equal to userId, ignoring case. It
	 * controls whether the contacts and note are visible, whether a long press can remove members,
	 * and which origin line the detail reply shows.
	 */
	private boolean isAdmin = false;
	/**
	 * One list instance shared by the adapter, the header avatars, showDeleteItemDialog and the
	 * member count sent to the editor. PartnerRequest callbacks append to it after
	 * refreshMemberListView has returned.
	 */
	private ArrayList<PartnerInfo> memberList = new ArrayList<PartnerInfo>();
	ScheduleTable scheduleTable;
	ScheduleTotalTable mTable_total;
	private ScheduleMemberTable memberTable;
	private FriendTable relationshipTable;
	/**
	 * Admin id from the local item; a member fetched from the server with this id is inserted at
	 * the front of memberList.
	 */
	private String adminId = "";

	// 初始化的请求
	ScheduleDetailRequest mDetailRequest;
	// 移除、退档的请求
	private ScheduleActionRequest actionScheduleRequest;
	/**
	 * Order id from the server detail reply; the cancel path in actionDone sends it, so it stays
	 * at its initial value until that reply has been parsed.
	 */
	private String orderId = "";
	/**
	 * Price and paid amount as text, taken from the local item and then from the server reply;
	 * each one hides its row when empty.
	 */
	private String price = "";
	private String paidPrice = "";

	// 下方添加按钮的内容
	// 0不显示 1邀请队友 2邀请朋友 3弹出选择框
	int bottonType = 0;
	/**
	 * Recomputed from memberList.size() just before the editor is opened, so the initial 1 is only
	 * a default.
	 */
	private int memberTotalNum = 1;
	private ListView memberListView;
	private OrderedMemberAdapter adapter;
	private int redColor;
	NoticeUpdateRequest mUpdateNoticeeRequest;
	private View contact1;
	private View contact2;
	private View contact3;
	private TextView contactType1;
	private TextView contactType2;
	private TextView contactType3;
	// 判别当前显示的信息
	boolean isToDo = true;

	@Override
	protected void onPause() {
		// Ends the analytics page view started in onResume, so each visible period is counted
		// once.
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPageEnd("ScheduleOneShowActivity");
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onPageStart("ScheduleOneShowActivity");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order below matters: the tables and views must exist before QueScheduleDetail_Local
		// writes into them, and id must be read from the intent first.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newschedule5);

		// 显示缓存图片
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_head_s)
				.showImageOnFail(R.drawable.icon_head_s)
				.resetViewBeforeLoading(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.build();

		scheduleTable = new ScheduleTable(ScheduleOneShowActivity.this);
		mTable_total = new ScheduleTotalTable(ScheduleOneShowActivity.this);
		memberTable = new ScheduleMemberTable(ScheduleOneShowActivity.this);
		relationshipTable = new FriendTable(this);
		initAllViews();
		dialog = new PMProgressDialog(ScheduleOneShowActivity.this);
		// Read once; every admin check and every ScheduleTotal lookup in this activity uses this
		// value.
		userId = PreferenceUtils.getString(PMApplication.getAppContext(),
				"uid");
		
		Intent intent = getIntent();
		// Provisional value; QueScheduleDetail_Local replaces it with the stored item's date when
		// that item is found.
		date = intent.getStringExtra("date");
		date_old = intent.getStringExtra("date");
		id = intent.getStringExtra("id");
		
		boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(PMApplication.getAppContext());
		// Stored data is shown first, so the screen has content before any reply arrives; the
		// server reply then overwrites the same views.
		QueScheduleDetail_Local();
		if(isNetworkAvailable){
			// mDetailRequest is created here when the network is available at creation, or later
			// by the reloads in onActivityResult, which call it inside try blocks.
			InitQueScheduleDetail();
			mDetailRequest.executePost();
		}else{
			// Offline, the member list comes only from ScheduleMemberTable, and the header avatars
			// show only friends already stored locally.
			initScheduleMembers();
		}
		// One request object shared by member removal and order cancellation; each use sets its
		// own fields and listener just before executePost.
		actionScheduleRequest = new ScheduleActionRequest(this);
		// Built once with the schedule id already set; a later notice edit only sets the text and
		// posts.
		initUpdateNoticeeRequest();
	}

	/**
	 * The listener shows the shared dialog. On status 1 it puts the text just sent into
	 * textView_notice, not any text echoed by the server, and toggles the placeholder; on any
	 * other status it shows the server's msg.
	 */
	private void initUpdateNoticeeRequest() {
		mUpdateNoticeeRequest = new NoticeUpdateRequest(this);
		mUpdateNoticeeRequest.setType("notice");
		mUpdateNoticeeRequest.setScheduleId(id);
		mUpdateNoticeeRequest.setOnResponseListener(new ResponseListener() {

			@Override
			public void onSuccess(ApiResponse response) {

				dialog.dismiss();
				try {
					JSONObject obj = (JSONObject) new JSONTokener(
							response.getBody()).nextValue();

					if (obj.getInt("status") == 1) {
						ToastUtils.showToast(ScheduleOneShowActivity.this,
								"保存成功！");

						textView_notice.setText(mUpdateNoticeeRequest
								.getNotice());
						// The placeholder view is shown only when the notice is empty, e.g. after
						// the admin clears it.
						if (textView_notice.getText().length() > 0) {
							textView_noticeNull.setVisibility(View.GONE);
						} else {
							textView_noticeNull.setVisibility(View.VISIBLE);
						}

					} else {
						ToastUtils.showToast(ScheduleOneShowActivity.this,
								obj.getString("msg"));
					}

				} catch (Exception e) {
					// A body that is not a JSON object, or lacks status or msg, ends here with a
					// generic toast and the raw body in the log.
					ToastUtils.showToast(ScheduleOneShowActivity.this, "操作失败！");
					Log.v("解析json错误", response.getBody());
					e.printStackTrace();
				}
			}

			@Override
			public void onStart(ApiResponse response) {
				dialog.show();
			}

			@Override
			public void onFailure(ApiResponse response) {
				// A network failure only dismisses the dialog; the notice view keeps its old text.
				dialog.dismiss();
			}
		});
	}

	/**
	 * 成员列表数据的初始化,主要是从本地获取的方法
	 */
	private void initScheduleMembers() {
		// Reads the ids stored for this schedule; refreshMemberListView leaves the list cleared
		// when there are none.
		ArrayList<String> members = memberTable.getMemberIds(id);
		refreshMemberListView(members);
	}

	/**
	 * 从本地数据库读取档期并显示
	 */
	private void QueScheduleDetail_Local() {
		// If no stored row matches id, the screen is closed with a toast.
		ScheduleItem item = scheduleTable.getById(id);
		if (item == null) {
			ToastUtils.showToast(this, "无当前档期！");
			finish();
			return;
		}
		// The item's int date is kept as its decimal string and parsed back with Integer.valueOf
		// for each ScheduleUtils call.
		date = item.getDate() + "";
		date_old = item.getDate() + "";
		textView_date.setText(ScheduleUtils.formatMonthDay(Integer
				.valueOf(date)) + "  "
				+ ScheduleUtils.formatLunarDate(Integer.valueOf(date)));
		date_week.setText(ScheduleUtils.getWeekName(Integer.valueOf(date)));

		// An empty adminId counts as admin; a null one counts as admin only through the
		// equalsIgnoreCase branch, which the null check skips.
		adminId = item.getAdminId();
		if ("".equals(adminId)) {
			isAdmin = true;
		} else {
			if (adminId != null && adminId.equalsIgnoreCase(userId)) {
				isAdmin = true;
			}
		}

		// The stored flags replace the field, so the footer intents and the total adjustments in
		// actionDone use this entry's periods.
		time_meal = item.getMealTimes();

		if (time_meal[0] == 1) {
			mealTimeBtn0.setVisibility(View.VISIBLE);
		} else {
			mealTimeBtn0.setVisibility(View.GONE);
		}
		if (time_meal[1] == 1) {
			mealTimeBtn1.setVisibility(View.VISIBLE);
		} else {
			mealTimeBtn1.setVisibility(View.GONE);
		}
		if (time_meal[2] == 1) {
			mealTimeBtn2.setVisibility(View.VISIBLE);
		} else {
			mealTimeBtn2.setVisibility(View.GONE);
		}
		if (time_meal[3] == 1) {
			mealTimeBtn3.setVisibility(View.VISIBLE);
		} else {
			mealTimeBtn3.setVisibility(View.GONE);
		}
		if (time_meal[4] == 1) {
			mealTimeBtn4.setText("晚上");
			mealTimeBtn4.setVisibility(View.VISIBLE);
		} else {
			mealTimeBtn4.setVisibility(View.GONE);
		}

		// Runs after the five per-flag checks and overrides them: with all five periods set, only
		// the last button stays visible and it is relabelled with the whole-day text.
		if (time_meal[0] == 1 && time_meal[1] == 1 && time_meal[2] == 1
				&& time_meal[3] == 1 && time_meal[4] == 1) {
			mealTimeBtn0.setVisibility(View.GONE);
			mealTimeBtn1.setVisibility(View.GONE);
			mealTimeBtn2.setVisibility(View.GONE);
			mealTimeBtn3.setVisibility(View.GONE);
			mealTimeBtn4.setVisibility(View.VISIBLE);
			mealTimeBtn4.setText("全天");
		}
		// Types above the array length show the last name, and type t otherwise shows typeNames[t
		// - 1]. For example, with n names, type n + 2 shows entry n - 1 and type 1 shows entry 0.
		type = item.getType();
		textView_type
				.setText(type > ScheduleUtils.typeNames.length ? ScheduleUtils.typeNames[ScheduleUtils.typeNames.length - 1]
						: ScheduleUtils.typeNames[type - 1]);
		// Contact labels depend on type: types 1 and 2 get their own labels, and every other type
		// uses the generic label on all three rows.
		switch (type) {
		case 1:
			contactType1.setText("新郎");
			contactType2.setText("新娘");
			contactType3.setText("其他");
			break;
		case 2:
			contactType1.setText("寿星");
			contactType2.setText("联系人");
			contactType3.setText("联系人");
			break;
		default:
			contactType1.setText("联系人");
			contactType2.setText("联系人");
			contactType3.setText("联系人");
			break;
		}

		// An empty location shows a bracketed placeholder in place of the address.
		location = item.getLocation();
		if (!"".equals(location)) {
			editText_addr.setText(location);
		} else {
			editText_addr.setText("[未设地点]");
		}
		lng = item.getLng();
		lat = item.getLat();
		postscript = item.getPostscript();

		// 三个联系人的内容
		try {

			// Each contact is stored as ScheduleContact JSON. Gson gives null for a null string,
			// which hides the row, and a malformed string throws into the catch below.
			final Gson gson = new Gson();
			ScheduleContact contact1 = gson.fromJson(item.getContact1(),
					ScheduleContact.class);
			// Reads the field through the class name because the local ScheduleContact contact1
			// hides the view field of the same name.
			if (contact1 == null) {

				ScheduleOneShowActivity.this.contact1.setVisibility(View.GONE);
			} else {

				String name = contact1.getName();
				String cell = contact1.getCell();

				// The row is hidden when both name and cell are empty. Otherwise it is filled, but
				// it is made visible only for an admin.
				if ("".equalsIgnoreCase(name) && "".equalsIgnoreCase(cell)) {
					ScheduleOneShowActivity.this.contact1.setVisibility(View.GONE);
				} else {
					editText_contact01_name.setText(name);
					editText_contact01_cell.setText(cell);
					imageView_call01.setClickable(true);
					imageView_call01.setImageResource(R.drawable.icon_call1);
					if (isAdmin) {
						ScheduleOneShowActivity.this.contact1
								.setVisibility(View.VISIBLE);
					}
					// A contact with a name but no number gets the inactive call icon and is not
					// clickable.
					if ("".equalsIgnoreCase(cell)) {
						imageView_call01.setClickable(false);
						imageView_call01
								.setImageResource(R.drawable.icon_call0);
					}
				}

			}

			ScheduleContact contact2 = gson.fromJson(item.getContact2(),
					ScheduleContact.class);
			if (contact2 == null) {

				ScheduleOneShowActivity.this.contact2.setVisibility(View.GONE);
			} else {

				String name = contact2.getName();
				String cell = contact2.getCell();

				if ("".equalsIgnoreCase(name) && "".equalsIgnoreCase(cell)) {
					ScheduleOneShowActivity.this.contact2.setVisibility(View.GONE);
				} else {
					editText_contact02_name.setText(name);
					editText_contact02_cell.setText(cell);
					imageView_call02.setClickable(true);
					imageView_call02.setImageResource(R.drawable.icon_call1);
					if (isAdmin) {
						ScheduleOneShowActivity.this.contact2
								.setVisibility(View.VISIBLE);
					}
					if ("".equalsIgnoreCase(cell)) {
						imageView_call02.setClickable(false);
						imageView_call02
								.setImageResource(R.drawable.icon_call0);
					}
				}

			}

			ScheduleContact contact3 = gson.fromJson(item.getContact3(),
					ScheduleContact.class);
			if (contact3 == null) {
				ScheduleOneShowActivity.this.contact3.setVisibility(View.GONE);
			} else {

				String name = contact3.getName();
				String cell = contact3.getCell();

				if ("".equalsIgnoreCase(name) && "".equalsIgnoreCase(cell)) {
					ScheduleOneShowActivity.this.contact3.setVisibility(View.GONE);
				} else {
					editText_contact03_name.setText(name);
					editText_contact03_cell.setText(cell);
					imageView_call03.setClickable(true);
					imageView_call03.setImageResource(R.drawable.icon_call1);
					if (isAdmin) {
						ScheduleOneShowActivity.this.contact3
								.setVisibility(View.VISIBLE);
					}
					if ("".equalsIgnoreCase(cell)) {
						imageView_call03.setClickable(false);
						imageView_call03
								.setImageResource(R.drawable.icon_call0);
					}
				}
			}

		} catch (Exception e) {
			// Any parse failure in the three contact blocks hides all three rows, including any
			// row already filled.
			ScheduleOneShowActivity.this.contact1.setVisibility(View.GONE);
			ScheduleOneShowActivity.this.contact2.setVisibility(View.GONE);
			ScheduleOneShowActivity.this.contact3.setVisibility(View.GONE);

		}

		// This local hides the postscript field of the same name, which was already set from the
		// item above.
		String postscript = item.getPostscript();
		if ("".equalsIgnoreCase(postscript) || postscript == null) {
			layout_note.setVisibility(View.GONE);
		} else {
			layout_note.setVisibility(View.VISIBLE);
			noteText.setText(postscript);
			// Text of 20 or more characters is aligned left; shorter text keeps the gravity set by
			// the layout.
			if (noteText.getText().toString().length() >= 20) {
				noteText.setGravity(Gravity.LEFT);
			}
		}
		// Applied last, so a non-admin never sees the note or the contacts, whatever the blocks
		// above decided.
		if (!isAdmin) {
			layout_note.setVisibility(View.GONE);
			ScheduleOneShowActivity.this.contact1.setVisibility(View.GONE);
			ScheduleOneShowActivity.this.contact2.setVisibility(View.GONE);
			ScheduleOneShowActivity.this.contact3.setVisibility(View.GONE);
		}
		// The price fields are updated here, and the server reply may replace them later.
		price = item.getPrice();
		paidPrice = item.getPaidPrice();

		// 价格
		if ("".equalsIgnoreCase(price) || price == null) {
			layout_price.setVisibility(View.GONE);
		} else {
			layout_price.setVisibility(View.VISIBLE);
			editText_price.setText(price);
			if (editText_price.getText().toString().length() >= 20) {
				editText_price.setGravity(Gravity.LEFT);
			}
		}
		// 已付
		if ("".equalsIgnoreCase(paidPrice) || paidPrice == null) {
			layout_paidPrice.setVisibility(View.GONE);
		} else {
			layout_paidPrice.setVisibility(View.VISIBLE);
			editText_paidPrice.setText(paidPrice);
			if (editText_paidPrice.getText().toString().length() >= 20) {
				editText_paidPrice.setGravity(Gravity.LEFT);
			}
		}
	}

	/**
	 * 刷新操作内容（content）内的参与者列表布局
	 * 
	 */
	private void refreshMemberListView(ArrayList<String> memberIds) {

		// Rebuilds memberList from ids. Ids found in FriendTable are added at once in id order.
		// Other ids are fetched and appended when each reply arrives, with the admin placed first.
		// Header avatars are drawn here only if every id was local; otherwise each reply draws
		// them.
		memberList.clear();

		if (memberIds != null && memberIds.size() > 0) {
			boolean isAllFriends = true;
			for (int i = 0; i < memberIds.size(); i++) {

				// The fresh PartnerInfo is replaced at once by the table result, which is null for
				// ids not stored locally.
				PartnerInfo tempParertnerInfo = new PartnerInfo();
				tempParertnerInfo = relationshipTable
						.getFriend(memberIds.get(i));
				// Final copy of the id so the callback can compare it with adminId after the loop
				// has moved on.
				final String partnerID = memberIds.get(i);
				// 此处加载被加入对象的个人头像和昵称
				if (tempParertnerInfo == null) {
					// 本地数据库没有该成员的个人信息，此时去服务端拉取
					final PartnerRequest partnerInforRequest = new PartnerRequest(
							ScheduleOneShowActivity.this);
					// 向服务端申请不存在的朋友的个人信息
					partnerInforRequest.setUserId(memberIds.get(i));
					// One request is sent for each id not found locally; the order in which the
					// replies are handled decides the order these members take in memberList.
					partnerInforRequest.executePost();

					partnerInforRequest
							.setOnResponseListener(new ResponseListener() {

								@Override
								public void onStart(ApiResponse response) {
								}

								@Override
								public void onSuccess(ApiResponse response) {
									try {

										JSONObject obj = (JSONObject) new JSONTokener(
												response.getBody())
												.nextValue();

										if (obj.getInt("status") == 1) {

											JSONObject info = obj
													.getJSONObject("msg")
													.getJSONObject("info");

											// 朋友个人信息实例
											PartnerInfo partnerInfo = new PartnerInfo();
											// The reply's "avatar" goes to avatarUrl, while
											// getAvatar, which the header uses, returns
											// AppConstants.defaultAvatar for fetched members.
											partnerInfo.setId(info.getString("id"));
											partnerInfo.setUsername(info
													.getString("username"));
											partnerInfo.setJobId(info.getInt("jobid"));
											partnerInfo.setAvatarUrl(info
													.getString("avatar"));
											partnerInfo.setPhone(info
													.getString("phone"));
											partnerInfo.setSex(info.getInt("sex"));
											partnerInfo.setGroupName(info.getString("groupName"));
											partnerInfo.setAvatar(AppConstants.defaultAvatar);
											// 如果是主持人，显示在第一位
											if (adminId.equals(partnerID)) {
												// Only a fetched admin is moved to the front; an
												// admin found in FriendTable keeps its position from
												// the id list.
												memberList.add(0, partnerInfo);
											} else {
												memberList.add(partnerInfo);
											}
											
											// The null check skips the redraw for a reply handled
											// before the adapter exists; later replies update both
											// the list rows and the header avatars.
											if (adapter != null) {
												adapter.notifyDataSetChanged();
												showZongDongYuanHeads();
											}
										}

									} catch (Exception e) {

										Log.v("解析json错误", response.getBody());
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(ApiResponse response) {
								}

							});
					// A single missing friend postpones the header avatars to the fetch callbacks.
					isAllFriends = false;
				} else {

					memberList.add(tempParertnerInfo);
				}
			}

			// The count comes from the ids, not from the resolved list, so four ids show "等4人"
			// even while some profiles are still loading.
			if (memberIds.size() == 1) {
				tv_canyuzheNum.setText("仅自己");
			} else {
				tv_canyuzheNum.setText("等" + memberIds.size() + "人");
			}

			if (isAllFriends) {

				showZongDongYuanHeads();
			}

			// The new adapter is given the same memberList instance, so members appended later by
			// callbacks appear after notifyDataSetChanged.
			adapter = new OrderedMemberAdapter(ScheduleOneShowActivity.this,
					memberList, adminId);
			memberListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();

			memberListView.setOnItemLongClickListener(new OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long rowId) {

					// Only an admin gets the delete sheet on a long press; for anyone else the
					// long press does nothing.
					if (isAdmin) {

						showDeleteItemDialog(position);
					}

					// Returning false reports the long press as not consumed.
					return false;
				}
			});
		}
	}

	/**
	 * 头像更新设置函数
	 */
	private void showZongDongYuanHeads() {
		// Shows up to three avatars from the first three members and hides unused slots. Each URL
		// is avatarUrlPrefix + getAvatar() + avatarUrlSuffix. For example, two members show heads
		// 01 and 02 and hide 03.
		String imageUrl = "";
		if (memberList.size() > 0) {
			imageView_head01.setVisibility(View.VISIBLE);
			imageUrl = AppConstants.avatarUrlPrefix
					+ memberList.get(0).getAvatar()
					+ AppConstants.avatarUrlSuffix;
			ImageLoader.getInstance().displayImage(imageUrl,
					imageView_head01, options, null);
			if (memberList.size() > 1) {
				imageView_head02.setVisibility(View.VISIBLE);
				imageUrl = AppConstants.avatarUrlPrefix
						+ memberList.get(1).getAvatar()
						+ AppConstants.avatarUrlSuffix;
				ImageLoader.getInstance().displayImage(imageUrl,
						imageView_head02, options, null);
				if (memberList.size() > 2) {
					imageView_head03.setVisibility(View.VISIBLE);
					imageUrl = AppConstants.avatarUrlPrefix
							+ memberList.get(2).getAvatar()
							+ AppConstants.avatarUrlSuffix;
					ImageLoader.getInstance().displayImage(imageUrl,
							imageView_head03, options, null);
				} else {
					imageView_head03.setVisibility(View.GONE);
				}
			} else {
				imageView_head02.setVisibility(View.GONE);
				imageView_head03.setVisibility(View.GONE);
			}
		} else {
			imageView_head01.setVisibility(View.GONE);
			imageView_head02.setVisibility(View.GONE);
			imageView_head03.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化数据：日程数据
	 * 
	 */
	private void InitQueScheduleDetail() {

		// Only builds the request and its listener; callers run executePost. On status 1 the reply
		// overwrites the screen, updates the schedule row and the member rows, and rebuilds the
		// member list. Any other status closes the screen with RESULT_OK and shows the server msg.
		mDetailRequest = new ScheduleDetailRequest(
				ScheduleOneShowActivity.this);
		mDetailRequest.setScheduleId(id);
		mDetailRequest.setOnResponseListener(new ResponseListener() {

			@Override
			public void onSuccess(ApiResponse response) {
				try {

					JSONTokener jsonParser = new JSONTokener(response.getBody());
					JSONObject comment = (JSONObject) jsonParser.nextValue();

					if (comment.getInt("status") == 1) {
						// 获取数据内容
						JSONObject msgObj = comment.getJSONObject("msg");

						// An empty fromUser or createByUser object yields no name; a missing key
						// makes getJSONObject throw, which goes to the outer catch and skips
						// everything below.
						JSONObject fromUser = msgObj.getJSONObject("fromUser");
						String fromUserName = "";
						if (fromUser.length() == 0) {
							fromUserName = "";
						} else {
							fromUserName = fromUser.getString("username");
						}
						JSONObject createByUser = msgObj
								.getJSONObject("createByUser");
						String createByUserName = "";
						if (createByUser.length() == 0) {
							createByUserName = "";
						} else {
							createByUserName = createByUser
									.getString("username");
						}
						orderId = msgObj.getString("orderId");
						// Picks what the footer does: 1 opens the team picker, 2 the friends
						// picker, 3 the chooser sheet, and 0 removes the footer. Until this reply
						// is parsed the field stays 0, so a footer tap does nothing.
						bottonType = msgObj.getInt("buttonType");

						// 不显示添加按钮
						if (bottonType == 0) {
							memberListView.removeFooterView(addMemberView);
						}

						// 档期数据部分
						JSONObject msg = msgObj.getJSONObject("info");

						String notice = msg.getString("notice");
						textView_notice.setText(notice);
						if (textView_notice.getText().length() > 0) {
							textView_noticeNull.setVisibility(View.GONE);
						} else {
							textView_noticeNull.setVisibility(View.VISIBLE);
						}

						// The server sends seconds, so each value is multiplied by 1000 for Date.
						// Equal values mean the entry was never updated, and the update part is
						// then hidden.
						long chuangjian = msg.getLong("cTime");
						long gengxin = msg.getLong("updateTime");

						layout_ctime.setVisibility(View.VISIBLE);

						Date chuangjianTime = new Date(chuangjian * 1000);
						Date gengxinTime = new Date(gengxin * 1000);

						textView_cTime.setText(deleteYearText(formatter
								.format(chuangjianTime)));
						textView_updateTime.setText(deleteYearText(formatter.format(gengxinTime)));

						if (chuangjian == gengxin) {
							textView_gang.setVisibility(View.GONE);
							textView_gengxin.setVisibility(View.GONE);
							textView_updateTime.setVisibility(View.GONE);
						} else {
							textView_gang.setVisibility(View.VISIBLE);
							textView_gengxin.setVisibility(View.VISIBLE);
							textView_updateTime.setVisibility(View.VISIBLE);
						}

						// 类型
						int type = msg.getInt("type");
						// The local type hides the field, so the server value is copied into it
						// explicitly; the footer intents and onFailure read the field. The contact
						// labels set during the local load are not recomputed here.
						ScheduleOneShowActivity.this.type = type;
						textView_type
								.setText(ScheduleOneShowActivity.this.type > ScheduleUtils.typeNames.length ? ScheduleUtils.typeNames[ScheduleUtils.typeNames.length - 1]
										: ScheduleUtils.typeNames[ScheduleOneShowActivity.this.type - 1]);
						location = msg.getString("location");
						if (!"".equals(location)) {
							editText_addr.setText(location);
						} else {
							editText_addr.setText("[未设地点]");
						}

						// 备注
						String postscripts = msg.getString("postscript");
						if ("".equalsIgnoreCase(postscripts)
								|| postscripts == null) {
							layout_note.setVisibility(View.GONE);
						} else {
							layout_note.setVisibility(View.VISIBLE);
							noteText.setText(postscripts);
							if (noteText.getText().toString().length() >= 20) {
								noteText.setGravity(Gravity.LEFT);
							}
						}

						// 用服务端数据更新本地档期
						ScheduleItem schedule = scheduleTable.getById(id);
						// Loads the stored row again and copies the server fields into it; it is
						// written back by the save after the price block.
						schedule.setNotice(notice);
						schedule.setType(type);
						schedule.setPostscript(postscripts);
						schedule.setLocation(location);

						// 价格
						try {
							// The price keys are read in their own try, so a reply without them
							// still saves notice, type, postscript and location.
							price = msg.getString("price");
							paidPrice = msg.getString("paidPrice");

							// 价格
							if ("".equalsIgnoreCase(price) || price == null) {
								layout_price.setVisibility(View.GONE);
							} else {
								layout_price.setVisibility(View.VISIBLE);
								editText_price.setText(price);
								if (editText_price.getText().toString()
										.length() >= 20) {
									editText_price.setGravity(Gravity.LEFT);
								}
							}

							// 已付
							if ("".equalsIgnoreCase(paidPrice)
									|| paidPrice == null) {
								layout_paidPrice.setVisibility(View.GONE);
							} else {
								layout_paidPrice.setVisibility(View.VISIBLE);
								editText_paidPrice.setText(paidPrice);
								if (editText_paidPrice.getText().toString()
										.length() >= 20) {
									editText_paidPrice
											.setGravity(Gravity.LEFT);
								}
							}

							// 修改档期数据库表的内容进入数据库
							schedule.setPrice(price);
							schedule.setPaidPrice(paidPrice);

						} catch (Exception e) {
							e.printStackTrace();
						}

						// Saved after the price block, so the row is written whether or not the
						// price fields were present.
						scheduleTable.save(schedule);

						// 所有的参与者
						String members = msgObj.getString("members");

						// members is a comma-separated id list, e.g. "u1,u2,u3" gives three rows
						// and three ids. Old rows are deleted first, so a reload does not add
						// duplicates.
						ArrayList<String> memberIdsList = new ArrayList<String>();
						try {
							String[] memberIds = members.split(",");

							memberTable.deleteBySchedule(id);

							for (int i = 0; i < memberIds.length; i++) {
								String memberId = memberIds[i];
								ScheduleMemberEntry entry = new ScheduleMemberEntry();
								entry.setScheduleId(id);
								entry.setMemberId(memberId);
								memberTable.insert(entry);

								memberIdsList.add(memberId);
							}
						} catch (Exception e) {

							// If the loop throws, the rows are cleared again and the whole members
							// string is stored as one id.
							memberTable.deleteBySchedule(id);
							// 解析失败时把整个内容作为一个成员保存到数据库
							String memberId = members;
							ScheduleMemberEntry entry = new ScheduleMemberEntry();
							entry.setScheduleId(id);
							entry.setMemberId(memberId);
							memberTable.insert(entry);

							memberIdsList.add(memberId);
						}

						// 如果是被下单的人（非主人），显示预约来源
						if (!"".equalsIgnoreCase(fromUserName) && !isAdmin) {
							// A non-admin whose entry came from another user's order sees that
							// user's name with the order suffix.
							layout_order.setVisibility(View.VISIBLE);
							orderPerson.setText(fromUserName);
							textView_order_end.setText("的预约");
						}
						// 如果是主人，显示协助创建的人
						else if (!"".equalsIgnoreCase(createByUserName)
								&& isAdmin) {
							// An admin whose entry was created with someone's help sees that
							// helper's name with the helper suffix.
							layout_order.setVisibility(View.VISIBLE);
							orderPerson.setText(createByUserName);
							textView_order_end.setText("协助创建");
						}
						// 另外两种情况不显示
						else {
							// In the other cases the origin line is hidden and the top spacer is
							// shown.
							topView.setVisibility(View.VISIBLE);
							layout_order.setVisibility(View.GONE);
						}

						// Runs last, after the member table has been rewritten, so the list shows
						// this reply's ids.
						refreshMemberListView(memberIdsList);
					}else{
						// The screen closes with RESULT_OK on any non-1 status, so the caller
						// refreshes as it does after a deletion.
						Intent mIntent = new Intent();
						ScheduleOneShowActivity.this.setResult(Activity.RESULT_OK, mIntent);
						ScheduleOneShowActivity.this.finish();
						ToastUtils.showToast(ScheduleOneShowActivity.this,
								comment.getString("msg"));
					}
				} catch (Exception e) {

					ToastUtils.showToast(ScheduleOneShowActivity.this, "操作失败！");
					Log.v("解析json错误", response.getBody());
					e.printStackTrace();
				}

			}

			@Override
			public void onStart(ApiResponse response) {

			}

			// A failed detail request changes nothing, so the screen keeps showing the stored
			// data.
			@Override
			public void onFailure(ApiResponse response) {
			}
		});
	}

	
	/**
	 * 给时间去掉当年的年份 比如 yyyy-MM-dd HH:mm -> MM-dd HH:mm
	 */
	private String deleteYearText(String oldText){
		String newText = "";
		Calendar calendar = Calendar.getInstance(); 
		int year = calendar.get(Calendar.YEAR); 
		String regex = year + "-";
		// The prefix is the current year followed by a hyphen. replaceFirst reads it as a regex,
		// but digits and a hyphen match literally, so only the leading year is removed and times
		// from other years keep theirs.
		if(oldText.startsWith(regex)){
			newText = oldText.replaceFirst(regex, "");
		}else{
			newText = oldText;
		}
		return newText;
	}
	
	/**
	 * 初始化所有需要控件的引用
	 * 
	 */
	private void initAllViews() {

		// Hidden until the server reply provides the creation and update times.
		layout_ctime = (RelativeLayout) findViewById(R.id.layout_ctime);
		layout_ctime.setVisibility(View.GONE);
		textView_cTime = (TextView) findViewById(R.id.textView_cTime);
		textView_updateTime = (TextView) findViewById(R.id.textView_updateTime);
		textView_gang = (TextView) findViewById(R.id.textView_gang);
		textView_gengxin = (TextView) findViewById(R.id.textView_gengxin);

		relativeLayout_canyuzhe = (RelativeLayout) findViewById(R.id.relativeLayout_canyuzhe);
		relativeLayout_canyuzhe.setOnClickListener(this);

		relativeLayout_notice = (RelativeLayout) findViewById(R.id.relativeLayout_notice);
		relativeLayout_notice.setOnClickListener(this);
		textView_notice = (TextView) findViewById(R.id.textView_notice);
		textView_noticeNull = (TextView) findViewById(R.id.textView_noticeNull);

		tv_canyuzheNum = (TextView) findViewById(R.id.tv_canyuzheNum);

		imageView_head01 = (CircleImageView) findViewById(R.id.imageView_head01);
		imageView_head02 = (CircleImageView) findViewById(R.id.imageView_head02);
		imageView_head03 = (CircleImageView) findViewById(R.id.imageView_head03);
		redColor = getResources().getColor(R.color.color_red_text);

		imageView_back = (ImageView) findViewById(R.id.imageView_back);
		edit_schedule = (TextView) findViewById(R.id.edit_schedule);

		textView_title = (TextView) findViewById(R.id.textView_title);
		textView_date = (TextView) findViewById(R.id.textView_date);
		date_week = (TextView) findViewById(R.id.textView_date_week);
		textView_type = (TextView) findViewById(R.id.textView_type);

		mealTimeBtn0 = (Button) findViewById(R.id.btn_mealtime0);
		mealTimeBtn1 = (Button) findViewById(R.id.btn_mealtime1);
		mealTimeBtn2 = (Button) findViewById(R.id.btn_mealtime2);
		mealTimeBtn3 = (Button) findViewById(R.id.btn_mealtime3);
		mealTimeBtn4 = (Button) findViewById(R.id.btn_mealtime4);

		orderPerson = (TextView) findViewById(R.id.textView_order);
		textView_order_end = (TextView) findViewById(R.id.textView_order_end);
		layout_order = findViewById(R.id.layout_order);
		topView = findViewById(R.id.layout_temp);
		contactType1 = (TextView) findViewById(R.id.type_name1);
		contactType2 = (TextView) findViewById(R.id.type_name2);
		contactType3 = (TextView) findViewById(R.id.type_name3);

		editText_addr = (EditText) findViewById(R.id.editText_addr);

		editText_contact01_name = (EditText) findViewById(R.id.editText_contact01_name);
		editText_contact01_cell = (EditText) findViewById(R.id.editText_contact01_cell);

		editText_contact02_name = (EditText) findViewById(R.id.editText_contact02_name);
		editText_contact02_cell = (EditText) findViewById(R.id.editText_contact02_cell);

		editText_contact03_name = (EditText) findViewById(R.id.editText_contact03_name);
		editText_contact03_cell = (EditText) findViewById(R.id.editText_contact03_cell);

		imageView_call01 = (ImageView) findViewById(R.id.imageView_call01);
		imageView_call02 = (ImageView) findViewById(R.id.imageView_call02);
		imageView_call03 = (ImageView) findViewById(R.id.imageView_call03);
		layout_note = findViewById(R.id.schedule_notetext);
		noteText = (EditText) findViewById(R.id.note_text);

		layout_price = (RelativeLayout) findViewById(R.id.layout_price);
		editText_price = (EditText) findViewById(R.id.editText_price);
		layout_paidPrice = (RelativeLayout) findViewById(R.id.layout_paidPrice);
		editText_paidPrice = (EditText) findViewById(R.id.editText_paidPrice);

		// 参与者列表及底部的添加按钮
		memberListView = (ListView) findViewById(R.id.schedule_member_listview);
		addMemberView = this.getLayoutInflater().inflate(
				R.layout.addmoremember2, null);
		// The footer is added before any adapter is set on the list, which older ListView versions
		// require.
		memberListView.addFooterView(addMemberView);
		RelativeLayout btn_addmore = (RelativeLayout) addMemberView
				.findViewById(R.id.layout_addNewSchedule2);
		btn_addmore.setOnClickListener(this);

		imageView_back.setOnClickListener(this);
		edit_schedule.setOnClickListener(this);
		textView_type.setOnClickListener(this);

		imageView_call01.setOnClickListener(this);
		imageView_call02.setOnClickListener(this);
		imageView_call03.setOnClickListener(this);

		layout_msg = (LinearLayout) findViewById(R.id.schedule_touch_control);
		layout_zongdongyuan = (LinearLayout) findViewById(R.id.schedule_zongdongyuan);

		// Disables every input in the detail panel, so its EditTexts serve only as display fields.
		ScheduleOneShowActivity
				.setViewFocousControls(layout_msg, false);

		// Row containers for the three contacts; inside QueScheduleDetail_Local they are reached
		// through the class name because locals hide them.
		contact1 = findViewById(R.id.relativeLayout_contact01);
		contact2 = findViewById(R.id.relativeLayout_contact02);
		contact3 = findViewById(R.id.relativeLayout_contact03);
	}

	/**
	 * 点击事件处理
	 * 
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.edit_schedule:

			showMenuDialog(isAdmin);
			break;

		case R.id.relativeLayout_canyuzhe:
			// isToDo is true while the detail panel is shown and false while the participant panel
			// is shown; the back button and the back key read it to decide between closing and
			// switching back.
			isToDo = !isToDo;
			textView_title.setText("参与者");
			edit_schedule.setVisibility(View.GONE);
			layout_zongdongyuan.setVisibility(View.VISIBLE);
			Animation leftOut = AnimationUtils.loadAnimation(this,
					R.anim.push_left_out);
			layout_msg.setAnimation(leftOut);
			Animation leftIn = AnimationUtils.loadAnimation(this,
					R.anim.push_left_in);
			layout_zongdongyuan.setAnimation(leftIn);
			layout_msg.setVisibility(View.GONE);
			break;
		case R.id.imageView_call01:
			
			// Each call icon opens the dialer prefilled with "tel:" plus the cell text, since
			// ACTION_DIAL does not place the call. An empty cell shows a toast and leaves the
			// screen as it is.
			String imageView_call01_text = editText_contact01_cell.getText().toString();
			
			if("".equals(imageView_call01_text)){
				
				ToastUtils.showToast(ScheduleOneShowActivity.this, "没有号码可以拨打");
				
				break;
			}
			
			Uri uri = Uri
					.parse("tel:"
							+ imageView_call01_text);
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(intent);

			break;

		case R.id.imageView_call02:
			
			imageView_call01_text = editText_contact02_cell.getText().toString();
			
			if("".equals(imageView_call01_text)){
				
				ToastUtils.showToast(ScheduleOneShowActivity.this, "没有号码可以拨打");
				
				break;
			}
			
			uri = Uri
					.parse("tel:"
							+ imageView_call01_text);
			intent = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(intent);
			
			break;
			
		case R.id.imageView_call03:
			
			imageView_call01_text = editText_contact03_cell.getText().toString();
			
			if("".equals(imageView_call01_text)){
				
				ToastUtils.showToast(ScheduleOneShowActivity.this, "没有号码可以拨打");
				
				break;
			}
			
			uri = Uri
					.parse("tel:"
							+ imageView_call01_text);
			intent = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(intent);
			
			break;

		case R.id.imageView_back:
			// From the detail panel, back closes the screen; from the participant panel, it
			// restores the detail panel with the reverse animations.
			if (isToDo) {
				finish();
			} else {
				isToDo = !isToDo;
				textView_title.setText("档期详情");
				edit_schedule.setVisibility(View.VISIBLE);
				layout_msg.setVisibility(View.VISIBLE);
				layout_zongdongyuan.setVisibility(View.GONE);

				Animation outToRightAnimation = AnimationUtils.loadAnimation(
						this, R.anim.push_right_out);
				layout_zongdongyuan.setAnimation(outToRightAnimation);

				Animation inFromLeftAnimation = AnimationUtils.loadAnimation(
						this, R.anim.push_right_in);
				layout_msg.setAnimation(inFromLeftAnimation);
			}
			break;

		case R.id.layout_addNewSchedule2:

			// 邀请队友
			if (bottonType == 1) {
				// Request codes 1010 and 1015 fall into the default branch of onActivityResult,
				// which reloads the entry on RESULT_OK.
				Intent intent1 = new Intent(this,
						OrderScheduleFromMyTeamActivity.class);
				intent1.putExtra("time_meal", time_meal);
				intent1.putExtra("date", date);
				intent1.putExtra("sid", id);
				intent1.putExtra("period", period);
				intent1.putExtra("timeStr", getTimesName(time_meal));
				startActivityForResult(intent1, 1010);
			}
			// 邀请朋友
			else if (bottonType == 2) {
				Intent intent2 = new Intent(this,
						OrderScheduleFromFriendsActivity.class);
				String dateName = ScheduleUtils.getDateName(Integer
						.valueOf(date));
				intent2.putExtra("dateName", dateName);
				intent2.putExtra("date", date);
				// The period is the five flags as digits, e.g. flags {1,0,1,0,0} give "10100".
				intent2.putExtra("period", time_meal[0] + ""
						+ time_meal[1] + "" + time_meal[2] + ""
						+ time_meal[3] + "" + time_meal[4]);
				intent2.putExtra("timeStr", getTimesName(time_meal));
				intent2.putExtra("sid", id);
				intent2.putExtra("mjobId", 2);
				intent2.putExtra("location", location);
				intent2.putExtra("type", type);
				startActivityForResult(intent2, 1015);
			} else if (bottonType == 3) {

				showAddMemberDialog();
			}
			break;

		case R.id.relativeLayout_notice:
			// 编辑公告需要网络
			if (!NetworkUtils.isNetworkAvailable(PMApplication.getAppContext())) {
				// Notice changes are saved only through mUpdateNoticeeRequest, so editing is
				// refused while offline.
				ToastUtils.showToast(ScheduleOneShowActivity.this, "无网络，不能编辑");
				break;
			}
			Intent noticeIntent = new Intent(this,
					InputMsgForNoticeActivity.class);
			noticeIntent.putExtra("value", textView_notice.getText().toString());
			// The editor receives the admin flag and decides for itself what a non-admin may do.
			noticeIntent.putExtra("isAdmin", isAdmin);
			startActivityForResult(noticeIntent, NoticeEdit);
			break;

		default:
			break;
		}
	}

	/**
	 * 编辑页返回的操作处理：关闭、删除档期或退档
	 * 
	 * @param actionCode
	 */
	protected void actionDone(int actionCode) {

		// Action 1 only closes. Action 2 deletes the entry and action 3 cancels it; both act
		// locally or through a request depending on the stored syncState.
		switch (actionCode) {
		case 1:
			finish();
			break;
		case 2:

			ScheduleItem scheduleItem = scheduleTable.getById(id);
			// With syncState 0 the delete goes to the server, and the activity-level onSuccess or
			// onFailure handles the reply. Any other state deletes the row locally and closes at
			// once.
			if (scheduleItem.getSyncState() == 0) {
				ScheduleDeleteRequest request = new ScheduleDeleteRequest(this);
				request.setScheduleId(id);
				isDelete = true;
				request.setOnResponseListener(this);
				request.executePost();

			} else {
				// 本地发起的删除
				scheduleTable.delete(scheduleItem);
				// The subtraction is made on the stored ScheduleTotal when there is one, so its
				// locks are kept.
				ScheduleTotal total = mTable_total.getTotal(userId, date);
				// Subtracts this entry's flags from the day's counters, e.g. flags {0,1,0,1,0}
				// lower count1 and count3 by one each.
				total.count0 -= time_meal[0];
				total.count1 -= time_meal[1];
				total.count2 -= time_meal[2];
				total.count3 -= time_meal[3];
				total.count4 -= time_meal[4];
				mTable_total.updateTotal(total);
				Intent mIntent = new Intent();

				setResult(Activity.RESULT_OK, mIntent);
				// 回传刷新结束回调部分的日历内容。
				ScheduleOneShowActivity.this.finish();
			}

			break;
		case 3:

			// A stored row with a nonzero syncState is removed locally as in action 2. Otherwise,
			// including when no row is found, the order is cancelled on the server using orderId.
			ScheduleItem tempItem = scheduleTable.getById(id);
			// 本地进行处理档期
			if (tempItem != null && tempItem.getSyncState() != 0) {

				// 本地发起的删除
				scheduleTable.delete(tempItem);
				ScheduleTotal total = mTable_total.getTotal(userId, date);
				total.count0 -= time_meal[0];
				total.count1 -= time_meal[1];
				total.count2 -= time_meal[2];
				total.count3 -= time_meal[3];
				total.count4 -= time_meal[4];
				mTable_total.updateTotal(total);

				Intent mIntent = new Intent();

				setResult(Activity.RESULT_OK, mIntent);
				// 回传刷新结束回调部分的日历内容。
				ScheduleOneShowActivity.this.finish();
			} else {
				// 网络请求退档
				actionScheduleRequest.setOrderId(orderId);
				actionScheduleRequest.setAction("cancel");
				actionScheduleRequest
						.setOnResponseListener(new ResponseListener() {

							@Override
							public void onSuccess(ApiResponse response) {
								dialog.dismiss();
								try {

									JSONObject jsonObj = (JSONObject) new JSONTokener(
											response.getBody()).nextValue();

									// On success the row is deleted, the day's totals are
									// recounted from the rows left for that date, and the server's
									// currentVersion is stored as the schedule version.
									if (jsonObj.getInt("status") == 1) {
										ScheduleItem tempItme = new ScheduleItem();
										tempItme.setId(id);
										scheduleTable.delete(tempItme);
										refreshScheduleTotal(userId, date);

										// 同步一次
										DataSyncer dataSyncer = new DataSyncer(
												ScheduleOneShowActivity.this);
										VersionRecord record = new VersionRecord(
												AppConstants.uid,
												AppConstants.scheduleVersionKey,
												jsonObj.getInt("currentVersion"));

										dataSyncer.saveVersion(record);

										ToastUtils.showToast(
												ScheduleOneShowActivity.this,
												"操作成功");

									} else {
										ToastUtils.showToast(
												ScheduleOneShowActivity.this,
												jsonObj.getString("msg"));
									}
								} catch (Exception e) {
									// 解析失败时仍关闭页面
									return;
								} finally {
									// The finally block runs after the try and after the catch's
									// return, so the screen closes with RESULT_OK on success, on
									// an error status and on a parse failure alike.
									Intent mIntent = new Intent();
									ScheduleOneShowActivity.this.setResult(
											Activity.RESULT_OK, mIntent);
									ScheduleOneShowActivity.this.finish();
								}
							}

							@Override
							public void onStart(ApiResponse response) {
								dialog.setMsgText(getString(R.string.handle));
								dialog.show();
							}

							@Override
							public void onFailure(ApiResponse response) {
								// A network failure keeps the screen open so the user can retry
								// after reconnecting.
								dialog.dismiss();
								ToastUtils
										.showToast(
												ScheduleOneShowActivity.this,
												"提交失败,请先连网");
							}
						});

				actionScheduleRequest.executePost();
			}

			break;
		default:
			break;
		}

	}

	/**
	 * 获取档期时段的名称
	 * 
	 */
	private String getTimesName(int[] time_meal2) {
		// Joins the labels of the set flags, each one after the first slot prefixed with a space.
		// For example {1,1,0,0,0} gives "上午 午宴" and {0,1,0,0,0} gives " 午宴". No flags give the
		// choose-prompt text, and all five give the whole-day text.
		String result = "";
		if (time_meal2[0] == 1) {
			result = mealName[0];
		}
		if (time_meal2[1] == 1) {
			result += " " + mealName[1];
		}
		if (time_meal2[2] == 1) {
			result += " " + mealName[2];
		}
		if (time_meal2[3] == 1) {
			result += " " + mealName[3];
		}
		if (time_meal2[4] == 1) {
			result += " " + mealName[4];
		}
		if ("".equals(result)) {
			result = "请选择";
		} else {
			if (time_meal2[0] == 1 && time_meal2[1] == 1 && time_meal2[2] == 1
					&& time_meal2[3] == 1 && time_meal2[4] == 1) {
				result = "全天";
			}
		}
		return result;
	}

	/**
	 * 删除档期请求失败的回调
	 */
	@Override
	public void onFailure(ApiResponse response) {
		// Serves ScheduleDeleteRequest, the one request whose listener is the activity itself.
		// Only a body with status 0 and code 1 changes anything: the delete is then deferred and
		// the screen closes. Other bodies only dismiss the dialog, and only a JSONException is
		// caught here.
		dialog.dismiss();
		try {
			JSONObject obj = (JSONObject) new JSONTokener(response.getBody())
					.nextValue();
			if (obj.getInt("status") == 0) {
				if (obj.getInt("code") == 1) {
					if (isDelete) {
						// Here the totals row is looked up with find and written with update,
						// unlike the local delete paths in actionDone.
						ScheduleTotal total = mTable_total.find(userId, date);
						total.count0 -= time_meal[0];
						total.count1 -= time_meal[1];
						total.count2 -= time_meal[2];
						total.count3 -= time_meal[3];
						total.count4 -= time_meal[4];
						mTable_total.update(total);
						ScheduleItem scheduleItem = new ScheduleItem();
						scheduleItem.setId(id);
						scheduleItem.setDate(Integer.valueOf(date));
						scheduleItem.setMealTimes(time_meal);
						scheduleItem.setType(type);
						scheduleItem.setLocation(location);
						scheduleItem.setLng((float) lng);
						scheduleItem.setLat((float) lat);
						scheduleItem.setPostscript(postscript);
						scheduleItem.setContact1(contactA);
						scheduleItem.setContact2(contactB);
						scheduleItem.setContact3(contactC);
						// The entry is saved again from the fields held in memory, with syncState
						// 3 and the server-side delete still outstanding, and the toast tells the
						// user it will sync later.
						scheduleItem.setSyncState(3);
						scheduleItem.setPrice(price);
						scheduleItem.setPaidPrice(paidPrice);
						scheduleTable.save(scheduleItem);

						ToastUtils.showToast(ScheduleOneShowActivity.this,
								"稍后自动完成同步");
					}
					Intent mIntent = new Intent();
					setResult(Activity.RESULT_OK, mIntent);
					finish();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 请求开始时显示进度框
	 */
	@Override
	public void onStart(ApiResponse response) {
		dialog.setMsgText(getString(R.string.handle));
		dialog.show();
	}

	/**
	 * 请求成功后的返回
	 * 
	 */
	@Override
	public void onSuccess(ApiResponse response) {
		// Status 1 always closes the screen with RESULT_OK, and a delete also removes the row,
		// recounts the day and stores currentVersion. Any other status shows the server msg and
		// keeps the screen open.
		dialog.dismiss();
		try {
			JSONObject jsonObj = (JSONObject) new JSONTokener(
					response.getBody()).nextValue();
			if (jsonObj.getInt("status") == 1) {
				// isDelete is set only by actionDone before the delete request, so any other reply
				// handled here changes no local rows.
				if (isDelete) {
					ScheduleItem scheduleItem = new ScheduleItem();
					scheduleItem.setId(id);
					scheduleTable.delete(scheduleItem);
					refreshScheduleTotal(userId, date);

					// 同步一次
					DataSyncer dataSyncer = new DataSyncer(this);
					VersionRecord record = new VersionRecord(
							AppConstants.uid, AppConstants.scheduleVersionKey,
							jsonObj.getInt("currentVersion"));

					dataSyncer.saveVersion(record);
				}
				Intent mIntent = new Intent();

				setResult(Activity.RESULT_OK, mIntent);
				ScheduleOneShowActivity.this.finish();
			} else {
				ToastUtils.showToast(this, jsonObj.getString("msg"));
			}
		} catch (Exception e) {
			ToastUtils.showToast(this, "操作失败！");
			Log.v("解析json错误", response.getBody());
			e.printStackTrace();
		}
	}

	/**
	 * 按日期重新统计当天的档期数量并存入统计表
	 * 
	 * @param userId2
	 * @param date
	 */
	private void refreshScheduleTotal(String userId2, String date) {
		// Rebuilds the day's counters by summing the flags of every row the table returns for
		// date. For example, rows {1,0,0,0,0} and {1,1,0,0,0} give count0 = 2 and count1 = 1.
		ScheduleTotal total = new ScheduleTotal(userId2, date);
		ArrayList<ScheduleItem> list = scheduleTable.getByDate(date);
		int[] tempTime = null;
		for (ScheduleItem item : list) {
			tempTime = item.getMealTimes();
			total.count0 += tempTime[0];
			total.count1 += tempTime[1];
			total.count2 += tempTime[2];
			total.count3 += tempTime[3];
			total.count4 += tempTime[4];
		}

		// An existing row keeps its five lock values and only its counts are replaced; a missing
		// row is inserted.
		ScheduleTotal scheduleTotal = mTable_total.find(userId2, date);
		if (scheduleTotal == null) {
			mTable_total.insert(total);
		} else {
			total.setLock0(scheduleTotal.getLock0());
			total.setLock1(scheduleTotal.getLock1());
			total.setLock2(scheduleTotal.getLock2());
			total.setLock3(scheduleTotal.getLock3());
			total.setLock4(scheduleTotal.getLock4());
			mTable_total.update(total);
		}
	}

	/**
	 * 退出键的返回操作等
	 * 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key does the same as the back button: it is consumed when switching panels, and
		// from the detail panel it calls finish and then still passes the key on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 当前显示参与者面板时，返回档期详情
			if (!isToDo) {
				isToDo = !isToDo;
				textView_title.setText("档期详情");
				edit_schedule.setVisibility(View.VISIBLE);
				layout_msg.setVisibility(View.VISIBLE);
				layout_zongdongyuan.setVisibility(View.GONE);
				Animation outToRightAnimation = AnimationUtils.loadAnimation(
						this, R.anim.push_right_out);
				layout_zongdongyuan.setAnimation(outToRightAnimation);

				Animation inFromLeftAnimation = AnimationUtils.loadAnimation(
						this, R.anim.push_right_in);
				layout_msg.setAnimation(inFromLeftAnimation);
				return true;
			} else {
				// 否则直接结束
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 当主持人长按参与者的时候，显示可以进行删除的选项
	 * 
	 * @param position
	 */
	private void showDeleteItemDialog(final int position) {
		// The member is taken from memberList at the pressed position; deletion acts on this
		// object even if the list changes while the sheet is open.
		final PartnerInfo member = memberList.get(position);
		View CustomSheelDialog = LayoutInflater.from(this).inflate(
				R.layout.dialog_deleteitem, null);
		final Dialog alertDialog = new AlertDialog.Builder(this,
				R.style.dialog_untran).create();
		alertDialog.show();
		alertDialog.setContentView(CustomSheelDialog);
		alertDialog.setCanceledOnTouchOutside(true);
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams attributes = alertDialog.getWindow().getAttributes();
		// The sheet sits at the bottom, full screen width and one fifth of the screen height.
		attributes.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		attributes.width = (display.getWidth());
		attributes.height = (int) (display.getHeight() * 0.2);
		alertDialog.getWindow().setAttributes(attributes);
		Button delete = (Button) CustomSheelDialog
				.findViewById(R.id.button_delete);
		Button btn_cancel2 = (Button) CustomSheelDialog
				.findViewById(R.id.btn_cancel2);

		delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				alertDialog.dismiss();
				// The member is read from the long-pressed position when the sheet opens.
				final String memberId = member.getId();
				// Every field and the listener of the shared request are overwritten here, so a
				// cancel started earlier must not still be waiting for its listener.
				actionScheduleRequest.setAction("delMember");
				actionScheduleRequest.setNote("");
				actionScheduleRequest.setScheduleId(id);
				actionScheduleRequest.setMemberId(memberId);
				actionScheduleRequest
						.setOnResponseListener(new ResponseListener() {

							@Override
							public void onSuccess(ApiResponse response) {
								dialog.dismiss();
								try {
									JSONObject obj;
									obj = (JSONObject) new JSONTokener(
											response.getBody()).nextValue();
									if (obj.getInt("status") == 1) {
										// The row is removed from the list and the table only
										// after the server answers with status 1; a failure leaves
										// both unchanged.
										memberList.remove(member);
										adapter.notifyDataSetChanged();

										ToastUtils.showToast(
												ScheduleOneShowActivity.this,
												"删除成功");

										// 本地移除
										memberTable.removeMember(id, memberId);

									} else {
										ToastUtils.showToast(
												ScheduleOneShowActivity.this,
												obj.getString("msg"));
									}
								} catch (Exception e) {
									ToastUtils.showToast(
											ScheduleOneShowActivity.this,
											"删除失败");
								}
							}

							@Override
							public void onStart(ApiResponse response) {
								dialog.show();
							}

							@Override
							public void onFailure(ApiResponse response) {
								dialog.dismiss();
								ToastUtils.showToast(
										ScheduleOneShowActivity.this, "删除失败");
							}
						});
				actionScheduleRequest.executePost();
			}
		});
		btn_cancel2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

	}

	/**
	 * 添加参与者：邀请队友或朋友
	 * 
	 */
	private void showAddMemberDialog() {

		// Chooser sheet, three tenths of the screen height, opened for buttonType 3; its two
		// choices start the team picker (1012) and the friends picker (1013).
		View CustomSheelDialog = LayoutInflater.from(this).inflate(
				R.layout.dialog_addordermember, null);
		final Dialog alertDialog = new AlertDialog.Builder(this,
				R.style.dialog_untran).create();
		alertDialog.show();
		alertDialog.setContentView(CustomSheelDialog);
		alertDialog.setCanceledOnTouchOutside(true);
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams attributes = alertDialog.getWindow().getAttributes();
		attributes.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		attributes.width = (display.getWidth());
		attributes.height = (int) (display.getHeight() * 0.3);
		alertDialog.getWindow().setAttributes(attributes);
		Button joinMyTeam = (Button) CustomSheelDialog
				.findViewById(R.id.button_jointeammember);
		Button inviteOther = (Button) CustomSheelDialog
				.findViewById(R.id.button_joinother);
		Button btn_cancel = (Button) CustomSheelDialog
				.findViewById(R.id.btn_cancel);
		joinMyTeam.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ScheduleOneShowActivity.this,
						OrderScheduleFromMyTeamActivity.class);
				intent.putExtra("time_meal", time_meal);
				intent.putExtra("date", date);
				intent.putExtra("sid", id);
				intent.putExtra("period", period);
				intent.putExtra("timeStr", getTimesName(time_meal));
				startActivityForResult(intent, 1012);
				alertDialog.dismiss();
			}
		});
		inviteOther.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Calls refresh on the stored current user, when there is one, before the friends
				// picker opens.
				UserInfo myself = new UserTable(ScheduleOneShowActivity.this)
						.getUser(AppConstants.uid);
				if (myself != null) {
					myself.refresh();
				}

				Intent intent = new Intent(ScheduleOneShowActivity.this,
						OrderScheduleFromFriendsActivity.class);
				String dateName = ScheduleUtils.getDateName(Integer
						.valueOf(date));
				intent.putExtra("dateName", dateName);
				intent.putExtra("date", date);
				intent.putExtra("period", time_meal[0] + ""
						+ time_meal[1] + "" + time_meal[2] + ""
						+ time_meal[3] + "" + time_meal[4]);
				intent.putExtra("timeStr", getTimesName(time_meal));
				intent.putExtra("sid", id);
				intent.putExtra("mjobId", 2);
				intent.putExtra("location", location);
				intent.putExtra("type", type);
				startActivityForResult(intent, 1013);
				alertDialog.dismiss();
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

	}

	/**
	 * 打开档期编辑界面
	 * 
	 * @param flag
	 */
	private void showMenuDialog(boolean flag) {
		// The editor receives the schedule id, the admin flag and the current number of members in
		// memberList.
		Intent intent2 = new Intent(this, ScheduleOneEditActivity.class);
		intent2.putExtra("id", id);
		intent2.putExtra("isAdmin", flag);
		memberTotalNum = memberList.size();
		intent2.putExtra("memberTotalNum", memberTotalNum);
		startActivityForResult(intent2, SchedulEdit);

	}

	/**
	 * 递归设置布局内各控件是否可点击、可用
	 * 
	 */
	public static void setViewFocousControls(ViewGroup layout, boolean focousFlag) {
		// Walks the tree recursively. A Spinner is a ViewGroup, so it is tested first and its
		// children are not visited. EditText and Button are tested before TextView because both
		// extend it. A Button gets only setEnabled, and views of any other type are left
		// unchanged.
		int childCount = layout.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = layout.getChildAt(i);
			if (view instanceof ViewGroup) {
				if (view instanceof Spinner) {
					Spinner spinner = (Spinner) view;
					spinner.setClickable(focousFlag);
					spinner.setEnabled(focousFlag);
				} else
					setViewFocousControls((ViewGroup) view, focousFlag);
			} else {
				if (view instanceof EditText) {
					((EditText) view).setEnabled(focousFlag);
					((EditText) view).setClickable(focousFlag);
				} else if (view instanceof Button) {
					((Button) view).setEnabled(focousFlag);
				} else if (view instanceof TextView) {
					((TextView) view).setClickable(focousFlag);
					((TextView) view).setEnabled(focousFlag);
				}
			}
		}
	}

	/**
	 * 档期编辑界面、公告编辑等界面的返回
	 * 
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only RESULT_OK results are handled. From the editor, action 0 reloads and any other
		// action goes to actionDone. A notice result is posted to the server. Every other request
		// code, such as the invite pickers, reloads the local data and then the server data.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SchedulEdit:
				int actionCode = data.getIntExtra("action", 0);
				if (actionCode == 0) {
					try {

						QueScheduleDetail_Local();
						// When the screen was created offline the detail request does not exist
						// yet, so it is built here before the first post.
						if (mDetailRequest == null) {
							InitQueScheduleDetail();
						}
						mDetailRequest.executePost();

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					actionDone(actionCode);
				}
				break;
			case NoticeEdit:
				String value = data.getStringExtra("value");
				mUpdateNoticeeRequest.setNotice(value);
				mUpdateNoticeeRequest.executePost();
				break;
			default:
				try {

					QueScheduleDetail_Local();
					if (mDetailRequest == null) {
						InitQueScheduleDetail();
					}
					mDetailRequest.executePost();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}
}
