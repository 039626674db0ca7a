/*
 * Searches by keyword for people to add to a group, reusing TeamMembersRequest with the group id
 * from the intent and classify fixed to "1". Nothing is requested on create: the search text view
 * posts page 1 with the current input, and the footer button posts the next page of the same
 * keyword. Replies fill listDatas, which the adapter shares, and a finally block dismisses the
 * progress dialog after each reply handled by onSuccess. The soft keyboard is forced open on
 * create and hidden again when back is pressed.
 */
package com.obdario.team;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdario.BaseActivity;
import com.obdario.api.ApiResponse;
import com.obdario.api.OnResponseListener;
import com.obdario.partner.model.PartnerInfo;
import com.obdario.team.request.TeamMembersRequest;
import com.obdario.team.adapter.AddTeamMembersAdapter;
import com.obdario.utils.ToastUtils;
import com.obdario.utils.widget.dialog.PMProgressDialog;
import com.viewgroup.zongdongyuan.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AddTeamMembersBySearchActivity extends BaseActivity implements OnResponseListener{

	AddTeamMembersAdapter mAdapter;
	ListView scrollView_friend;
	Button button_addmore;
	ArrayList<PartnerInfo> listDatas;
	RelativeLayout layout_toast_delete;
	PMProgressDialog dialog;
	TextView textView_notify;
	LinearLayout layout_addNewSchedule; 
	TeamMembersRequest mRequest;
	int textSize_tv_selected,textSize_tv,color_tv_selected,color_tv;
	EditText editText_searchInput;
	/**
	 * Overwritten in onCreate by the intent extra, which is null if the launching intent omits it.
	 */
	String groupid = "";
	
	@Override
	protected void onPause() {
		super.onPause();
	    com.umeng.analytics.MobclickAgent.onPageEnd("AddTeamMembersBySearchActivity");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onPageStart("AddTeamMembersBySearchActivity");
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.addusercusomerbysearch);
		groupid = getIntent().getStringExtra("groupid");
		mRequest = new TeamMembersRequest(this);
		mRequest.setOnResponseListener(this);
		mRequest.setGroupId(groupid);
		// Search always runs in category 1, whatever category the caller was showing.
		mRequest.setClassify("1");
		
		dialog = new PMProgressDialog(this);
		initViews();
		
	}
	 private void initViews(){
			
			layout_addNewSchedule = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.list_bottom_addmore, null);
			button_addmore = (Button)layout_addNewSchedule.findViewById(R.id.button_addmore);
			button_addmore.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The keyword is not re-read here, so more pages come for the keyword set by
					// the last search click.
					mRequest.setPage(mRequest.getPage()+1);
					mRequest.executePost();
				}
			});
			textView_notify = (TextView)findViewById(R.id.textView_notify);

			listDatas  = new ArrayList<PartnerInfo>();
			mAdapter  = new AddTeamMembersAdapter(this,listDatas,groupid);
			
			Display display = getWindowManager().getDefaultDisplay();
			DisplayMetrics dm = getResources().getDisplayMetrics();
			
			float n_saleFontSize = dm.scaledDensity;
			textSize_tv_selected =  (int) (((display.getWidth()*32/720))/n_saleFontSize);
			textSize_tv =  (int) (((display.getWidth()*28/720))/n_saleFontSize);
			color_tv_selected = getResources().getColor(R.color.color_red_text);
			color_tv = getResources().getColor(R.color.color_black_99);

			scrollView_friend = (ListView)findViewById(R.id.scrollView_friend);
			scrollView_friend.addFooterView(layout_addNewSchedule);
			
			scrollView_friend.setAdapter(mAdapter);
			// Hidden at first so the empty notice does not appear before any search has run.
			textView_notify.setVisibility(View.GONE);
			
			editText_searchInput  = (EditText)findViewById(R.id.editText_searchInput);
			
			(findViewById(R.id.textView_searchCancel)).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The textView_searchCancel view starts a search: page 1 makes onSuccess
					// replace old results, and the keyword is read from the input at click time,
					// empty text included.
					mRequest.setPage(1);
					mRequest.setKeyword(editText_searchInput.getText().toString());
					mRequest.executePost();
				}
			});
			
			 InputMethodManager inputMethodManager = (InputMethodManager)
			  getSystemService(Context.INPUT_METHOD_SERVICE);
			  // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which
			  // dispatchKeyEvent does on back.
			  inputMethodManager.toggleSoftInput(0,InputMethodManager.SHOW_FORCED);
			  editText_searchInput.requestFocus();
		}
		
		@Override
		public void onFailure(ApiResponse response) {
			 // pageBack runs on every failure, also for a fresh page-1 search.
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
				 JSONObject res = (JSONObject)(new JSONTokener(response.getBody())).nextValue();
				 if(res.getInt("status")==1){
					 // A new search (page 1) replaces the results; load-more pages append.
					 if(mRequest.getPage() ==1){
						 listDatas.clear();
					 }
					JSONObject posts = res.getJSONObject("msg");
					JSONArray jsonArray = posts.getJSONArray("posts");
					for(int i=0;i<jsonArray.length();i++){
						JSONObject jo = (JSONObject)jsonArray.get(i);
						PartnerInfo  info  = new PartnerInfo();
						info.setId(jo.getString("id"));
						info.setRemark("");
						info.setUsername(jo.getString("username"));
						info.setSex(0);
						info.setGroupId(jo.getInt("groupid"));
						info.setGroupName(jo.getString("groupName"));
						info.setAvatar(jo.getString("avatar"));
						info.setRole("0");
						info.setStatus("0");
						info.setNote("");
						// joinStatus overwrites the "0" set two lines above.
						info.setStatus(jo.getString("joinStatus"));
						listDatas.add(info);
					}
					
					// The footer button is shown only while the server reports loadMore as 1.
					if(posts.getInt("loadMore")==1){
						button_addmore.setVisibility(View.VISIBLE);
					}else{
						button_addmore.setVisibility(View.GONE);
					}

					// The empty notice reflects the merged list, so it shows only when no rows are
					// left.
					if(listDatas.size() > 0){
						textView_notify.setVisibility(View.GONE);
					}else{
						textView_notify.setVisibility(View.VISIBLE);
					}
					mAdapter.notifyDataSetChanged();
			
				}else{
					  // On a status other than 1 the list stays as it was and the server's msg is
					  // toasted.
					  mRequest.pageBack();
					  ToastUtils.showToast(this, res.getString("msg"));
				  }
			} catch (Exception e) {
				
				// A missing key or a wrong type stops parsing. Rows added before the error stay in
				// listDatas, and the adapter is notified of them.
				mAdapter.notifyDataSetChanged();
				Log.v("解析json错误", response.getBody());

				e.printStackTrace();
			}finally{
				// Dismissing in finally covers the success, error-status and parse-error paths
				// alike.
				dialog.dismiss();
			}
		}
		
		@Override
		public boolean dispatchKeyEvent(KeyEvent event) {
			  // Back hides the forced keyboard and finishes on key down without setting a result.
			  if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN) {
				ToastUtils.hideSoftInput(editText_searchInput);
				finish();
			 }

		        return super.dispatchKeyEvent(event);
		}
	

}
