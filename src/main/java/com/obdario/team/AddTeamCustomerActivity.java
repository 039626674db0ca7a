/*
 * Shows a group's partners of one job type in a paged list, with a row of tabs to switch job type,
 * a load-more footer and a link to the keyword search screen. onCreate sets up a
 * PartnerListRequest of type "groupPartya" and reads the group id from the intent. initViews
 * builds the tabs from JobTable and puts the first tab's id on the request, and onResume then
 * fetches page 1. The request calls back into onStart, onSuccess and onFailure, and onSuccess
 * fills listDatas, which the adapter shares. A connectivity receiver adds or removes the "not
 * connected" suffix on the title.
 */
package com.obdario.team;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdario.BaseActivity;
import com.obdario.NetListenerReceiver;
import com.obdario.NetStateListener;
import com.obdario.PMApplication;
import com.obdario.api.ApiResponse;
import com.obdario.api.ResponseListener;
import com.obdario.db.table.JobTable;
import com.obdario.login.model.JobType;
import com.obdario.partner.model.PartnerInfo;
import com.obdario.partner.request.PartnerListRequest;
import com.obdario.team.adapter.TeamMarageCustomerAdapter;
import com.obdario.utils.NetworkUtils;
import com.obdario.utils.ToastUtils;
import com.obdario.utils.widget.dialog.PMProgressDialog;
import com.umeng.analytics.MobclickAgent;
import com.viewgroup.zongdongyuan.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AddTeamCustomerActivity extends BaseActivity implements OnClickListener , ResponseListener{
	/**
	 * Taken from the "groupid" intent extra in onCreate, where getStringExtra gives null if the
	 * extra is missing. It is handed to the adapter and forwarded to the search screen.
	 */
	String groupId ="";
	/**
	 * Tab text sizes in sp, scaled from a 720-pixel-wide design and divided by scaledDensity;
	 * initViews computes them.
	 */
	int textSize_tv;
	int textSize_tv_selected;
	int color_tv;
	int color_tv_selected;
	PartnerListRequest mRequest;
	PMProgressDialog dialog;
	TextView textView_title,textView_notify;
	ImageView image_search;
	ImageView imageView_back;
	LinearLayout linearlayou_job;
	ListView scrollView_friend;
	TeamMarageCustomerAdapter mAdapter ;
	/**
	 * Backing list shared with mAdapter; onSuccess clears it or appends to it and then notifies
	 * the adapter.
	 */
	ArrayList<PartnerInfo> listDatas;
	/**
	 * Tab now styled as selected; its Integer tag is the job id on the request.
	 */
	TextView lastSelectedTV;
	RelativeLayout layout_toast_delete;
	LinearLayout layout_addNewSchedule ;
	Button button_addmore;
	NetListenerReceiver receiver;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registerReceiver call that onCreate makes through registerNetListener.
		unregisterReceiver(receiver);
	}

	@Override
	protected void onPause() {
		super.onPause();
		/**友盟统计*/
		MobclickAgent.onPageEnd("TeamMarageCustomerActivity");
	}
	@Override
	protected void onResume() {
		super.onResume();
		/**友盟统计*/
		MobclickAgent.onPageStart("TeamMarageCustomerActivity");
		// Fetches on every resume, the first one included. onCreate has already set the job id to
		// the first tab through initViews. Page 1 replaces the list instead of appending to it.
		mRequest.setPage(1);
		mRequest.executePost();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.teammaragecustomer);
		// The request reports back to this activity's onStart, onSuccess and onFailure.
		mRequest = new PartnerListRequest(this);
		mRequest.setOnResponseListener(this);
		dialog =new PMProgressDialog(this);
		groupId =getIntent().getStringExtra("groupid");
		mRequest.setType("groupPartya");		
		// Must run before the title is set and before onResume fetches, since it looks up
		// textView_title and puts the first job id on mRequest.
		initViews();
		if(NetworkUtils.isNetworkAvailable(PMApplication.getAppContext()))
		{
			textView_title.setText("设置团队客户");
		}
		else
		{
			textView_title.setText("设置团队客户（未连接）");
		}
		registerNetListener();
	}
	
	private void registerNetListener() {
		receiver = new NetListenerReceiver();
		/**监听网络状态变化*/
		NetStateListener listenerFans = new NetStateListener() {	
			@Override
			public void onNetStateChanged(boolean isNetAvailable) {
				if(isNetAvailable)
				{
					textView_title.setText("设置团队客户");
				}
				else
				{
					textView_title.setText("设置团队客户（未连接）");
				}
			}
		};
		receiver.setListener(listenerFans);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(receiver, filter);
		// Calls onReceive directly, with no intent, right after registering.
		receiver.onReceive(this, null);
	}
	private void initViews() {
    	/**底部载入更多按钮*/
		layout_addNewSchedule = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_bottom_addmore, null);
		button_addmore = (Button) layout_addNewSchedule.findViewById(R.id.button_addmore);
		button_addmore.setOnClickListener(this);
		textView_title = (TextView)findViewById(R.id.textView_title);
		textView_notify = (TextView)findViewById(R.id.textView_notify);
		listDatas = new ArrayList<PartnerInfo>();
		mAdapter = new TeamMarageCustomerAdapter(this,listDatas,groupId);
		WindowManager manager = this.getWindowManager();
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        float sizeScale = metrics.scaledDensity;
        Display display = manager.getDefaultDisplay();
        // On a screen 1080 pixels wide with scaledDensity 3, 32*1080/720 = 48 and 48/3 gives 16 sp
        // selected; 28*1080/720 = 42 gives 14 sp normal.
        textSize_tv_selected = (int) (((32*(display.getWidth())/720)) / sizeScale);
        textSize_tv = (int) (((28*(display.getWidth())/720)) / sizeScale);
        color_tv_selected =getResources().getColor(R.color.color_red_text);
        color_tv =getResources().getColor(R.color.color_black_99);
		imageView_back = (ImageView) findViewById(R.id.imageView_back);
		linearlayou_job =  (LinearLayout) findViewById(R.id.linearlayou_job);
		scrollView_friend = (ListView) findViewById(R.id.scrollView_friend);
	    
	    /**加载更多*/
		scrollView_friend.addFooterView(layout_addNewSchedule);
		scrollView_friend.setAdapter(mAdapter);
		// listDatas was just created empty, so the notice is always shown until the first reply
		// arrives.
		if(listDatas.size() > 0)
		{
			textView_notify.setVisibility(View.GONE);
		}
		else
		{
			textView_notify.setVisibility(View.VISIBLE);
		}
	    
		imageView_back.setOnClickListener(this);
		initJobTypesDatas();
		image_search = (ImageView)findViewById(R.id.image_search);
		image_search.setOnClickListener(this);
    }
	private void initJobTypesDatas() {
		WindowManager manager = this.getWindowManager();
        Display display = manager.getDefaultDisplay();
        // A 1080-pixel-wide screen gives tabs 168 by 120 pixels.
        int width = 112 * display.getWidth() / 720;
        int height = 80 * display.getWidth() / 720;
        JobTable dbHelper = new JobTable(this);
        ArrayList<JobType> jobtypes = dbHelper.getJobTypes();
		for(int i = 0;i < jobtypes.size() ;i++){
			TextView textView = new TextView(this);
			textView.setWidth(width);
			textView.setHeight(height);
			textView.setTextSize(textSize_tv);
			textView.setTextColor(color_tv);
			textView.setGravity(Gravity.CENTER);
			textView.setText(jobtypes.get(i).getName());
			// The click handler compares this Integer tag and sends it as the job id.
			textView.setTag(Integer.valueOf(jobtypes.get(i).getId()));
			linearlayou_job.addView(textView);
			if(i == 0)
			{
				textView.setTextSize(textSize_tv);
				textView.setTextColor(color_tv_selected);
				lastSelectedTV = textView;
				// Only the first job type becomes the starting filter; if the table returns no job
				// types, no job id is set here.
				mRequest.setJobId(new StringBuilder(String.valueOf((jobtypes.get(i).getId()))).toString());
			}
			textView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A click on the tab that is already selected returns at once, so no duplicate
					// request goes out.
					if(lastSelectedTV != null && ((Integer)v.getTag()).intValue() == ((Integer)lastSelectedTV.getTag()).intValue())
					{
						return;
					}
					else
					{
						if(listDatas.size() > 0)
						{
							// Jumps back to the top, since the new job type's page 1 will replace
							// the list.
							scrollView_friend.setSelection(0);
						}
						//jobid
						mRequest.setJobId(""+(Integer)v.getTag());
						mRequest.setPage(1);
						mRequest.executePost();
						if(lastSelectedTV != null)
						{
							lastSelectedTV.setTextSize(textSize_tv);
							lastSelectedTV.setTextColor(color_tv);
						}
						((TextView)v).setTextSize(textSize_tv_selected);
						((TextView)v).setTextColor(color_tv_selected);
						lastSelectedTV = (TextView)v;
					}
				}
			});
		}
	}

	@Override
	public void onFailure(ApiResponse response) {
		// Hands the page counter back through pageBack and closes the progress dialog opened in
		// onStart.
		mRequest.pageBack();
		dialog.dismiss();
	}

	@Override
	public void onStart(ApiResponse response) {
		dialog.setMsgText(getString(R.string.handle));
		dialog.show();
	}

	@Override
	public void onSuccess(ApiResponse response) {
		try{
			// The body must parse to a JSON object; anything else fails the cast and ends in the
			// catch block.
			JSONObject json = (JSONObject) new JSONTokener(response.getBody()).nextValue();
			int status = json.getInt("status");
			if(status == 1)
			{
				if(mRequest.getPage() == 1)
				{
					listDatas.clear();
				}
				/**获取消息列表和加载更多状态*/
				JSONObject obj = json.getJSONObject("msg");
				JSONArray array = obj.getJSONArray("posts");
				// Each post needs every key read below; a missing key throws and stops the loop,
				// and the posts added before it stay in the list.
				for(int i = 0;i<array.length();i++)
				{
					JSONObject o = (JSONObject) array.get(i);
					PartnerInfo partnerInfo = new PartnerInfo();
					partnerInfo.setId(o.getString("id"));
					partnerInfo.setPhone(o.getString("phone"));
					partnerInfo.setUsername(o.getString("username"));
					partnerInfo.setJobId(o.getInt("jobid"));
					partnerInfo.setGroupId(o.getInt("groupid"));
					partnerInfo.setGroupName(o.getString("groupName"));
					partnerInfo.setAvatar(o.getString("avatar"));
					partnerInfo.setSex(o.getInt("sex"));
					partnerInfo.setIsOneGroup(o.getInt("isOneGroup"));
					partnerInfo.setLocation(o.getString("location"));
					partnerInfo.setToken(o.getString("token"));
					partnerInfo.setOpenState(o.getString("groupPartyA"));
					listDatas.add(partnerInfo);
				}
				mAdapter.notifyDataSetChanged();
				if(listDatas.size() > 0)
				{
					textView_notify.setVisibility(View.GONE);
				}
				else
				{
					textView_notify.setVisibility(View.VISIBLE);
				}
				// The server's loadMore flag alone decides whether the footer button is shown; 1
				// shows it and any other value hides it.
				if(1  == obj.getInt("loadMore"))
				{
					button_addmore.setVisibility(View.VISIBLE);
				}
				else
				{
					button_addmore.setVisibility(View.GONE);
				}
			}
			else
			{
				// Any status other than 1 hands the page back and shows the server's "msg" text as
				// a toast.
				mRequest.pageBack();
				ToastUtils.showToast(this,  json.getString("msg"));
			}
		}catch(Exception ex)
		{
			Log.v("解析json错误",  response.getBody());
			ex.printStackTrace();
			// Refreshes the list so that posts added before the failure appear.
			mAdapter.notifyDataSetChanged();
		}
		finally
		{
			// Closes the dialog after every outcome of the parse.
			dialog.dismiss();
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.button_addmore:/***加载更多*/
			// Asks for the next page; onSuccess appends it, since it is not page 1.
			mRequest.setPage(mRequest.getPage() + 1);
			mRequest.executePost();
			break;
		case R.id.imageView_back:
			finish();
			break;
		case R.id.image_search:
			Intent intent = new Intent(this,AddTeamCustomerBySearchActivity.class);
			intent.putExtra("groupid", groupId);
			startActivity(intent);
			break;
		}
	}
}
