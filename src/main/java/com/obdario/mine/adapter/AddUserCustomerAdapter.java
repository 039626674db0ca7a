/*
 * Binds PartnerInfo rows to a list that shows name, group, avatar and an on/off switch icon, and
 * lets each switch be changed on the server. A tap flips the icon, the row's state and the view
 * tag at once. It then remembers the row in mEditing and posts EditBlacklistRequest with the
 * partner id. The adapter is the request's listener: onStart shows the progress dialog, onSuccess
 * reads the status field of the JSON body, and onFailure closes the dialog. A status other than 1,
 * or a failure, runs undoSwitch, which flips the remembered state back and redraws the list.
 */
package com.obdario.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdario.AppConstants;
import com.obdario.MyBaseAdapter;
import com.obdario.api.ApiResponse;
import com.obdario.api.ResponseListener;
import com.obdario.partner.request.EditBlacklistRequest;
import com.obdario.partner.model.PartnerInfo;
import com.obdario.utils.ToastUtils;
import com.obdario.utils.widget.CircleImageView;
import com.obdario.utils.widget.dialog.PMProgressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewgroup.zongdongyuan.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AddUserCustomerAdapter extends MyBaseAdapter implements ResponseListener{
	PMProgressDialog dialog;
	EditBlacklistRequest mEditRequest;
	/** The row whose switch was last tapped, put back if the server does not take the change. */
	PartnerInfo mEditing;
	/**
	 * One request object and one dialog serve every row, and mEditing holds only the latest tapped
	 * row, so an undo always applies to that row.
	 */
	public AddUserCustomerAdapter(Context context, List list) {
		super(context, list);
		dialog = new PMProgressDialog(context);
		mEditRequest = new EditBlacklistRequest(context);
		mEditRequest.setOnResponseListener(this);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	LayoutInflater inflater;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		final PartnerInfo mPartnerInfo = (PartnerInfo) list.get(position);
		if(convertView == null){
			mViewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.teamcustomereditlist_item, null);
			mViewHolder.textName = (TextView) convertView.findViewById(R.id.textView_name);
			mViewHolder.textTeam = (TextView) convertView.findViewById(R.id.textView_team);
			mViewHolder.imageHead = (CircleImageView) convertView.findViewById(R.id.imageView_head);
			mViewHolder.imageOpen = (ImageView) convertView.findViewById(R.id.imageView_open);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		mViewHolder.textName.setText(mPartnerInfo.getUsername());
		mViewHolder.textTeam.setText(mPartnerInfo.getGroupName());
		// State "1" shows the open icon; any other value, null included, shows the closed one.
		if("1".equals(mPartnerInfo.getState())){
			mViewHolder.imageOpen.setImageResource(R.drawable.icon_state_open);				
		}else{			
			mViewHolder.imageOpen.setImageResource(R.drawable.icon_state_close);		
		}
		// The tag carries the state that the click handler reads. Tag and listener are both reset
		// on every bind, so a recycled view acts on its current row.
		mViewHolder.imageOpen.setTag(mPartnerInfo.getState());
		mViewHolder.imageOpen.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Tag "1" becomes "0"; anything else, including the string "null" from a missing
				// tag, becomes "1".
				if("1".equals(v.getTag()+"")){
					((ImageView)v).setImageResource(R.drawable.icon_state_close);		
					((PartnerInfo) list.get(position)).setState("0");
					v.setTag("0");
				}else{			
					((ImageView)v).setImageResource(R.drawable.icon_state_open);	
					((PartnerInfo) list.get(position)).setState("1");
					v.setTag("1");
				}
				mEditRequest.setUserId(mPartnerInfo.getId());
				// The switch flips before the server answers. A refusal or a failed request flips
				// it back.
				mEditing = mPartnerInfo;
				mEditRequest.executePost();
			}
		});
		// The avatar URL is the prefix, the avatar value and the suffix joined together; an empty
		// value shows the default head icon instead.
		if(!"".equals(mPartnerInfo.getAvatar())){
			ImageLoader.getInstance().displayImage(AppConstants.avatarUrlPrefix+mPartnerInfo.getAvatar()+AppConstants.avatarUrlSuffix, mViewHolder.imageHead, options, animateFirstListener);
		}else{
			mViewHolder.imageHead.setImageResource(R.drawable.icon_head_l);
		}

		return convertView;
	}
	class ViewHolder{
		public TextView textName;
		public TextView textTeam;
		public CircleImageView imageHead;
		public ImageView imageOpen;
	}
	@Override
	public void onSuccess(ApiResponse response) {
		dialog.dismiss();
		JSONTokener jsonTokener = new JSONTokener(response.getBody());
		try {
			JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
			// Only status 1 counts as success; any other number shows the failure toast and
			// reverts the switch.
			if(jsonObject.getInt("status") == 1){
				ToastUtils.showToast(context, "操作成功");
			}else{
				ToastUtils.showToast(context, "操作失败");
				undoSwitch();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	@Override
	public void onStart(ApiResponse response) {
		dialog.setMsgText(context.getString(R.string.handle));
		dialog.show();
	}
	@Override
	public void onFailure(ApiResponse response) {
		dialog.dismiss();
		undoSwitch();
	}

	private void undoSwitch() {
		// Flipping back restores the old value because the tap flipped it exactly once;
		// notifyDataSetChanged makes getView redraw the icon from the restored state.
		mEditing.setState("1".equals(mEditing.getState()) ? "0" : "1");
		notifyDataSetChanged();
	}
}
