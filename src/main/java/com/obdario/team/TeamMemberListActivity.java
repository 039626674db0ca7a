/*
 * Shows a paged list of one team's members loaded from the server, and rebuilds it from members
 * cached in the local user table when a request fails. onCreate reads the team id and admin flag
 * from the intent and loads the current user, then sets up the list view and two requests.
 * onResume restarts at page 1 each time the screen is shown. Scrolling to the bottom while the
 * server reports more pages fetches the next page into listDatas, which the adapter renders. An
 * admin can long-press another member to confirm a delete, which drops that member from the cache
 * and the list.
 */
package com.obdario.team;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdario.AppConstants;
import com.obdario.BaseActivity;
import com.obdario.PMApplication;
import com.obdario.db.table.UserTable;
import com.obdario.api.ApiResponse;
import com.obdario.api.ResponseListener;
import com.obdario.login.model.UserInfo;
import com.obdario.mine.NewUserMessageActivity;
import com.obdario.partner.model.PartnerInfo;
import com.obdario.team.request.DeleteMemberRequest;
import com.obdario.team.request.TeamMemberListRequest;
import com.obdario.team.adapter.MyTeamAdapter;
import com.obdario.team.model.TeamMember2;
import com.obdario.utils.ConfirmDialog;
import com.obdario.utils.NetworkUtils;
import com.obdario.utils.PreferenceUtils;
import com.obdario.utils.ToastUtils;
import com.obdario.utils.widget.dialog.PMProgressDialog;
import com.viewgroup.zongdongyuan.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TeamMemberListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	TextView textView_add, textView_title;
	ListView scrollView_friend;
	ImageView imageView_back;
	MyTeamAdapter mAdapter;
	/**
	 * Backing list shared with the adapter; a page-1 response or the cache fallback clears it,
	 * while later pages append to it.
	 */
	ArrayList<PartnerInfo> listDatas;
	TeamMemberListRequest mRequest;
	DeleteMemberRequest deleteMemberRequest;
	PMProgressDialog dialog;
	/**
	 * Read from the "groupid" extra and sent with both the list request and the delete request.
	 */
	String teamId = "";
	/**
	 * Only the exact string "0" blocks deletion, so any other value, including null when the extra
	 * is absent, lets a long-press offer a delete.
	 */
	String isAdmin = "0";
	/**
	 * Holds the last "loadMore" value from the server; only 1 lets a scroll to the bottom fetch
	 * another page.
	 */
	int memberLoadMore = 0;

	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPageEnd("TeamMemberListActivity");
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onPageStart("TeamMemberListActivity");

		// Resetting to page 1 reloads the list from scratch whenever the screen returns; mRequest
		// already exists here because onCreate runs initRequest first.
		mRequest.setPage(1);
		mRequest.executePost();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_memberlist);
		Intent intent = getIntent();
		teamId = intent.getStringExtra("groupid");
		isAdmin = intent.getStringExtra("isAdmin");
		mTable = new UserTable(this);
		// The user must be loaded before any response arrives, since both list callbacks read its
		// group name and group id.
		user = mTable.getUser(AppConstants.uid);

		// Both setup steps must finish here, because onResume fires mRequest right away and its
		// callbacks write to listDatas and mAdapter.
		initView();
		initRequest();
	}

	private void initView() {
		textView_title = (TextView) findViewById(R.id.textView_title);
		textView_add = (TextView) findViewById(R.id.textView_add);
		imageView_back = (ImageView) findViewById(R.id.imageView_back);
		textView_add.setOnClickListener(this);
		imageView_back.setOnClickListener(this);
		// The title shows a count stored in preferences under "teamMembersNum", not the size of
		// the loaded list.
		int membersNum = PreferenceUtils
				.getInt(this, "teamMembersNum");
		textView_title.setText("团队成员（" + membersNum + "）");

		listDatas = new ArrayList<PartnerInfo>();
		mAdapter = new MyTeamAdapter(this, listDatas);
		scrollView_friend = (ListView) findViewById(R.id.scrollView_friend);
		scrollView_friend.setAdapter(mAdapter);
		scrollView_friend.setOnItemClickListener(this);
		scrollView_friend.setOnItemLongClickListener(this);
		scrollView_friend.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires when scrolling stops with the last row visible: with 30 rows loaded, last
				// visible position 29 equals getCount() minus 1, so page 2 is requested if
				// loadMore was 1.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == (view.getCount() - 1)) {
					if (memberLoadMore == 1) {
						mRequest.setPage(mRequest.getPage() + 1);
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
		dialog = new PMProgressDialog(this);

		mRequest = new TeamMemberListRequest(this);
		mRequest.setPageSize(30);
		mRequest.setTeamId(teamId);
		mRequest.setOnResponseListener(new ResponseListener() {

			@Override
			public void onSuccess(ApiResponse response) {
				// 成功回调

				try {
					JSONObject json = (JSONObject) new JSONTokener(
							response.getBody()).nextValue();
					int status = json.getInt("status");
					if (status == 1) {
						// The page number is read when the response arrives: page 1 replaces the
						// list, and any later page appends to it.
						if (mRequest.getPage() == 1) {
							listDatas.clear();
						}
						JSONObject msg = json.getJSONObject("msg");
						JSONArray arr = msg.getJSONArray("posts");
						memberLoadMore = msg.getInt("loadMore");
						// Collects an id, name and avatar copy of each row so the page can be
						// written to the local cache.
						ArrayList<TeamMember2> teams = new ArrayList<TeamMember2>();

						for (int i = 0; i < arr.length(); i++) {
							JSONObject item = (JSONObject) arr.get(i);
							PartnerInfo partnerInfo = new PartnerInfo();
							partnerInfo.setId(item.getString("id"));
							partnerInfo.setUsername(item.getString("username"));
							// The group name comes from the current user, not from the server
							// item.
							partnerInfo.setGroupName(user.getGroupName());
							partnerInfo.setAvatar(item.getString("avatar"));
							partnerInfo.setPhone(item.getString("phone"));
							partnerInfo.setRole(item.getString("isAdmin"));

							listDatas.add(partnerInfo);

							TeamMember2 userInfo = new TeamMember2();
							userInfo.setId(item.getString("id"));
							userInfo.setUsername(item.getString("username"));
							userInfo.setAvatar(item.getString("avatar"));
							teams.add(userInfo);
						}
						// Rows are stored under the current user's group id, the same key
						// onFailure passes to getTeamMembers to rebuild the list.
						mTable.saveTeamMembers(teams, user.getGroupId(),
								AppConstants.uid);

					} else {
						ToastUtils
								.showToast(TeamMemberListActivity.this, json.getString("msg"));
					}
				} catch (Exception e) {
					Log.v("解析json错误", response.getBody());
					e.printStackTrace();
				} finally {
					// Runs even after a parse error or a status other than 1, so the dialog is
					// always dismissed and the adapter refreshed.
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
				// 失败回调
				if (mRequest.pageBack()) {
					dialog.dismiss();
					return;
				}
				// Cached rows carry no phone, and each gets role "0".
				listDatas.clear();
				ArrayList<TeamMember2> teamMembers = mTable.getTeamMembers(user
						.getGroupId());
				for (int i = 0; i < teamMembers.size(); i++) {
					TeamMember2 team = teamMembers.get(i);
					PartnerInfo partnerInfo = new PartnerInfo();
					partnerInfo.setId(team.getId());
					partnerInfo.setUsername(team.getUsername());
					partnerInfo.setGroupName(user.getGroupName());
					partnerInfo.setAvatar(team.getAvatar());
					partnerInfo.setPhone("");
					partnerInfo.setRole("0");
					listDatas.add(partnerInfo);
				}
				mAdapter.notifyDataSetChanged();
				dialog.dismiss();
			}
		});

		deleteMemberRequest = new DeleteMemberRequest(this);
		deleteMemberRequest.setOnResponseListener(new ResponseListener() {

			@Override
			public void onSuccess(ApiResponse response) {
				dialog.dismiss();
				try {
					JSONObject json = (JSONObject) new JSONTokener(
							response.getBody()).nextValue();
					int status = json.getInt("status");
					if (status == 1) {
						// The member is removed from the local cache before the in-memory list,
						// using the id stored on the request before it was sent.
						mTable.deleteTeamMember(deleteMemberRequest
								.getMemberId());
						ToastUtils.showToast(TeamMemberListActivity.this, "删除成功");
						String uid = deleteMemberRequest.getMemberId();
						// Scans the whole list and steps i back after each removal, so the row
						// shifted into slot i is checked too: removing index 3 of 5 moves old
						// index 4 to 3, which i-- revisits.
						for (int i = 0; i < listDatas.size(); i++) {
							if (uid.equals(listDatas.get(i).getId())) {
								listDatas.remove(i);
								i--;
								mAdapter.notifyDataSetChanged();
							}
						}

					} else {
						ToastUtils.showToast(TeamMemberListActivity.this, json.getString("msg"));
					}
				} catch (Exception e) {
					Log.v("解析json错误", response.getBody());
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

	/**
	 * Both fields are set in onCreate; user is reloaded in onClick if it is null.
	 */
	UserTable mTable;
	UserInfo user;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_back:
			finish();
			break;
		case R.id.textView_add:
			// Without a network connection the add button does nothing and shows no message.
			if (NetworkUtils.isNetworkAvailable(PMApplication.getAppContext())) {
				if (user == null) {
					user = mTable.getUser(AppConstants.uid);
				}
				Intent intent = new Intent(TeamMemberListActivity.this,
						AddTeamMembersActivity.class);
				// Passes the current user's group id rather than teamId.
				intent.putExtra("groupid", user.getGroupId());
				intent.putExtra("groupName", user.getGroupName());
				intent.putExtra("classify", user.getClassify());
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A member's profile opens only when a network connection is available.
		if (!NetworkUtils.isNetworkAvailable(PMApplication.getAppContext())) {
			ToastUtils.showToast(TeamMemberListActivity.this, "请连接网络！");
			return;
		}

		String userId = listDatas.get(position).getId();
		Intent intent = new Intent(TeamMemberListActivity.this,
				NewUserMessageActivity.class);
		intent.putExtra("userId", userId);
		startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {

		// The long-press is consumed in every case, and the admin's own row never gets a confirm
		// dialog.
		if ("0".equals(isAdmin)) {
			ToastUtils.showToast(TeamMemberListActivity.this, "你不是管理员！");
		} else {
			if (!AppConstants.uid.equals(listDatas.get(position)
					.getId())) {
				sureToDo("确认删除「"+ listDatas.get(position).getUsername() +"」？",
						listDatas.get(position).getId());
			}
		}

		return true;
	}

	/**
	 * memberId is final so the dialog listener can capture it; the delete request is set up and
	 * sent only on confirm, and cancel does nothing.
	 */
	private void sureToDo(String msg, final String memberId) {
		ConfirmDialog confirmDialog = new ConfirmDialog(TeamMemberListActivity.this);
		confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {

			@Override
			public void onConfirm() {
				// The id is kept on the request so its onSuccess can read it back through
				// getMemberId.
				deleteMemberRequest.setMemberId(memberId);
				deleteMemberRequest.setTeamId(teamId);
				deleteMemberRequest.executePost();
			}

			@Override
			public void onCancel() {

			}
		});
		confirmDialog.show(msg);
	}

}
