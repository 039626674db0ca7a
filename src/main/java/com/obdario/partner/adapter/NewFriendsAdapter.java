/*
 * Binds FriendItem rows for new friend requests and posts an add-friend request when a row's
 * button is tapped. The adapter itself listens to the shared AddFriendRequest: on success it finds
 * the items whose id matches the request's friend id, updates their status and refreshes, so the
 * button's look follows the data rather than the tap. When a friendship is confirmed and the
 * server reports the friend is not a frequent contact, a confirm dialog offers to send a
 * SetOftenRequest. The list, context, image options and first-display listener come from
 * MyBaseAdapter.
 */
package com.obdario.partner.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdario.AppConstants;
import com.obdario.MyBaseAdapter;
import com.obdario.PMApplication;
import com.obdario.api.ApiResponse;
import com.obdario.api.ResponseListener;
import com.obdario.mine.request.SetOftenRequest;
import com.obdario.partner.request.AddFriendRequest;
import com.obdario.partner.model.FriendItem;
import com.obdario.utils.ConfirmDialog;
import com.obdario.utils.ConfirmDialog.ConfirmDialogListener;
import com.obdario.utils.NetworkUtils;
import com.obdario.utils.ToastUtils;
import com.obdario.utils.widget.CircleImageView;
import com.obdario.utils.widget.dialog.PMProgressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewgroup.zongdongyuan.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NewFriendsAdapter extends MyBaseAdapter implements ResponseListener {

	AddFriendRequest addRequest;
	SetOftenRequest setOftenRequest;
	PMProgressDialog dialog;
	LayoutInflater inflater;

	public NewFriendsAdapter(Context context, List<?> list) {
		super(context, list);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Shown in onStart and dismissed in onSuccess and onFailure of the add request.
		dialog = new PMProgressDialog(context);
		addRequest = new AddFriendRequest(context);
		addRequest.setOnResponseListener(this);

		setRequestOften();
	}

	private void setRequestOften() {

		setOftenRequest = new SetOftenRequest(context);
		setOftenRequest.setOnResponseListener(new ResponseListener() {

			@Override
			public void onSuccess(ApiResponse apiResponse) {

				try {
					JSONObject response = (JSONObject) new JSONTokener(
							apiResponse.getBody()).nextValue();
					// Only status 1 shows the server's msg; other statuses, failures and parse
					// errors show nothing to the user.
					if (response.getInt("status") == 1) {
						ToastUtils.showToast(context, response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart(ApiResponse apiResponse) {
			}

			@Override
			public void onFailure(ApiResponse apiResponse) {
			}
		});

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		NewFriendsViewHolder holder;
		final FriendItem teammate = (FriendItem) list.get(position);
		// Views are recycled through the holder, so each bind below must reset every text, image,
		// tag and listener for the current item.
		if (convertView == null) {
			holder = new NewFriendsViewHolder();
			convertView = inflater.inflate(R.layout.newfriend_item, null);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.textView_name);
			holder.teamView = (TextView) convertView
					.findViewById(R.id.textView_team);
			holder.headView = (CircleImageView) convertView
					.findViewById(R.id.imageView_head);
			holder.addView = (ImageView) convertView
					.findViewById(R.id.imageView_add);
			convertView.setTag(holder);
		} else {
			holder = (NewFriendsViewHolder) convertView.getTag();
		}

		holder.nameView.setText(teammate.getUsername());
		holder.teamView.setText(teammate.getGroupName());
		// An empty avatar shows the default head drawable; otherwise the image is loaded from the
		// prefix, avatar and suffix.
		if ("".equals(teammate.getAvatar())) {
			holder.headView.setImageResource(R.drawable.icon_head_l);
		} else {
			ImageLoader.getInstance().displayImage(AppConstants.avatarUrlPrefix + teammate.getAvatar() + AppConstants.avatarUrlSuffix,
					holder.headView, options, animateFirstListener);
		}

		// Rewritten on every bind so that a recycled button posts for the item it now shows.
		holder.addView.setTag(teammate.getId());
		// Statuses 2 and 3 disable the button, and 1 and 4 leave it tappable.
		switch (teammate.getStatus()) {

		case 1:
			holder.addView.setBackgroundResource(R.drawable.icon_friend_state1);
			holder.addView.setEnabled(true);
			break;
		case 2:
			holder.addView.setBackgroundResource(R.drawable.icon_friend_state2);
			holder.addView.setEnabled(false);
			break;
		case 3:
			holder.addView.setBackgroundResource(R.drawable.icon_friend_state3);
			holder.addView.setEnabled(false);
			break;
		case 4:
			holder.addView.setBackgroundResource(R.drawable.icon_friend_state4);
			holder.addView.setEnabled(true);
			break;
		}

		holder.addView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				boolean hasNetwork = NetworkUtils
						.isNetworkAvailable(PMApplication.getAppContext());
				if (!hasNetwork) {
					ToastUtils.showToast(context, "本地网络连接失败。");
					return;
				}
				// The item's postscript is sent as the request message. Nothing changes on the row
				// here; its look changes only after onSuccess updates the matching item.
				addRequest.setMessage(teammate.getPostscript());
				addRequest.setFriendId(view.getTag() + "");
				addRequest.setRemark("");
				addRequest.executePost();
			}
		});
		return convertView;
	}

	class NewFriendsViewHolder {

		public TextView nameView;
		public TextView teamView;
		public CircleImageView headView;
		public ImageView addView;
	}

	@Override
	public void onSuccess(ApiResponse apiResponse) {

		dialog.dismiss();
		try {
			JSONObject response = (JSONObject) new JSONTokener(
					apiResponse.getBody()).nextValue();
			if (response.getInt("status") == 1) {
				if (response.getInt("code") == 2) {
					ToastUtils.showToast(context, "请求已发送");
					// The id is read back from the shared request, so it names the friend from the
					// most recent tap; every item with that id is set to status 2.
					String friendId = addRequest.getFriendId();
					for (int i = 0; i < list.size(); i++) {
						if (friendId.equals(((FriendItem) list.get(i)).getId())) {
							((FriendItem) list.get(i)).setStatus(2);
							notifyDataSetChanged();
						}
					}
				} else if (response.getInt("code") == 3) {
					String friendId = addRequest.getFriendId();
					for (int i = 0; i < list.size(); i++) {
						if (friendId.equals(((FriendItem) list.get(i)).getId())) {
							((FriendItem) list.get(i)).setStatus(3);
							((FriendItem) list.get(i)).getUsername();
							notifyDataSetChanged();
						}
					}
					// For code 3 the msg field is an object: an isOften of 0 triggers the
					// frequent-contact prompt, and any other value just shows a toast.
					JSONObject msg = response.getJSONObject("msg");
					int isOften = msg.getInt("isOften");
					if (isOften == 0) {
						sureAddOften(friendId);
					} else {
						ToastUtils.showToast(context, "已成功添加为好友");
					}
				}
			} else {
				ToastUtils.showToast(context, response.getString("msg"));
			}
		} catch (Exception e) {
			// Any parse or field error, such as a non-object msg, is only logged with the raw
			// body.
			Log.v("解析json错误", apiResponse.getBody());
			e.printStackTrace();
		}
	}

	private void sureAddOften(final String friendId) {

		// This local ConfirmDialog hides the progress-dialog field within this method.
		ConfirmDialog dialog = new ConfirmDialog(context);
		dialog.setListener(new ConfirmDialogListener() {

			@Override
			public void onConfirm() {

				setOftenRequest.setUserId(friendId);
				setOftenRequest.executePost();
			}

			@Override
			public void onCancel() {

			}
		});
		// Button labels are set after show, on the dialog's own buttons; cancelling does nothing,
		// and confirming posts the friend id as the user id.
		dialog.show("添加成功！\n是否设为「常用联系人」？");
		dialog.getConfirmButton().setText("设为常用");
		dialog.getCancelButton().setText("关闭");
	}

	@Override
	public void onStart(ApiResponse apiResponse) {

		dialog.setMsgText(context.getString(R.string.handle));
		dialog.show();
	}

	@Override
	public void onFailure(ApiResponse apiResponse) {

		dialog.dismiss();
	}
}
