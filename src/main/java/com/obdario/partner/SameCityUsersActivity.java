/*
 * Lists a batch of users from FriendsRequest and lets the user fetch a new batch with the refresh
 * button. A request is sent on create and on each button press, and onSuccess replaces the list
 * with the returned posts. After a press the button stays disabled through a three-second
 * countdown, driven by a background thread posting to mainHandler. When
 * AppConstants.sameCityUserStateChanged is set, onResume applies a status stored in preferences to
 * the matching row.
 */
package com.obdario.partner;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.obdario.AppConstants;
import com.obdario.BaseActivity;
import com.obdario.api.ApiResponse;
import com.obdario.api.ResponseListener;
import com.obdario.partner.request.FriendsRequest;
import com.obdario.partner.adapter.NewFriendsAdapter;
import com.obdario.partner.model.FriendItem;
import com.obdario.utils.PreferenceUtils;
import com.obdario.utils.ToastUtils;
import com.obdario.utils.widget.dialog.PMProgressDialog;
import com.umeng.analytics.MobclickAgent;
import com.viewgroup.zongdongyuan.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SameCityUsersActivity extends BaseActivity implements View.OnClickListener,ResponseListener {
	
	
	Button button_refresh;
	ListView scrollView_samecity;
	PMProgressDialog dialog ;
	FriendsRequest mRequest;
	ArrayList<FriendItem> listDatas;
	NewFriendsAdapter mAdapter;
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SameCityUsersActivity");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.samecityusers);
		
		mRequest = new FriendsRequest(this);
		mRequest.setOnResponseListener(this);
	//	展示的进度条
		dialog = new PMProgressDialog(getParent());
		
		//初始化所有的控件
		initAllViews();
		//发送网络请求
		mRequest.executePost();

	}


	
	
	//初始化所有的控件
	private void initAllViews() {
		
		scrollView_samecity = (ListView) findViewById(R.id.scrollView_samecity);
		button_refresh = (Button) findViewById(R.id.button_refresh);
		
		// The list and adapter must exist before onCreate sends its request, because onSuccess
		// fills listDatas and notifies mAdapter.
		listDatas = new ArrayList<FriendItem>();
		mAdapter = new NewFriendsAdapter(this, listDatas);
		scrollView_samecity.setAdapter(mAdapter);
		
		button_refresh.setOnClickListener(this);
	
		// Handler() binds to the calling thread's Looper, here the main thread, so handleMessage
		// may update the button when the countdown thread posts; msg.what is the seconds left, and
		// 0 re-enables it.
		mainHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what>0){
					button_refresh.setText("换一批("+msg.what+")");
					button_refresh.setEnabled(false);
				}
				else {
					button_refresh.setText("换一批");
					button_refresh.setEnabled(true);
				}
			}
		};
		

		
	}
	

	Handler mainHandler;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_refresh:
			mRequest.executePost();
			// Disabled at once so a second press cannot send another request before the
			// countdown's first message arrives.
			button_refresh.setEnabled(false);

			new Thread() {
				public void run() {
		
				// Posts 3, 2, 1, 0 one second apart, so the button re-enables about three seconds
				// after the press, regardless of when the response arrives.
				for (int i = 3; i >= 0; i--) {
					mainHandler.sendEmptyMessage(i);

					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
				
				}
			}.start();
			
			break;

		default:
			break;
		}
		
	}




	@Override
	public void onFailure(ApiResponse rsp) {
		dialog.dismiss();

	}




	@Override
	public void onStart(ApiResponse rsp) {
		dialog.setMsgText(getString(R.string.handle));
		dialog.show();
	}




	@Override
	public void onSuccess(ApiResponse rsp) {
		// Dismissed before parsing, so the dialog closes even when the body fails to parse.
		dialog.dismiss();
		try {
			JSONObject root = (JSONObject) new JSONTokener(rsp.getBody()).nextValue();
			int status = root.getInt("status");
			if (status == 1) {
				
				JSONObject msg = root.getJSONObject("msg");
				
				

					JSONArray posts = msg.getJSONArray("posts");
					// Cleared only after msg and posts were found, so a response without them
					// keeps the current batch.
					listDatas.clear();
					for (int i = 0; i < posts.length(); i++) {
						JSONObject item = (JSONObject) posts.get(i);
						
						FriendItem fi=new FriendItem();
						fi.setId(item.getString("id"));
						fi.setPhone(item.getString("phone"));
						fi.setUsername(item.getString("username"));
						fi.setGroupId(item.getInt("groupid"));
						fi.setGroupName(item.getString("groupName"));
						fi.setAvatar(item.getString("avatar"));
						fi.setSex(item.getInt("sex"));
						fi.setStatus(item.getInt("status"));//状态
						fi.setToken(item.getString("token"));
						listDatas.add(fi);
					}
			

				mAdapter.notifyDataSetChanged();

			} else {
				// 失败
				ToastUtils.showToast(this, root.getString("msg"));
			}
		} catch (Exception e) {
			Log.v("解析json错误", rsp.getBody());
			e.printStackTrace();
		}
	}
	
	


	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SameCityUsersActivity");
		// Each row with the stored user id gets the stored status, and clearing the flag
		// afterwards makes the update apply once.
		if(AppConstants.sameCityUserStateChanged){
			//刷新好友状态
			String userId = PreferenceUtils.getString(this,"fromSameCityUserId");
			// Read as a long and narrowed to int for FriendItem.
			long state = PreferenceUtils.getLong(this, "fromSameCityUserStateChange");
			for (int i = 0; i < listDatas.size(); i++) {
				if (userId.equals(listDatas.get(i).getId())) {
					listDatas.get(i).setStatus((int) state);
					mAdapter.notifyDataSetChanged();
				}
			}
			
			AppConstants.sameCityUserStateChanged = false;
		}
		
	}

}
