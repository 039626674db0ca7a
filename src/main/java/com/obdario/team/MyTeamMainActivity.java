/*
 * Runs the "my team" screen, which shows one of two layouts depending on whether the stored user
 * has a group. Each resume posts a group-info request. Its callback writes the group id, name and
 * chat id into the local user table, then refreshData picks a layout. With a group, members are
 * fetched page by page into a ListView and saved to the table, and the cached copy is shown when
 * the member request fails. With no group, pending join requests and invitations are fetched and
 * drawn as rows whose buttons post cancel, accept or refuse requests; a successful action re-runs
 * the group-info request, so the screen rebuilds.
 */
package com.obdario.team;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.tribe.IYWTribeService;
import com.obdario.AppConstants;
import com.obdario.BaseActivity;
import com.obdario.PMApplication;
import com.obdario.api.ApiResponse;
import com.obdario.api.ResponseListener;
import com.obdario.db.table.UserTable;
import com.obdario.login.model.UserInfo;
import com.obdario.mine.NewUserMessageActivity;
import com.obdario.partner.model.PartnerInfo;
import com.obdario.team.adapter.MyTeamAdapter;
import com.obdario.team.model.GroupListItem;
import com.obdario.team.model.TeamMember2;
import com.obdario.team.request.CancelJoinRequest;
import com.obdario.team.request.GroupLogsRequest;
import com.obdario.team.request.GroupMsgRequest;
import com.obdario.team.request.GroupReceiveRequest;
import com.obdario.team.request.GroupRefuseRequest;
import com.obdario.team.request.TeamMemberListRequest;
import com.obdario.team.request.TribeInfoRequest;
import com.obdario.utils.NetworkUtils;
import com.obdario.utils.PreferenceUtils;
import com.obdario.utils.ReceiverUtils;
import com.obdario.utils.ToastUtils;
import com.obdario.utils.widget.CircleImageView;
import com.obdario.utils.widget.dialog.PMProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.taobao.openimui.sample.LoginSampleHelper;
import com.taobao.openimui.sample.OpenTribeChattingSampleHelper;
import com.taobao.openimui.sample.TribeSampleHelper;
import com.viewgroup.zongdongyuan.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 我的群组主页面
 * */
public class MyTeamMainActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, ResponseListener {
	Button button_creatTeam, button_addTeam;// 创建群组 加入群组
	RelativeLayout relativeLayout_main, relativeLayout_Request,
			relativeLayout_Invite;
	ImageView team_chat;// 进入群组聊天
	TextView textView_title_teamName;
	ScrollView scrollView1; // 没有群组状态
	/**
	 * One progress dialog shared by every request on this screen; each request shows it in onStart
	 * and dismisses it when its response arrives.
	 */
	PMProgressDialog dialog;// 加载框

	RelativeLayout layout_addNewSchedule;
	MyTeamAdapter mAdapter;
	/**
	 * Backing list for MyTeamAdapter, rebuilt from the member-list response or from the member
	 * cache in the user table.
	 */
	ArrayList<PartnerInfo> listDatas; // 群成员列表
	UserInfo user;
	UserTable mTable;

	ListView scrollView_friend;// 群组成员的list
	/**
	 * Copied from the "loadMore" field of each member response; the scroll listener requests the
	 * next page only while it is 1, so nothing pages before the first response arrives.
	 */
	int memberLoadMore = 0; // listview加载更多
	TeamMemberListRequest mGroupMembersRequest; // 群成员请求
	GroupMsgRequest mGroupMsgRequest; // 群信息请求
	LinearLayout linearLayout_Request, linearLayout_Invite;

	/**
	 * Join requests and invitations for the no-group layout; refreshData clears both before asking
	 * for them again, so repeated refreshes do not pile up duplicate rows.
	 */
	ArrayList<GroupListItem> listDatas_Request;
	ArrayList<GroupListItem> listDatas_Invite;

	GroupLogsRequest mGroupLogsRequest; // 申请列表请求
	CancelJoinRequest mCancelJoinRequest; // 撤销申请请求
	GroupReceiveRequest mGroupReceiveRequest; // 同意群邀请请求
	GroupRefuseRequest mGroupRefuseRequest; // 拒绝群邀请请求

	/**
	 * Member count from the group-info response, shown in the title by refreshData, e.g. group "A"
	 * with 5 members gives "A  (5)".
	 */
	int teamMembersNum = 0;
	/**
	 * Set when an invitation is accepted and reset after the next group-info success, which then
	 * unblocks the tribe of the newly joined group.
	 */
	boolean isRecieved = false;

	BroadcastReceiver teamReceiver;

	/**
	 * Unregisters the receiver that onCreate registered through ReceiverUtils.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(teamReceiver);
	}

	/**
	 * Ends the analytics page that onResume starts, so each visible period is counted once.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPageEnd("MyTeamMainActivity");
	}
	
	/**
	 * initRequest runs first because it creates the dialog and the request objects that the view
	 * listeners and callbacks use. The receiver sets the "teamMsg" preference to false and calls
	 * onResume directly, which re-posts the group-info request and so refreshes the whole screen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myteam);
		initRequest();

		mTable = new UserTable(MyTeamMainActivity.this);
		PreferenceUtils.putBoolean(MyTeamMainActivity.this, "teamMsg", false);
		teamReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("com.obdario.teamreceiver")) {
					PreferenceUtils.putBoolean(MyTeamMainActivity.this, "teamMsg",
							false);
					onResume();
				}
			}
		};
		ReceiverUtils.register(MyTeamMainActivity.this, teamReceiver);

		initAllView();
	}

	/**
	 * Every return to the screen, and every team broadcast, starts the chain group info, then
	 * refreshData, then either the member list or the request/invite lists.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onPageStart("MyTeamMainActivity");
		// 获取群组信息
		mGroupMsgRequest.executePost();
	}

	/**
	 * 根据信息是否有组队信息show View
	 * */
	private void refreshData() {
		// 获取缓存中是否有群组信息
		user = mTable.getUser(AppConstants.uid);
		// A group id of "0" or "" means no group. For example, "0" shows the create/join layout
		// and asks for pending requests, while "12" shows the member list for group 12.
		if ("0".equals(user.getGroupId()) || "".equals(user.getGroupId())) {
			// 无群组
			relativeLayout_main.setVisibility(View.GONE);
			scrollView1.setVisibility(View.VISIBLE);
			team_chat.setVisibility(View.GONE);
			textView_title_teamName.setVisibility(View.GONE);
			listDatas_Invite.clear();
			listDatas_Request.clear();
			mGroupLogsRequest.executePost();

		} else {
			// 有群组
			relativeLayout_main.setVisibility(View.VISIBLE);
			scrollView1.setVisibility(View.GONE);
			team_chat.setVisibility(View.VISIBLE);
			textView_title_teamName.setVisibility(View.VISIBLE);
			textView_title_teamName.setText(user.getGroupName() + "  (" + teamMembersNum
					+ ")");
			// Paging restarts at page 1, so the member callback clears the list before adding
			// rows.
			mGroupMembersRequest.setPage(1);
			mGroupMembersRequest.setTeamId(user.getGroupId());
			mGroupMembersRequest.executePost();
		}
	}

	/**
	 * 初始化view
	 * */
	private void initAllView() {
		// Looks up the views and wires their listeners; nothing here loads data, since the first
		// request is posted from onResume.
		textView_title_teamName = (TextView) findViewById(R.id.textView_title_teamName);
		team_chat = (ImageView) findViewById(R.id.team_chat);
		layout_addNewSchedule = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.layout_addteammember, null);
		relativeLayout_main = (RelativeLayout) findViewById(R.id.relativeLayout_main);
		scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
		button_creatTeam = (Button) findViewById(R.id.button_creatTeam);
		button_addTeam = (Button) findViewById(R.id.button_addTeam);
		button_addTeam.setOnClickListener(this);
		button_creatTeam.setOnClickListener(this);
		team_chat.setOnClickListener(this);
		// 加号 进入添加新队员界面
		layout_addNewSchedule.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetworkUtils.isNetworkAvailable(PMApplication.getAppContext())) {

					// The user may still be null if the footer is tapped before the first
					// group-info response, so it is loaded from the table on demand.
					if (null == user) {
						user = mTable.getUser(AppConstants.uid);
					}
					Intent intent = new Intent(MyTeamMainActivity.this,
							AddTeamMembersActivity.class);
					intent.putExtra("groupid", user.getGroupId());
					intent.putExtra("groupName", user.getGroupName());
					intent.putExtra("classify", user.getClassify());
					startActivity(intent);
				}
			}
		});

		// listview
		listDatas = new ArrayList<PartnerInfo>();
		// The adapter shares listDatas, so the callbacks only mutate the list and call
		// notifyDataSetChanged.
		mAdapter = new MyTeamAdapter(MyTeamMainActivity.this, listDatas);
		scrollView_friend = (ListView) findViewById(R.id.scrollView_friend);

		// The footer is added before setAdapter, which is the order older platform versions
		// require. The callbacks check the footer count again and re-add it only when it is
		// missing.
		if (scrollView_friend.getFooterViewsCount() == 0) {
			scrollView_friend.addFooterView(layout_addNewSchedule);
		}
		scrollView_friend.setAdapter(mAdapter);
		scrollView_friend.setOnItemClickListener(this);

		scrollView_friend.setOnScrollListener(new AbsListView.OnScrollListener() {

			// getCount includes the footer. For example, with 20 members the count is 21, so
			// stopping with position 20 visible and memberLoadMore 1 moves the page from 1 to 2.
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				/**
				 * OnScrollListener.SCROLL_STATE_IDLE 空闲状态
				 * SCROLL_STATE_TOUCH_SCROLL 滚动状态
				 * SCROLL_STATE_FLING 滚屏：滑翔状态
				 */
				if (scrollState == SCROLL_STATE_IDLE) {
					// 已滑到最后一项
					if (view.getLastVisiblePosition() == view.getCount() - 1
							&& memberLoadMore == 1) {
						// 获取人员列表
						mGroupMembersRequest.setPage(mGroupMembersRequest.getPage() + 1);
						// Page 2 and later are appended to listDatas, because only page 1 clears
						// it.
						mGroupMembersRequest.executePost();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		// 申请列表
		listDatas_Invite = new ArrayList<GroupListItem>();
		// Both request/invite containers start hidden; refreshNoTeamStatus shows a container only
		// when its list is non-empty.
		listDatas_Request = new ArrayList<GroupListItem>();
		relativeLayout_Request = (RelativeLayout) findViewById(R.id.relativeLayout_Request);
		relativeLayout_Request.setVisibility(View.GONE);
		relativeLayout_Invite = (RelativeLayout) findViewById(R.id.relativeLayout_Invite);
		relativeLayout_Invite.setVisibility(View.GONE);
		linearLayout_Request = (LinearLayout) findViewById(R.id.linearLayout_Request);
		linearLayout_Invite = (LinearLayout) findViewById(R.id.linearLayout_Invite);

	}

	@Override
	public void onClick(View v) {
		// Only views registered in initAllView or elsewhere with this listener reach here;
		// imageView_back is handled for when it is wired to this activity.
		switch (v.getId()) {
		case R.id.imageView_back:
			finish();
			break;
		case R.id.team_chat:
			if (NetworkUtils.isNetworkAvailable(PMApplication.getAppContext())) {
				// The user is reloaded here for the same reason as in the footer click: a tap can
				// come before any group-info response has set it.
				dialog.show();
				if (null == user) {
					user = mTable.getUser(AppConstants.uid);
				}
				// The chat id is passed on as the tribe id and parsed with Long.valueOf. The
				// dialog shown above is dismissed in the tribe-info or tribe callbacks.
				StartTeamChat(MyTeamMainActivity.this, user.getChatId(), user.getGroupId());
			} else {
				ToastUtils.showToast(MyTeamMainActivity.this, "请连接网络！");
			}
			break;
		case R.id.button_creatTeam:
			Intent intent = new Intent(MyTeamMainActivity.this,
					NewTeamActivity.class);
			startActivity(intent);
			break;
		case R.id.button_addTeam:
			Intent intentAdd = new Intent(MyTeamMainActivity.this,
					AddIntoTeamActivity.class);
			startActivity(intentAdd);
			break;
		}
	}

	/**
	 * Checks the network again, then asks the app server for tribe info for the group. When the
	 * status is 1, it fetches the tribe from the IM server by tribe id and opens the tribe chat
	 * from the parent activity. Every branch shown, including a missing tribe service, a non-1
	 * status and JSON errors, dismisses the dialog that the team_chat click showed.
	 */
	private void StartTeamChat(final Context context, final String tribeId,
			String groupId) {
		if (!NetworkUtils.isNetworkAvailable(PMApplication.getAppContext())) {
			ToastUtils.showToast(context, "请先检查网络！");
			return;
		}

		TribeInfoRequest mTribeInfoRequest = new TribeInfoRequest(context);
		mTribeInfoRequest.setGroupId(groupId);
		mTribeInfoRequest.executePost();
		mTribeInfoRequest.setOnResponseListener(new ResponseListener() {

			@Override
			public void onStart(ApiResponse response) {
			}

			@Override
			public void onSuccess(ApiResponse response) {
				try {
					JSONObject jSONObject = (JSONObject) new JSONTokener(
							response.getBody()).nextValue();
					if (1 == jSONObject.getInt("status")) {
						IYWTribeService tribeService = TribeSampleHelper
								.getTribeService();
						if (tribeService != null) {
							tribeService.getTribeFromServer(
									new TribeSampleHelper.MyCallback() {
										@Override
										public void onSuccess(Object... result) {
											Intent intent = OpenTribeChattingSampleHelper
													.getOpenTribeChattingIntent_Sample(
															MyTeamMainActivity.this.getParent(),
															tribeId);
											// getOpenTribeChattingIntent_Sample may return null;
											// then no chat opens, but the dialog is still
											// dismissed.
											if (intent != null) {
												((Activity) context)
														.getParent()
														.startActivity(intent);
											}
											dialog.dismiss();
										}

										@Override
										public void onError(int code, String info) {
											dialog.dismiss();
										}

									}, Long.valueOf(tribeId));
						} else {
							dialog.dismiss();
						}
					} else {
						dialog.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.dismiss();
				}
			}

			@Override
			public void onFailure(ApiResponse response) {
				dialog.dismiss();
			}
		});

	}

	// **********************网络请求部分********************* //
	// 获取组员失败 加载本地数据
	@Override
	public void onFailure(ApiResponse response) {
		// The activity itself listens only to the member request, so this is a member-list
		// failure. When pageBack() returns true, only the dialog is closed and the rows already
		// shown stay.
		if (mGroupMembersRequest.pageBack()) {
			dialog.dismiss();
			return;
		}
		listDatas.clear();
		// Rebuilds the list from the cached members of the current group. The cache holds no phone
		// or role, so each row gets an empty phone and role "0".
		ArrayList<TeamMember2> arrayList = mTable.getTeamMembers(user.getGroupId());
		for (TeamMember2 t : arrayList) {
			PartnerInfo mPartnerInfo = new PartnerInfo();
			mPartnerInfo.setId(t.getId());
			mPartnerInfo.setUsername(t.getUsername());
			mPartnerInfo.setGroupName(user.getGroupName());
			mPartnerInfo.setAvatar(t.getAvatar());
			mPartnerInfo.setPhone("");
			mPartnerInfo.setRole("0");
			listDatas.add(mPartnerInfo);
		}
		// Here the title count is the number of cached rows rather than teamMembersNum from the
		// server.
		textView_title_teamName.setText(user.getGroupName() + "  (" + listDatas.size() + ")");
		mAdapter.notifyDataSetChanged();
		if (scrollView_friend.getFooterViewsCount() == 0) {
			scrollView_friend.addFooterView(layout_addNewSchedule);
		}
		dialog.dismiss();
	}

	@Override
	public void onStart(ApiResponse response) {
		// Shared onStart for the member request; getString(R.string.handle) supplies the dialog
		// text.
		dialog.setMsgText(getString(R.string.handle));
		dialog.show();
	}

	// 获取组员
	@Override
	public void onSuccess(ApiResponse response) {
		// Parses one page of members. Each entry fills a PartnerInfo row for the list and a
		// TeamMember2 with id, name and avatar, which are passed to the table with the group id
		// and uid. The finally block refreshes the adapter, restores the footer and closes the
		// dialog even if parsing throws halfway, so rows added before the error stay visible.
		try {
			JSONObject jsonObject = (JSONObject) new JSONTokener(response.getBody())
					.nextValue();
			int status = jsonObject.getInt("status");
			if (status == 1) {

				// Only page 1 replaces the list; later pages from the scroll listener are
				// appended.
				if (mGroupMembersRequest.getPage() == 1)
					listDatas.clear();

				JSONObject msgObjs = jsonObject.getJSONObject("msg");

				JSONArray postArrs = msgObjs.getJSONArray("posts");

				// This value gates the scroll listener's next-page request.
				memberLoadMore = msgObjs.getInt("loadMore");

				ArrayList<TeamMember2> arrayList = new ArrayList<TeamMember2>();

				JSONObject postObjs;
				for (int i = 0; i < postArrs.length(); i++) {
					postObjs = (JSONObject) postArrs.get(i);
					PartnerInfo mPartnerInfo = new PartnerInfo();
					mPartnerInfo.setId(postObjs.getString("id"));
					mPartnerInfo.setUsername(postObjs.getString("username"));
					mPartnerInfo.setGroupName(user.getGroupName());
					mPartnerInfo.setAvatar(postObjs.getString("avatar"));
					mPartnerInfo.setPhone(postObjs.getString("phone"));
					mPartnerInfo.setRole(postObjs.getString("isAdmin"));
					listDatas.add(mPartnerInfo);
					TeamMember2 t = new TeamMember2();
					t.setId(postObjs.getString("id"));
					t.setUsername(postObjs.getString("username"));
					t.setAvatar(postObjs.getString("avatar"));
					arrayList.add(t);
				}
				mTable.saveTeamMembers(arrayList, user.getGroupId(), AppConstants.uid);

			} else {
				// A non-1 status carries a readable message in "msg" instead of an object.
				String msg = jsonObject.getString("msg");
				ToastUtils.showToast(this, msg);
			}
		} catch (Exception e) {
			// 数据解析异常
			Log.v("解析json错误", response.getBody());
			e.printStackTrace();
		} finally {
			mAdapter.notifyDataSetChanged();
			if (scrollView_friend.getFooterViewsCount() == 0) {
				scrollView_friend.addFooterView(layout_addNewSchedule);
			}
			dialog.dismiss();
		}
	}

	// 调对应的私信界面
	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
		// Positions at or past the member count belong to the footer row. For example, with 3
		// members, position 3 is the add-member footer and is ignored here.
		if (position >= listDatas.size()) {
			return;
		}
		if (NetworkUtils.isNetworkAvailable(PMApplication.getAppContext())) {
			String userId = listDatas.get(position).getId();
			Intent intent = new Intent(MyTeamMainActivity.this,
					NewUserMessageActivity.class);
			intent.putExtra("userId", userId);
			startActivity(intent);
		} else {
			ToastUtils.showToast(MyTeamMainActivity.this, "请连接网络！");
		}
	}

	/**
	 * 网络请求
	 * */
	private void initRequest() {

		// The dialog is built on the parent activity returned by getParent(), the same parent the
		// chat intent is started from.
		dialog = new PMProgressDialog(this.getParent());
		// 获取组员
		mGroupMembersRequest = new TeamMemberListRequest(this);
		// The member request reports to the activity's own onStart, onSuccess and onFailure
		// methods; every other request gets its own listener.
		mGroupMembersRequest.setOnResponseListener(this);

		// 获取组信息
		mGroupMsgRequest = new GroupMsgRequest(this);
		mGroupMsgRequest.setOnResponseListener(new ResponseListener() {

			@Override
			public void onStart(ApiResponse response) {
				dialog.setMsgText(getString(R.string.handle));
				dialog.show();
			}

			@Override
			public void onSuccess(ApiResponse response) {
				try {
					JSONObject json = (JSONObject) new JSONTokener(
							response.getBody()).nextValue();
					if (1 == json.getInt("status")) {
						JSONObject msgObject = json.getJSONObject("msg");
						// The group fields sit under msg.info. If any of them is missing or not
						// usable, the inner catch blanks the id, name and chat id, and refreshData
						// then shows the no-group layout.
						JSONObject teamInfo = msgObject.getJSONObject("info");
						UserInfo u = mTable.getUser(AppConstants.uid);
						try {
							u.setGroupId(teamInfo.getString("id"));
							u.setGroupName(teamInfo.getString("title"));
							u.setChatId(teamInfo.getString("chatId"));
							// The count is also written to preferences under "teamMembersNum".
							teamMembersNum = teamInfo.getInt("members");
							PreferenceUtils.putInt(MyTeamMainActivity.this,
									"teamMembersNum", teamMembersNum);
						} catch (Exception e) {
							u.setGroupId("");
							u.setGroupName("");
							u.setChatId("");
						}
						// refreshData reads the user back from the table, so this update has to
						// run before the finally block.
						mTable.updateUser(u);
						// 接受群邀请后
						if (isRecieved) {
							// Runs only after an accept; the chat id just stored is parsed as a
							// long tribe id, and that tribe is unblocked.
							isRecieved = false;
							YWTribe tribe = LoginSampleHelper.getInstance()
									.getIMKit().getIMCore().getTribeService()
									.getTribe(Long.valueOf(u.getChatId()));
							LoginSampleHelper.getInstance().getIMKit()
									.getIMCore().getTribeService()
									.unblockTribe(tribe, null);

						}
					} else {
						ToastUtils.showToast(MyTeamMainActivity.this,
								json.getString("msg"));
					}
				} catch (Exception e) {
					// 数据解析异常
					Log.v("解析json错误", response.getBody());
					e.printStackTrace();
				} finally {
					// This runs on every success path, even after a non-1 status or a parse error,
					// so the screen always redraws from whatever group is stored; the next request
					// closes the dialog.
					refreshData();
				}
			}

			@Override
			public void onFailure(ApiResponse response) {
				dialog.dismiss();
			}
		});

		mGroupLogsRequest = new GroupLogsRequest(this);

		// 申请列表请求
		mGroupLogsRequest.setOnResponseListener(new ResponseListener() {
			@Override
			public void onStart(ApiResponse response) {
				dialog.setMsgText(getString(R.string.handle));
				dialog.show();
			}

			@Override
			public void onSuccess(ApiResponse response) {
				// The dialog is closed before parsing, so a parse error leaves it closed.
				dialog.dismiss();
				try {
					JSONObject json = (JSONObject) new JSONTokener(
							response.getBody()).nextValue();
					if (1 == json.getInt("status")) {
						JSONObject msgObject = json.getJSONObject("msg");
						JSONArray requestArr = msgObject
								.getJSONArray("requestArr");
						// "requestArr" and "invite" rows share the same keys, and each is mapped
						// to a GroupListItem carrying logid, which the row buttons send back.
						for (int i = 0; i < requestArr.length(); i++) {
							JSONObject obj = (JSONObject) requestArr.get(i);
							GroupListItem g = new GroupListItem();
							g.id = obj.getString("id");
							g.joinStatus = obj.getInt("joinStatus");
							g.logId = obj.getInt("logid");
							g.members = obj.getInt("members");
							g.title = obj.getString("title");
							g.avatar = obj.getString("avatar");
							g.username = obj.getString("username");
							listDatas_Request.add(g);
						}

						JSONArray inviteArr = msgObject
								.getJSONArray("inviteArr");

						for (int i = 0; i < inviteArr.length(); i++) {
							JSONObject obj = (JSONObject) inviteArr.get(i);
							GroupListItem g = new GroupListItem();
							g.id = obj.getString("id");
							g.joinStatus = obj.getInt("joinStatus");
							g.logId = obj.getInt("logid");
							g.members = obj.getInt("members");
							g.title = obj.getString("title");
							g.avatar = obj.getString("avatar");
							g.username = obj.getString("username");
							listDatas_Invite.add(g);
						}

						// The rows are drawn only when the status is 1; otherwise the lists stay
						// cleared and the containers keep their last views.
						refreshNoTeamStatus();
					} else {
						ToastUtils.showToast(MyTeamMainActivity.this,
								json.getString("msg"));
					}
				} catch (Exception e) {
					// 数据解析异常
					Log.v("解析json错误", response.getBody());
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(ApiResponse response) {
				dialog.dismiss();
			}
		});

		// 撤销申请请求
		mCancelJoinRequest = new CancelJoinRequest(this);
		mCancelJoinRequest.setOnResponseListener(new GroupActionListener());

		// 同意群邀请请求
		mGroupReceiveRequest = new GroupReceiveRequest(this);
		mGroupReceiveRequest.setOnResponseListener(new GroupActionListener());

		// 拒绝群邀请请求
		mGroupRefuseRequest = new GroupRefuseRequest(this);
		mGroupRefuseRequest.setOnResponseListener(new GroupActionListener());
	}

	/**
	 * 刷新申请列表等
	 * */
	protected void refreshNoTeamStatus() {
		// One set of image options is built per refresh and shared by every row. A missing or
		// failed avatar falls back to icon_team2, and images are cached on disk and decoded as
		// RGB_565.
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				// 设置图片Uri为空时显示的图片
				.showImageForEmptyUri(R.drawable.icon_team2)
				// 设置图片加载或解码过程中发生错误显示的图片
				.showImageOnFail(R.drawable.icon_team2)
				// 加载前重置视图
				.resetViewBeforeLoading(true)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				// 设置图片的解码类型
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true)
				.build();// 构建完成

		// An empty list hides its container without removing its old child views; a non-empty list
		// replaces them all before adding one row per item.
		if (listDatas_Request.size() == 0) {
			relativeLayout_Request.setVisibility(View.GONE);
		} else {
			relativeLayout_Request.setVisibility(View.VISIBLE);
			linearLayout_Request.removeAllViews();
			for (GroupListItem g : listDatas_Request) {

				linearLayout_Request.addView(ShowRequestListItem(mInflater,
						options, g));
			}
		}

		if (listDatas_Invite.size() == 0) {
			relativeLayout_Invite.setVisibility(View.GONE);
		} else {
			relativeLayout_Invite.setVisibility(View.VISIBLE);
			linearLayout_Invite.removeAllViews();
			for (GroupListItem g : listDatas_Invite) {

				linearLayout_Invite.addView(ShowInviteListItem(mInflater,
						options, g));
			}
		}
	}

	/**
	 * 邀请列表ITEM
	 * 
	 * @param layoutInflater_fore
	 * @param options
	 * @param mGroupListItem
	 * @return View
	 */
	private View ShowInviteListItem(LayoutInflater layoutInflater_fore,
			DisplayImageOptions options, GroupListItem mGroupListItem) {
		// Builds one invitation row showing the title, creator and member count. The reject and
		// accept buttons each carry the item in their tag, so the click handler reads the logId
		// from the view that was clicked rather than from the loop variable.
		View v;
		v = layoutInflater_fore.inflate(R.layout.team_invitelist_item, null);
		TextView tv_join_title, tv_join_teamCreator, tv_join_teamNum;
		Button button_sure, button_sure2;
		CircleImageView imageTag_team2;

		tv_join_title = (TextView) v.findViewById(R.id.tv_join_title);
		tv_join_teamCreator = (TextView) v
				.findViewById(R.id.tv_join_teamCreator);
		tv_join_teamNum = (TextView) v.findViewById(R.id.tv_join_teamNum);
		button_sure = (Button) v.findViewById(R.id.button_sure01);// 拒绝邀请
		button_sure2 = (Button) v.findViewById(R.id.button_sure02);// 同意邀请

		imageTag_team2 = (CircleImageView) v
				.findViewById(R.id.imageTag_team2);

		tv_join_title.setText(mGroupListItem.title);
		tv_join_teamCreator.setText("创建人：" + mGroupListItem.username);
		tv_join_teamNum.setText(mGroupListItem.members + "人");
		if (!"".equals(mGroupListItem.avatar)) {
			ImageLoader
					.getInstance()
					.displayImage(
							AppConstants.avatarUrlPrefix + mGroupListItem.avatar
									+ AppConstants.avatarUrlSuffix,
							imageTag_team2, options, null);
		} else {
			imageTag_team2.setImageResource(R.drawable.icon_team2);
		}

		// 同意
		button_sure2.setTag(mGroupListItem);
		button_sure2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The int logId is sent as a string, e.g. 42 becomes "42". isRecieved is set
				// before the post so that the group-info refresh that follows a successful accept
				// knows to unblock the tribe.
				mGroupReceiveRequest.setLogId(((GroupListItem) v.getTag()).logId + "");
				isRecieved = true;
				mGroupReceiveRequest.executePost();
			}
		});
		// 拒绝
		button_sure.setTag(mGroupListItem);
		button_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mGroupRefuseRequest.setLogId(((GroupListItem) v.getTag()).logId + "");
				mGroupRefuseRequest.executePost();
			}
		});
		return v;
	}

	/**
	 * 申请列表ITEM
	 * 
	 * @param layoutInflater_fore
	 * @param options
	 * @param mGroupListItem
	 * @return View
	 */
	private View ShowRequestListItem(LayoutInflater layoutInflater_fore,
			DisplayImageOptions options, GroupListItem mGroupListItem) {
		// Builds a join-request row from the same fields as an invitation row. It restyles its
		// single button as the red "撤销申请" action, which posts the cancel request with the row's
		// logId taken from the button tag.
		View v;
		v = layoutInflater_fore.inflate(R.layout.team_joinlist_item, null);
		TextView tv_join_title, tv_join_teamCreator, tv_join_teamNum;
		Button button_sure;
		CircleImageView imageTag_team2;

		tv_join_title = (TextView) v.findViewById(R.id.tv_join_title);
		tv_join_teamCreator = (TextView) v
				.findViewById(R.id.tv_join_teamCreator);
		tv_join_teamNum = (TextView) v.findViewById(R.id.tv_join_teamNum);
		button_sure = (Button) v.findViewById(R.id.button_sure);// 撤销申请

		imageTag_team2 = (CircleImageView) v
				.findViewById(R.id.imageTag_team2);

		tv_join_title.setText(mGroupListItem.title);
		tv_join_teamCreator.setText("创建人：" + mGroupListItem.username);
		tv_join_teamNum.setText(mGroupListItem.members + "人");
		if (!"".equals(mGroupListItem.avatar)) {
			ImageLoader
					.getInstance()
					.displayImage(
							AppConstants.avatarUrlPrefix + mGroupListItem.avatar
									+ AppConstants.avatarUrlSuffix,
							imageTag_team2, options, null);
		} else {
			imageTag_team2.setImageResource(R.drawable.icon_team2);
		}

		button_sure.setText("撤销申请");
		button_sure.setBackgroundResource(R.drawable.buttonshapecolorred);
		button_sure.setTextColor(getResources().getColor(
				R.color.color_red_text));
		// 撤销申请
		button_sure.setTag(mGroupListItem);
		button_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCancelJoinRequest.setLogId(((GroupListItem) v.getTag()).logId + "");
				mCancelJoinRequest.executePost();
			}
		});
		return v;
	}

	/**
	 * Shared by the cancel, accept and refuse requests. A status of 1 re-posts the group-info
	 * request so the whole screen rebuilds; for example, after an accept the server returns the
	 * new group id and refreshData switches to the member layout. Any other status shows the
	 * server's "msg" as a toast.
	 */
	class GroupActionListener implements ResponseListener {

		@Override
		public void onStart(ApiResponse response) {
			dialog.setMsgText(getString(R.string.handle));
			dialog.show();
		}

		@Override
		public void onSuccess(ApiResponse response) {
			dialog.dismiss();
			try {
				JSONObject json = (JSONObject) new JSONTokener(response.getBody())
						.nextValue();
				if (1 == json.getInt("status")) {
					mGroupMsgRequest.executePost();
				} else {
					ToastUtils.showToast(MyTeamMainActivity.this,
							json.getString("msg"));
				}

			} catch (Exception e) {
				// 数据解析异常
				Log.v("解析json错误", response.getBody());
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(ApiResponse response) {
			// On failure only the dialog is closed; isRecieved keeps its value until a later
			// group-info success resets it.
			dialog.dismiss();
		}

	}
}
