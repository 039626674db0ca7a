/*
 * Shows a paged list of people in one group, named by the "groupid" intent extra, and lets the
 * user page further, open the add screen (admins only) or open a message screen for a tapped
 * person. The request object holds the page number, which onResume, the footer button and the
 * response callbacks share. onResume sets it to 1 and the footer button increments it before each
 * post. onFailure calls pageBack on it. onSuccess parses the JSON body into listDatas, and its
 * finally block refreshes the adapter, the empty notice and the progress dialog whatever the
 * outcome.
 */
package com.obdario.team;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obdario.BaseActivity;
import com.obdario.PMApplication;
import com.obdario.db.dao.ChatUserDao;
import com.obdario.api.ApiResponse;
import com.obdario.api.ResponseListener;
import com.obdario.mine.NewUserMessageActivity;
import com.obdario.partner.adapter.RelationShipAdapter;
import com.obdario.partner.model.FriendItem;
import com.obdario.partner.model.PartnerInfo;
import com.obdario.team.request.TeamCustomerRequest;
import com.obdario.utils.NetworkUtils;
import com.obdario.utils.ToastUtils;
import com.obdario.utils.widget.dialog.PMProgressDialog;
import com.viewgroup.zongdongyuan.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TeamCustomerActivity extends BaseActivity
		implements
			View.OnClickListener,
			AdapterView.OnItemClickListener,
			ResponseListener {
	/**
	 * Read from the intent in initAllViews and passed both to the request and to the add screen.
	 */
	String groupid = "";
	RelationShipAdapter mAdapter;
	TextView textView_add;
	ImageView imageView_back;
	PMProgressDialog dialog;
	LinearLayout layout_addNewSchedule;
	Button button_addmore;
	ArrayList<PartnerInfo> listDatas;
	ListView listView_customer;
	TextView textView_notify;
	/**
	 * Keeps the page number and group id; this activity is registered as its response listener.
	 */
	TeamCustomerRequest mRequest;

	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPageEnd("TeamCustomerActivity");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_customer);
		// The request must exist before initAllViews runs, because initAllViews sets its group id.
		mRequest = new TeamCustomerRequest(this);
		initAllViews();
		mRequest.setOnResponseListener(this);
		// Used by the onStart, onSuccess and onFailure callbacks to show and hide the progress
		// message.
		dialog = new PMProgressDialog(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onPageStart("TeamCustomerActivity");
		// Resetting to page 1 on every resume makes onSuccess clear and reload the list, for
		// example after returning from the add screen.
		mRequest.setPage(1);
		mRequest.executePost();
	}

	private void initAllViews() {
		/**
		 * 初始化"继续添加"按钮
		 */

		layout_addNewSchedule = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.list_bottom_addmore, null);
		button_addmore = (Button) layout_addNewSchedule
				.findViewById(R.id.button_addmore);
		button_addmore.setOnClickListener(this);

		listDatas = new ArrayList<PartnerInfo>();
		mAdapter = new RelationShipAdapter(this, listDatas);
		textView_notify = (TextView) findViewById(R.id.textView_notify);

		// The list has only just been created here; the notice is set again after each response in
		// onSuccess.
		if (listDatas.size() > 0) {
			textView_notify.setVisibility(View.GONE);
		} else {
			textView_notify.setVisibility(View.VISIBLE);
		}
		listView_customer = (ListView) findViewById(R.id.listView_customer);
		// The footer is added before setAdapter, which older ListView versions require.
		listView_customer.addFooterView(layout_addNewSchedule);

		listView_customer.setAdapter(mAdapter);
		textView_add = (TextView) findViewById(R.id.textView_add);
		textView_add.setOnClickListener(this);
		imageView_back = (ImageView) findViewById(R.id.imageView_back);
		imageView_back.setOnClickListener(this);

		Intent mIntent = getIntent();
		String isAdmin = mIntent.getStringExtra("isAdmin");

		// Only the exact string "1" keeps the add control visible; a missing extra (null) hides
		// it.
		if (!"1".equals(isAdmin)) {
			textView_add.setVisibility(View.GONE);
		}

		groupid = mIntent.getStringExtra("groupid");
		mRequest.setGroupId(groupid);
		listView_customer.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imageView_back :
				finish();
				break;
			case R.id.button_addmore :
				// The page is advanced before posting; if the post fails, onFailure calls
				// pageBack.
				mRequest.setPage(mRequest.getPage() + 1);
				mRequest.executePost();
				break;
			case R.id.textView_add :
				Intent intent = new Intent(this,
						AddTeamCustomerActivity.class);
				intent.putExtra("groupid", groupid);
				startActivity(intent);
				break;
		}
	}

	@Override
	public void onFailure(ApiResponse response) {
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
		try {
			JSONTokener jsonTokener = new JSONTokener(response.getBody());
			JSONObject jo = (JSONObject) jsonTokener.nextValue();
			// Status 1 means success; any other status shows the "msg" text as a toast.
			if (jo.getInt("status") == 1) {
				// Page 1 replaces the list, while later pages append, so page 2 results follow
				// page 1 results.
				if (mRequest.getPage() == 1) {
					listDatas.clear();
				}
				JSONObject msg = jo.getJSONObject("msg");
				JSONArray postsJson = msg.getJSONArray("posts");
				for (int i = 0; i < postsJson.length(); i++) {
					JSONObject friendsJson = (JSONObject) postsJson.get(i);
					PartnerInfo item = new PartnerInfo();
					// Each getString or getInt throws on a missing key, which ends parsing in the
					// catch; items added before that stay in the list.
					item.setId(friendsJson.getString("id"));

					item.setPhone(friendsJson.getString("phone"));
					item.setUsername(friendsJson.getString("username"));

					item.setJobId(friendsJson.getInt("jobid"));
					item.setGroupId(friendsJson.getInt("groupid"));
					item.setGroupName(friendsJson.getString("groupName"));

					item.setAvatar(friendsJson.getString("avatar"));
					item.setSex(friendsJson.getInt("sex"));
					item.setIsOneGroup(friendsJson.getInt("isOneGroup"));
					item.setLocation(friendsJson.getString("location"));
					item.setToken(friendsJson.getString("token"));

					listDatas.add(item);

				}
				final int loadMore = msg.getInt("loadMore");
				// A loadMore of 1 shows the footer button, and any other value hides it, so the
				// last page removes it.
				if (loadMore == 1) {
					button_addmore.setVisibility(View.VISIBLE);
				}else{
					button_addmore.setVisibility(View.GONE);
				}

			} else {
				ToastUtils.showToast(this, jo.getString("msg"));
			}
		} catch (Exception e) {
			Log.v("解析json错误", response.getBody());
			e.printStackTrace();
		} finally {
			// Runs after success, error status and parse failure alike, so the adapter, the empty
			// notice and the dialog are always updated.
			mAdapter.notifyDataSetChanged();
			if (listDatas.size() > 0) {
				textView_notify.setVisibility(View.GONE);
			} else {
				textView_notify.setVisibility(View.VISIBLE);
			}
			dialog.dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions at or past the list size belong to the footer layout, so those taps are
		// ignored.
		if (position >= listDatas.size()) {
			return;
		}
		if (!NetworkUtils.isNetworkAvailable(PMApplication.getAppContext())) {
			return;
		}

		Intent chatIntent = new Intent(this, NewUserMessageActivity.class);
		String userId = listDatas.get(position).getId();
		chatIntent.putExtra("userId", userId);
		ChatUserDao dao = new ChatUserDao(this);
		FriendItem mFriendItem = dao.findByUserId(userId);
		// the stored relation state decides how the message screen opens
		if (mFriendItem == null) {
			chatIntent.putExtra("type", "new");
			if (!NetworkUtils.isNetworkAvailable(PMApplication.getAppContext())) {
				return;
			}
		} else {
			int friend_state = mFriendItem.getStatus();
			// Status 3 opens the screen as "chat" and status 2 as the string "null"; any other
			// status opens as "new".
			if (friend_state == 3) {
				chatIntent.putExtra("type", "chat");
			} else if (friend_state == 2) {
				chatIntent.putExtra("type", "null");
			} else {
				chatIntent.putExtra("type", "new");
				if (!NetworkUtils.isNetworkAvailable(PMApplication.getAppContext())) {
					return;
				}
			}
		}

		startActivity(chatIntent);

	}
}
