/*
 * Renders one list row per TeamMember, showing the member's name, an avatar, five meal-slot icons
 * and a checkbox icon. Rows reuse inflated views through a holder kept in each view's tag. The
 * list, context, image options and listener it uses are inherited fields that this class does not
 * declare.
 */
package com.obdario.schedule.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdario.AppConstants;
import com.obdario.MyBaseAdapter;
import com.obdario.team.model.TeamMember;
import com.obdario.utils.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewgroup.zongdongyuan.R;

import java.util.List;

public class SelectScheduleTypeAdapter extends MyBaseAdapter{

	/**
	 * The list must hold TeamMember objects, because getView casts each element and would throw
	 * ClassCastException on anything else.
	 */
	public SelectScheduleTypeAdapter(Context context, List users) {
		super(context, users);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("UseValueOf") 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ScheduleTypeViewHolder holder;

		TeamMember m = (TeamMember) list.get(position);

		// A recycled row already carries the holder set in the else branch, so the eight
		// findViewById lookups run only once per inflated row.
		if (convertView != null) {
			holder = (ScheduleTypeViewHolder)convertView.getTag();
		} else {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_teammember_oorderselect, null);
			holder = new ScheduleTypeViewHolder();
			holder.headImage = (CircleImageView) convertView.findViewById(R.id.imageView_head);
			holder.nameText = (TextView) convertView.findViewById(R.id.textView_name);
			holder.schedule1Image = (ImageView) convertView.findViewById(R.id.imageView_schedule1);
			holder.schedule2Image = (ImageView) convertView.findViewById(R.id.imageView_schedule2);
			holder.schedule3Image = (ImageView) convertView.findViewById(R.id.imageView_schedule3);
			holder.schedule4Image = (ImageView) convertView.findViewById(R.id.imageView_schedule4);
			holder.schedule5Image = (ImageView) convertView.findViewById(R.id.imageView_schedule5);
			holder.selectImage = (ImageView) convertView.findViewById(R.id.img_select);
			convertView.setTag(holder);
		} 
		
		holder.nameText.setText(m.getUserName());

		// Only an exactly empty avatar string uses the bundled default head image. Any other
		// value, including null, goes to the loader as prefix plus avatar plus suffix.
		if (!"".equals(m.getAvatar())) {
			ImageLoader.getInstance().displayImage(AppConstants.avatarUrlPrefix + m.getAvatar()+ AppConstants.avatarUrlSuffix, holder.headImage, options, animateFirstListener);
		} else {
			holder.headImage.setImageResource(R.drawable.icon_head_l);
		}

		// Each slot flag is compared with 1. A value of 1 shows that slot's "_1" drawable, and any
		// other value shows its "_0" drawable, so every recycled slot image is always overwritten.
		int schedule1 = Integer.valueOf(m.getSchedule1());
		int schedule2 = Integer.valueOf(m.getSchedule2());
		int schedule3 = Integer.valueOf(m.getSchedule3());
		int schedule4 = Integer.valueOf(m.getSchedule4());
		int schedule5 = Integer.valueOf(m.getSchedule5());
		if(schedule1 == 1){
			holder.schedule1Image.setImageResource(R.drawable.mealtimes_11);
		} else {
			holder.schedule1Image.setImageResource(R.drawable.mealtimes_10);
		}
		if(schedule2 == 1){
			holder.schedule2Image.setImageResource(R.drawable.mealtimes_21);
		} else {
			holder.schedule2Image.setImageResource(R.drawable.mealtimes_20);
		}
		if(schedule3 == 1){
			holder.schedule3Image.setImageResource(R.drawable.mealtimes_31);
		} else {
			holder.schedule3Image.setImageResource(R.drawable.mealtimes_30);
		}
		if(schedule4 == 1){
			holder.schedule4Image.setImageResource(R.drawable.mealtimes_41);
		} else {
			holder.schedule4Image.setImageResource(R.drawable.mealtimes_40);
		}
		if(schedule5 == 1){
			holder.schedule5Image.setImageResource(R.drawable.mealtimes_51);
		} else {
			holder.schedule5Image.setImageResource(R.drawable.mealtimes_50);
		}
		
		// A value of 0 shows checkbox_normal and 1 shows checkbox_no. Any other value sets
		// nothing, so a recycled row would keep the previous member's checkbox icon.
		int select = Integer.valueOf(m.getSelected());
		if(select == 0 ){
			holder.selectImage.setImageResource(R.drawable.checkbox_normal);
		} else if(select == 1) {
			holder.selectImage.setImageResource(R.drawable.checkbox_no);
		}
		

		return convertView;
	}

	/**
	 * Caches the eight child views of one inflated row so they are looked up once and then reused
	 * each time the row is rebound.
	 */
	class ScheduleTypeViewHolder {
		CircleImageView headImage;
		TextView nameText;
		ImageView schedule1Image;
		ImageView schedule2Image;
		ImageView schedule3Image;
		ImageView schedule4Image;
		ImageView schedule5Image;
		ImageView selectImage;
	}
}
