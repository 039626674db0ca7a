/*
 * Lets the user look up other users by phone number and send one a friend request. The search
 * button posts the typed number, and the search success callback refills the list behind the
 * adapter; tapping a row opens a user detail screen with a type chosen from that row's status. The
 * search request and the add request share one progress dialog, which each shows in onStart and
 * dismisses on success or failure.
 */
package com.obdario.partner;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.obdario.BaseActivity;
import com.obdario.api.ApiResponse;
import com.obdario.api.ResponseListener;
import com.obdario.mine.NewUserMessageActivity;
import com.obdario.partner.request.AddFriendRequest;
import com.obdario.partner.request.SearchFriendRequest;
import com.obdario.partner.adapter.NewFriendsAdapter;
import com.obdario.partner.model.FriendItem;
import com.obdario.utils.ToastUtils;
import com.obdario.utils.widget.dialog.PMProgressDialog;
import com.umeng.analytics.MobclickAgent;
import com.viewgroup.zongdongyuan.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AddNewFriendActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ResponseListener {

	/**
	 * Paired with onResume, this ends the analytics page under the same name that onResume starts,
	 * so each visible stretch of the screen is counted once.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AddNewFriendActivity");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AddNewFriendActivity");
	}

	ListView scrollView_newfriend;

	/**
	 * The adapter holds this same list instance; search results clear and refill it in place and
	 * then notify the adapter, so the field must not be replaced by a new list.
	 */
	ArrayList<FriendItem> listDatas;
	NewFriendsAdapter mAdapter;
	Button textView_search;

	ImageView imageView_back;

	/**
	 * The add request is only sent when this equals 1; it starts at 0.
	 */
	int userState = 0;
	EditText editText_phone;
	SearchFriendRequest searchRequest;
	AddFriendRequest addRequest;
	/**
	 * searchUserId must be non-null before an add is attempted, otherwise the user is told to
	 * search first.
	 */
	String searchUserId, installationId;
	PMProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addnewfriend);

		dialog = new PMProgressDialog(this);
		searchRequest = new SearchFriendRequest(this);
		searchRequest.setOnResponseListener(this);
		addRequest = new AddFriendRequest(this);
		// Success always closes the screen at the end, while failure only hides the dialog and
		// leaves the screen open so the user can retry.
		addRequest.setOnResponseListener(new ResponseListener() {
			@Override
			public void onSuccess(ApiResponse response) {
				dialog.dismiss();
				editText_phone.setText("");
				try {
					JSONObject jsonReuslt = (JSONObject) new JSONTokener(response.getBody()).nextValue();
					// With status 1, code 2 means a pending request and code 3 an immediate
					// friendship; any other code shows nothing. With any other status, the
					// server's msg text is shown.
					if (jsonReuslt.getInt("status") == 1) {
						int code = jsonReuslt.getInt("code");
						if (code == 2) {
							ToastUtils.showToast(AddNewFriendActivity.this, "请求已发送");
						} else if (code == 3) {
							ToastUtils.showToast(AddNewFriendActivity.this, "已成功添加为好友");
						}
					} else {
						ToastUtils.showToast(AddNewFriendActivity.this, jsonReuslt.getString("msg"));
					}

				} catch (Exception e) {
					Log.v("解析json错误", response.getBody());
					e.printStackTrace();
				}
				// Runs after any success callback, even when parsing threw or status was not 1.
				finish();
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

		initViews();
	}

	private void initViews() {
		scrollView_newfriend = (ListView) findViewById(R.id.scrollView_newfriend);
		listDatas = new ArrayList<FriendItem>();
		mAdapter = new NewFriendsAdapter(this, listDatas);
		scrollView_newfriend.setAdapter(mAdapter);
		scrollView_newfriend.setOnItemClickListener(this);

		textView_search = (Button) findViewById(R.id.textView_search);
		imageView_back = (ImageView) findViewById(R.id.imageView_back);
		editText_phone = (EditText) findViewById(R.id.editText_phone);

		textView_search.setOnClickListener(this);
		imageView_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_back:
			finish();
			break;
		case R.id.textView_search:
			String phone = editText_phone.getText().toString();
			// Only the exact empty string is rejected, so input made only of spaces is still
			// posted.
			if ("".equals(phone)) {
				ToastUtils.showToast(this, "请先输入电话号码");
			} else {
				searchRequest.setPhone(phone);
				searchRequest.executePost();
			}
			break;
		case R.id.imageView_add:
			if (searchUserId == null) {
				ToastUtils.showToast(this, "请先根据电话号码查询相关用户信息");
			} else if (userState == 1) {
				addRequest.setFriendId(searchUserId);
				addRequest.setMessage("");
				addRequest.setInstallationId(installationId);
				addRequest.executePost();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onFailure(ApiResponse response) {
		dialog.dismiss();
	}

	@Override
	public void onStart(ApiResponse response) {
		dialog.setMsgText(getString(R.string.handle));
		dialog.show();
	}

	@Override
	public void onSuccess(ApiResponse response) {
		dialog.dismiss();
		editText_phone.setText("");
		// The list is cleared before parsing, so a rejected or unparsable response leaves it empty
		// and also triggers the no-user toast below.
		listDatas.clear();
		try {
			JSONObject jsonReuslt = (JSONObject) new JSONTokener(response.getBody()).nextValue();

			if (jsonReuslt.getInt("status") == 1) {
				JSONObject jObject = jsonReuslt.getJSONObject("msg");
				JSONArray array = jObject.getJSONArray("info");
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonItem = (JSONObject) array.get(i);
					FriendItem item = new FriendItem();
					item.setId(jsonItem.getString("id"));
					item.setUsername(jsonItem.getString("username"));
					item.setAvatar(jsonItem.getString("avatar"));
					item.setStatus(jsonItem.getInt("status"));
					item.setGroupName(jsonItem.getString("groupName"));
					item.setToken(jsonItem.getString("token"));
					listDatas.add(item);
				}
			} else {
				ToastUtils.showToast(AddNewFriendActivity.this, jsonReuslt.getString("msg"));
			}

		} catch (Exception e) {
			Log.v("解析json错误", response.getBody());
			e.printStackTrace();
		}
		// This also fires after a non-1 status, so the user then sees the server message followed
		// by this toast.
		if (listDatas.size() == 0) {
			ToastUtils.showToast(this, "没有该用户");
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(AddNewFriendActivity.this, NewUserMessageActivity.class);
		intent.putExtra("userId", listDatas.get(position).getId());
		// Status 3 maps to "chat", status 2 to the literal string "null", and every other status
		// to "new".
		if (listDatas.get(position).getStatus() == 3) {
			intent.putExtra("type", "chat");
		} else if (listDatas.get(position).getStatus() == 2) {
			intent.putExtra("type", "null");
		} else {
			intent.putExtra("type", "new");
		}

		startActivity(intent);
	}
}
