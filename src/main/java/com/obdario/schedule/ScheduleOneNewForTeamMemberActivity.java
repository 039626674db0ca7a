/*
 * Shows one team member's schedule entries for a single day and lets the user open the screen for
 * creating a schedule on that member's behalf. onCreate reads the member name, day label, date and
 * touid from the launching intent, builds the title views, then prepares one ScheduleOneRequest
 * bound to that date and touid. Every onResume posts that request when a network is available. The
 * request callbacks drive a shared progress dialog, and onSuccess rebuilds the row list from the
 * "posts" array, choosing a meal-time icon from each post's period flags and a label from its
 * type.
 */
package com.obdario.schedule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdario.BaseActivity;
import com.obdario.PMApplication;
import com.obdario.api.ApiResponse;
import com.obdario.api.ResponseListener;
import com.obdario.schedule.request.ScheduleOneRequest;
import com.obdario.schedule.utils.ScheduleUtils;
import com.obdario.utils.NetworkUtils;
import com.obdario.utils.ToastUtils;
import com.obdario.utils.widget.dialog.PMProgressDialog;
import com.umeng.analytics.MobclickAgent;
import com.viewgroup.zongdongyuan.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ScheduleOneNewForTeamMemberActivity extends BaseActivity
implements View.OnClickListener,ResponseListener
{
	// 布局
	String userName,date,dateName,touid;
	/**
	 * Created in initAllViews and shared by the request callbacks: onStart shows it, and onSuccess
	 * and onFailure dismiss it.
	 */
	PMProgressDialog dialog;
	TextView  textView_title, textView_title2;
	ImageView imageView_back;
	RelativeLayout team_layout_addNewSchedule;
	LinearLayout team_linearLayout_schedule_user;
	/**
	 * Built once in onCreate and reused, so each post sends the same date and touid read from the
	 * intent.
	 */
	ScheduleOneRequest mRequest;
	
	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("ScheduleOneNewForTeamMemberActivity");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_new_teammember);
		Intent intent=getIntent();
		userName=intent.getStringExtra("userName");
		dateName=intent.getStringExtra("dateName");
		date  =intent.getStringExtra("date");
		touid=intent.getStringExtra("touid");
		
		initAllViews();
		// Views come first because the dialog the request callbacks use is created in
		// initAllViews; onResume, which posts the request, always runs after onCreate, so mRequest
		// is set by then.
		initmRequest();
		
	}
	/**
	 * 页面出现
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart("ScheduleOneNewForTeamMemberActivity");
		
		if(NetworkUtils.isNetworkAvailable(PMApplication.getAppContext()))
		{
			// Posting here rather than in onCreate reloads the list each time the screen returns
			// to the front, including after the create screen closes; without a network nothing is
			// sent and the rows already shown stay.
			mRequest.executePost();
		}
	}
	/**初始化请求*/
	private void initmRequest() {
		mRequest = new ScheduleOneRequest(ScheduleOneNewForTeamMemberActivity.this);
		mRequest.setDate(date);
		mRequest.setTouid(touid);
		mRequest.setOnResponseListener(this);
	}
	/**
	 * 初始化view
	 */
	private void initAllViews()
	{
		dialog = new PMProgressDialog(this);
		textView_title=(TextView)findViewById(R.id.textView_title);
		textView_title2=(TextView)findViewById(R.id.textView_title2);
		imageView_back=(ImageView)findViewById(R.id.imageView_back);
		team_linearLayout_schedule_user=(LinearLayout)findViewById(R.id.team_linearLayout_schedule_user);
		team_layout_addNewSchedule=(RelativeLayout)findViewById(R.id.team_layout_addNewSchedule);
		//事件
		imageView_back.setOnClickListener(this);
		team_layout_addNewSchedule.setOnClickListener(this);
		//加载数据
		textView_title.setText(userName+"的档期");
		textView_title2.setText(dateName);
	}
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.imageView_back:
				finish();
				break;
			case R.id.team_layout_addNewSchedule:
				if(NetworkUtils.isNetworkAvailable(PMApplication.getAppContext()))
				{
					// The same date and touid are forwarded so the new entry is made for this
					// member on this day; request code 3 is what comes back with the result.
					Intent intent=new Intent(this,ScheduleOneNewActivity.class);	
					intent.putExtra("date", date);
					intent.putExtra("touid", touid);
					startActivityForResult(intent,3);
				}
				else
				{
					ToastUtils.showToast(this, "没有网络,不能帮他创建档期");
				}
				break;
		}
	}
	@Override
	public void onFailure(ApiResponse response)
	{
		dialog.dismiss();
	}
	@Override
	public void onStart(ApiResponse response)
	{
		dialog.setMsgText(getString(R.string.handle));
		dialog.show();
	}
	@Override
	public void onSuccess(ApiResponse response)
	{
		dialog.dismiss();
		try
		{
			// A body that is not a JSON object fails the cast and lands in the catch below, like
			// any missing key.
			JSONObject object = (JSONObject) new JSONTokener(response.getBody()).nextValue();
			if(object.getInt("status")==1)
			{
				object = object.getJSONObject("msg");
				JSONArray jsonArray = object.getJSONArray("posts");
				// Clearing first keeps repeated resumes from stacking a second copy of the rows.
				team_linearLayout_schedule_user.removeAllViews();
				for (int i = 0; i < jsonArray.length(); i++)
				{
					View childView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.schedule_item, null);
					
					ImageView imageView_meal_times = (ImageView) childView.findViewById(R.id.imageView_meal_times);
					TextView textView_addName = (TextView) childView.findViewById(R.id.textView_addName);
					TextView textView_meal_type = (TextView) childView.findViewById(R.id.textView_meal_type);
					object = (JSONObject) jsonArray.get(i);
					
					// period 的前五位为各时段标记，'1' 表示该时段已安排
					String periodStr = object.getString("period");
					// workNum counts the set flags, and workTimes ends as the 1-based position of
					// the last set flag, with 9 meaning "none". A period shorter than five
					// characters throws and is handled by the catch.
					int workNum = 0;
					int workTimes = 9;
					for (int j = 0; j < 5; j++)
					{
						if (periodStr.charAt(j) == '1')
						{
							workNum++;
							workTimes = j + 1;
						}
					}
					// Example: "01000" gives workNum 1 and workTimes 2, so mealtimes_22 is used.
					// "11000" has more than one flag, so it becomes 0 and mealtimes_02. "11111"
					// becomes 9, and "00000" stays 9; both use the default mealtimes_92.
					if (workNum == 5)
					{
						workTimes = 9;
					}
					else if (workNum > 1)
					{
						workTimes = 0;
					}
					switch (workTimes)
					{
						case 0:
							imageView_meal_times.setImageResource(R.drawable.mealtimes_02);
							break;
						case 1:
							imageView_meal_times.setImageResource(R.drawable.mealtimes_12);
							break;
						case 2:
							imageView_meal_times.setImageResource(R.drawable.mealtimes_22);
							break;
						case 3:
							imageView_meal_times.setImageResource(R.drawable.mealtimes_32);
							break;
						case 4:
							imageView_meal_times.setImageResource(R.drawable.mealtimes_42);
							break;
						case 5:
							imageView_meal_times.setImageResource(R.drawable.mealtimes_52);
							break;
						default:
							imageView_meal_times.setImageResource(R.drawable.mealtimes_92);
							break;
					}
					if ("".equals(object.getString("location")))
					{
						textView_addName.setText("[未设地点]");
					}
					else
					{
						textView_addName.setText(object.getString("location"));
					}
					// Types 1 to 4 map to typeNames[0] through typeNames[3]; any other value,
					// including 0, uses typeNames[4].
					switch (object.getInt("type"))
					{
						case 1:
							textView_meal_type.setText(ScheduleUtils.typeNames[0]);
							break;
						case 2:
							textView_meal_type.setText(ScheduleUtils.typeNames[1]);
							break;
						case 3:
							textView_meal_type.setText(ScheduleUtils.typeNames[2]);
							break;
						case 4:
							textView_meal_type.setText(ScheduleUtils.typeNames[3]);
							break;
						default:
							textView_meal_type.setText(ScheduleUtils.typeNames[4]);
							break;
					}
					
					// The post id is kept as the row's tag, but tapping a row only shows a toast
					// denying access to the details.
					childView.setTag(object.getString("id"));
					childView.setOnClickListener(new View.OnClickListener()
						{
							
							@Override
							public void onClick(View v)
							{
								ToastUtils.showToast(ScheduleOneNewForTeamMemberActivity.this, "您无权查看详情！");
							}
						});
					team_linearLayout_schedule_user.addView(childView);
				}
			}
			else
			{
				ToastUtils.showToast(this, object.getString("msg"));
			}
		}
		catch (Exception e)
		{
			// Any parse problem, such as a bad cast, a missing key or a short period string, shows
			// a generic failure toast and logs the raw body.
			ToastUtils.showToast(this, "操作失败！");
			Log.v("解析json错误", response.getBody());
			e.printStackTrace();
		}
	}
	
}
