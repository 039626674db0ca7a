/*
 * Renders candidate members for a group, each with name, job, avatar and an invite-state widget,
 * and posts an add-member request when a row's invite button is tapped. One AddMembersRequest is
 * built in the constructor with the group id and reused by every row; a click sets its member id
 * and posts it. Before posting, the clicked row's holder is stored in holderClick, and the
 * request's success listener uses it to switch that row to the invited text when the server
 * answers status 1. Since holderClick is a single field, a response always updates the most
 * recently clicked row.
 */
package com.obdario.team.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obdario.AppConstants;
import com.obdario.MyBaseAdapter;
import com.obdario.api.ApiResponse;
import com.obdario.api.ResponseListener;
import com.obdario.partner.model.PartnerInfo;
import com.obdario.team.request.AddMembersRequest;
import com.obdario.utils.ToastUtils;
import com.obdario.utils.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewgroup.zongdongyuan.R;

import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

public class AddTeamMembersAdapter extends MyBaseAdapter {
	LayoutInflater inflater;
	AddMembersRequest addMembersRequest;
	String groupid;
	public AddTeamMembersAdapter(Context context, List list,String groupid) {
		super(context, list);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.groupid = groupid;
		// The shared request must exist before any row is bound, because each invite button's
		// listener uses addMembersRequest directly.
		initAddMembersRequest();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PartnerInfo teamItem = (PartnerInfo) list.get(position);
		AddMemberViewHolder holder = new AddMemberViewHolder();
		// A new row and holder are built on every call and convertView is overwritten, so no
		// recycled view or tag is reused here.
		convertView = inflater.inflate(R.layout.addteammembers_item, null);
		TextView textView_name = (TextView) convertView
				.findViewById(R.id.textView_name);
		TextView textView_job = (TextView) convertView
				.findViewById(R.id.textView_job);
		holder.noInviteButton = (Button) convertView
				.findViewById(R.id.status_noInvite);
		CircleImageView imageView_head = (CircleImageView) convertView
				.findViewById(R.id.imageView_head);
		holder.inviteText = (TextView) convertView
				.findViewById(R.id.status_invite);
		holder.canNotInviteText = (TextView) convertView
				.findViewById(R.id.status_canNotInvite);

		textView_name.setText(teamItem.getUsername());
		textView_job.setText(teamItem.getJob());

		// A non-empty avatar name is wrapped with the app's URL prefix and suffix and loaded; an
		// empty one shows the default head drawable.
		if (!"".equals(teamItem.getAvatar())) {
			ImageLoader.getInstance().displayImage(
					AppConstants.avatarUrlPrefix
							+ teamItem.getAvatar()
							+ AppConstants.avatarUrlSuffix, imageView_head,
					options, animateFirstListener);
		} else {
			imageView_head.setImageResource(R.drawable.icon_head_l);
		}

		// 是否可以邀请
		if ("0".equals(teamItem.getCannotInvite() + "")
				|| "".equals(teamItem.getCannotInvite() + "")) {
			// a status longer than one character is reset to "0"
			if(teamItem.getStatus().length()>1){
				teamItem.setStatus("0");
			}
			// Status "0" or empty shows only the invite button, whose tag carries this row's
			// holder. "1" and "3" show fixed labels, "2" shows the invited text, and any other
			// status leaves the three widgets as inflated.
			if ("0".equals(teamItem.getStatus())
					|| "".equals(teamItem.getStatus())) {
				holder.noInviteButton.setVisibility(View.VISIBLE);
				holder.inviteText.setVisibility(View.GONE);
				holder.canNotInviteText.setVisibility(View.GONE);
				holder.noInviteButton.setTag(holder);
				holder.noInviteButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The holder is recorded before posting so onSuccess knows which row
						// triggered the request; the id set next replaces any earlier row's id on
						// the shared request.
						holderClick = (AddMemberViewHolder) v.getTag();
						addMembersRequest.setId(teamItem.getId());
						addMembersRequest.executePost();
					}
				});
			} else if ("1".equals(teamItem.getStatus())) {
				holder.noInviteButton.setVisibility(View.GONE);
				holder.inviteText.setVisibility(View.GONE);
				holder.canNotInviteText.setVisibility(View.VISIBLE);
				holder.canNotInviteText.setText("已添加");
			} else if ("2".equals(teamItem.getStatus())) {
				holder.noInviteButton.setVisibility(View.GONE);
				holder.inviteText.setVisibility(View.VISIBLE);
				holder.canNotInviteText.setVisibility(View.GONE);
			} else if ("3".equals(teamItem.getStatus())) {
				holder.noInviteButton.setVisibility(View.GONE);
				holder.inviteText.setVisibility(View.GONE);
				holder.canNotInviteText.setVisibility(View.VISIBLE);
				holder.canNotInviteText.setText("对方已申请");
			}
		} else {
			// Reached when cannotInvite, turned into a string by concatenation, is neither "0" nor
			// empty; a null reference would read as "null" and also land here.
			holder.noInviteButton.setVisibility(View.GONE);
			holder.inviteText.setVisibility(View.GONE);
			holder.canNotInviteText.setVisibility(View.VISIBLE);
			holder.canNotInviteText.setText("不可邀请");
		}

		return convertView;
	}

	/**
	 * Builds the single request shared by all rows; only onSuccess acts, while start and failure
	 * do nothing.
	 */
	private void initAddMembersRequest() {
		addMembersRequest = new AddMembersRequest(context);
		addMembersRequest.setGroupId(groupid);
		addMembersRequest.setOnResponseListener(new ResponseListener() {

			@Override
			public void onSuccess(ApiResponse response) {
				try {
					// The body must be a JSON object with an integer status and a string msg; a
					// non-object body throws ClassCastException, which the catch below prints like
					// any parse error.
					JSONTokener jsonParser = new JSONTokener(response.getBody());
					JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
					int status = jsonObject.getInt("status");
					// Only status 1 shows msg and flips the row; any other status gives no
					// feedback.
					if (status == 1) {
						ToastUtils.showToast(context,
								jsonObject.getString("msg"));
						// holderClick stays null until some invite button has been tapped.
						if(null!=holderClick){
							holderClick.noInviteButton.setVisibility(View.GONE);
							holderClick.inviteText.setVisibility(View.VISIBLE);
							holderClick.canNotInviteText.setVisibility(View.GONE);
						}
					}
				} catch (Exception e) {

					e.printStackTrace();
				}
			}

			@Override
			public void onStart(ApiResponse response) {
			}

			@Override
			public void onFailure(ApiResponse response) {
			}
		});
	}
	/**
	 * Holder of the row whose invite button was tapped last; written in onClick and read in
	 * onSuccess.
	 */
	AddMemberViewHolder holderClick;
	class AddMemberViewHolder {
		public Button noInviteButton;
		public TextView inviteText, canNotInviteText;
	}
}
