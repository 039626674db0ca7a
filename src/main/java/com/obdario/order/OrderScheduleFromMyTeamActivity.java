/*
 * Lets the user pick members of their own team to invite for one schedule slot, identified by the
 * sid, date and timeStr extras. onCreate sets up a paged TeamMemberRequest and posts it only when
 * the locally stored user's group id is neither "0" nor empty. Each page's members are appended to
 * listDatas behind a SelectScheduleTypeAdapter, and a footer button fetches the next page while
 * the server reports loadMore 1. Tapping a member whose ordered value is 0 toggles an "up"/"down"
 * flag for that position in stateMap. The confirm button joins the ids of all "down" positions and
 * posts one ScheduleOrderRequest handled by this activity's own callbacks, finishing with
 * RESULT_OK on success.
 */
package com.obdario.order;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdario.BaseActivity;
import com.obdario.AppConstants;
import com.obdario.db.table.UserTable;
import com.obdario.api.ApiResponse;
import com.obdario.api.ResponseListener;
import com.obdario.login.model.UserInfo;
import com.obdario.order.request.TeamMemberRequest;
import com.obdario.schedule.request.ScheduleOrderRequest;
import com.obdario.schedule.adapter.SelectScheduleTypeAdapter;
import com.obdario.schedule.utils.ScheduleUtils;
import com.obdario.team.model.TeamMember;
import com.obdario.utils.NetworkUtils;
import com.obdario.utils.ToastUtils;
import com.obdario.utils.widget.dialog.PMProgressDialog;
import com.umeng.analytics.MobclickAgent;
import com.viewgroup.zongdongyuan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 从我的团队 请人
 */
public class OrderScheduleFromMyTeamActivity extends BaseActivity implements
		OnClickListener, ResponseListener {
	private String date;
	ListView scrollView_friend;
	RelativeLayout layout_NoTeam;
	PMProgressDialog dialog;
	TeamMemberRequest mRequest;
	SelectScheduleTypeAdapter mAdapter;
	String teamChatId = "";
	ArrayList<TeamMember> listDatas;
	/**
	 * Next page to request; starts at 1 and advances only when a response reports loadMore 1.
	 */
	private int page = 1;
	private int PAGESIZE = 20;
	private Button btnMore;
	UserTable mTable;
	UserInfo user;
	/**
	 * Holds one page of parsed members; it is cleared per response before being appended to
	 * listDatas.
	 */
	private ArrayList<TeamMember> newData;
	/**
	 * Scratch value for the item click handler; the lasting selection lives in stateMap.
	 */
	String flag = "up";
	private String sid;
	private String period;
	private String timeStr;
	/**
	 * Keyed by list position: "down" means selected, and "up" or no entry means not selected.
	 */
	HashMap<Integer, String> stateMap = new HashMap<Integer, String>();
	/**
	 * Rebuilt from stateMap on each confirm tap.
	 */
	private List<Integer> positionList=new ArrayList<Integer>();
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("OrderScheduleFromMyTeamActivity");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("OrderScheduleFromMyTeamActivity");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_teamperson);
		Intent it = getIntent();
		date = it.getStringExtra("date");
		sid = it.getStringExtra("sid");
		period = it.getStringExtra("period");
		timeStr=it.getStringExtra("timeStr");
		initAllView();
		// startRequest sets the page, page size and listener before the first executePost below.
		mRequest = new TeamMemberRequest(this);
		mRequest.setSid(sid);
		startRequest();
		mTable = new UserTable(this);;
		user = mTable.getUser(AppConstants.uid);
		
		// A group id of "0" or empty is treated as no team, so the no-team layout shows and
		// nothing is posted.
		if ("0".equals(user.getGroupId()) || "".equals(user.getGroupId())) {
			scrollView_friend.setVisibility(View.GONE);
			layout_NoTeam.setVisibility(View.VISIBLE);
		} else {
			layout_NoTeam.setVisibility(View.GONE);
			scrollView_friend.setVisibility(View.VISIBLE);
			mRequest.executePost();
		}
		
		newData = new ArrayList<TeamMember>();
		
		// Without a network the no-team layout is shown whichever branch ran above.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			scrollView_friend.setVisibility(View.GONE);
			layout_NoTeam.setVisibility(View.VISIBLE);
		}
	}

	private void startRequest() {
		mRequest.setPage(page);
		mRequest.setPageSize(PAGESIZE);
		mRequest.setOnResponseListener(new ResponseListener() {
			@Override
			public void onSuccess(ApiResponse arg0) {
				dialog.dismiss();
				try {
					JSONObject json = (JSONObject) new JSONTokener(arg0.getBody())
							.nextValue();
					int status = json.getInt("status");
					if (status == 1) {
						JSONObject jsonMsg = json.getJSONObject("msg");
						JSONArray jsonArray = jsonMsg.getJSONArray("posts");
						// listDatas accumulates across pages: page 1 with 20 members and loadMore
						// 1 sets page to 2 and shows the button, then page 2 with 5 members and
						// loadMore 0 leaves 25 rows and hides it.
						newData.clear();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject josnObj = (JSONObject) jsonArray.get(i);
							TeamMember mInfo = new TeamMember();
							mInfo.setId(josnObj.getString("id"));
							mInfo.setUserName(josnObj.getString("username"));
							mInfo.setAvatar(josnObj.getString("avatar"));
							mInfo.setSchedule1(josnObj.getInt("schedule1"));
							mInfo.setSchedule2(josnObj.getInt("schedule2"));
							mInfo.setSchedule3(josnObj.getInt("schedule3"));
							mInfo.setSchedule4(josnObj.getInt("schedule4"));
							mInfo.setSchedule5(josnObj.getInt("schedule5"));
							mInfo.setOrdered(josnObj.getString("ordered"));
							newData.add(mInfo);
						}
						listDatas.addAll(newData);
						//loadMore为1时还有下一页，显示加载更多
						int loadMode = jsonMsg.getInt("loadMore");
						if (loadMode == 1) {
							btnMore.setVisibility(View.VISIBLE);
							page++;
						} else {
							btnMore.setVisibility(View.GONE);
						}
						mAdapter.notifyDataSetChanged();
					} else {
						ToastUtils.showToast(OrderScheduleFromMyTeamActivity.this, json.getString("msg"));
					}
				} catch (Exception e) {
					Log.v("解析json错误", arg0.getBody());
					e.printStackTrace();
				} finally {
					// Runs after success, an error status or a parse exception alike; an empty
					// list switches to the no-team layout.
					if (listDatas != null && listDatas.size() == 0) {
						scrollView_friend.setVisibility(View.GONE);
						btnMore.setVisibility(View.GONE);
						layout_NoTeam.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onStart(ApiResponse arg0) {
				dialog.setMsgText(getString(R.string.handle));
				dialog.show();
			}

			@Override
			public void onFailure(ApiResponse arg0) {
				dialog.dismiss();
			}
		});
	}

	private void initAllView() {
		layout_NoTeam = (RelativeLayout) findViewById(R.id.Layout_noTeam);
		ImageView invite_imageView_back = (ImageView) findViewById(R.id.invite_imageView_back);
		TextView text_sure = (TextView) findViewById(R.id.text_sure);
		TextView tvDate = (TextView) findViewById(R.id.date_text);
		TextView type_text = (TextView) findViewById(R.id.type_text);
		// The date extra must be an integer string, since Integer.valueOf throws on anything else.
		tvDate.setText(ScheduleUtils.formatDate(Integer.valueOf(date)));
		type_text.setText(timeStr);
		text_sure.setOnClickListener(this);
		invite_imageView_back.setOnClickListener(this);
		dialog = new PMProgressDialog(this);
		listDatas = new ArrayList<TeamMember>();
		mAdapter = new SelectScheduleTypeAdapter(this, listDatas);
		scrollView_friend = (ListView) findViewById(R.id.inviteperson_listview);
		// 更多按钮
		View footer = LayoutInflater.from(this).inflate(
				R.layout.itm_btn_addmore, null);
		btnMore = (Button) footer.findViewById(R.id.button_moredata);
		btnMore.setOnClickListener(this);
		btnMore.setVisibility(View.GONE);
		// The footer is added before setAdapter, which older ListView versions require, and it
		// scrolls with the rows.
		scrollView_friend.addFooterView(footer);
		// ListView
		scrollView_friend.setAdapter(mAdapter);
		scrollView_friend.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// With no header, positions 0 to size-1 are members, so position size is the
				// footer and is ignored.
				if (position >= listDatas.size()) {
					return;
				}
				//为0时可点击切换选中效果
				int state = Integer.valueOf(listDatas.get(position).getOrdered());
				ImageView ivSelect = (ImageView) v.findViewById(R.id.img_select);
				
				if (state == 0) {
					//取该条目自己的选中状态
					String current = stateMap.get(position);
					// A missing entry counts as "up", so the first tap selects.
					flag = current == null ? "up" : current;
					//up表示未选中状态。down表示选中状态
					if ("up".equalsIgnoreCase(flag)) {
						ivSelect.setImageResource(R.drawable.checkbox_pressed);
						flag = "down";
					} else if ("down".equalsIgnoreCase(flag)) {
						ivSelect.setImageResource(R.drawable.checkbox_normal);
						flag = "up";
					}
					stateMap.put(position, flag);
				}
			}
		});
	}

	@Override
	public void onClick(View arg0) {
		Intent intent;
		switch (arg0.getId()) {
		case R.id.invite_imageView_back:// 返回
			finish();
			break;
		case R.id.button_moredata:// 加载更多
			// startRequest reapplies the page already advanced by the last response and registers
			// the listener again before posting.
			startRequest();
			mRequest.executePost();
			break;
		case R.id.text_sure:
			//保存被选中的所有值和Id
			positionList.clear();
			// HashMap iteration order is unspecified, so the ids are joined in no fixed order.
			Iterator iter = stateMap.keySet().iterator();
			while (iter.hasNext()) {
				Integer key = (Integer) iter.next();
				String val = stateMap.get(key);
				if ("down".equalsIgnoreCase(val)) {
					positionList.add(key);
				}
			}
			//获取被选中位置
			int size = positionList.size();
			if (size > 0) {
				// Positions whose members have ids "7" and "12" give "7,12" or "12,7", with no
				// trailing comma.
				String ids = "";
				for (int i = 0; i < size; i++) {
					int position = (int) positionList.get(i);
					String userId = listDatas.get(position).getId();
					if (i == 0) {
						ids += userId;
					} else {
						ids += "," + userId;
					}
				}
				//邀请
				ScheduleOrderRequest mRequest = new ScheduleOrderRequest(this);
				mRequest.setUserId(ids);
				mRequest.setSid(sid);
				mRequest.setSource("group");
				mRequest.setNote("");
				mRequest.setOnResponseListener(this);
				mRequest.executePost();
			} else {
				// With nothing selected the screen finishes with RESULT_OK and sends no request.
				intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onFailure(ApiResponse arg0) {
		// The text is set just before dismissal, so it is not shown on screen.
		dialog.setMsgText("提交失败");
		dialog.dismiss();
	}

	@Override
	public void onStart(ApiResponse arg0) {
		dialog.setMsgText("正在提交");
		dialog.show();
	}

	@Override
	public void onSuccess(ApiResponse arg0) {
		dialog.dismiss();
		try {
			JSONObject json = (JSONObject) new JSONTokener(arg0.getBody())
					.nextValue();
			int status = json.getInt("status");
			// Status 1 closes with RESULT_OK; any other status shows msg; a parse exception is
			// swallowed and the screen stays open.
			if (status == 1) {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			} else {
				ToastUtils.showToast(OrderScheduleFromMyTeamActivity.this, json.getString("msg"));
			}
		} catch (Exception e) {
		}

	}
}
