/*
 * Adapter that renders ScheduleItem2 entries as rows showing a meal-times icon, the address and a
 * meal-type name. The icon is chosen from a five-character flag string. getItem returns null and
 * getItemId returns 0, so only getCount and getView expose the data.
 */
package com.obdario.schedule.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdario.schedule.model.ScheduleItem2;
import com.viewgroup.zongdongyuan.R;

import java.util.ArrayList;

public class ScheduleAdapter extends BaseAdapter {
	Context mContext;
	ArrayList<ScheduleItem2> mAdapterDatass;
	LayoutInflater inflater;

	public ScheduleAdapter(Context context, ArrayList<ScheduleItem2> adapterDatas) {
		mAdapterDatass = adapterDatas;
		mContext = context;
		inflater = (LayoutInflater) mContext .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mAdapterDatass.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ScheduleItemViewHolder holder;
		if (convertView == null) {
			holder = new ScheduleItemViewHolder();

			convertView = inflater.inflate(R.layout.schedule_item, null);
			holder.mealImage = (ImageView) convertView. findViewById(R.id.imageView_meal_times);
			holder.addNameText = (TextView) convertView .findViewById(R.id.textView_addName);
			holder.mealTypeText = (TextView) convertView .findViewById(R.id.textView_meal_type);

			convertView.setTag(holder);
		} else {
			holder = (ScheduleItemViewHolder) convertView.getTag();
		}
		
		// The string needs at least five characters or charAt throws. A '1' at index i marks meal
		// i+1.
		String mealFlags = mAdapterDatass.get(position).getMealTimes();
		
		int mealNum = 0;
		// The index starts at 9, the default drawable. The loop leaves it at the last set slot
		// plus one, and the checks below override it. Examples: "01000" gives one meal, index 2
		// and mealtimes_21. "11000" gives two meals, index 0 and mealtimes_01. "11111" and "00000"
		// both end at 9 and show mealtimes_91.
		int index = 9;
		/*获取到餐次数目*/
		for(int i = 0; i < 5; i++){
			if(mealFlags.charAt(i) == '1'){
				mealNum++;
				index = i + 1;
			}
		}
		
		if(mealNum == 5){
			index = 9;
		} else if(mealNum > 1) {
			index = 0;
		}
		
		switch(index){
			case 0:
				holder.mealImage.setImageResource(R.drawable.mealtimes_01);break;
			case 1:
				holder.mealImage.setImageResource(R.drawable.mealtimes_11);break;
			case 2:
				holder.mealImage.setImageResource(R.drawable.mealtimes_21);break;
			case 3:
				holder.mealImage.setImageResource(R.drawable.mealtimes_31);break;
			case 4:
				holder.mealImage.setImageResource(R.drawable.mealtimes_41);break;
			case 5:
				holder.mealImage.setImageResource(R.drawable.mealtimes_51);break;
			default:
				holder.mealImage.setImageResource(R.drawable.mealtimes_91);break;
				
		}

		holder.addNameText.setText(mAdapterDatass.get(position).getAddress());
		// Meal types 0 to 3 use the typeNames entry with the same index. Every other value uses
		// typeNames[4], so the array needs five entries.
		switch (mAdapterDatass.get(position).getMealType()) {
		case 0:
			holder.mealTypeText.setText(ScheduleUtils.typeNames[0]);
			break;
		case 1:
			holder.mealTypeText.setText(ScheduleUtils.typeNames[1]);
			break;
		case 2:
			holder.mealTypeText.setText(ScheduleUtils.typeNames[2]);
			break;
		case 3:
			holder.mealTypeText.setText(ScheduleUtils.typeNames[3]);
			break;
		default:
			holder.mealTypeText.setText(ScheduleUtils.typeNames[4]);
			break;
		}

		return convertView;
	}

	/**
	 * Caches the three child views of one inflated row so findViewById runs only when a row is
	 * first created.
	 */
	class ScheduleItemViewHolder {
		public ImageView mealImage;
		public TextView addNameText;
		public TextView mealTypeText;
	}

}
