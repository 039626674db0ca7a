/*
 * Shows the teams for one job type and lets the user apply to join, withdraw an application, or
 * accept or refuse an invitation. onCreate builds the views, then the requests, then the job tabs.
 * Building the tabs selects the tab matching the user's job id and fires the first list request.
 * List responses fill listDatas, the list the adapter displays, and fetch further pages on their
 * own while the server reports more. Join, cancel and refuse share the activity's listener, which
 * reloads page 1 on success; accepting an invitation closes the screen instead.
 */
package com.obdario.team;

import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obdario.AppConstants;
import com.obdario.BaseActivity;
import com.obdario.db.table.JobTable;
import com.obdario.db.table.UserTable;
import com.obdario.api.ApiResponse;
import com.obdario.api.ResponseListener;
import com.obdario.login.model.JobType;
import com.obdario.team.request.CancelJoinRequest;
import com.obdario.team.request.GroupAllRequest;
import com.obdario.team.request.GroupReceiveRequest;
import com.obdario.team.request.GroupRefuseRequest;
import com.obdario.team.request.JoinGroupRequest;
import com.obdario.team.adapter.TeamMsgListAdapter;
import com.obdario.team.model.GroupListItem;
import com.obdario.utils.ConfirmDialog;
import com.obdario.utils.ToastUtils;
import com.obdario.utils.widget.dialog.PMProgressDialog;
import com.umeng.analytics.MobclickAgent;
import com.viewgroup.zongdongyuan.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AddIntoTeamActivity extends BaseActivity implements OnClickListener,ResponseListener{

	ImageView imageView_back;
	private HorizontalScrollView jobScrollView;
	LinearLayout linearlayou_job;
	private int type = 1;
	/**
	 * Replaced in onCreate by the user's job id and compared with each job type id to choose the
	 * starting tab.
	 */
	private int mJobId = 1;
	Display display;
	/**
	 * Tab text sizes in sp and tab colors, set in initAllViews before any tab is built.
	 */
	int textSize_tv,color_tv,textSize_tv_selected,color_tv_selected;
	/**
	 * Tab currently highlighted; stays null when no job type id equals mJobId and no tab has been
	 * tapped yet.
	 */
	TextView lastSelectedTV;
	ListView listView_customer;
	/**
	 * The same list instance is handed to the adapter, so it is cleared and refilled in place
	 * rather than replaced.
	 */
	ArrayList<GroupListItem> listDatas;
	PMProgressDialog dialog;
	GroupAllRequest mGroupAllRequest;
	TeamMsgListAdapter mAdapter;
	JoinGroupRequest mJoinGroupRequest;
	CancelJoinRequest mCancelJoinRequest;
	GroupRefuseRequest mGroupRefuseRequest;
	GroupReceiveRequest mGroupReceiveRequest;
	/**
	 * Starts at 0, is updated from each list response's joiningGroup, and is passed to the adapter
	 * in the list request's finally block.
	 */
	int joiningGroup = 0;
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AddIntoTeamActivity");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AddIntoTeamActivity");
	}

	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.team_joinlist);
		// Needs a row for AppConstants.uid in UserTable. Its job id picks the tab
		// selected at start.
		mJobId = new UserTable(this).getUser(AppConstants.uid).getJobId();
		// Order matters: initJobTypesDatas reads the display and text sizes set by initAllViews
		// and may call mGroupAllRequest, which initRequest creates.
		initAllViews();
		initRequest();
		initJobTypesDatas();
	}

	private void initRequest() {
		dialog = new PMProgressDialog(this);
		mGroupAllRequest = new GroupAllRequest(this);
		mGroupAllRequest.setOnResponseListener(new ResponseListener() {

			@Override
			public void onSuccess(ApiResponse response) {
				// Page 1 is a fresh load after a tab change or a completed action, so old rows are
				// dropped; later pages append.
				if(mGroupAllRequest.getPage()==1)
				listDatas.clear();
				try {
					JSONObject json = (JSONObject) new JSONTokener(response.getBody()).nextValue();
					if (json.getInt("status")==1) {
						JSONObject msgObj = json.getJSONObject("msg");
						JSONArray jsonArray = msgObj.getJSONArray("posts");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject temp = (JSONObject) jsonArray.get(i);
							GroupListItem item = new GroupListItem();
							// A missing key throws here; rows already added are kept, the rest of
							// the page is skipped, and the finally block still refreshes the list.
							item.id = temp.getString("id");
							item.joinStatus = temp.getInt("joinStatus");
							item.logId = temp.getInt("logid");
							item.members =temp.getInt("members");
							item.title = temp.getString("title");
							item.avatar = temp.getString("avatar");
							item.username = temp.getString("username");
							listDatas.add(item);
						}
						
						joiningGroup = msgObj.getInt("joiningGroup");
						// When loadMore is 1 the next page is requested at once, so pages are
						// fetched back to back until a response sets loadMore to anything else.
						// For example, page 1 with loadMore 1 sets page 2 and posts again.
						if(msgObj.getInt("loadMore")==1){
							mGroupAllRequest.setPage(mGroupAllRequest.getPage()+1);
							mGroupAllRequest.executePost();
						}
						
					} else {
						ToastUtils.showToast(AddIntoTeamActivity.this, json.getString("msg"));
					}
				} catch (Exception e) {
					Log.v("解析json错误",response.getBody());
					e.printStackTrace();
				}finally{
					mAdapter.setJoinedSize(joiningGroup);
					listView_customer.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
					dialog.dismiss();
				}
			}
			
			@Override
			public void onStart(ApiResponse response) {
				dialog.setMsgText(getString(R.string.handle));
				dialog.show();
			}
			
			@Override
			public void onFailure(ApiResponse response) {
				ToastUtils.showToast(AddIntoTeamActivity.this, "请求失败");
				dialog.dismiss();
			}
		});
		
		mJoinGroupRequest = new JoinGroupRequest(this);
		mCancelJoinRequest = new CancelJoinRequest(this);
		mJoinGroupRequest.setOnResponseListener(this);
		mCancelJoinRequest.setOnResponseListener(this);
		mGroupRefuseRequest = new GroupRefuseRequest(this);
		mGroupRefuseRequest.setOnResponseListener(this);
		mGroupReceiveRequest = new GroupReceiveRequest(this);
		mGroupReceiveRequest.setOnResponseListener(new ResponseListener() {
			
			@Override
			public void onSuccess(ApiResponse response) {
				dialog.dismiss();
				try {
					JSONObject json = (JSONObject) new JSONTokener(response.getBody()).nextValue();
					// A status of 1 means the invitation was accepted, and the screen closes
					// rather than reloading.
					if(json.getInt("status")==1){
						AddIntoTeamActivity.this.finish();
					}else{
						ToastUtils.showToast(AddIntoTeamActivity.this, json.getString("msg"));
					}
				} catch (Exception e) {
					Log.v("解析json错误",response.getBody());
					e.printStackTrace();
				}
			}
			
			@Override
			public void onStart(ApiResponse response) {
				dialog.setMsgText(getString(R.string.handle));
				dialog.show();
			}
			
			@Override
			public void onFailure(ApiResponse response) {
				dialog.dismiss();
			}
		});
		
	}
	private void initAllViews() {
		display = getWindowManager().getDefaultDisplay();
		// Sizes scale from a 720 px wide design and are divided by scaledDensity to give sp. On a
		// 1080 px screen with scaledDensity 3: 32*1080/720 = 48, and 48/3 = 16 sp when selected;
		// 28 gives 42/3 = 14 sp.
		float t = getResources().getDisplayMetrics().scaledDensity;
		imageView_back = (ImageView) findViewById(R.id.imageView_back);
		imageView_back.setOnClickListener(this);
		jobScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
		linearlayou_job = (LinearLayout) findViewById(R.id.linearlayou_job);
		textSize_tv_selected = (int) (32 * display.getWidth() / 720 / t);
		textSize_tv = (int) (28 * display.getWidth() / 720 / t);
		color_tv_selected = getResources().getColor(R.color.color_white);
		// Unselected tabs use this translucent ARGB color; the selected tab uses the plain color
		// resource.
		color_tv = 0x99ffffff;
		listView_customer = (ListView) findViewById(R.id.listView_customer);
		listDatas = new ArrayList<GroupListItem>();
		// Built before any response arrives, so the adapter first sees a joiningGroup of 0.
		mAdapter = new TeamMsgListAdapter(this, listDatas, joiningGroup);
		listView_customer.setAdapter(mAdapter);
		
		mAdapter.setmClick(new TeamMsgListAdapter.TeamMsgClickListener() {
			
			@Override
			public void onJoinClick(GroupListItem item, int mJoiningGroup) {
				
				// Chooses an action from joinStatus. With mJoiningGroup 0: 0 asks to apply, 3
				// shows a refusal notice, 4 offers to accept. Otherwise: 0 says only one team is
				// allowed, 2 offers to withdraw, 4 offers to accept. Any other status does
				// nothing.
				if(mJoiningGroup==0){
					if(item.joinStatus==0){
						//可以申请加入
						DialogForJoin("每位用户只能加入1个团队\n确定要申请加入吗？", item.id);
					}else if(item.joinStatus==3){
						//被邀请拒绝了
						DialogForNotify("您已被拒绝！\n请联系团队成员邀请您！");
					}else if(item.joinStatus==4){
						//被邀请，可同意加入
						DialogForReceive("每位用户只能加入1个团队\n确定要同意加入吗？", item.logId);
					}
				}else{
					if(item.joinStatus==0){
						DialogForNotify("只能加入一个团队！\n请撤销后再申请！");
					}else if(item.joinStatus==2){
						DialogForCancel("正在等待对方同意\n确定要撤销申请吗？", item.logId);
					}else if(item.joinStatus==4){
						DialogForReceive("每位用户只能加入1个团队\n确定要同意加入吗？", item.logId);
					}
				}
			}

			@Override
			public void onInviteClick(GroupListItem info) { //拒绝团队的邀请
				// Sends the item's logId, not its id.
				DialogForRefuse("每位用户只能加入1个团队\n确定拒绝该团队吗？", info.logId); 
			}

		});
		
	}

	/**
	 * Each dialog method builds a fresh ConfirmDialog and sends its request only on confirm;
	 * cancel does nothing.
	 */
	protected void DialogForRefuse(String string, final int logId) {
		ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
			
			@Override
			public void onCancel() {
			}
			
			@Override
			public void onConfirm() {
				mGroupRefuseRequest.setLogId(logId+"");
				mGroupRefuseRequest.executePost();
			}
		});
		dialog.show(string);
	}

	/**
	 * Callers pass the item's logId here, and it is sent as the log id.
	 */
	protected void DialogForReceive(String string, final int groupId) {
		ConfirmDialog confirmDialog = new ConfirmDialog(this);
		confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
			
			@Override
			public void onCancel() {
				
			}
			
			@Override
			public void onConfirm() {
				mGroupReceiveRequest.setLogId(groupId+"");
				mGroupReceiveRequest.executePost();
			}
		});
		confirmDialog.show(string);
	}

	/**
	 * The only dialog that sends the group's string id rather than a logId.
	 */
	private void DialogForJoin(String msg,final String groupId) {
		ConfirmDialog confirmDialog = new ConfirmDialog(AddIntoTeamActivity.this);
		confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
			
			@Override
			public void onCancel() {
			}
			
			@Override
			public void onConfirm() {
				mJoinGroupRequest.setGroupId(groupId);
				mJoinGroupRequest.executePost();
			}
		});
		confirmDialog.show(msg);
	}
	
	/**
	 * Callers pass the item's logId as position.
	 */
	private void DialogForCancel(String msg,final int position) {
		ConfirmDialog confirmDialog = new ConfirmDialog(AddIntoTeamActivity.this);
		confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
			
			@Override
			public void onCancel() {
			}
			
			@Override
			public void onConfirm() {
				mCancelJoinRequest.setLogId(position+"");
				mCancelJoinRequest.executePost();
			}
		});
		confirmDialog.show(msg);
		// Only this dialog relabels and recolors its confirm button, after show has been called.
		confirmDialog.getConfirmButton().setText("撤销");
		confirmDialog.getConfirmButton().setTextColor(getResources().getColor(R.color.color_red_text));
	}
	/**
	 * Information only: both callbacks are empty, and showNotice is used instead of show.
	 */
	private void DialogForNotify(String msg) {
		ConfirmDialog confirmDialog = new ConfirmDialog(AddIntoTeamActivity.this);
		confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {

			@Override
			public void onCancel() {
			}

			@Override
			public void onConfirm() {
			}
		});
		confirmDialog.showNotice(msg);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void initJobTypesDatas() {
		// Tab size also scales from 720 px: a 1080 px wide screen gives 168 x 120 px.
		int width = 112 * display.getWidth() / 720;
		int height = 80 * display.getWidth() / 720;
		ArrayList<JobType> jobTypes = new JobTable(this).getJobTypes();
		for (int i = 0; i < jobTypes.size(); i++) {
			TextView tv = new TextView(this);
			tv.setWidth(width);
			tv.setHeight(height);
			// TextView.setTextSize takes sp, matching the scaledDensity division in initAllViews.
			tv.setTextSize(textSize_tv);
			tv.setTextColor(color_tv);
			tv.setGravity(android.view.Gravity.CENTER);
			tv.setText(jobTypes.get(i).getName());
			// The job id is kept as a String tag and read back on tap for setJobId.
			tv.setTag(jobTypes.get(i).getId() + "");
			linearlayou_job.addView(tv);
			// The tab whose id equals mJobId is highlighted and triggers the first load. If none
			// matches, the list stays empty until a tab is tapped.
			if (jobTypes.get(i).getId() == mJobId) {
				tv.setTextSize(textSize_tv_selected);
				tv.setTextColor(color_tv_selected);
				lastSelectedTV = tv;
				mGroupAllRequest.setJobId(mJobId+"");
 				mGroupAllRequest.executePost();
			}
			tv.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Null on the first tap when no tab was preselected.
					if (lastSelectedTV != null) {
						lastSelectedTV.setTextSize(textSize_tv);
						lastSelectedTV.setTextColor(color_tv);
					}
					((TextView) v).setTextSize(textSize_tv_selected);
					((TextView) v).setTextColor(color_tv_selected);
					lastSelectedTV = (TextView) v;
					// Resetting to page 1 makes the list handler clear the old job's rows.
					mGroupAllRequest.setPage(1);
					mGroupAllRequest.setJobId(lastSelectedTV.getTag().toString());
					mGroupAllRequest.executePost();
				}
			});
		}
	}

	/**
	 * Shared by the join, cancel and refuse requests; the list and accept requests use their own
	 * listeners.
	 */
	public void onFailure(ApiResponse response) {
		ToastUtils.showToast(this, "请求失败");
		dialog.dismiss();
	}

	public void onStart(ApiResponse response) {
		dialog.setMsgText(getString(R.string.handle));
		dialog.show();
	}

	public void onSuccess(ApiResponse response) {
		dialog.dismiss();
		try {
			JSONObject json = (JSONObject) new JSONTokener(response.getBody()).nextValue();
			if(json.getInt("status")==1){
				ToastUtils.showToast(this, "请求成功");
				// Reloads from page 1 so each row's joinStatus reflects the completed action.
				mGroupAllRequest.setPage(1);
				mGroupAllRequest.executePost();
			}else{
				ToastUtils.showToast(this, json.getString("msg"));
			}
		} catch (Exception e) {
			Log.v("解析json错误",response.getBody());
			e.printStackTrace();
		}
	}

}
