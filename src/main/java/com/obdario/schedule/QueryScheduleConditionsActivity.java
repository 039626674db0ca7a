/*
 * Collects search conditions for a schedule query (a date, one or more of five day-part slots, one
 * job type and a region) and hands them to QueryScheduleResultActivity. onCreate creates the
 * address table and the two list adapters, wires the views, builds the job-type button grid and
 * resolves the region id before reading the "date" extra. Click handlers and two list listeners
 * update the shared fields time_meal, mjobId, cid and date in place. The search button reads all
 * four fields and starts the result screen only if at least one slot is on.
 */
package com.obdario.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdario.AppConstants;
import com.obdario.BaseActivity;
import com.obdario.db.table.AddressTable;
import com.obdario.db.table.JobTable;
import com.obdario.db.table.UserTable;
import com.obdario.login.bean.AddressItem;
import com.obdario.login.model.JobType;
import com.obdario.login.model.UserInfo;
import com.obdario.schedule.adapter.AddressAdapter_Qu;
import com.obdario.schedule.adapter.AddressAdapter_shi;
import com.obdario.schedule.utils.ScheduleUtils;
import com.obdario.utils.PreferenceUtils;
import com.obdario.utils.ToastUtils;
import com.obdario.utils.widget.datepicker.DatePickerHelper;
import com.umeng.analytics.MobclickAgent;
import com.viewgroup.zongdongyuan.R;

import java.util.ArrayList;

public class QueryScheduleConditionsActivity extends BaseActivity implements
		View.OnClickListener {
	ImageView imageView_back;
	RelativeLayout relativeLayout_xundang, relativeLayout_addr;
	RelativeLayout relativeLayout_addr2, layoutDate;// 地址小层
	private Button mealTimeBtn0, mealTimeBtn1, mealTimeBtn2, mealTimeBtn3,
			mealTimeBtn4;
	/**
	 * Flag per day-part slot, 1 for selected and 0 for not; the index matches mealName and
	 * mealTimeBtn0 to mealTimeBtn4.
	 */
	int[] time_meal = new int[5];
	String[] mealName = { "上午", "午宴", "下午", "晚宴", "晚上" };

	LinearLayout linearlayou_job;

	View view_addr2;

	TextView textView_addr, textView_date;

	ListView listView_msg01, listView_msg02;

	/**
	 * Address id of the chosen region, read from and written to preferences under shareSaveKey.
	 */
	int cid;

	/**
	 * Text colors for unselected and selected buttons; they must be loaded before
	 * initJobTypesDatas styles the job buttons.
	 */
	int color_tv, color_tv_selected;
	// 选择好的btn
	Button lastSelectedTV;

	DatePickerHelper mMeachilDatePicker;
	RelativeLayout relativeLayout_datechooseview;
	Button button_date_confirm, button_date_cancel;// 确认 取消

	AddressAdapter_shi mAddressAdapter_Shi;
	AddressAdapter_Qu mAddressAdapter_Qu;

	/**
	 * Both lists are cleared and refilled in place, never reassigned, because the adapters built
	 * in onCreate hold these same instances.
	 */
	ArrayList<AddressItem> mDatas_Shi;
	ArrayList<AddressItem> mDatas_Qu;
	AddressTable mTable;

	/**
	 * Numeric string passed to Integer.valueOf wherever it is used; the date picker's confirm
	 * button replaces it with year, two-digit month and two-digit day.
	 */
	String date = "";
	/**
	 * Job type id that starts out selected; initJobTypesDatas highlights the button whose id
	 * equals this value.
	 */
	int mjobId = 2;

	private String shareSaveKey = "cid";

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("QueryScheduleConditionsActivity");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("QueryScheduleConditionsActivity");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scheduleconditions);
		// The table and adapters are created before initAllViews, which attaches the adapters to
		// the list views and registers listeners that use the table.
		mTable = new AddressTable(this);
		mDatas_Shi = new ArrayList<AddressItem>();
		mDatas_Qu = new ArrayList<AddressItem>();
		mAddressAdapter_Shi = new AddressAdapter_shi(this, mDatas_Shi);
		mAddressAdapter_Qu = new AddressAdapter_Qu(this, mDatas_Qu);
		initAllViews();
		// Runs after initAllViews because it writes to textView_addr.
		initCid();

		// The caller must put a numeric "date" extra, since it is parsed with Integer.valueOf
		// right below.
		date = getIntent().getStringExtra("date");
		// Slot 1 starts selected, so a search with no taps sends period "01000".
		time_meal[1] = 1;
		textView_date.setText(ScheduleUtils.formatDate(Integer
				.valueOf(date))
				+ "  "
				+ ScheduleUtils.getWeekName(Integer
				.valueOf(date)));
	}

	private void initCid() {

		// A stored value of 0 is treated as "no region saved yet".
		cid = PreferenceUtils.getInt(this, shareSaveKey);
		if (cid == 0) {
			UserTable mLoginDB = new UserTable(this);
			UserInfo mUser = mLoginDB
					.getUser(AppConstants.uid);
			// Falls back to the logged-in user's city, then to id 7 when no user row exists.
			if (mUser != null)
				cid = mUser.getCity();
			else {
				cid = 7;
			}
		}
		// The label shows only the city name when its parent is top level (parentId 0); otherwise
		// it shows the parent's name, a space, then the city name.
		AddressItem mCity = mTable
				.getItem(cid);
		AddressItem province = mTable
				.getItem(mCity.getParentId());
		if (province.getParentId() == 0) {
			textView_addr.setText(mCity.getName());
		} else {
			textView_addr.setText(province.getName() + " " + mCity.getName());
		}

	}

	private void initAllViews() {

		relativeLayout_addr2 = (RelativeLayout) findViewById(R.id.relativeLayout_addr2);
		view_addr2 = findViewById(R.id.view_addr2);
		view_addr2.setOnClickListener(this);
		listView_msg01 = (ListView) findViewById(R.id.listView_msg01);
		listView_msg02 = (ListView) findViewById(R.id.listView_msg02);
		listView_msg01.setAdapter(mAddressAdapter_Shi);
		listView_msg02.setAdapter(mAddressAdapter_Qu);
		color_tv_selected = getResources().getColor(R.color.color_white);
		color_tv = getResources().getColor(R.color.color_greg);
		mMeachilDatePicker = new DatePickerHelper(
				this);

		// The date panel holds its own confirm and cancel buttons, so they are looked up inside
		// it.
		relativeLayout_datechooseview = (RelativeLayout) findViewById(R.id.relativeLayout_datechooseview);
		button_date_confirm = (Button) relativeLayout_datechooseview
				.findViewById(R.id.button_date_confirm);
		button_date_cancel = (Button) relativeLayout_datechooseview
				.findViewById(R.id.button_date_cancel);
		button_date_confirm.setOnClickListener(this);
		button_date_cancel.setOnClickListener(this);

		relativeLayout_addr = (RelativeLayout) findViewById(R.id.relativeLayout_addr);
		relativeLayout_addr.setOnClickListener(this);
		imageView_back = (ImageView) findViewById(R.id.imageView_back);

		relativeLayout_xundang = (RelativeLayout) findViewById(R.id.relativeLayout_xundang);
		textView_date = (TextView) findViewById(R.id.textView_date);
		textView_addr = (TextView) findViewById(R.id.textView_addr);

		imageView_back.setOnClickListener(this);
		layoutDate = (RelativeLayout) findViewById(R.id.relativeLayout_level);
		layoutDate.setOnClickListener(this);
		relativeLayout_xundang.setOnClickListener(this);

		// 加载时间按钮

		mealTimeBtn0 = (Button) findViewById(R.id.btn_mealtime0);
		mealTimeBtn1 = (Button) findViewById(R.id.btn_mealtime1);
		mealTimeBtn2 = (Button) findViewById(R.id.btn_mealtime2);
		mealTimeBtn3 = (Button) findViewById(R.id.btn_mealtime3);
		mealTimeBtn4 = (Button) findViewById(R.id.btn_mealtime4);
		mealTimeBtn0.setOnClickListener(this);
		mealTimeBtn1.setOnClickListener(this);
		mealTimeBtn2.setOnClickListener(this);
		mealTimeBtn3.setOnClickListener(this);
		mealTimeBtn4.setOnClickListener(this);

		// 行业
		linearlayou_job = (LinearLayout) findViewById(R.id.linearlayou_job);
		// Needs linearlayou_job and both colors already set.
		initJobTypesDatas();
		listView_msg01.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View v,
									int position, long id) {

				// Loads the tapped city's children and puts a synthetic first row that reuses the
				// city's own id with the name "全" plus the city name, so choosing that row selects
				// the whole city.
				AddressItem mCity = mDatas_Shi.get(position);
				ArrayList<AddressItem> list = mTable
						.getChildren(mCity
								.getId());
				list.add(0, new AddressItem(mCity.getId(), "全" + mCity.getName(),
						mCity.getParentId(), mCity.getCode()));
				mDatas_Qu.clear();
				mDatas_Qu.addAll(list);
				mAddressAdapter_Qu.notifyDataSetChanged();
				mAddressAdapter_Shi.setView(position);

			}

		});

		listView_msg02.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View v,
									int position, long id) {
				// Picking a district hides the panel, saves its id so later launches start there,
				// and reruns initCid to refresh the label.
				relativeLayout_addr2.setVisibility(View.GONE);
				cid = mDatas_Qu.get(position).getId();
				PreferenceUtils.putInt(QueryScheduleConditionsActivity.this, shareSaveKey, cid);
				initCid();

			}

		});

	}

	private void initJobTypesDatas() {
		Display d = this.getWindowManager().getDefaultDisplay();
		// Sizes scale with screen width against a 720 baseline: on a 1080-wide screen a button is
		// 135 by 90 and margin is 15.
		int width = d.getWidth() * 90 / 720;
		int height = d.getWidth() * 60 / 720;
		JobTable jobTypeDao = new JobTable(this);
		ArrayList<JobType> mDatas = jobTypeDao
				.getJobTypes();
		LinearLayout f = null;
		for (int i = 0; i < mDatas.size(); i++) {
			// Every fifth button starts a new horizontal row, so rows hold at most five buttons.
			if (i % 5 == 0) {
				f = new LinearLayout(this);
				f.setOrientation(LinearLayout.HORIZONTAL);
				linearlayou_job.addView(f);
			}
			// The first five buttons get twice the top margin of later ones; with margin 15 that
			// is 30 for the first row and 15 after it.
			int index = i >= 5 ? 1 : 2;
			Button btn = (Button) LayoutInflater.from(this).inflate(
					R.layout.job_buttonitem, null);
			int margin = d.getWidth() * 10 / 720;
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, margin * index, margin * 2, margin);
			btn.setLayoutParams(lp);
			btn.setWidth(width);
			btn.setHeight(height);
			btn.setTextColor(color_tv);
			btn.setGravity(Gravity.CENTER);
			btn.setText(mDatas.get(i).getName());
			// The id is stored as a string tag and parsed back into mjobId on click.
			btn.setTag(mDatas.get(i).getId() + "");
			f.addView(btn);
			if (mDatas.get(i).getId() == mjobId) {
				btn.setTextColor(color_tv_selected);
				btn.setBackgroundResource(R.drawable.btn_style_redsolid);
				lastSelectedTV = btn;
			}
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the button that is already selected does nothing.
					if (lastSelectedTV != null) {
						String tmpTag = (String) v.getTag();
						String lastTag = (String) lastSelectedTV.getTag();
						if (tmpTag != null && tmpTag.equalsIgnoreCase(lastTag)) {
							return;
						}
					}
					if (lastSelectedTV != null) {
						lastSelectedTV.setTextColor(color_tv);
						lastSelectedTV
								.setBackgroundResource(R.drawable.btn_style_dashline);
					}
					((Button) v).setTextColor(color_tv_selected);
					((Button) v).setBackgroundResource(R.drawable.btn_style_redsolid);
					mjobId = Integer.valueOf("" + v.getTag());
					lastSelectedTV = (Button) v;
				}
			});
		}

	}

	/**
	 * 根据多选时间 得到选择时间段
	 */
	private String getTimesName(int[] mt) {
		// Each selected slot adds a space and its name, so the label only lacks a leading space
		// when slot 0 is on; for example {0,1,0,1,0} gives " 午宴 晚宴".
		String tmpStr = "";
		if (mt[0] == 1) {
			tmpStr = mealName[0];
		}
		if (mt[1] == 1) {
			tmpStr = tmpStr + " " + mealName[1];
		}
		if (mt[2] == 1) {
			tmpStr = tmpStr + " " + mealName[2];
		}
		if (mt[3] == 1) {
			tmpStr = tmpStr + " " + mealName[3];
		}
		if (mt[4] == 1) {
			tmpStr = tmpStr + " " + mealName[4];
		}
		// No slot gives "请选择", and all five give "全天" instead of the list.
		if ("".equals(tmpStr)) {
			tmpStr = "请选择";
		} else if (mt[0] == 1 && mt[1] == 1 && mt[2] == 1 && mt[3] == 1
				&& mt[4] == 1) {
			tmpStr = "全天";
		}
		return tmpStr;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imageView_back:
				finish();
				break;
			case R.id.button_date_confirm:
				String mMonth, mDay;
				mMonth = mMeachilDatePicker.getMonth();
				mDay = mMeachilDatePicker.getDay();
				// Adding the int 0 to a string concatenates, so a month "3" becomes "03"; the day
				// is padded the same way, giving an eight-digit value for a four-digit year.
				mMonth = mMonth.length() != 2 ? 0 + mMonth
						: mMonth;
				mDay = mDay.length() == 2 ? mDay
						: 0 + mDay;
				date = mMeachilDatePicker.getYear() + mMonth
						+ mDay;
				((TextView) button_date_confirm.getTag())
						.setText(ScheduleUtils
								.formatDate(Integer
										.valueOf(date))
								+ "  "
								+ ScheduleUtils
								.getWeekName(Integer
										.valueOf(date)));

				// Hidden with INVISIBLE rather than GONE, so the panel keeps its layout space.
				relativeLayout_datechooseview.setVisibility(View.INVISIBLE);
				break;
			case R.id.button_date_cancel:
				relativeLayout_datechooseview
						.setVisibility(RelativeLayout.INVISIBLE);
				break;

			// Each slot button flips its flag and swaps between the dashed gray style and the
			// solid red style with white text; the four cases below repeat this for their own
			// index.
			case R.id.btn_mealtime0:
				if (time_meal[0] == 1) {
					time_meal[0] = 0;
					mealTimeBtn0.setTextColor(getResources().getColor(
							R.color.color_greg));
					mealTimeBtn0
							.setBackgroundResource(R.drawable.btn_style_dashline);
				} else {
					time_meal[0] = 1;
					mealTimeBtn0.setTextColor(getResources().getColor(
							R.color.color_white));
					mealTimeBtn0
							.setBackgroundResource(R.drawable.btn_style_redsolid);

				}

				break;
			case R.id.btn_mealtime1:
				if (time_meal[1] == 1) {
					time_meal[1] = 0;
					mealTimeBtn1.setTextColor(getResources().getColor(
							R.color.color_greg));
					mealTimeBtn1
							.setBackgroundResource(R.drawable.btn_style_dashline);
				} else {
					time_meal[1] = 1;
					mealTimeBtn1.setTextColor(getResources().getColor(
							R.color.color_white));
					mealTimeBtn1
							.setBackgroundResource(R.drawable.btn_style_redsolid);

				}

				break;
			case R.id.btn_mealtime2:
				if (time_meal[2] == 1) {
					time_meal[2] = 0;
					mealTimeBtn2.setTextColor(getResources().getColor(
							R.color.color_greg));
					mealTimeBtn2
							.setBackgroundResource(R.drawable.btn_style_dashline);
				} else {
					time_meal[2] = 1;
					mealTimeBtn2.setTextColor(getResources().getColor(
							R.color.color_white));
					mealTimeBtn2
							.setBackgroundResource(R.drawable.btn_style_redsolid);

				}

				break;
			case R.id.btn_mealtime3:
				if (time_meal[3] == 1) {
					time_meal[3] = 0;
					mealTimeBtn3.setTextColor(getResources().getColor(
							R.color.color_greg));
					mealTimeBtn3
							.setBackgroundResource(R.drawable.btn_style_dashline);
				} else {
					time_meal[3] = 1;
					mealTimeBtn3.setTextColor(getResources().getColor(
							R.color.color_white));
					mealTimeBtn3
							.setBackgroundResource(R.drawable.btn_style_redsolid);

				}

				break;
			case R.id.btn_mealtime4:
				if (time_meal[4] == 1) {
					time_meal[4] = 0;
					mealTimeBtn4.setTextColor(getResources().getColor(
							R.color.color_greg));
					mealTimeBtn4
							.setBackgroundResource(R.drawable.btn_style_dashline);
				} else {
					time_meal[4] = 1;
					mealTimeBtn4.setTextColor(getResources().getColor(
							R.color.color_white));
					mealTimeBtn4
							.setBackgroundResource(R.drawable.btn_style_redsolid);

				}

				break;
			case R.id.relativeLayout_level:// 选择日期
				// The tag must be set before the panel is shown, because the confirm case reads
				// it.
				button_date_confirm.setTag(textView_date);
				relativeLayout_datechooseview.setVisibility(View.VISIBLE);
				mMeachilDatePicker.show(relativeLayout_datechooseview,
						date);
				break;
			// Tapping this view closes the region panel without changing cid.
			case R.id.view_addr2:
				relativeLayout_addr2.setVisibility(View.GONE);
				break;

			case R.id.relativeLayout_addr:// 区域
				showAddr();
				break;
			case R.id.relativeLayout_xundang: // 寻档按钮
				Intent it = new Intent(this, QueryScheduleResultActivity.class);
				it.putExtra("dateName", ScheduleUtils.getDateName(Integer
						.valueOf(date)));
				it.putExtra("date", date);
				// The period extra is the five flags joined in slot order, for example {1,1,0,0,1}
				// gives "11001".
				it.putExtra("period", time_meal[0] + "" + time_meal[1] + ""
						+ time_meal[2] + "" + time_meal[3] + "" + time_meal[4]);
				it.putExtra("timeStr", getTimesName(time_meal));
				it.putExtra("mjobId", mjobId);
				it.putExtra("cid", cid);
				// "00000" means no slot is selected, so a toast is shown instead of starting the
				// search.
				if ("00000".equalsIgnoreCase(time_meal[0] + "" + time_meal[1]
						+ "" + time_meal[2] + "" + time_meal[3] + ""
						+ time_meal[4])) {
					ToastUtils.showToast(this, "请至少选择一个时段");
				} else {
					startActivity(it);
				}
				break;
			default:
				break;
		}

	}

	private void showAddr() {
		relativeLayout_addr2.setVisibility(View.VISIBLE);
		AddressItem mCity = mTable
				.getItem(cid);
		AddressItem province = mTable
				.getItem(mCity.getParentId());
		// When the city's parent itself has a parent, the list is filled from the grandparent's
		// children instead.
		if (province.getParentId() != 0)
			province = mTable
					.getItem(province.getParentId());
		ArrayList<AddressItem> list = mTable
				.getChildren(province.getId());
		// Only the city list is refilled here; the district list is filled when a city row is
		// tapped.
		mDatas_Shi.clear();
		mDatas_Shi.addAll(list);
		mAddressAdapter_Shi.notifyDataSetChanged();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While the region panel is open, back closes it and returns false instead of leaving
			// the screen.
			if (relativeLayout_addr2.getVisibility() == View.VISIBLE) {
				relativeLayout_addr2.setVisibility(View.GONE);
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
