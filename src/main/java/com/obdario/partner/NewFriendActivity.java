/*
 * Shows the "new friends" list, which is always read back from the local ChatUserDao cache rather
 * than straight from the server response. Each resume posts FriendRequest for page 1 using the
 * stored version record as params. onSuccess saves the returned currentVersion, clears the cache
 * on page 1, and inserts every post. refreshList then reloads the adapter's list from the cache.
 * The list header holds the add-friend, contacts and share entries, and the footer holds a
 * load-more button. One receiver keeps the title in step with connectivity, another re-posts the
 * request on a friend broadcast, and a long press deletes a friend after confirmation.
 */
package com.obdario.partner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdario.AppConstants;
import com.obdario.BaseActivity;
import com.obdario.NetListenerReceiver;
import com.obdario.NetStateListener;
import com.obdario.PMApplication;
import com.obdario.db.model.VersionRecord;
import com.obdario.db.dao.ChatUserDao;
import com.obdario.database.table.DataSyncer;
import com.obdario.ammweixin.QQShareHelper;
import com.obdario.ammweixin.WeChatShareHelper;
import com.obdario.api.ApiResponse;
import com.obdario.api.ResponseListener;
import com.obdario.mine.NewUserMessageActivity;
import com.obdario.partner.request.DeleteFriendRequest2;
import com.obdario.partner.request.FriendRequest;
import com.obdario.partner.adapter.NewFriendsAdapter;
import com.obdario.partner.model.FriendItem;
import com.obdario.utils.ConfirmDialog;
import com.obdario.utils.ConfirmDialog.ConfirmDialogListener;
import com.obdario.utils.NetworkUtils;
import com.obdario.utils.PreferenceUtils;
import com.obdario.utils.ReceiverUtils;
import com.obdario.utils.ToastUtils;
import com.obdario.utils.widget.dialog.PMProgressDialog;
import com.umeng.analytics.MobclickAgent;
import com.viewgroup.zongdongyuan.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 新朋友
 */
public class NewFriendActivity extends BaseActivity implements
		OnClickListener,
		OnItemClickListener, OnItemLongClickListener, ResponseListener {

	/**
	 * Inflated from list_bottom_addmore and used as the list footer that holds button_addmore.
	 */
	LinearLayout layout_addNewSchedule;
	/**
	 * Header view of the list, so data rows start at list position 1.
	 */
	RelativeLayout layout_newfriend_top;
	Button button_addmore;

	ImageView imageView_back; // 返回
	Button button_newFriend; // 添加新朋友
	ListView scrollView_newfriend;

	/**
	 * listDatas is the adapter's backing list; refreshList refills this same instance in place, so
	 * it must not be replaced.
	 */
	NewFriendsAdapter mAdapter;
	ArrayList<FriendItem> listDatas;

	/**
	 * Shared by the list request and every delete request: each onStart shows it, and each success
	 * or failure dismisses it.
	 */
	PMProgressDialog dialog;
	FriendRequest mRequest;
	ChatUserDao mTable;
	/**
	 * Holds the version record that feeds the request params and is overwritten with
	 * currentVersion on a successful response.
	 */
	DataSyncer mTable_Version;

	TextView textView_title;
	RelativeLayout layout_Contacts, layout_WeiXin, layout_WeiXinQuan,
			layout_QQ;

	/**
	 * Both receivers are registered in onCreate and unregistered in onDestroy.
	 */
	NetListenerReceiver receiver;
	BroadcastReceiver friendReceiver;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		unregisterReceiver(friendReceiver);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NewFriendActivity");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.newfriend);

		// Clears the "newFriend" flag on entry; the friend broadcast clears it again.
		PreferenceUtils.putBoolean(this, "newFriend", false);

		mRequest = new FriendRequest(this);
		mRequest.setOnResponseListener(this);

		dialog = new PMProgressDialog(this);
		initAllViews();
		mTable = new ChatUserDao(this);
		mTable_Version = new DataSyncer(this);
		// Params are built once here from the record stored for AppConstants.uid and versionType.
		mRequest.setParams(mTable_Version
				.getVersionRecord(AppConstants.uid, AppConstants.versionType).build());

		// Sets the initial title; the network receiver updates it on later connectivity changes.
		if (NetworkUtils.isNetworkAvailable(PMApplication.getAppContext())) {
			textView_title.setText("新好友");
		} else {
			textView_title.setText("新好友（未连接）");
		}

		registerNetListener();

		friendReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// It posts with whatever page the request currently holds, so after a load-more
				// the table is appended to rather than cleared.
				if (intent.getAction().equals("com.obdario.friendreceiver")) {
					PreferenceUtils.putBoolean(NewFriendActivity.this,
							"newFriend", false);
					mRequest.executePost();
				}
			}
		};
		ReceiverUtils.register(this, friendReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onPageStart("NewFriendActivity");

		// Every resume restarts at page 1, so a successful response rebuilds the cache from the
		// first page.
		mRequest.setPage(1);
		mRequest.executePost();
	}

	/** 注册广播 监听网络变化 */
	private void registerNetListener() {
		receiver = new NetListenerReceiver();
		receiver.setListener(new NetStateListener() {

			@Override
			public void onNetStateChanged(boolean isConnected) {

				if (isConnected) {
					textView_title.setText("新好友");
				} else {
					textView_title.setText("新好友（未连接）");
				}
			}
		});

		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(receiver, filter);

		receiver.onReceive(NewFriendActivity.this, null);
	}

	private void initAllViews() {

		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated with no parent so they can be attached to the list as footer and header.
		layout_addNewSchedule = (LinearLayout) inflater.inflate(
				R.layout.list_bottom_addmore, null);
		layout_newfriend_top = (RelativeLayout) inflater.inflate(
				R.layout.newfriend_top, null);

		button_addmore = (Button) layout_addNewSchedule
				.findViewById(R.id.button_addmore);

		button_addmore.setOnClickListener(this);

		textView_title = (TextView) findViewById(R.id.textView_title);

		imageView_back = (ImageView) findViewById(R.id.imageView_back); // 返回
		button_newFriend = (Button) layout_newfriend_top
				.findViewById(R.id.button_newFriend);
		scrollView_newfriend = (ListView) findViewById(R.id.scrollView_newfriend);

		listDatas = new ArrayList<FriendItem>();
		mAdapter = new NewFriendsAdapter(this, listDatas);

		// Header and footer are added before setAdapter, which older Android versions require; the
		// header takes position 0.
		scrollView_newfriend.addFooterView(layout_addNewSchedule);

		scrollView_newfriend.addHeaderView(layout_newfriend_top);
		scrollView_newfriend.setAdapter(mAdapter);

		scrollView_newfriend.setOnItemClickListener(this);
		scrollView_newfriend.setOnItemLongClickListener(this);

		imageView_back.setOnClickListener(this);
		button_newFriend.setOnClickListener(this);

		layout_Contacts = (RelativeLayout) layout_newfriend_top
				.findViewById(R.id.layout_Contacts);
		layout_Contacts.setOnClickListener(this);
		layout_WeiXin = (RelativeLayout) layout_newfriend_top
				.findViewById(R.id.layout_WeiXin);
		layout_WeiXin.setOnClickListener(this);
		layout_WeiXinQuan = (RelativeLayout) layout_newfriend_top
				.findViewById(R.id.layout_WeiXinQuan);
		layout_WeiXinQuan.setOnClickListener(this);
		layout_QQ = (RelativeLayout) layout_newfriend_top
				.findViewById(R.id.layout_QQ);
		layout_QQ.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_back:
			finish();
			break;
		// Both WeChat entries check for the app first and return with a toast if it is missing;
		// the shared message is built from the stored "usercode".
		case R.id.layout_WeiXin:
			if (!WeChatShareHelper.isWeChatInstalled(this)) {
				ToastUtils.showToast(NewFriendActivity.this, "你还未安装微信应用");
				return;
			}
			WeChatShareHelper.shareToSession(
					NewFriendActivity.this,
					WeChatShareHelper.createShareMessage(
							NewFriendActivity.this,
							PreferenceUtils.getString(
									PMApplication.getAppContext(),
									"usercode")));
			break;
		case R.id.layout_WeiXinQuan:
			if (!WeChatShareHelper.isWeChatInstalled(this)) {
				ToastUtils.showToast(NewFriendActivity.this, "你还未安装微信应用");
				return;
			}
			WeChatShareHelper.shareToTimeline(
					NewFriendActivity.this,
					WeChatShareHelper.createShareMessage(
							NewFriendActivity.this,
							PreferenceUtils.getString(
									PMApplication.getAppContext(),
									"usercode")));
			break;
		// The QQ entry has no install check and shares the same "usercode".
		case R.id.layout_QQ:
			QQShareHelper.shareToQQ(NewFriendActivity.this, QQShareHelper
					.createShareParams(PreferenceUtils.getString(
							PMApplication.getAppContext(),
							"usercode")), null);
			break;

		case R.id.button_addmore:// 加载更多
			// Pages after 1 do not clear the table in onSuccess, so their rows are added to those
			// already cached.
			mRequest.setPage(mRequest.getPage() + 1);
			mRequest.executePost();
			break;
		case R.id.button_newFriend:// 添加新朋友

			// Only the add-new-friend entry needs the network; the contacts entry opens
			// regardless.
			if (!NetworkUtils.isNetworkAvailable(PMApplication.getAppContext())) {
				ToastUtils.showToast(this, "本地网络连接失败。");
				return;
			}

			startActivity(new Intent(NewFriendActivity.this,
					AddNewFriendActivity.class));
			break;
		case R.id.layout_Contacts: // 添加手机通讯录里的朋友
			startActivity(new Intent(NewFriendActivity.this,
					AddContactsFriendActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onFailure(ApiResponse rsp) {
		mRequest.pageBack();
		dialog.dismiss();
	}

	@Override
	public void onStart(ApiResponse rsp) {
		dialog.setMsgText(getString(R.string.handle));
		dialog.show();
	}

	@Override
	public void onSuccess(ApiResponse rsp) {
		// Dismissed before parsing so that a parse failure cannot leave the dialog showing.
		dialog.dismiss();
		try {
			JSONTokener jsonParser = new JSONTokener(rsp.getBody());
			JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
			int status = jsonObj.getInt("status"); // 1请求正确
			// Status 1 means success, and "msg" is then an object; for any other status "msg" is
			// read as a string and shown as a toast.
			if (status == 1) {
				VersionRecord record = new VersionRecord(
						AppConstants.uid,
						AppConstants.versionType,
						jsonObj.getInt("currentVersion"));
				// The version is saved before the posts are parsed, so it stays saved even if
				// parsing later throws.
				mTable_Version.saveVersion(record);

				JSONObject msgObject = jsonObj.getJSONObject("msg");

				JSONArray jsonArray = msgObject.getJSONArray("posts");
				// Page 1 replaces the cache and later pages append to it. For example, 10 posts on
				// page 1 give 10 rows, and 5 more on page 2 give 15.
				if (mRequest.getPage() == 1)
					mTable.clear();

				// Every key is required. A missing key throws, and items inserted before the
				// failure stay in the table.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = (JSONObject) jsonArray.get(i);
					FriendItem item = new FriendItem();
					item.setId(obj.getString("touid"));
					item.setPhone(obj.getString("phone"));
					item.setUsername(obj.getString("username"));
					item.setGroupId(obj.getInt("groupid"));
					item.setGroupName(obj.getString("groupName"));
					item.setAvatar(obj.getString("avatar"));
					item.setSex(obj.getInt("sex"));
					item.setPostscript(obj.getString("postscript"));
					item.setStatus(obj.getInt("status"));
					item.setToken(obj.getString("token"));
					// The time is the local receive time in milliseconds, stored as a string, not
					// a value from the server.
					item.setTime(System.currentTimeMillis() + "");

					mTable.insert(item);
				}

				// Only a value of 1 shows the load-more button; any other value hides it.
				int loadmore = msgObject.getInt("loadMore");
				if (loadmore == 1)
					button_addmore.setVisibility(View.VISIBLE);
				else
					button_addmore.setVisibility(View.GONE);

			} else {
				ToastUtils.showToast(this, jsonObj.getString("msg"));
			}
		} catch (Exception e) {
			Log.v("解析json错误", rsp.getBody());
			e.printStackTrace();
		} finally {
			// Runs on every path, so the list mirrors the table even after status != 1 or a parse
			// error.
			refreshList();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Shows the cached rows at once, before the resume request returns.
		refreshList();
	}

	private void refreshList() {
		listDatas.clear();
		listDatas.addAll(mTable.queryAll());
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// position 0 is the list header
		if (position == 0)
			return;
		// position - 1 maps a list position to an index in listDatas, and this check skips the
		// footer. With 3 rows, positions 1 to 3 are rows, and footer position 4 gives index 3,
		// which fails 3 > 3.
		if (listDatas.size() > (position - 1)) {
			Intent intent = new Intent(NewFriendActivity.this,
					NewUserMessageActivity.class);
			intent.putExtra("userId", listDatas.get(position - 1).getId());

			// Status 3 opens with type "chat", 2 with the string "null", and any other value with
			// "new".
			if (listDatas.get(position - 1).getStatus() == 3)
				intent.putExtra("type", "chat");
			else if (listDatas.get(position - 1).getStatus() == 2)
				intent.putExtra("type", "null");
			else
				intent.putExtra("type", "new");

			startActivity(intent);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// Returning true consumes a long press on the header.
		if (position == 0)
			return true;
		if (listDatas.size() > (position - 1)) {
			ConfirmDialog confirmDialog = new ConfirmDialog(this);
			confirmDialog
					.setListener(new ConfirmDialogListener() {

						@Override
						public void onConfirm() {

							// A new request is built for each confirm, targeting the id of the row
							// at the long-pressed position.
							DeleteFriendRequest2 deleteRequest = new DeleteFriendRequest2(
									NewFriendActivity.this);
							deleteRequest.setToUid(listDatas
									.get(position - 1).getId());
							deleteRequest.executePost();
							deleteRequest
									.setOnResponseListener(new ResponseListener() {

										@Override
										public void onSuccess(ApiResponse rsp) {
											dialog.dismiss();
											JSONTokener jsonParser = new JSONTokener(
													rsp.getBody());
											JSONObject jsonObj;
											try {
												jsonObj = (JSONObject) jsonParser
														.nextValue();
												int status = jsonObj
														.getInt("status"); // 1请求正确
												// The row is removed from both the DAO and
												// listDatas, so the list and the table stay in step
												// without a refreshList call.
												if (status == 1) {
													// 删除这个好友
													mTable.delete(listDatas
															.get(position - 1)
															.getId());
													listDatas
															.remove(position - 1);
													mAdapter.notifyDataSetChanged();// 刷新

													ToastUtils
															.showToast(
																	NewFriendActivity.this,
																	"删除成功");
												} else {
													ToastUtils
															.showToast(
																	NewFriendActivity.this,
																	"删除失败");
												}
											} catch (JSONException e) {
												// A malformed body is only printed, with no toast
												// shown.
												e.printStackTrace();
											}
										}

										@Override
										public void onStart(ApiResponse rsp) {
											dialog.setMsgText(getString(R.string.handle));
											dialog.show();
										}

										@Override
										public void onFailure(ApiResponse rsp) {
											dialog.dismiss();
										}
									});
						}

						@Override
						public void onCancel() {
						}
					});
			// The prompt names the user of the pressed row.
			confirmDialog.show("确认删除「"
					+ listDatas.get(position - 1).getUsername() + "」？");

		}
		// Always true, which consumes the long press so onItemClick does not also fire.
		return true;
	}
}
