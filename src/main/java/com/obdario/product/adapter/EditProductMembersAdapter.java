/*
 * Binds each partner to a row with name, job, avatar and a checkbox image whose state mirrors the
 * static ProductionEditActivity.joinMembers collection. The row reads selection through
 * ProductionEditActivity.isSelectedCanYuZhe by partner id, and a tap adds or removes the partner
 * in that shared collection, so the activity sees the same selection.
 */
package com.obdario.product.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdario.AppConstants;
import com.obdario.MyBaseAdapter;
import com.obdario.partner.model.PartnerInfo;
import com.obdario.product.ProductionEditActivity;
import com.obdario.utils.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewgroup.zongdongyuan.R;

import java.util.List;

public class EditProductMembersAdapter extends MyBaseAdapter
{

	public EditProductMembersAdapter(Context context, List list)
	{
		super(context, list);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	LayoutInflater inflater;

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		final PartnerInfo partner = (PartnerInfo) list.get(position);
		// A new row is inflated on every call instead of reusing convertView, so each click
		// listener attached below belongs to exactly one position and its captured partner.
		View view = inflater.inflate(R.layout.production_edit_members_item,
				null);
		TextView tv_name = (TextView) view.findViewById(R.id.textView_name);
		TextView tv_job = (TextView) view.findViewById(R.id.textView_job);
		final ImageView statusIV = (ImageView) view
				.findViewById(R.id.status_select);
		CircleImageView headImage = (CircleImageView) view
				.findViewById(R.id.imageView_head);
		tv_name.setText(partner.getUsername());
		tv_job.setText(partner.getJob());
		
		// Only an exact empty avatar string falls back to the bundled head icon; any other value
		// is wrapped with the avatar URL prefix and suffix and loaded with the options and
		// listener inherited from MyBaseAdapter.
		if (!"".equals(partner.getAvatar()))
		{
			ImageLoader.getInstance().displayImage(
					AppConstants.avatarUrlPrefix + partner.getAvatar()
							+ AppConstants.avatarUrlSuffix, headImage, options,
					animateFirstListener);
		}
		else
		{
			headImage.setImageResource(R.drawable.icon_head_l);
		}
		if (ProductionEditActivity.isSelectedCanYuZhe(partner.getId())) 
		{
			statusIV.setImageResource(R.drawable.checkbox_pressed);
		}
		else
		{
			statusIV.setImageResource(R.drawable.checkbox_normal);
		}
		statusIV.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Selection is re-read at tap time instead of trusting the icon, so the toggle
				// follows the shared collection even if it changed after the row was drawn.
				if (ProductionEditActivity.isSelectedCanYuZhe(partner.getId()))
				{
					ProductionEditActivity.joinMembers.remove(partner);
					((ImageView) v)
					.setImageResource(R.drawable.checkbox_normal);
				}else{
					ProductionEditActivity.joinMembers.add(partner);
					((ImageView) v)
					.setImageResource(R.drawable.checkbox_pressed);
				}
				
			}
		});

		return view;
	}

}
