/*
 * Binds OrderItem rows in one of two layouts, picked by the constructor's isOrderLeft flag: one
 * layout has accept, refuse and check buttons, the other has cancel and check buttons. Each row
 * shows avatar, name, team, a state label, slot date and weekday, eating time, order type, address
 * and the order's own date-time. Accept, refuse and cancel are not handled here; they post a
 * Message carrying the order id and row position to the supplied Handler. Check opens
 * UserWedingActivity directly. Rows come from the list and context held by MyBaseAdapter, and
 * avatar loading uses its options and animateFirstListener.
 */
package com.obdario.schedule.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdario.AppConstants;
import com.obdario.MyBaseAdapter;
import com.obdario.mine.UserWedingActivity;
import com.obdario.schedule.bean.OrderItem;
import com.obdario.schedule.utils.ScheduleUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewgroup.zongdongyuan.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MineAndReceiverdOrderAdapter extends MyBaseAdapter {
	/**
	 * Formats the order's timestamp as date plus time; it is created once per adapter and reused
	 * by every getView call.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd   HH:mm");
	/**
	 * Chooses the layout for every row. It is set only in the constructor, so a recycled
	 * convertView always comes from the same layout and its tag casts back to a matching
	 * ViewHolder.
	 */
	private boolean isOrderLeft;
	/**
	 * Receives the button Messages: what is 1230 for accept and 1231 for refuse in the received
	 * layout, and 1232 for cancel in the own-order layout.
	 */
	private Handler handler;
	public MineAndReceiverdOrderAdapter(Context context, List list,
			boolean isOrderLeft,Handler handler) {
		super(context, list);
		this.isOrderLeft = isOrderLeft;
		this.handler = handler;
	}

	/**
	 * Holds the views found for either layout. The own-order layout has no ok button, so okButton
	 * stays null in that mode and that branch never uses it.
	 */
	class ViewHolder {
		TextView nameView, teamView, stateView, plainTimeView, weekView,
				orderTypeView, addressView, locationView, timeTextView,
				scheduleView,orderDateTimeView,eatingTimeView;
		ImageView avatarView;
		View topView,topDivider,verticalDivider,middleDivider,bottomDivider,divider4,divider5;
		Button okButton,refuseButton,checkButton;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Fields are copied into final locals so that the click listeners created below can
		// capture this row's values.
		OrderItem orderInfo = (OrderItem) list.get(position);
		final String head = orderInfo.getHead();
		final String timestamp = orderInfo.getTimestamp();
		final String timeslot = orderInfo.getTimeslot();
		orderInfo.getUserId();
		final String teamName = orderInfo.getTeamName();
		final String orderId = orderInfo.getOrderId();
		final String address = orderInfo.getAddress();
		final String state = orderInfo.getState();
		final String orderType = orderInfo.getOrderType();
		final String name = orderInfo.getName();
		final String eatingTime = orderInfo.getEatingTime();
		orderInfo.getFriendCount();
		View view;
		final ViewHolder holder;
		if (isOrderLeft) {
			if (convertView != null) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			} else {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.item_recevieorders, null);
				holder = new ViewHolder();
				
				holder.topView = view.findViewById(R.id.top_view2);
				holder.avatarView = (ImageView) view
						.findViewById(R.id.item_user_headimg);
				holder.nameView = (TextView) view
						.findViewById(R.id.item_user_name);
				holder.teamView = (TextView) view
						.findViewById(R.id.myorder_team_name);
				holder.stateView = (TextView) view
						.findViewById(R.id.myorder_state);
				holder.topDivider = view
						.findViewById(R.id.myorder_view1);
				holder.scheduleView = (TextView) view
						.findViewById(R.id.schedule_plain);
				holder.plainTimeView = (TextView) view
						.findViewById(R.id.myorder_schedule_plaintime);
				holder.weekView = (TextView) view
						.findViewById(R.id.myorder_schedule_week);
				holder.verticalDivider = view.findViewById(R.id.vertical_view);
				holder.eatingTimeView = (TextView) view
						.findViewById(R.id.myorder_order_time);
				holder.middleDivider = view.findViewById(R.id.myorder_view3);
				holder.orderTypeView = (TextView) view
						.findViewById(R.id.myorder_order_type);
				holder.addressView = (TextView) view
						.findViewById(R.id.schedule_address);
				holder.locationView = (TextView) view
						.findViewById(R.id.myorder_order_location);
				holder.timeTextView = (TextView) view
						.findViewById(R.id.text_time2);
				holder.orderDateTimeView = (TextView) view
						.findViewById(R.id.myorder_schedule_orderdatetime);
				holder.divider4 = view.findViewById(R.id.view4);
				holder.divider5 = view.findViewById(R.id.view5);
				holder.okButton = (Button) view.findViewById(R.id.myorder_btn_ok);
				holder.bottomDivider = view.findViewById(R.id.view6);
				holder.refuseButton = (Button) view.findViewById(R.id.myorder_btn_refuse);
				holder.checkButton = (Button) view.findViewById(R.id.myorder_check);
				view.setTag(holder);
			}
			// An empty head string shows the bundled default avatar. Otherwise the image URL is
			// the prefix, head and suffix joined together, and ImageLoader loads it
			// asynchronously.
			if (!"".equals(head)) {
				ImageLoader.getInstance().displayImage(AppConstants.avatarUrlPrefix + head
						+ AppConstants.avatarUrlSuffix, holder.avatarView,
						options, animateFirstListener);
			} else {
				holder.avatarView.setImageResource(R.drawable.icon_head_l);
			}
			holder.nameView.setText(name);
			holder.teamView.setText(teamName);
			// Only state "2" shows accept and refuse. State "1" keeps just check, and "3", "4",
			// "9" and any other value hide all three buttons. Every branch sets all three
			// visibilities because a recycled row may still show another order's buttons.
			if ("1".equalsIgnoreCase(state)) {
				holder.stateView.setText("已接受");
				holder.okButton.setVisibility(View.GONE);
				holder.refuseButton.setVisibility(View.GONE);
				holder.checkButton.setVisibility(View.VISIBLE);
			} else if ("4".equalsIgnoreCase(state)) {
				holder.stateView.setText("已拒绝");
				holder.okButton.setVisibility(View.GONE);
				holder.refuseButton.setVisibility(View.GONE);
				holder.checkButton.setVisibility(View.GONE);
			} else if ("3".equalsIgnoreCase(state)) {
				holder.stateView.setText("已撤销");
				holder.okButton.setVisibility(View.GONE);
				holder.refuseButton.setVisibility(View.GONE);
				holder.checkButton.setVisibility(View.GONE);
			} else if ("2".equalsIgnoreCase(state)) {
				holder.stateView.setText("申请预定");
				holder.okButton.setVisibility(View.VISIBLE);
				holder.refuseButton.setVisibility(View.VISIBLE);
				holder.checkButton.setVisibility(View.VISIBLE);
			} else if ("9".equalsIgnoreCase(state)) {
				holder.stateView.setText("预定失败（超时）");
				holder.okButton.setVisibility(View.GONE);
				holder.refuseButton.setVisibility(View.GONE);
				holder.checkButton.setVisibility(View.GONE);
			} else {
				holder.stateView.setText("已退出");
				holder.okButton.setVisibility(View.GONE);
				holder.refuseButton.setVisibility(View.GONE);
				holder.checkButton.setVisibility(View.GONE);
			}
			// timeslot must parse as an integer, or Integer.valueOf throws NumberFormatException.
			// The same number feeds both the date text and the weekday text.
			holder.plainTimeView.setText(ScheduleUtils.formatDate(Integer
					.valueOf(timeslot)));
			holder.weekView.setText(ScheduleUtils.getWeekName(Integer.valueOf(timeslot)));
			holder.eatingTimeView.setText(ScheduleUtils.formatEatingTime(eatingTime));
			// orderType is 1-based and is clamped at the top. With four type names, "2" picks
			// typeNames[1] and "6" picks the last name, typeNames[3].
			Integer index = Integer.valueOf(orderType);
			String orderTypeString = index > ScheduleUtils.typeNames.length ? ScheduleUtils.typeNames[ScheduleUtils.typeNames.length - 1]
					: ScheduleUtils.typeNames[index - 1];
			holder.orderTypeView.setText("[" + orderTypeString + "]");
			holder.locationView.setText(address);
			String formatDate;
			// timestamp holds seconds. temp * 1000L widens to long before multiplying, so
			// "3000000" becomes 3,000,000,000 ms without the int overflow it would cause past
			// 2,147,483,647. If timestamp fails to parse, including when it is null or empty, the
			// catch falls back to the slot date from timeslot.
			try {
				Integer temp = Integer.valueOf(timestamp);
				formatDate = sdf.format(new Date(temp * 1000L));
			} catch (Exception e) {
				formatDate = ScheduleUtils.formatDate(Integer.valueOf(timeslot));
			}
			holder.orderDateTimeView.setText(formatDate);
			// Listeners are replaced on every bind, so a recycled row's buttons report this row's
			// orderId and position rather than those of the order the row showed before.
			holder.okButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Message.obtain takes an instance from the message pool. obj carries the
					// order id and arg1 the row position, so the handler can tell both the order
					// and its row.
					Message message = Message.obtain();
					message.what = 1230;
					message.obj = orderId;
					message.arg1 = position;
					handler.sendMessage(message);
				}
			});
			holder.refuseButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Message message = Message.obtain();
					message.what = 1231;
					message.obj = orderId;
					message.arg1 = position;
					handler.sendMessage(message);
				}
			});
			holder.checkButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Passes AppConstants.uid rather than the order's own user id, together
					// with this order's timeslot.
					Intent intent = new Intent(context, UserWedingActivity.class);
					intent.putExtra("userId", AppConstants.uid);
					intent.putExtra("tempDate", timeslot);
					intent.putExtra("fromRecorder", true);
					context.startActivity(intent);
				}
			});
		}else{
			// The own-order layout follows the same binding steps with its own view ids and has
			// only the cancel and check buttons.
			if (convertView != null) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			} else {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.item_myorder, null);
				holder = new ViewHolder();
				
				holder.topView = view.findViewById(R.id.top_view2);
				holder.avatarView = (ImageView) view
						.findViewById(R.id.item_myorder_userheadimg);
				holder.nameView = (TextView) view
						.findViewById(R.id.item_myorder_username);
				holder.teamView = (TextView) view
						.findViewById(R.id.item_myorder_teamname);
				holder.stateView = (TextView) view
						.findViewById(R.id.state_schedule1);
				holder.topDivider = view
						.findViewById(R.id.view1);
				holder.scheduleView = (TextView) view
						.findViewById(R.id.schedule_plain);
				holder.plainTimeView = (TextView) view
						.findViewById(R.id.myorder_schedule_plaintime);
				holder.weekView = (TextView) view
						.findViewById(R.id.myorder_schedule_week);
				holder.verticalDivider = view.findViewById(R.id.view2);
				holder.eatingTimeView = (TextView) view
						.findViewById(R.id.myorder_eatingtime);
				holder.middleDivider = view.findViewById(R.id.view3);
				holder.orderTypeView = (TextView) view
						.findViewById(R.id.myorder_type);
				holder.addressView = (TextView) view
						.findViewById(R.id.schedule_address);
				holder.locationView = (TextView) view
						.findViewById(R.id.myorder_orderaddress);
				holder.timeTextView = (TextView) view
						.findViewById(R.id.time_text);
				holder.orderDateTimeView = (TextView) view
						.findViewById(R.id.myorder_schedule_orderdatetime);
				holder.divider4 = view.findViewById(R.id.view4);
				holder.divider5 = view.findViewById(R.id.view5);
				holder.bottomDivider = view.findViewById(R.id.view6);
				holder.refuseButton = (Button) view.findViewById(R.id.myorder_cancelorder);
				holder.checkButton = (Button) view.findViewById(R.id.myorder_checkorder);
				view.setTag(holder);
			}
			if (!"".equals(head)) {
				ImageLoader.getInstance().displayImage(AppConstants.avatarUrlPrefix + head
						+ AppConstants.avatarUrlSuffix, holder.avatarView,
						options, animateFirstListener);
			} else {
				holder.avatarView.setImageResource(R.drawable.icon_head_l);
			}
			holder.nameView.setText(name);
			holder.teamView.setText(teamName);
			// Only state "2" shows the cancel button and every other state hides it. Each branch
			// sets the visibility so that recycled rows keep no stale button; checkButton
			// visibility is not changed in this branch.
			if ("1".equalsIgnoreCase(state)) {
				holder.stateView.setText("预约成功");
				holder.refuseButton.setVisibility(View.GONE);
			} else if ("4".equalsIgnoreCase(state)) {
				holder.stateView.setText("预约失败（已拒绝）");
				holder.refuseButton.setVisibility(View.GONE);
			} else if ("3".equalsIgnoreCase(state)) {
				holder.stateView.setText("已撤销");
				holder.refuseButton.setVisibility(View.GONE);
			} else if ("2".equalsIgnoreCase(state)) {
				holder.stateView.setText("申请预定中");
				holder.refuseButton.setVisibility(View.VISIBLE);
			} else if ("9".equalsIgnoreCase(state)) {
				holder.stateView.setText("预定失败（超时）");
				holder.refuseButton.setVisibility(View.GONE);
			} else {
				holder.stateView.setText("已退出");
				holder.refuseButton.setVisibility(View.GONE);
			}
			// The same parsing rules apply as in the received branch: timeslot and orderType must
			// be integers, and orderType counts from 1 and is clamped to the last type name.
			holder.plainTimeView.setText(ScheduleUtils.formatDate(Integer
					.valueOf(timeslot)));
			holder.weekView.setText(ScheduleUtils.getWeekName(Integer.valueOf(timeslot)));
			holder.eatingTimeView.setText(ScheduleUtils.formatEatingTime(eatingTime));
			Integer index = Integer.valueOf(orderType);
			String orderTypeString = index > ScheduleUtils.typeNames.length ? ScheduleUtils.typeNames[ScheduleUtils.typeNames.length - 1]
					: ScheduleUtils.typeNames[index - 1];
			holder.orderTypeView.setText("[" + orderTypeString + "]");
			holder.locationView.setText(address);
			String formatDate;
			// Falls back to the slot date when timestamp is not a whole number of seconds.
			try {
				Integer temp = Integer.valueOf(timestamp);
				formatDate = sdf.format(new Date(temp * 1000L));
			} catch (Exception e) {
				formatDate = ScheduleUtils.formatDate(Integer.valueOf(timeslot));
			}
			holder.orderDateTimeView.setText(formatDate);
			
			// Cancel posts what 1232 with the order id and position. Check opens the same screen
			// as in the received layout, with AppConstants.uid and this slot.
			holder.refuseButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Message message = Message.obtain();
					message.what = 1232;
					message.obj = orderId;
					message.arg1 = position;
					handler.sendMessage(message);
				}
			});
			holder.checkButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, UserWedingActivity.class);
					intent.putExtra("userId", AppConstants.uid);
					intent.putExtra("tempDate", timeslot);
					intent.putExtra("fromRecorder", true);
					context.startActivity(intent);
				}
			});
		}
		
		return view;
	}
}
