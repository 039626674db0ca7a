/*
 * Searches a group's partners by keyword and lists them in pages, with a load-more footer and the
 * same adapter as the tabbed screen. onCreate fixes the request to type "groupPartya" and job id
 * "1" and reads the group id from the intent. Nothing is fetched until the search button is
 * pressed, and that sends page 1 with the typed keyword. Replies come back through onStart,
 * onSuccess and onFailure, and onSuccess replaces or extends listDatas.
 */
package com.obdario.team;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdario.BaseActivity;
import com.obdario.api.ApiResponse;
import com.obdario.api.ResponseListener;
import com.obdario.partner.model.PartnerInfo;
import com.obdario.partner.request.PartnerListRequest;
import com.obdario.team.adapter.TeamMarageCustomerAdapter;
import com.obdario.utils.ToastUtils;
import com.obdario.utils.widget.dialog.PMProgressDialog;
import com.umeng.analytics.MobclickAgent;
import com.viewgroup.zongdongyuan.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AddTeamCustomerBySearchActivity extends BaseActivity implements ResponseListener{
	String groupId ="";
	int textSize_tv;
	int textSize_tv_selected;
	int color_tv;
	int color_tv_selected;
	PartnerListRequest mRequest;
	PMProgressDialog dialog;
	TextView textView_notify;
	EditText editText_searchInput;
	ListView scrollView_friend;
	TeamMarageCustomerAdapter mAdapter ;
	ArrayList<PartnerInfo> listDatas;
	RelativeLayout layout_toast_delete;
	LinearLayout layout_addNewSchedule ;
	/**
	 * Footer button; onSuccess shows it only while the server reports more pages.
	 */
	Button button_addmore;
	@Override
	protected void onPause() {
		super.onPause();
		/**友盟统计*/
		MobclickAgent.onPageEnd("AddTeamCustomerBySearchActivity");
	}
	@Override
	protected void onResume() {
		super.onResume();
		/**友盟统计*/
		MobclickAgent.onPageStart("AddTeamCustomerBySearchActivity");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.addusercusomerbysearch);
		mRequest = new PartnerListRequest(this);
		mRequest.setOnResponseListener(this);
		// The job id is fixed at "1", since this screen has no tabs to change it.
		mRequest.setJobId("1");
		groupId =getIntent().getStringExtra("groupid");
		mRequest.setType("groupPartya");
		dialog =new PMProgressDialog(this);
		initViews();
	}
	private void initViews() {
    	/**底部载入更多按钮*/
		layout_addNewSchedule = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_bottom_addmore, null);
		button_addmore = (Button) layout_addNewSchedule.findViewById(R.id.button_addmore);
		// Load-more keeps the keyword from the last search and asks for the next page, which
		// onSuccess appends.
		button_addmore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mRequest.setPage(mRequest.getPage() + 1);
				mRequest.executePost();
			}
		});
		textView_notify = (TextView)findViewById(R.id.textView_notify);
		listDatas = new ArrayList<PartnerInfo>();
		mAdapter = new TeamMarageCustomerAdapter(this,listDatas,groupId);
		WindowManager manager = this.getWindowManager();
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        float sizeScale = metrics.scaledDensity;
        Display display = manager.getDefaultDisplay();
        textSize_tv_selected = (int) (((32*(display.getWidth())/720)) / sizeScale);
        textSize_tv = (int) (((28*(display.getWidth())/720)) / sizeScale);
        color_tv_selected =getResources().getColor(R.color.color_red_text);
        color_tv =getResources().getColor(R.color.color_black_99);
		scrollView_friend = (ListView) findViewById(R.id.scrollView_friend);
	    
	    /**加载更多*/
		scrollView_friend.addFooterView(layout_addNewSchedule);
		scrollView_friend.setAdapter(mAdapter);
		// Hidden at the start, so the empty list shows no notice before the first search.
		textView_notify.setVisibility(View.GONE);
		editText_searchInput = (EditText) findViewById(R.id.editText_searchInput);
		// This button starts each new search: it resets to page 1 and sends the typed keyword, so
		// the reply replaces the list.
		Button imageView_back = (Button)findViewById(R.id.textView_searchCancel);
		imageView_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mRequest.setPage(1);
				mRequest.setKeyword(editText_searchInput.getText().toString());
				mRequest.executePost();
			}
		});
		InputMethodManager imm=(InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Toggles the soft keyboard and puts focus in the search box so typing can start at once.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		editText_searchInput.requestFocus();
    }
	@Override
	public void onFailure(ApiResponse response) {
		// Hands the page counter back through pageBack and closes the dialog opened in onStart.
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
		try{
			// A body that is not a JSON object fails the cast and ends in the catch block.
			JSONObject json = (JSONObject) new JSONTokener(response.getBody()).nextValue();
			int status = json.getInt("status");
			if(status == 1)
			{
				// Page 1 replaces the list and later pages append. A parse failure leaves any
				// items added so far in place.
				if(mRequest.getPage() == 1)
				{
					listDatas.clear();
				}
				/**获取消息列表和加载更多状态*/
				JSONObject obj = json.getJSONObject("msg");
				JSONArray array = obj.getJSONArray("posts");
				// A post missing any key read below throws and stops the loop early.
				for(int i = 0;i<array.length();i++)
				{
					JSONObject o = (JSONObject) array.get(i);
					PartnerInfo partnerInfo = new PartnerInfo();
					partnerInfo.setId(o.getString("id"));
					partnerInfo.setPhone(o.getString("phone"));
					partnerInfo.setUsername(o.getString("username"));
					partnerInfo.setJobId(o.getInt("jobid"));
					partnerInfo.setGroupId(o.getInt("groupid"));
					partnerInfo.setGroupName(o.getString("groupName"));
					partnerInfo.setAvatar(o.getString("avatar"));
					partnerInfo.setSex(o.getInt("sex"));
					partnerInfo.setIsOneGroup(o.getInt("isOneGroup"));
					partnerInfo.setLocation(o.getString("location"));
					partnerInfo.setToken(o.getString("token"));
					partnerInfo.setOpenState(o.getString("groupPartyA"));
					listDatas.add(partnerInfo);
				}
				/**是否有更多*/
				if(1  == obj.getInt("loadMore"))
				{
					button_addmore.setVisibility(View.VISIBLE);
				}
				else
				{
					button_addmore.setVisibility(View.GONE);
				}
				/**刷新界面*/
				mAdapter.notifyDataSetChanged();
				// The notice shows only when a successful reply leaves the list empty.
				if(listDatas.size() > 0)
				{
					textView_notify.setVisibility(View.GONE);
				}
				else
				{
					textView_notify.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				// A status other than 1 hands the page back and shows the server's "msg" text.
				mRequest.pageBack();
				ToastUtils.showToast(this,  json.getString("msg"));
			}
		}catch(Exception ex)
		{
			Log.v("解析json错误",  response.getBody());
			ex.printStackTrace();
			// Refreshes the list so that posts added before the failure appear.
			mAdapter.notifyDataSetChanged();
		}
		finally
		{
			// Closes the dialog after every outcome of the parse.
			dialog.dismiss();
		}
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// On key down, Back hides the keyboard for the search box and finishes the screen.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			ToastUtils.hideSoftInput(editText_searchInput);
			finish();
		}
		// The event is still passed to super, even after finish has been called.
		return super.dispatchKeyEvent(event);
	}
}
