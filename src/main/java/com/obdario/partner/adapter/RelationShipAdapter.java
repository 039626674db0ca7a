/*
 * Binds PartnerInfo rows that show name, group and avatar, with a button that opens the phone
 * dialer for that contact. Views are reused through a holder stored as the row's tag. The phone
 * number is rewritten as the call button's tag on each bind, so a recycled button dials the
 * contact now shown.
 */
package com.obdario.partner.adapter;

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
import com.obdario.utils.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewgroup.zongdongyuan.R;

import java.util.List;

public class RelationShipAdapter extends MyBaseAdapter {

	LayoutInflater inflater;

	public RelationShipAdapter(Context context, List<?> list) {
		super(context, list);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		RelationShipViewHolder holder;
		final PartnerInfo contact = (PartnerInfo) list.get(position);
		if (convertView == null) {
			holder = new RelationShipViewHolder();
			convertView = inflater.inflate(R.layout.relationshiplist_item, null);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.textView_name);
			holder.callView = (ImageView) convertView
					.findViewById(R.id.imageView_call);
			holder.teamView = (TextView) convertView
					.findViewById(R.id.textView_team);
			holder.headView = (CircleImageView) convertView
					.findViewById(R.id.imageView_head);
			convertView.setTag(holder);
		} else {
			holder = (RelationShipViewHolder) convertView.getTag();
		}

		// Set before the listener is attached, since onClick reads the number only from this tag.
		holder.callView.setTag(contact.getPhone());
		holder.nameView.setText(contact.getUsername());
		holder.teamView.setText(contact.getGroupName());
		// An empty avatar shows the default head drawable; otherwise the image is loaded from the
		// prefix, avatar and suffix with the inherited options and listener.
		if ("".equals(contact.getAvatar())) {
			holder.headView.setImageResource(R.drawable.icon_head_l);
		} else {
			ImageLoader.getInstance().displayImage(
					AppConstants.avatarUrlPrefix + contact.getAvatar()
							+ AppConstants.avatarUrlSuffix, holder.headView,
					options, animateFirstListener);
		}

		holder.callView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// ACTION_DIAL opens the dialer with the number filled in and leaves the call to
				// the user.
				Uri uri2 = Uri.parse("tel:" + (String) view.getTag());
				Intent intent2 = new Intent(Intent.ACTION_DIAL, uri2);
				context.startActivity(intent2);
			}
		});
		return convertView;
	}

	class RelationShipViewHolder {

		public TextView nameView;
		public TextView teamView;
		public CircleImageView headView;
		public ImageView callView;
	}
}
