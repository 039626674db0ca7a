/*
 * Shows one team's settings screen: the screen loads one page of members, works out whether the
 * signed-in user is an admin, and draws the members as rows of four tiles. On create, a
 * member-list request is posted; its JSON reply fills listDatas, sets isAdmin and redraws the grid
 * through refreshLayoutUsers, getCount and init. Admins also get an add tile and a delete tile at
 * the end of the grid, while other members get only the add tile. A single DeleteMemberRequest is
 * shared by the per-member delete icons and the exit button; its reply either clears the local
 * group data and closes the screen, or drops the member from the list. A connectivity receiver
 * keeps the title's connection hint current until onDestroy.
 */
package com.obdario.team;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdario.AppConstants;
import com.obdario.BaseActivity;
import com.obdario.NetListenerReceiver;
import com.obdario.NetStateListener;
import com.obdario.PMApplication;
import com.obdario.db.dao.ChatUserDao;
import com.obdario.db.table.UserTable;
import com.obdario.api.ApiResponse;
import com.obdario.api.ResponseListener;
import com.obdario.login.model.UserInfo;
import com.obdario.mine.NewUserMessageActivity;
import com.obdario.partner.model.FriendItem;
import com.obdario.team.request.DeleteMemberRequest;
import com.obdario.team.request.TeamMemberListRequest;
import com.obdario.team.model.TeamMember2;
import com.obdario.utils.ConfirmDialog;
import com.obdario.utils.NetworkUtils;
import com.obdario.utils.PreferenceUtils;
import com.obdario.utils.ToastUtils;
import com.obdario.utils.widget.CircleImageView;
import com.obdario.utils.widget.dialog.PMProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.viewgroup.zongdongyuan.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TeamManageActivity extends BaseActivity implements
		OnClickListener, ResponseListener {
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	public static final int ADDTEAMUSERS = 0;
	public static final int SetTeamAdmin = 1;
	/**
	 * With 19 members returned, an admin's list is trimmed to 18 so that 18 + add + delete = 20
	 * tiles, which fill exactly five rows of four. A non-admin keeps 19 + add = 20.
	 */
	private static final int memberRequestSize = 19;
	LinearLayout layout_teamusers;
	Button button_exit;
	RelativeLayout layout_teamMsg, layout_allMemberSize, layout_teamCustomer;

	RelativeLayout layout_admin;
	ImageView imageView_back;
	TextView textView_teamMemberNum, textView_title;
	LayoutInflater inflater;
	DisplayImageOptions options;
	// 请求参数
	TeamMemberListRequest mRequest;
	/**
	 * Shared by the exit button and every member's delete icon, so its memberId at reply time
	 * decides which branch the success handler takes.
	 */
	DeleteMemberRequest deleteMemberRequest;
	ArrayList<TeamMember2> listDatas;
	UserTable userTable;
	PMProgressDialog dialog;
	String teamId = "", teamName = "";
	int teamMembersNum = 0;
	/**
	 * Server value "1" marks an admin. It is reset to "0" on each member-list reply and then read
	 * by getCount, init and the click handlers.
	 */
	String isAdmin = "0";
	/**
	 * Toggled by the delete tile. While true, each member tile except the first shows its delete
	 * icon.
	 */
	boolean isShowDelete = false;

	NetListenerReceiver receiver;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is created and registered in onCreate, so this relies on onCreate having
		// run registerNetListener.
		unregisterReceiver(receiver);
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPageEnd("TeamManageActivity");

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teammanage_set);

		userTable = new UserTable(this);
		// Must run before anything below: mRequest, dialog and the inflater are created there, and
		// the views are looked up before their text is set.
		initUseDatas();
		initAllViews();

		Intent intent = getIntent();
		teamId = intent.getStringExtra("teamId");
		teamName = intent.getStringExtra("teamName");
		// The count in the header comes from stored preferences, not from the member-list reply,
		// so it does not change when members are added or deleted here.
		teamMembersNum = PreferenceUtils.getInt(this, "teamMembersNum");
		textView_teamMemberNum.setText("全部团队成员（" + teamMembersNum + "）");
		listDatas = new ArrayList<TeamMember2>();
		if (NetworkUtils.isNetworkAvailable(PMApplication.getAppContext())) {
			textView_title.setText("团队设置");
		} else {
			textView_title.setText("团队设置（未连接）");
		}
		registerNetListener();
		// Asks for one page of memberRequestSize members. The reply arrives in this activity's
		// onSuccess because initUseDatas registered the activity as the listener.
		mRequest.setPageSize(memberRequestSize);
		mRequest.setTeamId(teamId);
		mRequest.executePost();
	}

	@Override
	protected void onResume() {

		super.onResume();
		com.umeng.analytics.MobclickAgent.onPageStart("TeamManageActivity");
	}

	private void registerNetListener() {
		receiver = new NetListenerReceiver();
		receiver.setListener(new NetStateListener() {

			@Override
			public void onNetStateChanged(boolean connected) {
				if (connected) {
					textView_title.setText("团队设置");
				} else {
					textView_title.setText("团队设置（未连接）");
				}
			}
		});

		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(receiver, filter);
		// Invoked directly with a null intent right after registration, so
		// NetListenerReceiver.onReceive has to accept a null Intent.
		receiver.onReceive(this, null);
	}

	private void initUseDatas() {
		mRequest = new TeamMemberListRequest(this);
		mRequest.setOnResponseListener(this);
		dialog = new PMProgressDialog(this);
		deleteMemberRequest = new DeleteMemberRequest(this);
		// The success path first checks status == 1. If the removed id is the signed-in user
		// (leaving or dissolving through the exit button), the local user record loses its group
		// and the screen closes. Otherwise the member is deleted locally, removed from listDatas,
		// and the grid is redrawn.
		deleteMemberRequest.setOnResponseListener(new ResponseListener() {

			@Override
			public void onSuccess(ApiResponse response) {
				dialog.dismiss();
				try {

					JSONObject json = (JSONObject) new JSONTokener(response
							.getBody()).nextValue();
					if (json.getInt("status") == 1) {
						if (AppConstants.uid
								.equals(deleteMemberRequest.getMemberId())) {

							UserInfo userInfo = userTable
									.getUser(AppConstants.uid);
							// Group status "0" and an empty group id mark the stored user as
							// having no team.
							userInfo.setGroupStatus("0");
							userInfo.setGroupId("");
							userTable.updateUser(userInfo);
							finish();
						} else {
							userTable.deleteTeamMember(deleteMemberRequest
									.getMemberId());
							ToastUtils.showToast(TeamManageActivity.this, "删除成功");
							String memberId = deleteMemberRequest.getMemberId();
							// Scans for entries whose id matches the deleted member and redraws
							// the grid after each removal.
							for (int i = 0; i < listDatas.size(); i++) {
								if (memberId.equals(listDatas.get(i).getId())) {
									listDatas.remove(i);
									refreshLayoutUsers();
								}
							}
						}
					} else {
						ToastUtils.showToast(TeamManageActivity.this,
								json.getString("msg"));
					}
				} catch (Exception e) {
					Log.v("解析json错误", response.getBody());
					e.printStackTrace();
				}
			}

			@Override
			public void onStart(ApiResponse response) {
				// Both requests share the same progress dialog: it is shown on start and dismissed
				// on either success or failure.
				dialog.setMsgText(TeamManageActivity.this
						.getString(R.string.handle));
				dialog.show();
			}

			@Override
			public void onFailure(ApiResponse response) {
				dialog.dismiss();
			}
		});
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Avatars fall back to the default head image when the URI is empty or loading fails. They
		// are cached on disk and decoded as RGB_565.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_head_s)
				.showImageOnFail(R.drawable.icon_head_s).resetViewBeforeLoading(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.build();

	}

	private void initAllViews() {
		textView_teamMemberNum = (TextView) findViewById(R.id.textView_teamMemberNum);
		textView_title = (TextView) findViewById(R.id.textView_title);
		imageView_back = (ImageView) findViewById(R.id.imageView_back);
		layout_teamusers = (LinearLayout) findViewById(R.id.layout_teamusers);
		button_exit = (Button) findViewById(R.id.button_exit);
		layout_teamMsg = (RelativeLayout) findViewById(R.id.layout_teamMsg);
		layout_allMemberSize = (RelativeLayout) findViewById(R.id.layout_allMemberSize);

		layout_teamCustomer = (RelativeLayout) findViewById(R.id.layout_teamCustomer);
		layout_teamMsg.setOnClickListener(this);
		layout_teamCustomer.setOnClickListener(this);
		layout_admin = (RelativeLayout) findViewById(R.id.layout_admin);
		layout_admin.setOnClickListener(this);
		imageView_back.setOnClickListener(this);
		textView_teamMemberNum.setOnClickListener(this);
		button_exit.setOnClickListener(this);

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.imageView_back:
			finish();
			break;
		case R.id.button_exit:
			if (!NetworkUtils.isNetworkAvailable(PMApplication.getAppContext())) {
				ToastUtils.showToast(TeamManageActivity.this, "无网络，不能操作");
				return;
			}
			// The button reads "dissolve team" for admins or "leave team" otherwise, set in
			// onSuccess. Confirming goes through sureToDo type 1, which deletes the signed-in user
			// from the team.
			sureToDo(1, "确认" + button_exit.getText() + "？");
			break;
		// Every sub-screen receives the admin flag and the team id under the extra name "groupid".
		case R.id.textView_teamMemberNum:// 全部成员
			Intent intent2 = new Intent(TeamManageActivity.this,
					TeamMemberListActivity.class);
			intent2.putExtra("isAdmin", isAdmin);
			intent2.putExtra("groupid", teamId);

			startActivity(intent2);
			break;
		case R.id.layout_teamMsg:// 团队信息
			Intent intent = new Intent(TeamManageActivity.this,
					TeamMessageActivity.class);
			intent.putExtra("isAdmin", isAdmin);
			intent.putExtra("groupid", teamId);
			startActivity(intent);
			break;
		case R.id.layout_teamCustomer:// 团队客户
			Intent intent3 = new Intent(TeamManageActivity.this,
					TeamCustomerActivity.class);
			intent3.putExtra("isAdmin", isAdmin);
			intent3.putExtra("groupid", teamId);
			startActivity(intent3);
			break;
		case R.id.layout_admin:// 管理员设置
			Intent intent4 = new Intent(TeamManageActivity.this,
					TeamAdminActivity.class);
			intent4.putExtra("isAdmin", isAdmin);
			intent4.putExtra("groupid", teamId);
			// Started for a result: RESULT_OK from the admin screen closes this screen in
			// onActivityResult.
			startActivityForResult(intent4, SetTeamAdmin);
			break;
		}
	}

	@Override
	public void onFailure(ApiResponse response) {
		dialog.dismiss();
	}

	@Override
	public void onStart(ApiResponse response) {
		dialog.setMsgText(this.getString(R.string.handle));
		dialog.show();
	}

	@Override
	public void onSuccess(ApiResponse response) {
		dialog.dismiss();
		try {
			JSONObject json = (JSONObject) new JSONTokener(response
					.getBody()).nextValue();
			if (json.getInt("status") == 1) {
				JSONObject jsonObj = json.getJSONObject("msg");
				// loadMore == 1 shows the "all members" row. The admin trim below can also show
				// it.
				if (jsonObj.getInt("loadMore") == 1) {
					layout_allMemberSize.setVisibility(View.VISIBLE);
				} else {
					layout_allMemberSize.setVisibility(View.GONE);
				}
				JSONArray jsonArray = jsonObj.getJSONArray("posts");
				// Each reply replaces the whole list, so reloading after adding members shows only
				// the first page again.
				listDatas.clear();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = (JSONObject) jsonArray.get(i);
					TeamMember2 item = new TeamMember2();
					item.setId(obj.getString("id"));
					item.setUsername(obj.getString("username"));
					item.setAvatar(obj.getString("avatar"));
					item.setAdmin(obj.getString("isAdmin"));
					listDatas.add(item);
				}
				// Stays "0" when the signed-in user's id is not among the returned members.
				isAdmin = "0";
				for (TeamMember2 member : listDatas) {
					if (member.getId().equals(AppConstants.uid)) {
						isAdmin = member.getAdmin();
						break;
					}
				}
				if (listDatas.size() == memberRequestSize
						&& "1".equals(isAdmin)) {
					// Example: an admin receives 19 members, the 19th is dropped, and the row link
					// to the full list is shown, leaving 18 member tiles plus the two tool tiles.
					listDatas.remove(listDatas.size() - 1);
					layout_allMemberSize.setVisibility(View.VISIBLE);
				}
				refreshLayoutUsers();
				button_exit.setTag(isAdmin);
				if ("1".equals(isAdmin)) {
					button_exit.setText("解散团队");
					layout_admin.setVisibility(View.VISIBLE);
				} else {
					button_exit.setText("退出团队");
					layout_admin.setVisibility(View.GONE);
				}
			} else {
				ToastUtils.showToast(TeamManageActivity.this,
						json.getString("msg"));
			}

		} catch (Exception e) {
			Log.v("解析json错误", response.getBody());
			e.printStackTrace();
		}
	}

	/**
	 * dataList列表动态显示布局内容
	 * */
	public void refreshLayoutUsers() {
		layout_teamusers.removeAllViews();
		for (int i = 0; i < getCount(); i++) {
			LinearLayout layout = (LinearLayout) inflater.inflate(
					R.layout.teammanage_item, null);
			init(i, layout);
			layout_teamusers.addView(layout);
		}
	}

	/**
	 * 返回listdata有数据的item数量
	 * */
	public int getCount() {
		// no data no view
		if (listDatas == null || listDatas.size() == 0)
			return 0;
		if ("1".equals(isAdmin)) {
			return (listDatas.size() + 2) % 4 == 0 ? (listDatas.size() + 2) / 4
					: (listDatas.size() + 2) / 4 + 1;
		}
		// data # 4 == 0 ? data / 4 : data / 4 + 1
		return (listDatas.size() + 1) % 4 == 0 ? (listDatas.size() + 1) / 4
				: (listDatas.size() + 1) / 4 + 1;
	}

	/**
	 * init所有列表list内容
	 * */
	private void init(int pos, LinearLayout layout) {
		View child;
		ViewHolder holder;

		for (int i = pos * 4; i < listDatas.size() && i < pos * 4 + 4; i++) {
			child = layout.getChildAt(i % 4);
			final TeamMember2 user = listDatas.get(i);
			if (child == null) {
				child = inflater.inflate(R.layout.teammanage_item_item, null);
				holder = new ViewHolder();
				holder.nameText = (TextView) child
						.findViewById(R.id.textView_name);
				holder.headImage = (CircleImageView) child
						.findViewById(R.id.imageView_head);
				holder.deleteImage = (ImageView) child
						.findViewById(R.id.imageView_member_delete);
				child.setTag(holder);
				layout.addView(child);
			} else {
				holder = (ViewHolder) child.getTag();
			}
			holder.nameText.setText(user.getUsername());
			// An avatar is loaded only when it is non-empty and the image view is not already
			// tagged with this member's id. The tag is set further down, after loading.
			if (!"".equals(user.getAvatar())
					&& (holder.headImage.getTag() == null || !user.getId()
							.equals(holder.headImage.getTag()))) {
				ImageLoader.getInstance().displayImage(
						AppConstants.avatarUrlPrefix + user.getAvatar()
								+ AppConstants.avatarUrlSuffix,
						holder.headImage, options, null);
			}
			// The delete icon carries the member id and reads it back on click, so each icon
			// deletes its own member.
			holder.deleteImage.setTag(user.getId());
			// The member at index 0 never shows a delete icon.
			if (isShowDelete && i != 0) {
				holder.deleteImage.setVisibility(View.VISIBLE);
			} else {
				holder.deleteImage.setVisibility(View.GONE);
			}

			holder.deleteImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					deleteMemberRequest.setMemberId(view.getTag() + "");
					deleteMemberRequest.setTeamId(teamId);
					deleteMemberRequest.executePost();
				}
			});
			holder.headImage.setTag(user.getId());
			holder.headImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent = new Intent(TeamManageActivity.this,
							NewUserMessageActivity.class);
					String userid = (String) v.getTag();
					intent.putExtra("userId", userid);
					FriendItem item = new ChatUserDao(TeamManageActivity.this)
							.findByUserId(userid);
					// The screen type depends on the stored chat contact: none or an unlisted
					// status gives "new" and needs the network (offline, the click does nothing),
					// status 3 gives "chat", and status 2 gives "null".
					if (item == null) {// 陌生人

						intent.putExtra("type", "new");
						if (!NetworkUtils
								.isNetworkAvailable(PMApplication.getAppContext())) {
							return;
						}
					} else {
						int type = item.getStatus();
						if (type == 3) {
							intent.putExtra("type", "chat");
						} else if (type == 2) {
							intent.putExtra("type", "null");
						} else {
							intent.putExtra("type", "new");
							if (!NetworkUtils
									.isNetworkAvailable(PMApplication
											.getAppContext())) {
								return;
							}
						}
					}
					startActivity(intent);
				}
			});
		}
		// len counts every tile for an admin. With one member (len 3), only the add tile is drawn,
		// at the second cell. If the add tile takes a row's last cell (e.g. 3 members, len 5), the
		// delete tile opens the next row alone through the len == pos*4+1 branch. Otherwise both
		// tiles share the last row: with 5 members and len 7, row 1 gets add then delete after its
		// two members.
		if ("1".equals(isAdmin)) {
			int len = listDatas.size() + 2;
			if (len == 3 || len - 1 == pos * 4 + 4) {
				len--;
				addTeamMemberView(layout, len);
			} else if (len == pos * 4 + 1) {
				deleteTeamMemberView(layout, len);

			} else if (len <= pos * 4 + 4) {
				addTeamMemberView(layout, len - 1);
				deleteTeamMemberView(layout, len);

			}
		} else {

			// For non-admins, the add tile follows the last member in the final row.
			int len = listDatas.size() + 1;
			if (len <= pos * 4 + 4) {
				addTeamMemberView(layout, len);
			}
		}

	}

	/**
	 * 创建成员删除按钮
	 * */
	private void deleteTeamMemberView(LinearLayout layout, int len) {
		View datachild = layout.getChildAt(len % 4 - 1);
		ViewHolder viewHolder = new ViewHolder();
		if (datachild == null) {
			View child = inflater.inflate(R.layout.teammanage_item_item, null);
			viewHolder.nameText = (TextView) child
					.findViewById(R.id.textView_name);
			viewHolder.headImage = (CircleImageView) child
					.findViewById(R.id.imageView_head);
			viewHolder.deleteImage = (ImageView) child
					.findViewById(R.id.imageView_member_delete);
			child.setTag(viewHolder);
			layout.addView(child);
		} else {
			viewHolder = (ViewHolder) datachild.getTag();
		}
		viewHolder.deleteImage.setVisibility(View.GONE);
		viewHolder.nameText.setText("");
		viewHolder.headImage.setImageResource(R.drawable.icon_team_delete);
		viewHolder.headImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!NetworkUtils
						.isNetworkAvailable(PMApplication.getAppContext())) {
					ToastUtils.showToast(TeamManageActivity.this, "请连接网络！");
				} else {
					// Clicking switches delete mode on or off and redraws so that the member icons
					// show or hide. While offline, the click only shows a toast.
					isShowDelete = !isShowDelete;
					refreshLayoutUsers();
				}
			}
		});
	}

	/**
	 * 创建添加成员按钮
	 * */
	private void addTeamMemberView(LinearLayout layout, int len) {
		View datachild = layout.getChildAt(len % 4 - 1);
		ViewHolder viewHolder = new ViewHolder();
		if (datachild == null) {
			View child = inflater.inflate(R.layout.teammanage_item_item, null);
			viewHolder.nameText = (TextView) child
					.findViewById(R.id.textView_name);
			viewHolder.headImage = (CircleImageView) child
					.findViewById(R.id.imageView_head);
			viewHolder.deleteImage = (ImageView) child
					.findViewById(R.id.imageView_member_delete);
			child.setTag(viewHolder);
			layout.addView(child);
		} else {
			viewHolder = (ViewHolder) datachild.getTag();
		}
		viewHolder.deleteImage.setVisibility(View.GONE);
		viewHolder.nameText.setText("");
		viewHolder.headImage.setImageResource(R.drawable.icon_team_add);
		viewHolder.headImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!NetworkUtils
						.isNetworkAvailable(PMApplication.getAppContext())) {
					ToastUtils.showToast(TeamManageActivity.this, "请连接网络！");
				} else {
					// Leaves delete mode before opening the add screen. The "classify" extra comes
					// from the stored record of the signed-in user, and RESULT_OK reloads the
					// member list.
					isShowDelete = false;
					Intent intent = new Intent(TeamManageActivity.this,
							AddTeamMembersActivity.class);
					intent.putExtra("groupid", teamId);
					intent.putExtra("groupName", teamName);
					intent.putExtra("classify",
							userTable.getUser(AppConstants.uid)
									.getClassify());
					startActivityForResult(intent, ADDTEAMUSERS);
				}
			}
		});

	}

	/**
	 * Holds a tile's views, stored as the tile's tag so that reused cells skip the findViewById
	 * lookups.
	 */
	class ViewHolder {
		public TextView nameText;
		public CircleImageView headImage;
		public ImageView deleteImage;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ADDTEAMUSERS:
				// Reloads the first page after members are added. The page size set in onCreate
				// still applies.
				mRequest.setTeamId(teamId);
				mRequest.executePost();
				break;
			case SetTeamAdmin:
				finish();
				break;
			}
		}
	}

	/**
	 * Shows a confirm dialog. Only type 1 acts, posting a delete of the signed-in user from this
	 * team. The local dialog is separate from the progress dialog field.
	 */
	private void sureToDo(final int type, String msg) {
		ConfirmDialog dialog = new ConfirmDialog(TeamManageActivity.this);
		dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {

			@Override
			public void onConfirm() {
				switch (type) {
				case 1:
					deleteMemberRequest.setMemberId(AppConstants.uid);
					deleteMemberRequest.setTeamId(teamId);
					deleteMemberRequest.executePost();
					break;
				default:
					break;
				}
			}

			@Override
			public void onCancel() {
			}
		});
		dialog.show(msg);
	}
}
