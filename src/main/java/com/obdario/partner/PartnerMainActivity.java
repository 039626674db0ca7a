/*
 * Shows the user's friends from the local FriendTable, filtered by a horizontal strip of job tabs,
 * and keeps that table in sync with the server. onCreate builds the views and tabs and reads the
 * friend table's stored version from DataSyncer. Unless AppConstants.needRefreshFriends is set, it
 * lists local data at once. onResume posts a PartnerListRequest when that flag is set. onSuccess
 * saves each returned friend and requests further pages while the server reports loadMore, then
 * stores the new version; failure and success both end by reloading the list from the database for
 * the tab held in lastSelectedTV.
 */
package com.obdario.partner;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdario.AppConstants;
import com.obdario.BaseActivity;
import com.obdario.db.model.VersionRecord;
import com.obdario.database.table.DataSyncer;
import com.obdario.database.table.FriendTable;
import com.obdario.db.table.JobTable;
import com.obdario.api.ApiResponse;
import com.obdario.api.ResponseListener;
import com.obdario.login.model.JobType;
import com.obdario.mine.NewUserMessageActivity;
import com.obdario.partner.request.PartnerListRequest;
import com.obdario.partner.adapter.RelationShipAdapter;
import com.obdario.partner.model.PartnerInfo;
import com.obdario.utils.PreferenceUtils;
import com.obdario.utils.ReceiverUtils;
import com.obdario.utils.ToastUtils;
import com.obdario.utils.widget.dialog.PMProgressDialog;
import com.viewgroup.zongdongyuan.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PartnerMainActivity extends BaseActivity implements
		View.OnClickListener,AdapterView.OnItemClickListener,ResponseListener {

	PMProgressDialog dialog ;

	/**
	 * Footer row inflated from layout_friendsnum; it holds textView_FriendsNum, where the friend
	 * count appears.
	 */
	RelativeLayout layout_addNewSchedule;
	TextView textView_FriendsNum;
	
	RelativeLayout layout_toast_delete;
	
	ListView scrollView_friend;
	RelationShipAdapter mAdapter;
	FriendTable mTable;
	ArrayList<PartnerInfo> listDatas;
	//进行job筛选的数据
	LinearLayout linearlayou_job;
	HorizontalScrollView hScrollViewJob;
	ArrayList<JobType> allJobs;
	/**
	 * Currently highlighted job tab; its Integer tag is -1 for the 全部 tab or an index into
	 * allJobs, and firstRefreshList and the add-notice click both read it.
	 */
	TextView lastSelectedTV;
	/**
	 * Tab text sizes in sp, scaled to screen width in initViews; the selected tab uses the larger
	 * size and color_tv_selected.
	 */
	int textSize_tv_selected ;
	int textSize_tv ;
	int color_tv_selected ;
	int color_tv ;
	
	TextView textView_notify,textView_notify_add;
	RelativeLayout relativeLayout_notify;
	PartnerListRequest mRequest;
	/**
	 * The friend table's version is sent with each sync request and replaced by the server's
	 * currentVersion after the last page.
	 */
	DataSyncer mTable_Version;
	
	
	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPageEnd("PartnerMainActivity");
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mainpartner);
		
		mRequest = new PartnerListRequest(this);
		mRequest.setOnResponseListener(this);
		
		// The progress dialog is built on getParent(), the activity hosting this one.
		dialog = new PMProgressDialog(getParent());
		
		initViews();
		
		//好友版本更新
		mTable_Version = new DataSyncer(this);
		
		int version = mTable_Version.getVersionRecord(AppConstants.uid, AppConstants.friendTableName).getVersion();
		Log.e("好友列表界面", "同步好友，上传tableVersion="+version);
		mRequest.setTableVersion(version);
		
		// When a sync is pending, listing waits for the request onResume sends, whose callbacks
		// reload the list.
		if(!AppConstants.needRefreshFriends)
			firstRefreshList();//手动从数据库取联系任数据
		
		// Resets the job id handed to the same-city screen to 1; the add-notice click overwrites
		// it with the selected tab's job.
		PreferenceUtils.putInt(this,"SameCityUsers_JobId", 1);


	}


	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onPageStart("PartnerMainActivity");
		if(AppConstants.needRefreshFriends){//需要刷新列表
			// Reread here because a finished sync saves a newer version than the one read in
			// onCreate.
			int version = mTable_Version.getVersionRecord(AppConstants.uid, AppConstants.friendTableName).getVersion();
			
			mRequest.setTableVersion(version);
			mRequest.executePost();
		}
	}

	/**
	 * Reloads the list for the selected tab: tag -1 maps to job id 0, meaning all friends, and any
	 * other tag is an index into allJobs, so tag 2 loads friends of allJobs.get(2).getId(). Needs
	 * initJobTypesDatas to have run so lastSelectedTV is set.
	 */
	private void firstRefreshList()
	{
		
	//默认是显示全部
		int jobId =(Integer) lastSelectedTV.getTag();
		if(jobId==-1)
		{
			refreshList(0,0);
		}else{
			refreshList(allJobs.get(jobId).getId(),0);
		}
	}

	
	
	/**
	 * Must run before firstRefreshList, because it creates the adapter, FriendTable and job tabs
	 * that method uses.
	 */
	private void initViews() {
		
		layout_addNewSchedule = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.layout_friendsnum, null);
		textView_FriendsNum = (TextView) layout_addNewSchedule.findViewById(R.id.textView_FriendsNum);
		textView_notify = (TextView) findViewById(R.id.textView_notify);
		textView_notify_add = (TextView) findViewById(R.id.textView_notify_add);
		relativeLayout_notify = (RelativeLayout) findViewById(R.id.relativeLayout_notify);
		textView_notify_add.setOnClickListener(this);
		
		listDatas = new ArrayList<PartnerInfo>();
		mAdapter = new RelationShipAdapter(this, listDatas);
		//初始化大小等
		Display display = getWindowManager().getDefaultDisplay();
		float scale = getResources().getDisplayMetrics().scaledDensity;
		// Scales 32 px on a 720 px wide screen to this width, then divides by scaledDensity
		// because setTextSize takes sp; at 1080 px and density 3.0, 32*1080/720 = 48 px, giving
		// 16.
		textSize_tv_selected = (int) ((32*display.getWidth()/720)/scale);
		textSize_tv = (int) ((28*display.getWidth()/720)/scale);
		color_tv_selected = getResources().getColor(R.color.color_white);
		// Translucent white with alpha 0x99, for unselected tabs.
		color_tv = 0x99FFFFFF;
		
		linearlayou_job = (LinearLayout) this.findViewById(R.id.linearlayou_job);
		hScrollViewJob = (HorizontalScrollView) this.findViewById(R.id.horizontalScrollView1);
		
		scrollView_friend = (ListView) findViewById(R.id.scrollView_friend);
		// The guard keeps a single footer; it is added before setAdapter, which older Android
		// releases require for footers.
		if (scrollView_friend.getFooterViewsCount() == 0)
			scrollView_friend.addFooterView(layout_addNewSchedule);

		scrollView_friend.setAdapter(mAdapter);
		
		// Over ten friends shows the count in the footer, one to ten hides both, and none shows
		// the empty notice; refreshList applies the same rules.
		if(listDatas.size()>10)
		{
			relativeLayout_notify.setVisibility(View.GONE);
			textView_FriendsNum.setText("共"+listDatas.size()+"位好友");
		}else {
			if(listDatas.size()>0){
				relativeLayout_notify.setVisibility(View.GONE);
				textView_FriendsNum.setText("");
			}else {
				relativeLayout_notify.setVisibility(View.VISIBLE);
				textView_FriendsNum.setText("");
				textView_notify.setText("暂无好友，");
			}
		}
		
		scrollView_friend.setOnItemClickListener(this);
		
		mTable = new FriendTable(this);
		// Tabs are built in this list's order, so a tab's tag is its index here.
		allJobs = new JobTable(this).getJobTypes();
		
		initJobTypesDatas();
	
	}
	

	
	//初始化顶部的职位
	private void initJobTypesDatas()
	{
		
		final Display display = getWindowManager().getDefaultDisplay();
	
		// Tabs are 140 by 80 px at 720 px screen width and scale with it; itemWidth is final so
		// the click listeners can use it.
		final int itemWidth = 140*display.getWidth()/720;
		int width = 140*display.getWidth()/720;
		int height = 80*display.getWidth()/720;
		
	// 	全部
		TextView tv = new TextView(this);
		tv.setWidth(width);
		tv.setHeight(height);
		tv.setTextSize(textSize_tv_selected);
		tv.setTextColor(color_tv_selected);
		tv.setGravity(Gravity.CENTER);
		tv.setText("全部");		
		// Tag -1 marks the 全部 tab, which starts selected.
		tv.setTag(-1);
		
		
		linearlayou_job.addView(tv);
		lastSelectedTV = tv;
		lastSelectedTV.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				lastSelectedTV.setTextSize(textSize_tv);
				lastSelectedTV.setTextColor(color_tv);
				((TextView)v).setTextSize(textSize_tv_selected);
				((TextView)v).setTextColor(color_tv_selected);
				lastSelectedTV = (TextView) v;
				
				firstRefreshList();
				
				// Centres the 全部 tab: its middle minus half the screen, -290 at 720 px wide, a
				// negative target that HorizontalScrollView.scrollTo clamps to the left edge.
				int allDistance = itemWidth/2-display.getWidth()/2;

				new CountDownScroller(300, 6,allDistance).start();
			}

		});
	
		
		for (int i = 0; i < allJobs.size(); i++) {
			TextView tv1 = new TextView(this);
			tv1.setWidth(width);
			tv1.setHeight(height);
			tv1.setTextSize(textSize_tv);
			tv1.setTextColor(color_tv);
			tv1.setGravity(Gravity.CENTER);
			tv1.setText(allJobs.get(i).getName());		
			// Tag is the index in allJobs, one less than the view's slot because 全部 comes first.
			tv1.setTag(i);					
			
			//添加
			linearlayou_job.addView(tv1);
			
			tv1.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					//tv跟上次的相等时什么也不做
					if(lastSelectedTV!=null){
						// Clicking the tab already selected skips the reload and the scroll.
						if(((Integer)v.getTag()).intValue() == ((Integer) lastSelectedTV.getTag()).intValue())
						{
							return;
				}
					}
					if(lastSelectedTV!=null){
						lastSelectedTV.setTextSize(textSize_tv);
						lastSelectedTV.setTextColor(color_tv);
					}
					//本次选中就更改字体大小
					((TextView)v).setTextSize(textSize_tv_selected);
					((TextView)v).setTextColor(color_tv_selected);
					lastSelectedTV = (TextView) v;
					
					firstRefreshList();
					
					// Centres the clicked tab: its left edge is itemWidth*(index+1) because 全部
					// takes the first slot, plus half a tab, minus half the screen; at 720 px wide
					// index 2 gives 140*3+70-360 = 130.
					int allDistance = itemWidth * (((Integer) lastSelectedTV.getTag()+1))-display.getWidth()/2+itemWidth/2;

					
					new CountDownScroller(300, 6,allDistance).start();
				}

			});
		}
		
	}

	//在给定时间内把职位栏平滑滚动到目标位置
	class CountDownScroller extends CountDownTimer {
		int startX = 0;
		long step = 0;
		int targetX = 0;
		long interval;
		long duration;

		public CountDownScroller(long millisInFuture, long countDownInterval,
				int needScrollDistance) {
			super(millisInFuture, countDownInterval);

			startX = hScrollViewJob.getScrollX();
			targetX = needScrollDistance;
			interval = countDownInterval;
			duration = millisInFuture;
			// Pixels per tick, by integer division over 300/6 = 50 ticks; from 0 to 130 the step
			// is 2, so the ticks stop short and onFinish covers the rest.
			step = (targetX - startX) / (duration / interval);

		}

		@Override
		public void onFinish() {

			System.out.println("allDistance=" + targetX);
			// Lands exactly on the target, making up what the truncated step lost.
			hScrollViewJob.scrollTo(targetX, 0);

		}

		@Override
		public void onTick(long millisUntilFinished) {

			// 计算出需要移动的距离
			int nowD = (int) (((duration - millisUntilFinished) / interval) * step + startX);
			System.out.println("onTick nowD=" + nowD);
			hScrollViewJob.scrollTo(nowD, 0);

		}

	}
	
	@Override
	public void onFailure(ApiResponse rsp) {
		dialog.dismiss();
		// On failure the list falls back to what the database already holds.
		firstRefreshList();
	}


	@Override
	public void onStart(ApiResponse rsp) {
		dialog.setMsgText("数据同步中...");
		dialog.show();
	}
	

	@Override
	public void onSuccess(ApiResponse rsp) {
		
		try{
		JSONObject root = (JSONObject) new JSONTokener(rsp.getBody()).nextValue();
		int status = root.getInt("status");
			if (status == 1) {
				// Cleared on the first successful page, so a later onResume does not start another
				// sync.
				AppConstants.needRefreshFriends = false;
				JSONObject msg = root.getJSONObject("msg");
				JSONArray posts = msg.getJSONArray("posts");
				for (int i = 0; i < posts.length(); i++) {
					JSONObject item = (JSONObject) posts.get(i);
					PartnerInfo mm = new PartnerInfo();
					mm.setId(item.getString("id"));
					mm.setPhone(item.getString("phone"));
					mm.setUsername(item.getString("username"));
					mm.setJobId(item.getInt("jobid"));
					mm.setGroupId(item.getInt("groupid"));
					mm.setGroupName(item.getString("groupName"));
					mm.setAvatar(item.getString("avatar"));
					mm.setSex(item.getInt("sex"));
					mm.setIsOneGroup(item.getInt("isOneGroup"));
					mm.setLocation(item.getString("location"));
					mm.setToken(item.getString("token"));
					
					// Each friend is written to the database with its isFriend value; the list
					// shows them only after the reload.
					mTable.saveFriend(mm, item.getInt("isFriend"));
				}
					
				int loadMore = msg.getInt("loadMore");
				// The next page is requested with the same table version; the version is saved
				// only after the last page.
				if (loadMore == 1) {
					int page = mRequest.getPage();
					mRequest.setPage(page+1);
					mRequest.executePost();
				}else {
				
				VersionRecord tablevsion_friend = new VersionRecord(
						AppConstants.uid, AppConstants.friendTableName,
						root.getInt("currentVersion"));
				mTable_Version.saveVersion(tablevsion_friend);
		//刷新联系人
		        dialog.dismiss();
				firstRefreshList();
			
				}
	
	
			} else {
				// Any other status shows the server's msg string as a toast.
				ToastUtils.showToast(this, root.getString("msg"));
			}
		}
		catch (Exception e) {
			// A parse error or missing field logs the raw body; friends saved before it stay in
			// the table.
			Log.v("解析json错误", rsp.getBody());
				e.printStackTrace();
		}
	    finally {
		// Runs on every path, so the list is reloaded from the database even after an error or a
		// status other than 1.
		firstRefreshList();
		}
}

	/**
	 * jobId 0 loads all friends, any other value that job's friends; loadMore 0 replaces the list
	 * and scrolls to the top, any other value appends. The dialog is shown and dismissed within
	 * this call.
	 */
	private void refreshList(int jobId,int loadMore) {
		
		dialog.show();
		
		if(loadMore==0)
			listDatas.clear();
		 
		if (jobId == 0) {
			// The notice text differs for all friends and for a single job category.
			textView_notify.setText("暂无好友，");
			ArrayList<PartnerInfo> array1 = mTable.getAllFriends();
			listDatas.addAll(array1);
		} else {
			textView_notify.setText("该分类暂无好友，");
			ArrayList<PartnerInfo> array1 = mTable.getFriendsByJobId(jobId);
			listDatas.addAll(array1);
		}

		mAdapter.notifyDataSetChanged();

		if (scrollView_friend.getFooterViewsCount() == 0)
			scrollView_friend.addFooterView(layout_addNewSchedule);

	

		if(listDatas.size()>10)
		{
			relativeLayout_notify.setVisibility(View.GONE);
			textView_FriendsNum.setText("共"+listDatas.size()+"位好友");
			if(loadMore==0)
			scrollView_friend.scrollTo(0, 0);
		}else {
			if(listDatas.size()>0){
				relativeLayout_notify.setVisibility(View.GONE);
				textView_FriendsNum.setText("");
				if(loadMore==0)
				scrollView_friend.scrollTo(0, 0);
			}else {
				relativeLayout_notify.setVisibility(View.VISIBLE);
				textView_FriendsNum.setText("");
			}
		}
		dialog.dismiss();
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// The footer is the row after the last friend, at position listDatas.size(); clicks on
			// it are ignored.
			if (listDatas.size() != position) {
				Intent mIntent = new Intent(this, NewUserMessageActivity.class);
				mIntent.putExtra("userId", listDatas.get(position).getId());
				startActivity(mIntent);
			}

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_back:
			finish();
			break;
			
			case R.id.textView_notify_add:
			// The 全部 tab's tag -1 maps to the first job, so the same-city screen gets a concrete
			// job id.
			int jobPosition = (Integer) lastSelectedTV.getTag();
			int targetJobPosition = jobPosition<0?0:jobPosition;
			int jobId = allJobs.get(targetJobPosition).getId();
			PreferenceUtils.putInt(this,"SameCityUsers_JobId", jobId);
			ReceiverUtils.switchToSameCityUsers(this);
			break;
		}

	}

}
