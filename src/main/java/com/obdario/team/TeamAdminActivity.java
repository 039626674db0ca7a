/*
 * Lists the members of the team whose id arrives in the intent, fetching them 30 at a time with
 * TeamMemberListRequest. Every resume reloads from page 1, and scrolling to the last row while the
 * server's loadMore flag is 1 asks for the next page. Each good page is also saved to the local
 * members table, and on a request failure the list can be rebuilt from that saved copy. When the
 * adapter reports that it has finished, the activity returns RESULT_OK.
 */
package com.obdario.team;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.obdario.AppConstants;
import com.obdario.BaseActivity;
import com.obdario.api.ApiResponse;
import com.obdario.api.OnResponseListener;
import com.obdario.db.table.UserTable;
import com.obdario.login.model.UserInfo;
import com.obdario.partner.model.PartnerInfo;
import com.obdario.team.adapter.TeamAdminAdapter;
import com.obdario.team.model.TeamMember2;
import com.obdario.team.request.TeamMemberListRequest;
import com.obdario.utils.ToastUtils;
import com.obdario.utils.widget.dialog.PMProgressDialog;
import com.umeng.analytics.MobclickAgent;
import com.viewgroup.zongdongyuan.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TeamAdminActivity extends BaseActivity implements View.OnClickListener {
	ImageView imageView_back;
	TeamAdminAdapter mAdapter;
	ListView scrollView_friend;
	ArrayList<PartnerInfo> listDatas;
	PMProgressDialog dialog;
	String teamId="";
	String isAdmin="0";
	UserInfo user;
	/**
	 * Server loadMore flag from the last page; 1 allows another page. It starts at 0, so no paging
	 * happens before the first reply.
	 */
	int memberLoadMore=0;//分页加载更多
	UserTable mTable;
	TeamMemberListRequest mRequest;

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("TeamAdminActivity");// 统计页面
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("TeamAdminActivity");// 统计页面
		// onCreate has already built mRequest by the first onResume, and each return to this
		// screen restarts at page 1, which clears the list on success.
		mRequest.setPage(1);
		mRequest.executePost();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_admin);
		Intent intent=getIntent();
		teamId=intent.getStringExtra("groupid");
		isAdmin=intent.getStringExtra("isAdmin");
		mTable=new UserTable(TeamAdminActivity.this);
		// The user row is read before the request exists, because the success and failure handlers
		// use its group id and group name.
		user=mTable.getUser(AppConstants.uid);
		initView();
		initRequest();
	}

	private void initView() {
		imageView_back = (ImageView) findViewById(R.id.imageView_back);
		imageView_back.setOnClickListener(this);
		listDatas=new ArrayList<PartnerInfo>();
		mAdapter=new TeamAdminAdapter(
				TeamAdminActivity.this,listDatas,teamId);
		mAdapter.setmFinishActivity(new TeamAdminAdapter.AdminFinishListener(){
			@Override
			public void onFinish() {
				// The result intent carries no extras; the caller sees only RESULT_OK.
				Intent intent=new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		scrollView_friend=(ListView) findViewById(R.id.scrollView_friend);
		scrollView_friend.setAdapter(mAdapter);
		scrollView_friend.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// The next page is asked for only once scrolling stops on the last row and the
					// flag is 1; with 30 rows, that is last visible position 29 == count 30 - 1.
					if (view.getLastVisiblePosition() == view.getCount() - 1
								&&memberLoadMore==1) {
							mRequest.setPage(mRequest.getPage()+ 1);
							mRequest.executePost();
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}
	
	private void initRequest() {
		dialog = new PMProgressDialog(TeamAdminActivity.this);
		mRequest=new TeamMemberListRequest(TeamAdminActivity.this);
		mRequest.setPageSize(30);
		mRequest.setTeamId(teamId);
		mRequest.setOnResponseListener(new OnResponseListener(){
			
			@Override
			public void onSuccess(ApiResponse response) {
				try {
					JSONObject object = (JSONObject) new JSONTokener(response
							.getBody()).nextValue();
					if (object.getInt("status") == 1) {
						// Only page 1 clears the list; later pages append to it.
						if(mRequest.getPage()==1){
							listDatas.clear();
						}
						JSONObject msgObject=object.getJSONObject("msg");
						JSONArray dataArray = msgObject.getJSONArray("posts");
						memberLoadMore=msgObject.getInt("loadMore");
						ArrayList<TeamMember2> members=new ArrayList<TeamMember2>();
						for (int i = 0; i < dataArray.length(); i++) {
							JSONObject dataObject=(JSONObject)dataArray.get(i);
							PartnerInfo item=new PartnerInfo();
							item.setId(dataObject.getString("id"));
							item.setUsername(dataObject.getString("username"));
							// The group name comes from the local user row, not from the reply.
							item.setGroupName(user.getGroupName());
							item.setAvatar(dataObject.getString("avatar"));
							item.setPhone(dataObject.getString("phone"));
							item.setRole(dataObject.getString("isAdmin"));
							listDatas.add(item);
							
							TeamMember2 item1=new TeamMember2();
							item1.setId(dataObject.getString("id"));
							item1.setUsername(dataObject.getString("username"));
							item1.setAvatar(dataObject.getString("avatar"));
							members.add(item1);
						}
						// Each page's members are saved under the user's group id and uid.
						mTable.saveTeamMembers(members, user.getGroupId(), AppConstants.uid);
					} else {
						ToastUtils.showToast(TeamAdminActivity.this, object.getString("msg"));
					}
				} catch (Exception e) {
					Log.v("解析json错误", response.getBody());
					e.printStackTrace();
				} finally {
					// The adapter refresh and the dismiss run on every path, including errors and
					// non-1 statuses.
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
				// When pageBack returns true, only the dialog is dismissed and the list stays as
				// it is.
				if (mRequest.pageBack()) {
					dialog.dismiss();
					return;
				}
				// Otherwise the list is replaced by the stored members, with a blank phone and
				// role "0" for each.
				listDatas.clear();
				ArrayList<TeamMember2> lists=mTable.getTeamMembers(user.getGroupId());
				for (TeamMember2 teamMember2 : lists) {
					PartnerInfo item=new PartnerInfo();
					item.setId(teamMember2.getId());
					item.setUsername(teamMember2.getUsername());
					item.setGroupName(user.getGroupName());
					item.setAvatar(teamMember2.getAvatar());
					item.setPhone("");
					item.setRole("0");
					listDatas.add(item);
				}
				mAdapter.notifyDataSetChanged();
				dialog.dismiss();
			}
		});


	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_back:
			finish();
			break;
		}
	}
}
