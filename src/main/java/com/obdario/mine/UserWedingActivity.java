/*
 * Shows one user's schedule days as a list grouped by date, split into a to-do tab and a done tab.
 * onCreate works out today, tomorrow and the day after as date strings. It then reads userId,
 * tempDate and fromRecorder from the intent, and when fromRecorder is set it picks the starting
 * tab from tempDate. Every onResume calls refreshDatas. That asks ScheduleTotalTable for the dates
 * of the current tab, loads each date's schedules from ScheduleTable and refills the list that
 * WedingAdapter holds by reference. The tab buttons flip isToDo and reload, and coming back from
 * the add screen triggers onResume and so another reload.
 */
package com.obdario.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.obdario.BaseActivity;
import com.obdario.database.table.ScheduleTable;
import com.obdario.database.table.ScheduleTotalTable;
import com.obdario.mine.adapter.WedingAdapter;
import com.obdario.mine.model.WedingDay;
import com.obdario.schedule.ScheduleOneNewActivity;
import com.obdario.schedule.model.ScheduleItem2;
import com.obdario.schedule.utils.ScheduleUtils;
import com.obdario.utils.widget.dialog.PMProgressDialog;
import com.umeng.analytics.MobclickAgent;
import com.viewgroup.zongdongyuan.R;

import java.util.ArrayList;
import java.util.Calendar;

public class UserWedingActivity extends BaseActivity implements View.OnClickListener{
	ImageView imageView_back;
	Button imageView_add,button_wedingToDo,button_wedingDone;
	ListView listWeding;
	ArrayList<WedingDay> mAdapterDatas;
	WedingAdapter mWedingAdapter;
	ScheduleTotalTable mTableTotal;
	ScheduleTable mTableschedule;
	PMProgressDialog dialog;
	String userId;
	/**
	 * true selects the to-do tab; it is passed to queryDates, so it decides which dates are
	 * loaded.
	 */
	boolean isToDo = true;
	int year = 0;
	/**
	 * A day label is added in refreshDatas only when a loaded date string equals one of these
	 * exactly.
	 */
	String today = "",tomorrow = "",theDayAfterTomorrow= "";
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UserWedingActivity");
	}

	/**
	 * Date string from the caller; with fromRecorder it picks the starting tab and the row to
	 * scroll to.
	 */
	private String tempDate = "";
	private boolean fromRecorder = false;
	
	/**
	 * Position of the row whose date equals tempDate; it stays 0 when no date matches.
	 */
	private int tempIndex = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userweding);
		Calendar giveDate = Calendar.getInstance(); 
		year = giveDate.get(Calendar.YEAR);
		int month = giveDate.get(Calendar.MONTH) + 1;
		int day = giveDate.get(Calendar.DAY_OF_MONTH);
		today = ScheduleUtils.formatDate(year, month, day);		
		tomorrow = ScheduleUtils.getTomorrow(giveDate);
		theDayAfterTomorrow = ScheduleUtils.getDayAfterTomorrow(Calendar.getInstance());
		Intent mIntent = getIntent();
		userId = mIntent.getStringExtra("userId");
		tempDate = mIntent.getStringExtra("tempDate");
		fromRecorder = mIntent.getBooleanExtra("fromRecorder", false);
		mTableTotal = new ScheduleTotalTable(UserWedingActivity.this);
		mTableschedule = new ScheduleTable(UserWedingActivity.this);
		dialog = new PMProgressDialog(UserWedingActivity.this);
		// This has to run before the first onResume, because refreshDatas uses the list and
		// adapter that initAllViews creates.
		initAllViews();
		if(fromRecorder){
			// Both strings are parsed as integers, so tempDate must be numeric and written like
			// today, or Integer.valueOf throws. A date before today opens the done tab; today or
			// later opens the to-do tab.
			if(Integer.valueOf(tempDate) < Integer.valueOf(today)){
				isToDo = false;
				button_wedingDone.setBackgroundResource(R.drawable.icon_weding_focus);	
				button_wedingDone.setTextColor(getResources().getColor(R.color.color_red_text2));			
				button_wedingToDo.setBackgroundColor(getResources().getColor(R.color.color_nocolor));	
				button_wedingToDo.setTextColor(getResources().getColor(R.color.color_white));				
			}else{
				isToDo = true;
				button_wedingToDo.setBackgroundResource(R.drawable.icon_weding_focus);
				button_wedingToDo.setTextColor(getResources().getColor(R.color.color_red_text2));				
				button_wedingDone.setBackgroundColor(getResources().getColor(R.color.color_nocolor));
				button_wedingDone.setTextColor(getResources().getColor(R.color.color_white));		
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		refreshDatas();
		MobclickAgent.onPageStart("UserWedingActivity");
	}

	private void refreshDatas(){
		// Clearing first keeps rows from repeating, since each onResume and each tab switch
		// reloads every date.
		mAdapterDatas.clear();
		dialog.setMsgText(getString(R.string.handle));
		dialog.show();
		ArrayList<String> mDateList = mTableTotal.queryDates(userId, today, isToDo);
		for(int i =0 ;i<mDateList.size();i++){
			String month = mDateList.get(i);
			ArrayList<ScheduleItem2> mScheduleList = mTableschedule.getSchedulesByDate(mDateList.get(i));	
			// The header is month-day and weekday joined by two spaces; one of the day labels
			// below may be appended.
			String dateText = ScheduleUtils.formatMonthDay(Integer.valueOf(mDateList.get(i))) + "  " + ScheduleUtils.getWeekName(Integer.valueOf(mDateList.get(i)));
			if(today.equals(mDateList.get(i))){
				dateText +="  (今天)";
			}else if(tomorrow.equals(mDateList.get(i))){
				dateText +="  (明天)";
			}else if(theDayAfterTomorrow.equals(mDateList.get(i))){
				dateText +="  (后天)";
			}
			WedingDay mWedingDay = new WedingDay(ScheduleUtils.getYearLabel(year, Integer.valueOf(mDateList.get(i))),dateText,mScheduleList);
			mAdapterDatas.add(mWedingDay);
			// If several dates match, the index of the last one is kept.
			if(fromRecorder && month.equalsIgnoreCase(tempDate)){
				tempIndex = i;
			}
		}
		mWedingAdapter.notifyDataSetChanged();
		dialog.dismiss();
		// num starts at 1 and is raised here, so the jump to tempIndex happens only on the first
		// refresh; later reloads from onResume or tab switches do not jump.
		if(fromRecorder && num <= 1){
			num++;
			listWeding.setSelection(tempIndex);
		}
		
	}
	/**
	 * Counts the one-time scroll in refreshDatas.
	 */
	private int num = 1;

	private void initAllViews(){

		imageView_back = (ImageView) findViewById(R.id.imageView_back);
		imageView_add = (Button) findViewById(R.id.imageView_add);
		button_wedingToDo = (Button) findViewById(R.id.button_wedingToDo);
		button_wedingDone = (Button) findViewById(R.id.button_wedingDone);

		imageView_add.setOnClickListener(UserWedingActivity.this);
		imageView_back.setOnClickListener(UserWedingActivity.this);
		button_wedingToDo.setOnClickListener(UserWedingActivity.this);
		button_wedingDone.setOnClickListener(UserWedingActivity.this);

		listWeding = (ListView) findViewById(R.id.scrollView_friend);
		

		mAdapterDatas = new ArrayList<WedingDay>();
		mWedingAdapter = new WedingAdapter(UserWedingActivity.this, mAdapterDatas);
		listWeding.setAdapter(mWedingAdapter);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_back:
			finish();
			break;
		case R.id.imageView_add:
			Intent intent1 = new Intent(UserWedingActivity.this,ScheduleOneNewActivity.class);
			// The new schedule screen is given today's date from ScheduleUtils, not tempDate.
			intent1.putExtra("date", ScheduleUtils.getToday());
			startActivity(intent1);
			break;
		case R.id.button_wedingToDo:
			// Only a switch away from the done tab does anything; tapping the tab already shown
			// neither restyles nor reloads.
			if(!isToDo){
				isToDo = isToDo ? false : true;
				button_wedingToDo.setBackgroundResource(R.drawable.icon_weding_focus);
				button_wedingToDo.setTextColor(getResources().getColor(R.color.color_red_text2));				
				button_wedingDone.setBackgroundColor(getResources().getColor(R.color.color_nocolor));
				button_wedingDone.setTextColor(getResources().getColor(R.color.color_white));				
				refreshDatas();
			}
			break;
		case R.id.button_wedingDone:
			// Likewise acts only when leaving the to-do tab.
			if(isToDo){
				isToDo = isToDo ? false : true;
				button_wedingDone.setBackgroundResource(R.drawable.icon_weding_focus);	
				button_wedingDone.setTextColor(getResources().getColor(R.color.color_red_text2));			
				button_wedingToDo.setBackgroundColor(getResources().getColor(R.color.color_nocolor));	
				button_wedingToDo.setTextColor(getResources().getColor(R.color.color_white));				
				refreshDatas();
			}
			break;

		default:
			break;
		}

	}
}
