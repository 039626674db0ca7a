/*
 * Binds PartnerInfo members as rows showing avatar, name, group name, a call icon and an admin
 * badge. Tapping the call icon opens the phone dialer for that member, and tapping the avatar
 * opens NewUserMessageActivity for the member's id. The badge appears only on the member whose id
 * matches the createrId given to the constructor.
 */
package com.obdario.schedule.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdario.AppConstants;
import com.obdario.MyBaseAdapter;
import com.obdario.mine.NewUserMessageActivity;
import com.obdario.partner.model.PartnerInfo;
import com.obdario.utils.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewgroup.zongdongyuan.R;

import java.util.List;

public class OrderedMemberAdapter extends MyBaseAdapter {
	
	/**
	 * Compared case-insensitively against each member's id; an empty value marks no one as admin.
	 */
	private String createrId = "";

	public OrderedMemberAdapter(Context context, List list,String createrId) {
		super(context, list);
		this.createrId = createrId;
	}

	class ViewHolder {
		CircleImageView headView;
		TextView nameView, teamView;
		ImageView callView,adminView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		final ViewHolder holder;
		final PartnerInfo partner = (PartnerInfo) list.get(position);
		if (convertView != null) {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		} else {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.item_orderedmembers, null);
			holder = new ViewHolder();
			holder.headView = (CircleImageView) view
					.findViewById(R.id.imageView_head);
			holder.nameView = (TextView) view.findViewById(R.id.textView_name);
			holder.teamView = (TextView) view.findViewById(R.id.textView_team);
			holder.callView = (ImageView) view.findViewById(R.id.imageView_call);
			holder.adminView = (ImageView) view
					.findViewById(R.id.img_admin);
			view.setTag(holder);
		}
		if (!"".equals(partner.getAvatar())) {
			ImageLoader.getInstance().displayImage(
					AppConstants.avatarUrlPrefix + partner.getAvatar()
							+ AppConstants.avatarUrlSuffix, holder.headView,
					options, animateFirstListener);
		} else {
			holder.headView.setImageResource(R.drawable.icon_head_l);
		}
		holder.nameView.setText(partner.getUsername());
		holder.teamView.setText(partner.getGroupName());
		// The phone number is stored on the icon's tag and the listener reads it back from the
		// clicked view, so a tap dials the number most recently bound to that view.
		holder.callView.setTag(partner.getPhone());
		holder.callView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the number filled in and does not place the
				// call itself.
				Uri uri = Uri.parse("tel:"+(String) v.getTag());
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				context.startActivity(intent);
			}
		});
		// With createrId "abc", a member with id "ABC" gets the badge. Both branches set
		// visibility so that a recycled row does not keep another member's badge.
		if("".equalsIgnoreCase(createrId)||!createrId.equalsIgnoreCase(partner.getId())){
			holder.adminView.setVisibility(View.GONE);
		}else{
			holder.adminView.setVisibility(View.VISIBLE);
		}
		// partner is final and captured here, so the profile screen opens for the member this row
		// was last bound to.
		holder.headView.setOnClickListener(new OnClickListener()  {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, NewUserMessageActivity.class);
				intent.putExtra("userId", partner.getId());
				intent.putExtra("type", "new");
				context.startActivity(intent);
			}
		});
		return view;
	}
}
