/*
 * Shows a paged list of people who can be added to a group, filtered by a job category picked from
 * a row of tabs built from the locally stored job types. The group id and starting category come
 * from the launching intent and are set on one TeamMembersRequest, which is reused for every load.
 * onResume, tab clicks and the footer button each change that request's page or category and post
 * it again. Replies arrive through onStart, onSuccess and onFailure, which drive the progress
 * dialog and refill listDatas, the list the adapter was built on. Back and the back image both
 * finish with RESULT_OK; the search icon opens AddTeamMembersBySearchActivity for the same group.
 */
package com.obdario.team;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdario.BaseActivity;
import com.obdario.db.table.JobTable;
import com.obdario.api.ApiResponse;
import com.obdario.api.OnResponseListener;
import com.obdario.login.model.JobType;
import com.obdario.partner.model.PartnerInfo;
import com.obdario.team.request.TeamMembersRequest;
import com.obdario.team.adapter.AddTeamMembersAdapter;
import com.obdario.utils.ToastUtils;
import com.obdario.utils.widget.dialog.PMProgressDialog;
import com.viewgroup.zongdongyuan.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AddTeamMembersActivity extends BaseActivity implements OnClickListener,OnResponseListener{

	AddTeamMembersAdapter mAdapter;
	ListView scrollView_friend;
	LinearLayout list_bottom_addmore;
	Button button_addmore;
	ImageView image_search;
	ArrayList<PartnerInfo> listDatas;
	RelativeLayout layout_toast_delete;
	PMProgressDialog dialog;
	TextView textView_notify;
	/**
	 * Category currently shown; it starts at classify and each tab click that changes the
	 * highlight updates it.
	 */
	int selectedClass = 0;
	String groupid;
	String groupName;
	int classify;
	TeamMembersRequest mRequest;
	/**
	 * Tab text sizes in sp and colors, computed once in initViews and reused by every tab and
	 * click handler.
	 */
	int textSize_tv_selected,textSize_tv,color_tv_selected,color_tv;
	ArrayList<JobType> allJobs;
	/**
	 * Highlighted tab; it stays null when no job id equals classify, so the first tab click then
	 * always selects.
	 */
	TextView lastSelectedTV;
	LinearLayout linearlayou_job;
	@Override
	protected void onPause() {
		super.onPause();
	    com.umeng.analytics.MobclickAgent.onPageEnd("AddTeamMembersActivity");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.addteammembers);
		Intent fromIntent = getIntent();
		groupid = fromIntent.getStringExtra("groupid");
		groupName = fromIntent.getStringExtra("groupName");
		// Defaults to 1 when the extra is missing; the request takes it as a string.
		classify = fromIntent.getIntExtra("classify", 1);
		selectedClass = classify;
		
		mRequest = new TeamMembersRequest(this);
		mRequest.setOnResponseListener(this);
		mRequest.setGroupId(groupid);
		mRequest.setClassify(classify+"");
		dialog = new PMProgressDialog(this);
		
		JobTable dao = new JobTable(this);
		// allJobs must be loaded before initViews, because initJobTypesDatas builds one tab per
		// entry.
		allJobs = dao.getJobTypes();
		initViews();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onPageStart("AddTeamMembersActivity");
		// Each resume restarts at page 1, so coming back from the search screen reloads the first
		// page and onSuccess replaces the list.
		mRequest.setPage(1);
		mRequest.executePost();
	}



	private void initViews(){
		
		list_bottom_addmore = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.list_bottom_addmore, null);
		button_addmore = (Button)list_bottom_addmore.findViewById(R.id.button_addmore);
		button_addmore.setOnClickListener(this);
		(findViewById(R.id.imageView_back)).setOnClickListener(this);
		textView_notify = (TextView)findViewById(R.id.textView_notify);

		listDatas  = new ArrayList<PartnerInfo>();
		mAdapter  = new AddTeamMembersAdapter(this,listDatas,groupid);
		
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		
		float n_saleFontSize = dm.scaledDensity;
		// Sizes scale with screen width against a 720-pixel design and are divided by
		// scaledDensity to get sp. Example: width 1080 and scaledDensity 3 give 1080*32/720 = 48,
		// then 16 sp selected; 1080*28/720 = 42, then 14 sp normal.
		textSize_tv_selected =  (int) (((display.getWidth()*32/720))/n_saleFontSize);
		textSize_tv =  (int) (((display.getWidth()*28/720))/n_saleFontSize);
		color_tv_selected = getResources().getColor(R.color.color_red_text);
		color_tv = getResources().getColor(R.color.color_black_99);
		linearlayou_job = (LinearLayout)findViewById(R.id.linearlayou_job);
		scrollView_friend = (ListView)findViewById(R.id.listView_addTeamusers);
		// The footer is added before setAdapter, which older Android versions require.
		scrollView_friend.addFooterView(list_bottom_addmore);
		
		
		scrollView_friend.setAdapter(mAdapter);
		initJobTypesDatas();
		image_search = (ImageView)findViewById(R.id.image_search);
		image_search.setOnClickListener(this);
		
		
	}
	private void initJobTypesDatas() {
		Display display = getWindowManager().getDefaultDisplay();
		
		// Each tab is 112/720 of the screen width wide and 90/720 tall, so 112 by 90 pixels on a
		// 720-pixel screen.
		int n_itemShowCount = display.getWidth() * 112/720;
		int n_itemHeight =display.getWidth() * 90/720;
		
		for(int i=0;i<allJobs.size();i++){
			TextView tempText = new TextView(this);
			tempText.setWidth(n_itemShowCount);
			tempText.setHeight(n_itemHeight);
			tempText.setTextSize(textSize_tv);
			tempText.setTextColor(color_tv);
			tempText.setGravity(Gravity.CENTER);
			tempText.setText(allJobs.get(i).getName());
			// The job id is stored as the tag and read back as an Integer by the click handler to
			// compare tabs.
			tempText.setTag(allJobs.get(i).getId());
			linearlayou_job.addView(tempText);
			if(allJobs.get(i).getId() == classify){
				tempText.setText(allJobs.get(i).getName());
				tempText.setTextSize(textSize_tv_selected);
				tempText.setTextColor(color_tv_selected);
				lastSelectedTV = tempText;
				selectedClass = classify;
			}
			tempText.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View tempv) {
					// A click on the already highlighted tab does nothing; otherwise the old tab
					// is reset, the new one highlighted and page 1 of its category loaded.
					if(lastSelectedTV == null || ((Integer)tempv.getTag()).intValue()!=((Integer)lastSelectedTV.getTag()).intValue()){
						if(lastSelectedTV != null){
							lastSelectedTV.setTextSize(textSize_tv);
							lastSelectedTV.setTextColor(color_tv);
						}
						
						((TextView)tempv).setTextSize(textSize_tv_selected);
						((TextView)tempv).setTextColor(color_tv_selected);
						
						lastSelectedTV = (TextView) tempv;
						selectedClass = (Integer)tempv.getTag();
						// Resetting to page 1 makes onSuccess clear the previous category's rows
						// instead of appending.
						mRequest.setPage(1);
						mRequest.setClassify(selectedClass+"");
						mRequest.executePost();
					}
				}
			});
		}
	}
	@Override
	public void onFailure(ApiResponse response) {
		 dialog.dismiss();
		 // pageBack is called on every failure, including page-1 loads from onResume or a tab
		 // click.
		 mRequest.pageBack();
	}
	@Override
	public void onStart(ApiResponse response) {
		  // Every request shows the dialog here; onSuccess and onFailure dismiss it.
		  dialog.setMsgText(getString(R.string.handle));
          dialog.show();
	}
	@Override
	public void onSuccess(ApiResponse response) {
		dialog.dismiss();
		try {
			 // The body must be a JSON object holding status and, when status is 1, a msg object
			 // with a posts array and a loadMore flag; anything else throws into the catch below.
			 JSONObject res = (JSONObject)(new JSONTokener(response.getBody())).nextValue();
			 if(res.getInt("status")==1){
				 // Page 1 replaces the list; later pages append to it.
				 if(mRequest.getPage() ==1){
					 listDatas.clear();
				 }
				JSONObject posts = res.getJSONObject("msg");
				JSONArray jsonArray = posts.getJSONArray("posts");
				for(int i=0;i<jsonArray.length();i++){
					JSONObject jo = (JSONObject)jsonArray.get(i);
					PartnerInfo  info  = new PartnerInfo();
					info.setId(jo.getString("id"));
					info.setRemark("");
					info.setUsername(jo.getString("username"));
					info.setSex(0);
					info.setGroupId(jo.getInt("groupid"));
					info.setGroupName(jo.getString("groupName"));
					info.setAvatar(jo.getString("avatar"));
					info.setRole("0");
					info.setStatus("0");
					info.setNote("");
					// joinStatus overwrites the "0" set two lines above.
					info.setStatus(jo.getString("joinStatus"));
					listDatas.add(info);
				}
				
				// The footer button is shown only while the server reports loadMore as 1.
				if(posts.getInt("loadMore")==1){
					button_addmore.setVisibility(View.VISIBLE);
				}else{
					button_addmore.setVisibility(View.GONE);
				}

				// The empty notice is checked after merging, so it appears only when no rows
				// remain on any page.
				if(listDatas.size() == 0){
					textView_notify.setVisibility(View.VISIBLE);
				}else{
					textView_notify.setVisibility(View.GONE);
				}
				mAdapter.notifyDataSetChanged();
		
			}else{
				  // On a status other than 1 the list is left as it was and the server's msg is
				  // toasted.
				  mRequest.pageBack();
				  ToastUtils.showToast(this, res.getString("msg"));
			  }
		} catch (Exception e) {
			
			// A missing key or a wrong type ends parsing here. Rows added before the error stay in
			// listDatas, and the adapter is notified of them.
			Log.v("解析json错误", response.getBody());
			mAdapter.notifyDataSetChanged();

			e.printStackTrace();
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back finishes with RESULT_OK on key down, and the event still goes on to the superclass.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN){
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
		return super.dispatchKeyEvent(event);
	}
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case  R.id.imageView_back:{
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
		case R.id.image_search:{
			Intent intent = new Intent(this,AddTeamMembersBySearchActivity.class);
			intent.putExtra("groupid", groupid);
			startActivity(intent);
			break;
		}
		case R.id.button_addmore:
			// The page is raised before posting, and onSuccess appends because the page is no
			// longer 1.
			mRequest.setPage(mRequest.getPage()+1);
			mRequest.executePost();
			break;
		default:
			break;
		}
	}


}
