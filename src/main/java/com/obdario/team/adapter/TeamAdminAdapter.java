/*
 * Lists team members so the current administrator can hand the admin role to another member. Each
 * non-admin row's transfer button carries that member's id as its tag; a tap opens a confirmation
 * dialog, and confirming posts the single SetAdminRequest with that user id and the team id given
 * to the constructor. While the request runs, a progress dialog is shown; when it returns, the
 * server message is toasted, and on status 1 the registered AdminFinishListener is called so the
 * host can react. setmFinishActivity may be called at any time before a response arrives.
 */
package com.obdario.team.adapter;

import android.content.Context;
import android.util.Log;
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
import com.obdario.team.request.SetAdminRequest;
import com.obdario.utils.ConfirmDialog;
import com.obdario.utils.ToastUtils;
import com.obdario.utils.widget.CircleImageView;
import com.obdario.utils.widget.dialog.PMProgressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewgroup.zongdongyuan.R;

import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

public class TeamAdminAdapter extends MyBaseAdapter {
	LayoutInflater inflater;

	public TeamAdminAdapter(Context context, List list,String teamId) {
		super(context, list);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Field initializers run before the constructor body, so this replaces the default empty
		// teamId.
		this.teamId = teamId;
		// Creates the progress dialog and request before any button can reach sureToDo.
		initRequest();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PartnerInfo admin = (PartnerInfo) list.get(position);
		AdminViewHolder holder;
		if (convertView == null) {
			holder = new AdminViewHolder();
			convertView = inflater.inflate(R.layout.teamadmin_item, null);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.textView_name);
			holder.transferButton = (Button) convertView
					.findViewById(R.id.bt_zhuanyi);
			holder.headImage = (CircleImageView) convertView
					.findViewById(R.id.imageView_head);
			convertView.setTag(holder);
		} else {
			holder = (AdminViewHolder) convertView.getTag();
		}

		holder.nameText.setText(admin.getUsername());
		if (!"".equals(admin.getAvatar())) {
			ImageLoader.getInstance().displayImage(
					AppConstants.avatarUrlPrefix + admin.getAvatar()
							+ AppConstants.avatarUrlSuffix, holder.headImage,
					options, animateFirstListener);
		} else {
			holder.headImage.setImageResource(R.drawable.icon_head_l);
		}

		// Role "1" marks the current admin, who gets no transfer button; every other member's
		// button gets their id as tag and a fresh listener on each bind, so recycled rows never
		// keep an earlier member's id.
		if ("1".equals(admin.getRole())) {
			holder.transferButton.setVisibility(View.GONE);
		} else {
			holder.transferButton.setVisibility(View.VISIBLE);
			holder.transferButton.setTag(admin.getId());
			holder.transferButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String userId = (String) v.getTag();
					// The message tells the user there is only one team admin and asks to confirm
					// the transfer.
					sureToDo("团队管理员只有一个\n确认转移身份？", userId, teamId);
				}
			});
		}

		return convertView;
	}

	/**
	 * Cancel does nothing; only confirm fills the shared request with the user and group ids and
	 * posts it.
	 */
	private void sureToDo(String msg, final String userId, final String groupId) {
		ConfirmDialog confirmDialog = new ConfirmDialog(context);
		confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {

			@Override
			public void onConfirm() {
				mGroupSetAdminRequest.setUserId(userId);
				mGroupSetAdminRequest.setGroupId(groupId);
				mGroupSetAdminRequest.executePost();
			}

			@Override
			public void onCancel() {

			}
		});
		confirmDialog.show(msg);
	}

	class AdminViewHolder {
		private TextView nameText;
		private Button transferButton;
		private CircleImageView headImage;
	}

	PMProgressDialog dialog;
	SetAdminRequest mGroupSetAdminRequest;
	/**
	 * Optional callback; when unset, a successful transfer only shows the toast.
	 */
	AdminFinishListener mFinishActivity;
	String teamId = "";

	public void setmFinishActivity(AdminFinishListener mFinishActivity) {
		this.mFinishActivity = mFinishActivity;
	}

	/**
	 * Builds the dialog and the single request shared by all rows and wires its listener.
	 */
	protected void initRequest() {
		dialog = new PMProgressDialog(context);
		mGroupSetAdminRequest = new SetAdminRequest(context);
		mGroupSetAdminRequest.setOnResponseListener(new ResponseListener() {

			@Override
			public void onSuccess(ApiResponse response) {
				// The dialog is dismissed before parsing so it closes even when the body cannot be
				// parsed.
				dialog.dismiss();
				try {
					JSONTokener jsonParser = new JSONTokener(response.getBody());
					JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
					int status = jsonObject.getInt("status");
					// Both branches toast the server's msg, but only status 1 notifies the finish
					// listener; a parse failure logs the raw body and shows no toast.
					if (status == 1) {
						ToastUtils.showToast(context,
								jsonObject.getString("msg"));
						if (mFinishActivity != null) {
							mFinishActivity.onFinish();
						}
					} else {
						ToastUtils.showToast(context,
								jsonObject.getString("msg"));
					}
				} catch (Exception e) {
					Log.v("解析json错误", response.getBody());
					e.printStackTrace();
				}
			}

			@Override
			public void onStart(ApiResponse response) {
				// Shown on start with a fixed transfer-in-progress text; both onSuccess and
				// onFailure dismiss it.
				dialog.setMsgText("权限转移中...");
				dialog.show();
			}

			@Override
			public void onFailure(ApiResponse response) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Implemented by the host to learn that the admin role was transferred successfully.
	 */
	public static interface AdminFinishListener {
		public void onFinish();
	}

}
