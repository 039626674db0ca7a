/*
 * Lists groups with title, creator, member count and avatar, plus an action button whose label and
 * colors depend on each item's joinStatus. Status 4 rows use an invite layout with two buttons,
 * every other status uses a join layout with one. Taps go to an optional TeamMsgClickListener: the
 * action button calls onJoinClick with the item and the current joinedSize, and in invite rows the
 * second button calls onInviteClick. joinedSize, set in the constructor or by setJoinedSize,
 * decides whether an apply button is drawn blue or gray.
 */
package com.obdario.team.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.obdario.AppConstants;
import com.obdario.team.model.GroupListItem;
import com.obdario.utils.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.viewgroup.zongdongyuan.R;

import java.util.ArrayList;

public class TeamMsgListAdapter extends BaseAdapter {
	/**
	 * Missing or failing images fall back to the team icon; RGB_565 uses two bytes per pixel
	 * instead of four for ARGB_8888.
	 */
	public DisplayImageOptions options;
	ArrayList<GroupListItem> list;
	LayoutInflater inflater;
	Context context;
	/**
	 * Passed in by the caller; here it is only compared with zero and forwarded to onJoinClick.
	 */
	int joinedSize = 0;

	public TeamMsgListAdapter(Context context, ArrayList<GroupListItem> list,
			int joinedSize) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.joinedSize = joinedSize;
		this.list = list;
		this.context = context;

		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_team2)
				.showImageOnFail(R.drawable.icon_team2)
				.resetViewBeforeLoading(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.build();
	}

	/**
	 * Optional; when null, taps on either button do nothing.
	 */
	TeamMsgClickListener mClick;

	public TeamMsgClickListener getmClick() {
		return mClick;
	}

	public void setmClick(TeamMsgClickListener mClick) {
		this.mClick = mClick;
	}

	public static interface TeamMsgClickListener {
		public void onJoinClick(GroupListItem data, int joinedSize);

		public void onInviteClick(GroupListItem data);
	}

	public int getJoinedSize() {
		return joinedSize;
	}

	public void setJoinedSize(int joinedSize) {
		this.joinedSize = joinedSize;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows may use either of two layouts and convertView is not consulted, so every call
		// inflates a new row.
		final GroupListItem groupListItem = list.get(position);
		TeamMsgViewHolder holder = new TeamMsgViewHolder();
		View row = null;
		if (groupListItem.joinStatus == 4) {
			row = inflater.inflate(R.layout.team_invitelist_item, null);
		} else {
			row = inflater.inflate(R.layout.team_joinlist_item, null);
		}
		holder.titleText = (TextView) row
				.findViewById(R.id.tv_join_title);
		holder.creatorText = (TextView) row
				.findViewById(R.id.tv_join_teamCreator);
		holder.memberNumText = (TextView) row
				.findViewById(R.id.tv_join_teamNum);
		// The two layouts use different ids for the action button: button_sure02 in the invite
		// layout and button_sure in the join layout.
		if (groupListItem.joinStatus == 4) {
			holder.actionButton = (Button) row
					.findViewById(R.id.button_sure02);
		} else {
			holder.actionButton = (Button) row
					.findViewById(R.id.button_sure);
		}
		holder.headImage = (CircleImageView) row
				.findViewById(R.id.imageTag_team2);

		holder.titleText.setText(groupListItem.title);
		// Creator text gets a fixed label prefix, and the member count gets a person-unit suffix.
		holder.creatorText.setText("创建人：" + groupListItem.username);
		holder.memberNumText.setText(groupListItem.members + "人");
		if (!"".equals(groupListItem.avatar)) {
			ImageLoader.getInstance().displayImage(
					AppConstants.avatarUrlPrefix + groupListItem.avatar + AppConstants.avatarUrlSuffix, holder.headImage,
					options,null);
		} else {
			holder.headImage.setImageResource(R.drawable.icon_team2);
		}

		// 0—申请加入状态、1--已加入、2--申请中 3--已拒绝 4-邀请
		if (groupListItem.joinStatus != 4) {
			if (groupListItem.joinStatus == 0) {
				holder.actionButton.setText("申请加入");
				if (joinedSize == 0) {
					holder.actionButton
							.setBackgroundResource(R.drawable.buttonshapecolorblue2);
					holder.actionButton.setTextColor(context.getResources()
							.getColor(R.color.color_blue));
				} else {
					holder.actionButton
							.setBackgroundResource(R.drawable.buttonshapecolorgray);
					holder.actionButton.setTextColor(context.getResources()
							.getColor(R.color.color_black_99));
				}
			} else if (groupListItem.joinStatus == 1) {
				holder.actionButton.setText("已加入");
				holder.actionButton
						.setBackgroundResource(R.drawable.buttonshapecolorblue2);
				holder.actionButton.setTextColor(context.getResources()
						.getColor(R.color.color_blue));
			} else if (groupListItem.joinStatus == 2) {
				holder.actionButton.setText("撤销申请");
				holder.actionButton
						.setBackgroundResource(R.drawable.buttonshapecolorred);
				holder.actionButton.setTextColor(context.getResources()
						.getColor(R.color.color_red_text));
			} else if (groupListItem.joinStatus == 3) {
				holder.actionButton.setText("已拒绝");
				holder.actionButton
						.setBackgroundResource(R.drawable.buttonshapecolorred);
				holder.actionButton.setTextColor(context.getResources()
						.getColor(R.color.color_red_text));
			}
		}
		// The click reads the item from the tag, while joinedSize is read from the field at click
		// time, so a later setJoinedSize reaches onJoinClick without rebinding.
		holder.actionButton.setTag(groupListItem);

		holder.actionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != mClick) {
					mClick.onJoinClick((GroupListItem) v.getTag(), joinedSize);
				}
			}
		});

		// Invite rows have a second button, button_sure01, which goes to onInviteClick; their
		// button_sure02 still calls onJoinClick with an item whose joinStatus is 4.
		if (groupListItem.joinStatus == 4) {
			Button joinBtn = (Button) row
					.findViewById(R.id.button_sure01);
			joinBtn.setTag(groupListItem);
			joinBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (null != mClick) {
						
						mClick.onInviteClick((GroupListItem) v.getTag());
					}
				}
			});
		}

		return row;
	}

	/**
	 * A new holder is made per call and never stored as a tag, so it only groups lookups during
	 * one bind.
	 */
	class TeamMsgViewHolder {
		public TextView titleText, creatorText, memberNumText;
		public CircleImageView headImage;
		public Button actionButton;
	}
}
