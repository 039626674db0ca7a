/*
 * Binds PartnerInfo rows that each offer a dial button and a delete action. Each bind stores the
 * phone on the call view and the id on the delete view as tags, and the click handlers read those
 * tags, so a recycled row acts on the contact it currently shows. Deleting is handed to the
 * DeleteListener given to the constructor; the adapter does not change the list itself.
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

public class NewRelationShipAdapter extends MyBaseAdapter {

	LayoutInflater inflater;
	/**
	 * Holds the same context that is passed to the superclass, hiding the inherited field of that
	 * name.
	 */
	Context context;
	DeleteListener deleteListener;

	public NewRelationShipAdapter(Context context, List<?> list,
			DeleteListener deleteListener) {
		super(context, list);
		this.deleteListener = deleteListener;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		NewRelationShipViewHolder holder;
		final PartnerInfo contact = (PartnerInfo) list.get(position);
		// A new view is inflated only when none is recycled; its holder is stored as the view's
		// tag so later binds skip the lookups.
		if (convertView == null) {
			holder = new NewRelationShipViewHolder();
			convertView = inflater
					.inflate(R.layout.relationshiplist_item_new, null);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.textView_name);
			holder.callView = (ImageView) convertView
					.findViewById(R.id.imageView_call);
			holder.teamView = (TextView) convertView
					.findViewById(R.id.textView_team);
			holder.headView = (CircleImageView) convertView
					.findViewById(R.id.imageView_head);
			holder.deleteView = (TextView) convertView
					.findViewById(R.id.delete);
			convertView.setTag(holder);
		} else {
			holder = (NewRelationShipViewHolder) convertView.getTag();
		}
		// Both tags are rewritten on every bind, before the listeners are attached, so the
		// handlers always read the current contact.
		holder.deleteView.setTag(contact.getId());
		holder.callView.setTag(contact.getPhone());

		holder.nameView.setText(contact.getUsername());
		holder.teamView.setText(contact.getGroupName());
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

				// ACTION_DIAL opens the dialer with the number filled in; it does not place the
				// call.
				Uri uri2 = Uri.parse("tel:" + (String) view.getTag());
				Intent intent2 = new Intent(Intent.ACTION_DIAL, uri2);
				context.startActivity(intent2);
			}
		});
		holder.deleteView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only the id is passed on; removing the item and refreshing the list are left to
				// the listener.
				deleteListener.onDelete((String) v.getTag());

			}
		});

		return convertView;
	}

	class NewRelationShipViewHolder {

		public TextView nameView;
		public TextView teamView;
		public CircleImageView headView;
		public ImageView callView;
		public TextView deleteView;
	}

}
