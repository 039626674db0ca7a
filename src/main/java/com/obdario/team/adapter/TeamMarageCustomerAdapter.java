/*
 * Lists team members with an icon per row showing each member's open state, and posts a state
 * change to the server when the icon is tapped. The adapter is the listener of one
 * EditMemberStateRequest, created in the constructor with the group id. A tap loads the row
 * position, member id and tapped ImageView into that request; onSuccess reads them back and flips
 * the icon, its tag and the list item's openState between "1" and "0". Because the request holds
 * only one position and view, each response is applied to the most recent tap.
 */
package com.obdario.team.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdario.AppConstants;
import com.obdario.MyBaseAdapter;
import com.obdario.api.ApiResponse;
import com.obdario.api.ResponseListener;
import com.obdario.partner.model.PartnerInfo;
import com.obdario.team.request.EditMemberStateRequest;
import com.obdario.utils.ToastUtils;
import com.obdario.utils.widget.CircleImageView;
import com.obdario.utils.widget.dialog.PMProgressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewgroup.zongdongyuan.R;

import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

public class TeamMarageCustomerAdapter extends MyBaseAdapter implements
		ResponseListener {
	LayoutInflater inflater;
	EditMemberStateRequest mEditRequest;
	PMProgressDialog dialog;
	String groupId;

	public TeamMarageCustomerAdapter(Context context, List list, String groupId) {
		super(context, list);
		this.dialog = new PMProgressDialog(context);
		this.groupId = groupId;
		mEditRequest = new EditMemberStateRequest(context);
		mEditRequest.setGroupId(groupId);
		// Registering this adapter routes the request's start, success and failure callbacks to
		// the methods below.
		mEditRequest.setOnResponseListener(this);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PartnerInfo admin = (PartnerInfo) list.get(position);
		CustomerViewHolder holder;
		if (convertView == null) {
			holder = new CustomerViewHolder();
			convertView = inflater.inflate(R.layout.teamcustomereditlist_item,
					null);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.textView_name);
			holder.teamText = (TextView) convertView
					.findViewById(R.id.textView_team);
			holder.headImage = (CircleImageView) convertView
					.findViewById(R.id.imageView_head);
			holder.openImage = (ImageView) convertView
					.findViewById(R.id.imageView_open);
			convertView.setTag(holder);
		} else {
			holder = (CustomerViewHolder) convertView.getTag();
		}

		holder.nameText.setText(admin.getUsername());
		holder.teamText.setText(admin.getJob());
		// Open state "1" shows the open icon; any other value, including "0" or empty, shows the
		// closed icon.
		if ("1".equals(admin.getOpenState())) {
			holder.openImage.setImageResource(R.drawable.icon_state_open);
		} else {
			holder.openImage.setImageResource(R.drawable.icon_state_close);
		}
		// The tag mirrors the state the icon shows, and onSuccess decides the flip from this tag,
		// not from the list item.
		holder.openImage.setTag(admin.getOpenState());
		holder.openImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// the icon is switched in onSuccess once the server accepts the change
				mEditRequest.setPosition(position);
				// Position, member id and view are all stored on the shared request so the
				// response handler knows which item and icon to update.
				mEditRequest.setId(admin.getId());
				mEditRequest.setImageView((ImageView) v);
				mEditRequest.executePost();
			}
		});
		if (!"".equals(admin.getAvatar())) {
			ImageLoader.getInstance().displayImage(
					AppConstants.avatarUrlPrefix + admin.getAvatar()
							+ AppConstants.avatarUrlSuffix, holder.headImage,
					options, animateFirstListener);
		} else {
			holder.headImage.setImageResource(R.drawable.icon_head_l);
		}
		return convertView;
	}

	class CustomerViewHolder {
		public TextView nameText, teamText;
		public CircleImageView headImage;
		public ImageView openImage;
	}

	/**
	 * Dismisses the progress dialog, then on status 1 toggles the tapped icon; other statuses
	 * toast the server's msg and change nothing.
	 */
	@Override
	public void onSuccess(ApiResponse response) {
		dialog.dismiss();
		try {
			JSONTokener jsonParser = new JSONTokener(response.getBody());
			JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
			int status = jsonObject.getInt("status");
			if (status == 1) {
				ImageView imageView = mEditRequest.getImageView();
				// Example: tag "1" becomes "0" with the closed icon and the item's openState set
				// to "0"; tag "0", or any other value, becomes "1" with the open icon.
				if ("1".equals((String) imageView.getTag())) {
					imageView.setTag("0");
					imageView.setImageResource(R.drawable.icon_state_close);
					((PartnerInfo)list.get(mEditRequest.getPosition())).setOpenState("0");
				} else {
					imageView.setTag("1");
					imageView.setImageResource(R.drawable.icon_state_open);
					((PartnerInfo)list.get(mEditRequest.getPosition())).setOpenState("1");
				}
			} else {
				ToastUtils.showToast(context, jsonObject.getString("msg"));
			}
		} catch (Exception e) {
			// A body that is not a JSON object with status and msg is logged raw, and the row is
			// left unchanged.
			Log.v("解析json错误", response.getBody());
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(ApiResponse response) {
		dialog.dismiss();
	}

	/**
	 * Shown with a string resource while the request runs; dismissed by onSuccess and onFailure.
	 */
	@Override
	public void onStart(ApiResponse response) {
		dialog.setMsgText(context.getString(R.string.handle));
		dialog.show();
	}

}
