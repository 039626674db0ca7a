/*
 * Renders each WedingDay as a date header followed by one inflated row per ScheduleItem2 of that
 * day. getView writes the year label and date text, then refreshUserScheduleList fills the row's
 * LinearLayout with schedule rows. Each schedule row shows a meal-times icon, the address or a
 * placeholder, and the meal type name. Tapping one opens ScheduleOneShowActivity with that
 * schedule's id. The data list is the one passed to the constructor, so the owning activity
 * refills it and calls notifyDataSetChanged to update the view.
 */
package com.obdario.mine.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdario.mine.model.WedingDay;
import com.obdario.schedule.ScheduleOneShowActivity;
import com.obdario.schedule.model.ScheduleItem2;
import com.obdario.schedule.utils.ScheduleUtils;
import com.viewgroup.zongdongyuan.R;

import java.util.ArrayList;

public class WedingAdapter extends BaseAdapter{
	Context mContext;
	LayoutInflater inflater;
	ArrayList<WedingDay> mAdapterDatas;
	public WedingAdapter(Context mContext,ArrayList<WedingDay> tempList) {
		this.mAdapterDatas = tempList;
		this.mContext = mContext;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return mAdapterDatas.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.wedingadapter_item, null);
			mViewHolder.textDate = (TextView) convertView.findViewById(R.id.textView_date);
			mViewHolder.scheduleLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout_schedule);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder = (ViewHolder) convertView.getTag();
			// A recycled row still holds the previous day's schedule views, so they are removed
			// here; otherwise the old rows and the new ones would stack up.
			mViewHolder.scheduleLayout.removeAllViews();
		}
		//刷新日期
		mViewHolder.textDate.setText(mAdapterDatas.get(position).getYearLabel() + "  " + mAdapterDatas.get(position).getDateText());
		//刷新行程列表
		refreshUserScheduleList(mViewHolder.scheduleLayout, mAdapterDatas.get(position).getScheduleList());
		return convertView;
	}
	class ViewHolder{
		public TextView textDate;
		public LinearLayout scheduleLayout;
	}
	/**
	 * This only appends views, so it relies on getView having emptied the layout first.
	 */
	private void refreshUserScheduleList(LinearLayout layout,final ArrayList<ScheduleItem2> scheduleList){
		for(int i = 0;i<scheduleList.size();i++){
			LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			View v = mInflater.inflate(R.layout.schedule_item2, null);
			ImageView	imageMealTimes = (ImageView) v.findViewById(R.id.imageView_meal_times);
			TextView textAddName = (TextView) v.findViewById(R.id.textView_addName);
			TextView textMealType = (TextView) v.findViewById(R.id.textView_meal_type);
			View view1 = v.findViewById(R.id.view1);
			// The separator is hidden only under the last schedule of the day.
			if(i == scheduleList.size() - 1){
				view1.setVisibility(View.GONE);
			}else{
				view1.setVisibility(View.VISIBLE);				
			}
			//只选了一个餐次就显示该餐次的图片，选了多个显示组合图片，五个都选了或都没选就显示所有
			String mealtimes = scheduleList.get(i).getMealTimes();
			int times = 0;
			int tempSelect = 9;
			// getMealTimes must have at least five characters. Each of the first five is a flag,
			// and tempSelect ends on the 1-based position of the last '1'. For "00100" that is 3
			// with times 1, so mealtimes_32 shows; "11000" gives times 2 and so tempSelect 0, the
			// combined image; "00000" keeps 9.
			for(int j = 0;j<5;j++){
				if(mealtimes.charAt(j) == '1'){
					tempSelect = j + 1;
					times ++;
				}
			}
			if(times == 5){
				tempSelect = 9;
			}else if(times > 1){
				tempSelect = 0;
			}
			switch (tempSelect) {
			case 1:
				imageMealTimes.setImageResource(R.drawable.mealtimes_12);
				break;
			case 2:
				imageMealTimes.setImageResource(R.drawable.mealtimes_22);
				break;
			case 3:
				imageMealTimes.setImageResource(R.drawable.mealtimes_32);
				break;
			case 4:
				imageMealTimes.setImageResource(R.drawable.mealtimes_42);
				break;			
			case 5:
				imageMealTimes.setImageResource(R.drawable.mealtimes_52);
				break;
			case 0:
				imageMealTimes.setImageResource(R.drawable.mealtimes_02);
				break;
			default:
				imageMealTimes.setImageResource(R.drawable.mealtimes_92);
				break;
			}
			// Only an exactly empty address gets the placeholder text.
			if("".equals(scheduleList.get(i).getAddress())){
				textAddName.setText("[未设地点]");
			}else{
				textAddName.setText(scheduleList.get(i).getAddress());
			}
			// mealType 1 to 4 map to typeNames[0] to [3]. Every other value uses typeNames[4], so
			// that array needs five entries.
			int states = scheduleList.get(i).getMealType();
			switch (states) {
			case 1:
				textMealType.setText(ScheduleUtils.typeNames[0]);
				break;
			case 2:
				textMealType.setText(ScheduleUtils.typeNames[1]);			
				break;
			case 3:
				textMealType.setText(ScheduleUtils.typeNames[2]);
				break;
			case 4:
				textMealType.setText(ScheduleUtils.typeNames[3]);
				break;
			default:
				textMealType.setText(ScheduleUtils.typeNames[4]);
				break;
			}
			//Tag记录该行程在列表中的位置
			v.setTag(i);
			//跳转到该行程的详情
			v.setOnClickListener(new View.OnClickListener() {						
				@Override
				public void onClick(View mView) {
					Intent mIntent = new Intent(mContext, ScheduleOneShowActivity.class);
					// scheduleList is the list captured for this day and the tag holds the index,
					// so a tap resolves to the schedule that was tapped.
					mIntent.putExtra("id", scheduleList.get((Integer)mView.getTag()).getId());
					mContext.startActivity(mIntent);
				}
			});
			layout.addView(v);			
		}
	}
}
