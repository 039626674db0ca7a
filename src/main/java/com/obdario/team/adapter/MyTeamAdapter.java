/*
 * Renders team members with a name, avatar, admin badge and a call icon that opens the phone
 * dialer. Rows are recycled through a view holder kept in each row's tag, so every shown field is
 * set again on each bind. The member's phone number is stored as the call icon's tag and read back
 * in the click listener, so a recycled row dials the number of the member it currently shows.
 */
package com.obdario.team.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdario.AppConstants;
import com.obdario.MyBaseAdapter;
import com.obdario.partner.model.PartnerInfo;
import com.obdario.utils.ToastUtils;
import com.obdario.utils.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewgroup.zongdongyuan.R;

import java.util.List;

public class MyTeamAdapter extends MyBaseAdapter {
	LayoutInflater inflater;

	public MyTeamAdapter(Context context, List list) {
		super(context, list);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PartnerInfo teamItem = (PartnerInfo) list.get(position);

		MyTeamViewHolder holder;
		// Children are looked up only when a new row is inflated; a recycled row brings its holder
		// in its tag.
		if (convertView == null) {
			holder = new MyTeamViewHolder();
			convertView = inflater.inflate(R.layout.myteam_item, null);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.textView_name);
			holder.callImage = (ImageView) convertView
					.findViewById(R.id.imageView_call);
			holder.adminImage = (ImageView) convertView
					.findViewById(R.id.imageView_admin);
			holder.headImage = (CircleImageView) convertView
					.findViewById(R.id.imageView_head);
			convertView.setTag(holder);
		} else {
			holder = (MyTeamViewHolder) convertView.getTag();
		}

		// Role "1" shows the admin badge; visibility is set both ways because a recycled row may
		// still show a previous member's badge.
		if ("1".equals(teamItem.getRole())) {
			holder.adminImage.setVisibility(View.VISIBLE);
		} else {
			holder.adminImage.setVisibility(View.GONE);
		}
		holder.nameText.setText(teamItem.getUsername());
		// The phone is kept in the tag rather than captured, so the listener installed below reads
		// whatever number was bound last.
		holder.callImage.setTag(teamItem.getPhone());
		if (!"".equals(teamItem.getAvatar())) {
			ImageLoader.getInstance().displayImage(
					AppConstants.avatarUrlPrefix + teamItem.getAvatar()
							+ AppConstants.avatarUrlSuffix, holder.headImage,
					options, animateFirstListener);
		} else {
			holder.headImage.setImageResource(R.drawable.icon_head_l);
		}

		holder.callImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty number shows a toast instead of dialing. Otherwise "tel:" plus the
				// number is passed with ACTION_DIAL, which opens the dialer with the number filled
				// in but does not place the call.
				if ("".equals((String) v.getTag())) {
					ToastUtils.showToast(context, "网络请求号码失败");
				} else {
					Uri uri = Uri.parse("tel:" + (String) v.getTag());
					Intent call_Phone = new Intent(Intent.ACTION_DIAL, uri);
					context.startActivity(call_Phone);
				}
			}
		});

		return convertView;
	}

	class MyTeamViewHolder {
		public TextView nameText;
		public CircleImageView headImage;
		public ImageView callImage;
		public ImageView adminImage;
	}
}
