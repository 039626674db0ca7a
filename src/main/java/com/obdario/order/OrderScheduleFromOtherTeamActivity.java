/*
 * Lists the members of another team for one date and period, and lets the user send a booking
 * request to members who are free. On creation it reads the slot details from the launching intent
 * and posts a paged member query, FriendScheduleRequest, with this activity as the listener. Each
 * successful page is parsed into ScheduleUser rows and inflated into a vertical layout. Tapping a
 * bookable status label opens a booking dialog, and confirming it posts a ScheduleOrderRequest for
 * that member. The "more" button requests the next page, which is added below the rows already
 * shown.
 */
package com.obdario.order;

import android.app.AlertDialog;
import android.content.Context;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdario.AppConstants;
import com.obdario.BaseActivity;
import com.obdario.api.ApiResponse;
import com.obdario.api.ResponseListener;
import com.obdario.mine.NewUserMessageActivity;
import com.obdario.schedule.request.FriendScheduleRequest;
import com.obdario.schedule.request.ScheduleOrderRequest;
import com.obdario.schedule.utils.ScheduleUtils;
import com.obdario.utils.DateUtils;
import com.obdario.utils.ToastUtils;
import com.obdario.utils.widget.CircleImageView;
import com.obdario.utils.widget.dialog.PMProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.viewgroup.zongdongyuan.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 显示其他团队成员在某时段的档期，并可发起预约
 */
public class OrderScheduleFromOtherTeamActivity extends BaseActivity implements
		OnClickListener, ResponseListener {
	/**
	 * The date string is parsed with Integer.valueOf and DateUtils.toMillis, so it must be numeric
	 * and in the form DateUtils expects.
	 */
	private String date;
	private String period;
	private String groupid;
	private String sid;
	private TextView textView_schedule;
	/**
	 * Built once with the slot's sid, date, period and source, then reused for each booking. Only
	 * the user id and note change per call.
	 */
	private ScheduleOrderRequest scheduleOrderRequest;
	DisplayImageOptions options;
	PMProgressDialog dialog;

	/**
	 * Member list query. Its page counter decides whether old rows are cleared, and the "more"
	 * button advances it.
	 */
	FriendScheduleRequest mRequest;
	ImageView imageView_back;
	LayoutInflater inflater;
	LinearLayout linearLayout_schedule_user;
	String dateName;
	String timeStr;
	String location;
	/**
	 * One-based index into ScheduleUtils.typeNames. It defaults to 1 when the intent has no "type"
	 * extra.
	 */
	int type = 1;
	private String titleText;
	Button button_more;

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("OrderScheduleFromOtherTeamActivity");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("OrderScheduleFromOtherTeamActivity");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.queryscheduleteam);
		Intent intent = getIntent();
		titleText = intent.getStringExtra("title");
		date = intent.getStringExtra("date");
		period = intent.getStringExtra("period");
		groupid = intent.getStringExtra("groupid");
		sid = intent.getStringExtra("sid");
		dateName = intent.getStringExtra("dateName");
		timeStr = intent.getStringExtra("timeStr");
		location = intent.getStringExtra("location");
		type = intent.getIntExtra("type", 1);
		// Both init methods look up views, so setContentView must come first. initRequest also
		// sends the first page request.
		initRequest();
		initAllViews();
	}

	private void initAllViews() {
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Shared by the row avatars and the dialog avatar. The same head drawable is shown while
		// loading, on failure and for an empty URI.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_head_s)
				.showImageOnFail(R.drawable.icon_head_s)
				.showImageOnLoading(R.drawable.icon_head_s)
				.resetViewBeforeLoading(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.build();
		imageView_back = (ImageView) findViewById(R.id.imageView_back);
		linearLayout_schedule_user = (LinearLayout) findViewById(R.id.linearLayout_schedule_user);
		imageView_back.setOnClickListener(this);
		button_more = (Button) findViewById(R.id.button_more);
		button_more.setOnClickListener(this);

	}

	private void initRequest() {
		dialog = new PMProgressDialog(this);
		scheduleOrderRequest = new ScheduleOrderRequest(this);
		scheduleOrderRequest.setSid(sid);
		scheduleOrderRequest.setDate(date);
		scheduleOrderRequest.setPeriod(period);
		// The booking request and the list query use different source values, "partyaGroup" and
		// "group".
		scheduleOrderRequest.setSource("partyaGroup");
		mRequest = new FriendScheduleRequest(this);
		TextView textView_title = (TextView) findViewById(R.id.textView_title);
		textView_title.setText(titleText);
		mRequest.setDate(date);
		mRequest.setPeriod(period);
		mRequest.setGroupId(groupid);
		mRequest.setSource("group");
		mRequest.setSid(sid);
		// Page 1 is the only page whose response can clear the existing rows (see
		// refreshUserLayout).
		mRequest.setPage(1);
		mRequest.setOnResponseListener(this);
		mRequest.executePost();

	}

	@Override
	public void onFailure(ApiResponse response) {
		dialog.dismiss();
		// A failed list load calls pageBack on the query after hiding the progress dialog.
		mRequest.pageBack();
	}

	@Override
	public void onStart(ApiResponse request) {
		dialog.setMsgText(getString(R.string.handle));
		dialog.show();
	}

	@Override
	public void onSuccess(ApiResponse response) {
		dialog.dismiss();
		try {
			// Any parse problem, such as a missing key, a non-object body or a wrong type, falls
			// through to the catch below.
			JSONObject object = (JSONObject) new JSONTokener(response.getBody())
					.nextValue();
			int status = object.getInt("status");
			// Only status 1 is treated as success. Any other status shows the server's "msg" text
			// as a toast.
			if (status == 1) {
				JSONObject obj = object.getJSONObject("msg");
				JSONArray array = obj.getJSONArray("posts");
				List<ScheduleUser> users = new ArrayList<ScheduleUser>();
				// Every key is read with getString or getInt, so a single incomplete post aborts
				// the whole page and no rows are added.
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = (JSONObject) array.get(i);
					ScheduleUser user = new ScheduleUser();
					user.id = item.getString("id");
					user.username = item.getString("username");
					user.avatar = item.getString("avatar");
					user.groupId = item.getString("groupid");
					user.groupName = item.getString("groupName");
					user.phone = item.getString("phone");
					user.scheduleInfo = item.getInt("scheduleInfo");
					user.orderStatus = item.getInt("orderStatus");
					users.add(user);
				}
				List<ScheduleUser> userList = new ArrayList<ScheduleUser>();
				userList.addAll(users);
				refreshUserLayout(userList);
				// A loadMore of 0 hides the paging button. Any other value keeps it available for
				// the next page.
				if (obj.getInt("loadMore") == 0) {
					button_more.setVisibility(View.GONE);
				} else {
					button_more.setVisibility(View.VISIBLE);
				}
			} else {
				ToastUtils.showToast(this, object.getString("msg"));
			}

		} catch (Exception e) {
			ToastUtils.showToast(this, "\u64cd\u4f5c\u5931\u8d25\uff01");
			Log.v("\u89e3\u6790json\u9519\u8bef", response.getBody());
			e.printStackTrace();
		}
	}

	/**
	 * Inflates one row per user and appends it. Existing rows are removed only when the query is
	 * on page 1 and its period is "free". In every other case the new rows are added after the old
	 * ones.
	 */
	private void refreshUserLayout(List<ScheduleUser> userList) {
		if (mRequest.getPage() == 1
				&& "free".equals(mRequest.getPeriod())) {
			linearLayout_schedule_user.removeAllViews();
			System.gc();
		}
		for (final ScheduleUser user : userList) {
			// Rows are inflated without a parent and added to the container at the end of each
			// pass.
			View view = inflater.inflate(R.layout.schedule_item_person, null);
			// The user id is stored on the row so that the row click handler can read it back.
			view.setTag(user.id);
			CircleImageView imageView_head = (CircleImageView) view
					.findViewById(R.id.imageView_head);
			TextView textView_name = (TextView) view
					.findViewById(R.id.textView_name);
			TextView textView_team = (TextView) view
					.findViewById(R.id.textView_team);
			// This field is overwritten for every row, so after the loop it points at the last
			// row's label. The click handlers use the clicked view instead.
			textView_schedule = (TextView) view
					.findViewById(R.id.textView_schedule);
			ImageView imageView_call01 = (ImageView) view
					.findViewById(R.id.imageView_call01);
			// With an empty avatar no load is started, and the row keeps its layout's default
			// image.
			if (!"".equals(user.avatar)) {
				String avatarUrl = AppConstants.avatarUrlPrefix + user.avatar
						+ AppConstants.avatarUrlSuffix;
				ImageLoader.getInstance().displayImage(avatarUrl,
						imageView_head, options, null);

			}
			textView_name.setText(user.username);
			textView_team.setText(user.groupName);
			// orderStatus values 1, 2 and 4 take precedence over scheduleInfo. For example, a user
			// with orderStatus 2 and scheduleInfo 0 shows the pending label and gets no booking
			// listener.
			if (user.orderStatus == 1) {
				textView_schedule.setText("\u5df2\u9884\u7ea6");
				textView_schedule.setTextColor(getResources().getColor(
						R.color.color_buttonstroke));
				textView_schedule.setBackgroundDrawable(null);
			} else if (user.orderStatus == 2) {
				textView_schedule.setText("\u7533\u8bf7\u4e2d..");
				textView_schedule.setTextColor(getResources().getColor(
						R.color.color_yellowtext));
				textView_schedule
						.setBackgroundResource(R.drawable.buttonshapecolorgray);
			} else if (user.orderStatus == 4) {
				textView_schedule.setText("\u5df2\u62d2\u7edd");
				textView_schedule.setTextColor(getResources().getColor(
						R.color.color_greg));
				textView_schedule.setBackgroundDrawable(null);
			} else if (user.scheduleInfo == 0) {
				textView_schedule.setText("\u9884\u7ea6");
				textView_schedule.setTextColor(getResources().getColor(
						R.color.color_buttonstroke));
				textView_schedule
						.setBackgroundResource(R.drawable.buttonshapecolorgreen);
				textView_schedule.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						TextView textView = (TextView) v;
						showOrderDialog(user, textView);
					}
				});
			} else if (user.scheduleInfo == 1) {
				textView_schedule.setText("\u65e0\u6863");
				textView_schedule.setTextColor(getResources().getColor(
						R.color.color_greg));
			} else if (user.scheduleInfo == -1) {
				textView_schedule.setText("\u672a\u5f00\u653e");
				textView_schedule.setTextColor(getResources().getColor(
						R.color.color_red_text));
			}

			// The phone number travels on the icon's tag. ACTION_DIAL opens the dialer with the
			// number filled in and does not place the call.
			imageView_call01.setTag(user.phone);
			imageView_call01.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String phone = (String) v.getTag();
					Uri uri = Uri.parse("tel:" + phone);
					Intent intent = new Intent(Intent.ACTION_DIAL, uri);
					startActivity(intent);
				}
			});
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String userId = (String) v.getTag();
					Intent intent = new Intent(
							OrderScheduleFromOtherTeamActivity.this,
							NewUserMessageActivity.class);
					intent.putExtra("userId", userId);
					intent.putExtra("type", "chat");
					startActivity(intent);
				}
			});
			linearLayout_schedule_user.addView(view);
		}
	}

	/**
	 * Builds the booking confirmation for one user. The tapped label is passed through to
	 * startOrderRequest so that it can be updated when the request succeeds.
	 */
	private void showOrderDialog(final ScheduleUser user,
			final TextView textView) {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_order2,
				null);
		final AlertDialog alertDialog = new AlertDialog.Builder(this,
				R.style.dialog_untran).create();
		// An EditText is set as the dialog view before show, then replaced by the inflated layout
		// through setContentView after show.
		EditText editText = new EditText(this);
		alertDialog.setView(editText);
		alertDialog.show();
		alertDialog.setContentView(view);
		alertDialog.setCanceledOnTouchOutside(true);
		Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams lp = alertDialog.getWindow()
				.getAttributes();
		lp.gravity = Gravity.CENTER;
		// Window size comes from the screen width. For example, on a 1080-pixel-wide screen the
		// dialog is 1020 wide and (int)(1080 × 0.84) = 907 high.
		lp.width = d.getWidth() - 60; // 宽度为屏幕宽度减60像素
		lp.height = (int) (d.getWidth() * 0.84);

		alertDialog.getWindow().setAttributes(lp);
		// 头像
		ImageView item_myorder_userheadimg = (ImageView) view
				.findViewById(R.id.item_myorder_userheadimg);
		String img = user.avatar;
		if (!"".equals(img)) {
			String avatarUrl = AppConstants.avatarUrlPrefix + img
					+ AppConstants.avatarUrlSuffix;
			ImageLoader.getInstance().displayImage(avatarUrl,
					item_myorder_userheadimg, options, null);
		} else {
			item_myorder_userheadimg.setImageResource(R.drawable.icon_head_l);
		}
		// 用户名字
		TextView order_username = (TextView) view
				.findViewById(R.id.order_username);
		order_username.setText(user.username);
		// 团队名字
		TextView order_teamname = (TextView) view
				.findViewById(R.id.order_teamname);
		order_teamname.setText(user.groupName);
		// 预约日期
		TextView order_date = (TextView) view.findViewById(R.id.order_date);
		// Shows the slot's dateName, the formatted date and a relative-day label from getDays.
		String dateString = ScheduleUtils.formatDate(Integer.valueOf(date));
		String days = getDays(date);
		order_date.setText(dateName + " " + dateString + " " + days);
		// 预约时间
		TextView order_time = (TextView) view.findViewById(R.id.order_time);
		order_time.setText(timeStr);
		// 套系
		TextView order_style = (TextView) view.findViewById(R.id.order_style);
		// Out-of-range types are clamped to the last name. For example, with 3 type names, type 5
		// uses index 2 and type 1 uses index 0.
		order_style
				.setText(type > ScheduleUtils.typeNames.length ? ScheduleUtils.typeNames[ScheduleUtils.typeNames.length - 1]
						: ScheduleUtils.typeNames[type - 1]);
		// 地址
		TextView order_addr = (TextView) view.findViewById(R.id.order_addr);
		order_addr.setText(location);
		final EditText editText_note = (EditText) view
				.findViewById(R.id.editText_note);

		// 取消选择
		Button button_order_cancel = (Button) view
				.findViewById(R.id.button_order_cancel);
		button_order_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		// 关闭对话框
		ImageView imageView_close = (ImageView) view
				.findViewById(R.id.imageView_close);
		imageView_close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		// 确认预约
		Button button_order_sure = (Button) view
				.findViewById(R.id.button_order_sure);
		button_order_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog closes before the request starts. The note text is read at the moment
				// of the tap.
				alertDialog.dismiss();
				startOrderRequest(user.id, textView,
						editText_note.getText().toString());

			}
		});

	}

	/**
	 * Returns a relative-day label by comparing the slot date with today at midnight, both
	 * converted through DateUtils.toMillis. The day difference is rounded, so a 23- or 25-hour day
	 * still counts as 1. For example, a slot three days ahead gives 3 and takes the "(n…)" branch.
	 */
	private String getDays(String date) {
		long dateLong = DateUtils.toMillis(date);
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		String todayString = ScheduleUtils.formatDate(year, month, day);
		long todayLong = DateUtils.toMillis(todayString);
		int diff = (int) Math.round((dateLong - todayLong) / (24 * 60 * 60 * 1000.0));
		// Values 0, 1 and 2 have their own labels. Larger positive values embed the count, and any
		// negative value gets the expired label.
		if (diff == 0){
			return "(\u4eca\u5929)";
		}else if (diff == 1){
			return "(\u660e\u5929)";
		}else if (diff == 2){
			return "(\u540e\u5929)";
		}else if (diff > 0){
			return "(" + diff + "\u5929\u540e)";
		}else{
			return "(\u8fc7\u671f)";
		}
	}

	/**
	 * Books the shared slot for one user with an optional note. Each call replaces the request's
	 * response listener with one bound to the tapped label.
	 */
	private void startOrderRequest(String userId, final TextView textView,
			String note) {
		scheduleOrderRequest.setUserId(userId);
		scheduleOrderRequest.setNote(note);
		scheduleOrderRequest.executePost();
		scheduleOrderRequest.setOnResponseListener(new ResponseListener() {

			@Override
			public void onSuccess(ApiResponse response) {
				dialog.dismiss();
				try {
					JSONObject object = (JSONObject) new JSONTokener(response
							.getBody()).nextValue();
					int status = object.getInt("status");
					// On status 1 the label gets the same pending text, colour and background as
					// orderStatus 2, and is made unclickable to block a second request.
					if (status == 1) {
						ToastUtils.showToast(
								OrderScheduleFromOtherTeamActivity.this,
								"\u63d0\u4ea4\u6210\u529f,\u7b49\u5f85\u5bf9\u65b9\u56de\u5e94");
						textView.setText("\u7533\u8bf7\u4e2d..");
						textView.setTextColor(getResources().getColor(
								R.color.color_yellowtext));
						textView.setBackgroundResource(R.drawable.buttonshapecolorgray);
						textView.setClickable(false);
					} else {
						ToastUtils.showToast(
								OrderScheduleFromOtherTeamActivity.this,
								object.getString("msg"));
					}
				} catch (Exception e) {
					ToastUtils.showToast(
							OrderScheduleFromOtherTeamActivity.this,
							"\u64cd\u4f5c\u5931\u8d25");
					e.printStackTrace();
				}

			}

			@Override
			public void onStart(ApiResponse request) {
				dialog.setMsgText(getString(R.string.handle));
				dialog.show();
			}

			@Override
			public void onFailure(ApiResponse response) {
				// A transport failure only shows a toast. The label stays bookable, so the user
				// can try again.
				dialog.dismiss();
				ToastUtils
						.showToast(OrderScheduleFromOtherTeamActivity.this, "\u64cd\u4f5c\u5931\u8d25");
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_back:
			finish();
			break;
		case R.id.button_more:
			// The page is advanced before posting. Because the counter is no longer 1, the new
			// rows are added after the current ones.
			mRequest.setPage(mRequest.getPage() + 1);
			mRequest.executePost();
			break;
		default:
			break;
		}

	}

	/**
	 * One member row parsed from a "posts" entry. orderStatus and scheduleInfo together choose the
	 * label and whether the row can be booked.
	 */
	class ScheduleUser {
		String id;
		String username;
		String avatar;
		String groupId;
		String groupName;
		String phone;
		int orderStatus;
		/**
		 * onSuccess sets this field for every parsed user, so the initializer never survives
		 * parsing.
		 */
		int scheduleInfo = 1110;
	}
}
