/*
 * Shows one schedule slot of another user, passed in through Intent extras, and lets the viewer
 * request it, withdraw a pending request, or dial the user. initIntentData fills the fields from
 * the extras with defaults, and takes the phone from the local friend table when none is passed.
 * initAllViews then reads those fields to fill the views and to set up the action button according
 * to handleId. Requesting sends a ScheduleOrderRequest, and withdrawing sends a
 * ScheduleActionRequest with action "cancel" after a confirm dialog. Both parse a JSON body where
 * status 1 means success.
 */
package com.obdario.order;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdario.AppConstants;
import com.obdario.BaseActivity;
import com.obdario.database.table.FriendTable;
import com.obdario.api.ApiResponse;
import com.obdario.api.ResponseListener;
import com.obdario.partner.model.PartnerInfo;
import com.obdario.schedule.request.ScheduleActionRequest;
import com.obdario.schedule.request.ScheduleOrderRequest;
import com.obdario.schedule.utils.ScheduleUtils;
import com.obdario.utils.ConfirmDialog;
import com.obdario.utils.DateUtils;
import com.obdario.utils.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.viewgroup.zongdongyuan.R;

import java.util.Calendar;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 预约用户日程
 */
public class DialogOrderUserScheduleActivity extends BaseActivity {

	/**
	 * After initIntentData, every one of these except avatar and phone is non-null, because each
	 * gets an empty or placeholder default.
	 */
	private String avatar = null, username = null, groupName = null,
			dateName = null, date = null, timeStr = null, location = null,
			id = null, sid = null, period = null, phone = null;
	/**
	 * note is read from the extras only when handleId is zero or more; otherwise it stays empty.
	 */
	String refuseReason = null, note = null;
	Button button_order_sure;
	/**
	 * type indexes ScheduleUtils.typeNames from one. handleId picks the button state: 0 request, 1
	 * confirmed, 2 pending, 4 refused, 9 timed out, and anything else is a fallback label.
	 */
	private int type = 0, handleId = 0;

	/**
	 * The onPageEnd here pairs with the onPageStart in onResume, so the analytics page span covers
	 * only the time the screen is in front.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DialogOrderUserScheduleActivity");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("DialogOrderUserScheduleActivity");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initAllViews, which looks up all its views by id.
		setContentView(R.layout.orderscheduledetail);
		initIntentData();
		initAllViews();
	}

	private void initIntentData() {
		Intent intent = getIntent();
		avatar = intent.getStringExtra("avatar");

		username = intent.getStringExtra("username");
		groupName = intent.getStringExtra("groupName");
		dateName = intent.getStringExtra("dateName");
		date = intent.getStringExtra("date");
		timeStr = intent.getStringExtra("timeStr");
		location = intent.getStringExtra("location");
		id = intent.getStringExtra("id");
		sid = intent.getStringExtra("sid");
		period = intent.getStringExtra("period");
		phone = intent.getStringExtra("phone");
		type = intent.getIntExtra("type", 0);
		handleId = intent.getIntExtra("handleId", 0);
		// With a negative handleId, any passed note is ignored and the note box shows empty.
		if (handleId >= 0) {
			note = intent.getStringExtra("note");
		}

		refuseReason = intent.getStringExtra("refuseReason");

		if (note == null) {
			note = "";
		}
		if (refuseReason == null) {
			refuseReason = "";
		}
		if (username == null) {
			username = "";
		}
		if (groupName == null) {
			groupName = "";
		}
		if (dateName == null) {
			dateName = "";
		}
		// The default must be a numeric string, because initAllViews passes date through
		// Integer.valueOf and getDays passes it to DateUtils.toMillis.
		if (date == null) {
			date = "20151229";
		}
		if (timeStr == null) {
			timeStr = "未设置";
		}
		if (location == null) {
			location = "未设置";
		}
		if (id == null) {
			id = "";
		}
		if (sid == null) {
			sid = "";
		}
		if (period == null) {
			period = "未设置";
		}
		// An empty or missing phone is looked up by id in FriendTable. If no friend is found,
		// phone stays empty and the call button only shows a toast.
		if (phone == null || "".equals(phone)) {
			PartnerInfo info = new FriendTable(this).getFriend(id);
			if (info != null) {
				phone = info.getPhone();
			}
		}
	}

	private void initAllViews() {
		// One placeholder head icon covers loading, failure and an empty URI. RGB_565 uses two
		// bytes per pixel instead of four.
		final DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_head_s)
				.showImageOnFail(R.drawable.icon_head_s)
				.showImageOnLoading(R.drawable.icon_head_s)
				.resetViewBeforeLoading(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.build();

		ImageView iv_head = (ImageView) findViewById(R.id.imageView_head);
		// The avatar value is wrapped in the AppConstants prefix and suffix to form the image URL.
		// An empty value shows the large default head instead.
		if (!"".equals(avatar)) {
			ImageLoader.getInstance().displayImage(
					AppConstants.avatarUrlPrefix + avatar
							+ AppConstants.avatarUrlSuffix, iv_head,
					defaultOptions, null);
		} else {
			iv_head.setImageResource(R.drawable.icon_head_l);
		}

		((TextView) findViewById(R.id.textView_name)).setText(username);

		((TextView) findViewById(R.id.textView_team)).setText(groupName);
		TextView order_date = (TextView) findViewById(R.id.order_date);
		// The numeric date is shown as formatted by ScheduleUtils, followed by the relative-day
		// label from getDays, which is empty for past dates.
		String showDate = ScheduleUtils.formatDate(Integer.valueOf(date));
		String days = getDays(date);
		order_date.setText(dateName + " " + showDate + " " + days);
		((TextView) findViewById(R.id.order_time)).setText(timeStr);
		((TextView) findViewById(R.id.order_style)).setText(type > ScheduleUtils.typeNames.length ? ScheduleUtils.typeNames[ScheduleUtils.typeNames.length - 1] : ScheduleUtils.typeNames[type - 1]);
		((TextView) findViewById(R.id.order_addr)).setText(location);
		// The note box is disabled at first and re-enabled only in the request state (handleId 0),
		// so a note can be typed only before applying.
		final EditText noteEdit = (EditText) findViewById(R.id.editText_note);
		noteEdit.setText(note);
		// This layout holds the refuse reason; each handleId branch below decides whether it is
		// shown.
		final RelativeLayout layout = (RelativeLayout) findViewById(R.id.relativeLayout_7);
		final TextView refuseReasonView = (TextView) findViewById(R.id.textView_refuseReason);
		refuseReasonView.setText(refuseReason);
		ImageView back = (ImageView) findViewById(R.id.imageView_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ImageView call = (ImageView) findViewById(R.id.imageView_call);
		call.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The phone is checked at tap time, so the value set by the FriendTable fallback
				// is the one used.
				if (phone != null && !"".equals(phone)) {
					Uri uri = Uri.parse("tel:" + phone);
					Intent it = new Intent(Intent.ACTION_DIAL, uri);
					startActivity(it);
				} else {
					ToastUtils.showToast(DialogOrderUserScheduleActivity.this, "电话号码获取失败");
				}
			}
		});

		button_order_sure = (Button) findViewById(R.id.button_order_sure);
		noteEdit.setEnabled(false);
		// Every branch sets the button label, colour and clickability, and whether the reason box
		// is shown.
		if (handleId == 0) {
			button_order_sure.setText("申请");
			button_order_sure.setClickable(true);
			 layout.setVisibility(View.GONE);
			button_order_sure
					.setTextColor(getResources().getColor(R.color.color_blue));
			noteEdit.setEnabled(true);
		} else if (handleId == 2) {
			button_order_sure.setText("申请中(点击撤销)");
			button_order_sure.setClickable(true);
			 layout.setVisibility(View.GONE);
			button_order_sure.setTextColor(getResources().getColor(
					R.color.color_red_text));
		} else if (handleId == 1) {
			button_order_sure.setText("预约成功");
			button_order_sure.setClickable(false);
			 layout.setVisibility(View.GONE);
			button_order_sure
					.setTextColor(getResources().getColor(R.color.color_blue));
		} else if (handleId == 4) {
			button_order_sure.setText("已拒绝");
			button_order_sure.setClickable(false);
			layout.setVisibility(View.VISIBLE);
			// A refused request always shows the reason box, with a placeholder when no reason was
			// given.
			if ("".equals(refuseReason)) {
				refuseReasonView.setText("未填写");
			}
			button_order_sure.setTextColor(getResources().getColor(
					R.color.color_red_text));
		} else if (handleId == 9) {
			button_order_sure.setText("已超时");
			button_order_sure.setClickable(false);
			// A timed-out request shows the reason box only when a reason exists.
			if ("".equals(refuseReason)) {
				layout.setVisibility(View.GONE);
			} else {
				layout.setVisibility(View.VISIBLE);
			}
			button_order_sure.setTextColor(getResources().getColor(
					R.color.color_black_99));
		} else {
			button_order_sure.setText("已退出");
			button_order_sure.setClickable(false);
			layout.setVisibility(View.GONE);
			button_order_sure.setTextColor(getResources().getColor(
					R.color.color_black_99));
		}

		// 预约按钮
		button_order_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// setOnClickListener makes the button clickable again, so this switch is what
				// limits taps to the request (0) and pending (2) states.
				switch (handleId) {
				case 0:
					// The other user's id is sent as the order's user id, together with whatever
					// note was typed.
					startOrderRequest(id, noteEdit.getText().toString());
					break;
				case 2:
					showCancelDialog(sid);
					break;
				default:
					break;
				}
			}

		});
	}

	/**
	 * Confirming sends a "cancel" action with an empty reason; dismissing the dialog does nothing.
	 */
	private void showCancelDialog(final String sid) {
		ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
			@Override
			public void onConfirm() {
				startRequestByAction(sid, "cancel", "");
			}

			@Override
			public void onCancel() {

			}
		});
		dialog.show("确定要撤销此预约?");
	}

	/**
	 * Posts sid, action and reason. On status 1, only the "cancel" action gives feedback, a toast
	 * and then finish. Any other status shows the server's msg.
	 */
	private void startRequestByAction(final String sid, final String action,
			final String reason) {
		final ScheduleActionRequest request = new ScheduleActionRequest(this);
		request.setSid(sid);
		request.setAction(action);
		request.setNote(reason);
		request.setOnResponseListener(new ResponseListener() {

			@Override
			public void onSuccess(ApiResponse response) {
				try {
					JSONObject obj = (JSONObject) new JSONTokener(
							response.getBody()).nextValue();
					// A success for any action other than "cancel" gives no toast and keeps the
					// screen open.
					if (obj.getInt("status") == 1) {
						if ("cancel".equalsIgnoreCase(action)) {
							ToastUtils.showToast(
									DialogOrderUserScheduleActivity.this, "已取消");
							finish();
						}
					} else {
						ToastUtils.showToast(
								DialogOrderUserScheduleActivity.this,
								obj.getString("msg"));
					}
				} catch (Exception e) {
					// A body that is not a JSON object, or lacks status or msg, ends up here and
					// is logged with a toast.
					ToastUtils.showToast(DialogOrderUserScheduleActivity.this, "提交失败");
					Log.v("解析json错误", response.getBody());
					e.printStackTrace();
				}
			}

			@Override
			public void onStart(ApiResponse response) {

			}

			@Override
			public void onFailure(ApiResponse response) {
				ToastUtils
						.showToast(DialogOrderUserScheduleActivity.this, "提交失败");
			}
		});

		// The listener is attached before the post, so every response reaches the callbacks.
		request.executePost();
	}

	/**
	 * Returns a label relative to today: 0, 1 or 2 days give today, tomorrow or the day after, and
	 * larger counts give "N天后". A negative gap returns an empty string.
	 */
	private String getDays(String _date) {
		long end = DateUtils.toMillis(_date);
		Calendar c = Calendar.getInstance();
		// start is today's date with no time part; Calendar months count from zero, hence the +1.
		long start = DateUtils.toMillis(ScheduleUtils.formatDate(
				c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DAY_OF_MONTH)));

		// 86400000 ms = one day
		int days = (int) Math.round((end - start) / 86400000.0);
		// Rounding to the nearest day counts a 23- or 25-hour gap as one day. For example,
		// 90000000 ms / 86400000 = 1.04, which rounds to 1 and gives tomorrow.
		String result = "";
		if (days == 0) {
			result = "今天";
		} else if (days == 1) {
			result = "明天";
		} else if (days == 2) {
			result = "后天";
		} else if (days > 0) {
			result = days + "天后";
		}
		return result;
	}

	/**
	 * refer becomes the order's user id. sid, date and period come from the extras, and the source
	 * is fixed to "friend".
	 */
	private void startOrderRequest(String refer, String note) {
		ScheduleOrderRequest orderRequest = new ScheduleOrderRequest(this);
		orderRequest.setSid(sid);
		orderRequest.setUserId(refer);
		orderRequest.setDate(date);
		orderRequest.setPeriod(period);
		orderRequest.setNote(note);
		orderRequest.setSource("friend");
		orderRequest.executePost();
		orderRequest.setOnResponseListener(new ResponseListener() {

			@Override
			public void onSuccess(ApiResponse response) {
				try {
					JSONObject obj = (JSONObject) new JSONTokener(
							response.getBody()).nextValue();
					// Status 1 means the request was accepted. The screen closes after a toast
					// telling the user to wait for the other side's reply.
					if (obj.getInt("status") == 1) {
						ToastUtils.showToast(
								DialogOrderUserScheduleActivity.this,
								"提交成功,等待对方回应");
						finish();
					} else {
						ToastUtils.showToast(
								DialogOrderUserScheduleActivity.this,
								obj.getString("msg"));
					}
				} catch (Exception e) {
					// A body that fails to parse gets the same toast as a network failure.
					ToastUtils.showToast(
							DialogOrderUserScheduleActivity.this, "操作失败");
				}
			}

			@Override
			public void onStart(ApiResponse response) {

			}

			@Override
			public void onFailure(ApiResponse response) {
				ToastUtils.showToast(
						DialogOrderUserScheduleActivity.this, "操作失败");
			}
		});
	}
}
