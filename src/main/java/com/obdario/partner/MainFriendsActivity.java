/*
 * Hosts three embedded activities as tabs (friends, team, same city) under one header whose
 * buttons change with the selected tab. onCreate builds the tabs first, because hostTab_Select,
 * which refreshRedPoint reads, is set there. It then requests team info to store the team chat id
 * in the local user row, and it registers two receivers: one refreshes the new-friend red dot and
 * one switches to the same-city tab. Tab changes restyle the newly selected and previously
 * selected labels, and onDestroy unregisters both receivers.
 */
package com.obdario.partner;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.obdario.AppConstants;
import com.obdario.db.table.UserTable;
import com.obdario.api.ApiResponse;
import com.obdario.api.ResponseListener;
import com.obdario.login.model.UserInfo;
import com.obdario.team.MyTeamMainActivity;
import com.obdario.team.TeamManageActivity;
import com.obdario.team.request.TeamInfoRequest;
import com.obdario.utils.PreferenceUtils;
import com.obdario.utils.ReceiverUtils;
import com.obdario.utils.ToastUtils;
import com.viewgroup.zongdongyuan.R;

import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressWarnings("deprecation")
public class MainFriendsActivity extends TabActivity {

	/**
	 * These tags identify the tabs in the TabHost and are compared against hostTab_Select to
	 * decide which label to restyle.
	 */
	public static final String hostTab_MyFriends = "hostTab_MyFriends";
	public static final String hostTab_Group = "hostTab_Group";
	public static final String hostTab_SameCity = "hostTab_SameCity";

	private TabHost mTabHost;
	Intent in_MyFriends, in_Group, in_SameCity;

	int colorSelect, colorNormal;
	TextView tv_MyFriends, tv_Group, tv_SameCity;

	ImageView image_search, imageView_point;
	/**
	 * Tag of the currently highlighted tab. It starts as the friends tab and is updated only by
	 * the tab-change listener.
	 */
	String hostTab_Select;

	TextView textView_today_notice;
	ImageView team_add, imageView_setTeam2;
	private UserTable mTable; 
	/**
	 * Filled from the team info response, or from preferences on demand when still empty.
	 */
	private String teamChatId = "";  
	
	
	BroadcastReceiver friendReceiver;
	BroadcastReceiver sameCityReceiver;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers are registered unconditionally in onCreate, so both are unregistered
		// here.
		unregisterReceiver(friendReceiver);
		unregisterReceiver(sameCityReceiver);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mainfriends);

		initTabs();
		initTeamData();
		textView_today_notice = (TextView) findViewById(R.id.textView_today_notice);

		// The hint stays visible until the user dismisses it by tapping it, which stores the flag
		// as true.
		if (!PreferenceUtils.getBoolean(MainFriendsActivity.this, "SearchFriendNotice")) {
			textView_today_notice.setVisibility(View.VISIBLE);
		} else {
			textView_today_notice.setVisibility(View.GONE);
		}

		textView_today_notice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				textView_today_notice.setVisibility(View.GONE);
				PreferenceUtils.putBoolean(MainFriendsActivity.this, "SearchFriendNotice",
						true);
			}
		});

		image_search = (ImageView) findViewById(R.id.image_search);
		image_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainFriendsActivity.this,
						SearchFriendsActivity.class);
				startActivity(intent);
				textView_today_notice.setVisibility(View.GONE);
			}
		});

		imageView_point = (ImageView) findViewById(R.id.imageView_point);
		team_add = (ImageView) findViewById(R.id.team_add);
		team_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(MainFriendsActivity.this,
						NewFriendActivity.class);
				startActivity(intent);

			}
		});

		// 注册好友请求广播
		friendReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				String action = arg1.getAction();
				// A friend-request broadcast only updates the red dot; refreshRedPoint ignores it
				// unless the friends tab is selected.
				if (action.equals("com.obdario.friendreceiver")) {
					refreshRedPoint();
				}
			}
		};
		ReceiverUtils.register(this, friendReceiver);

		sameCityReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Lets other screens switch this host to the same-city tab by broadcasting this
				// action.
				if (action.equals("SAMECITY")) {
					mTabHost.setCurrentTabByTag(hostTab_SameCity);
				}
			}
		};
		ReceiverUtils.register(this, sameCityReceiver);

		imageView_setTeam2 = (ImageView) findViewById(R.id.imageView_setTeam2);
		imageView_setTeam2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				UserInfo userInfo = mTable.getUser(AppConstants.uid);
				// A group id of "0" or empty means the user has no team yet, so the team
				// management screen is not opened.
				if ("0".equals(userInfo.getGroupId()) || "".equals(userInfo.getGroupId())) {					//团队id
					ToastUtils.showToast(MainFriendsActivity.this, "请先创建团队");
				} else {
					if (MainFriendsActivity.this.teamChatId == null || "".equalsIgnoreCase(MainFriendsActivity.this.teamChatId)) {
						MainFriendsActivity.this.teamChatId = PreferenceUtils
								.getString(MainFriendsActivity.this,
										"MyTeamChatId");
					}

					Intent intent = new Intent(MainFriendsActivity.this,
							TeamManageActivity.class);
					intent.putExtra("teamId", userInfo.getGroupId());
					intent.putExtra("teamName", userInfo.getGroupName());
					startActivity(intent);
				}

			}
		});
	}
	
	private void initTeamData() {
		mTable = new UserTable(this);
		// Reads the stored user for AppConstants.uid; its group id is the team sent in the
		// request.
		final UserInfo userInfo = mTable.getUser(AppConstants.uid);
		String teamId = userInfo.getGroupId();										//团队id
		TeamInfoRequest teamInfoRequest = new TeamInfoRequest(this);
		teamInfoRequest.setTeamId(teamId);
		teamInfoRequest.setOnResponseListener(new ResponseListener() {
			@Override
			public void onSuccess(ApiResponse response) {
				try {
					JSONObject jObject = (JSONObject) new JSONTokener(response.getBody()).nextValue();
					if (jObject.getInt("status") == 1) {
						JSONObject jsonObject = jObject.getJSONObject("msg");
						JSONObject jo = jsonObject.getJSONObject("info");
						// The chat id is kept in the field and also written to the stored user row
						// so that it persists.
						MainFriendsActivity.this.teamChatId = jo.getString("chatId");
						userInfo.setChatId(MainFriendsActivity.this.teamChatId);
						mTable.updateUser(userInfo);
					}
				} catch (Exception e) {
					Log.v("解析json错误", response.getBody());
					e.printStackTrace();
				}
			}

			// Neither start nor failure touches the UI, so a failed request leaves teamChatId
			// empty.
			@Override
			public void onStart(ApiResponse response) {
			}

			@Override
			public void onFailure(ApiResponse response) {
			}
		});
		teamInfoRequest.executePost();
	}	

	@Override
	protected void onResume() {
		super.onResume();
		// Re-checks the stored newFriend flag each time the screen returns, for example after the
		// new-friend screen was visited.
		refreshRedPoint();
	}

	private void refreshRedPoint() {
		// The red dot is only managed while the friends tab is selected; the other tabs hide it in
		// the tab-change listener.
		if (hostTab_Select.equals(hostTab_MyFriends)) {
			if (PreferenceUtils.getBoolean(MainFriendsActivity.this, "newFriend")) {
				imageView_point.setVisibility(View.VISIBLE);
			} else {
				imageView_point.setVisibility(View.GONE);
			}
		}
	}

	private void initTabs() {
		getIntent();
		in_MyFriends = new Intent(this, PartnerMainActivity.class);

		in_SameCity = new Intent(this, SameCityUsersNewActivity.class);

		in_Group = new Intent(this, MyTeamMainActivity.class);

		colorSelect = getResources().getColor(R.color.color_red_text);
		colorNormal = getResources().getColor(R.color.color_white);

		// Each indicator gets weight 1, so the three tab labels share the width equally.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 1);
		Display display = this.getWindowManager().getDefaultDisplay();
		float density = getResources().getDisplayMetrics().scaledDensity;
		// Scales a 24px label designed for a 720px-wide screen to the real width, then converts it
		// to sp. The multiply and divide are done in integers before the cast. For example, width
		// 1080 gives 24*1080/720 = 36, and with scaledDensity 3.0 that becomes 12.
		float textSize = (float) (24 * display.getWidth() / 720) / density;

		tv_MyFriends = new TextView(this);
		tv_MyFriends.setLayoutParams(lp);
		tv_MyFriends.setText("好友");
		tv_MyFriends.setTextSize(textSize);
		tv_MyFriends.setGravity(Gravity.CENTER);
		tv_MyFriends.setTextColor(colorSelect);
		tv_MyFriends.setBackgroundResource(R.drawable.icon_weding_focus3);
		// The friends tab is added first and becomes the initial tab, so its label starts
		// highlighted and the selection is recorded to match.
		hostTab_Select = hostTab_MyFriends;

		tv_SameCity = new TextView(this);
		tv_SameCity.setLayoutParams(lp);
		tv_SameCity.setText("同城");
		tv_SameCity.setGravity(Gravity.CENTER);
		tv_SameCity.setTextSize(textSize);
		tv_SameCity.setBackgroundColor(getResources().getColor(
				R.color.color_nocolor));
		tv_SameCity.setTextColor(colorNormal);

		tv_Group = new TextView(this);
		tv_Group.setLayoutParams(lp);
		tv_Group.setText("团队");
		tv_Group.setGravity(Gravity.CENTER);
		tv_Group.setTextSize(textSize);
		tv_Group.setBackgroundColor(getResources().getColor(
				R.color.color_nocolor));
		tv_Group.setTextColor(colorNormal);

		mTabHost = getTabHost();
		// Embedded activity tabs need the local activity manager passed to setup before any tab
		// with an Intent content is added.
		mTabHost.setup(getLocalActivityManager());

		mTabHost.addTab(mTabHost.newTabSpec(hostTab_MyFriends)
				.setIndicator(tv_MyFriends).setContent(in_MyFriends));
		mTabHost.addTab(mTabHost.newTabSpec(hostTab_Group)
				.setIndicator(tv_Group).setContent(in_Group));
		mTabHost.addTab(mTabHost.newTabSpec(hostTab_SameCity)
				.setIndicator(tv_SameCity).setContent(in_SameCity));

		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tag) {
				// Ignores re-selection of the current tab. Otherwise the new label is highlighted,
				// the header buttons are switched for that tab, and then the old label is reset.
				if (!hostTab_Select.equals(tag)) {
					if (tag.equals(hostTab_MyFriends)) {
						tv_MyFriends.setTextColor(colorSelect);
						tv_MyFriends
								.setBackgroundResource(R.drawable.icon_weding_focus3);
						imageView_setTeam2.setVisibility(View.GONE);
						team_add.setVisibility(View.VISIBLE);

						refreshRedPoint();

						if (!PreferenceUtils.getBoolean(MainFriendsActivity.this,
								"SearchFriendNotice")) {
							textView_today_notice.setVisibility(View.VISIBLE);
						} else {
							textView_today_notice.setVisibility(View.GONE);
						}
						image_search.setVisibility(View.VISIBLE);

					} else if (tag.equals(hostTab_SameCity)) {
						tv_SameCity.setTextColor(colorSelect);
						tv_SameCity
								.setBackgroundResource(R.drawable.icon_weding_focus3);
						imageView_setTeam2.setVisibility(View.GONE);
						team_add.setVisibility(View.VISIBLE);

						imageView_point.setVisibility(View.GONE);
						textView_today_notice.setVisibility(View.GONE);
						image_search.setVisibility(View.GONE);
					} else if (tag.equals(hostTab_Group)) {
						tv_Group.setTextColor(colorSelect);
						tv_Group.setBackgroundResource(R.drawable.icon_weding_focus3);
						team_add.setVisibility(View.GONE);

						imageView_point.setVisibility(View.GONE);
						imageView_setTeam2.setVisibility(View.VISIBLE);

						textView_today_notice.setVisibility(View.GONE);
						image_search.setVisibility(View.GONE);
					}

					// Uses the previous tag, which is still stored at this point, to un-highlight
					// the label that was selected before.
					if (hostTab_Select.equals(hostTab_MyFriends)) {
						tv_MyFriends.setTextColor(colorNormal);
						tv_MyFriends.setBackgroundColor(getResources().getColor(
								R.color.color_nocolor));
					} else if (hostTab_Select.equals(hostTab_SameCity)) {
						tv_SameCity.setTextColor(colorNormal);
						tv_SameCity.setBackgroundColor(getResources().getColor(
								R.color.color_nocolor));
					} else if (hostTab_Select.equals(hostTab_Group)) {
						tv_Group.setTextColor(colorNormal);
						tv_Group.setBackgroundColor(getResources().getColor(
								R.color.color_nocolor));
					}
					// Updated last so that the reset above acts on the old tab rather than the new
					// one.
					hostTab_Select = tag;
				}
			}
		});
	}

}
