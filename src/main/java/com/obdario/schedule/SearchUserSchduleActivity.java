/*
 * Searches the local friend table while the user types and lists the matches, opening a user's
 * profile screen when a row is tapped. onCreate reads date and cid from the intent, then initViews
 * calls initSearchFriends to load the four animations, wire the views, the adapter and the
 * listeners, before playing the entry animations and focusing the input. Typing refills the
 * adapter's shared list in place. Cancel plays the exit animations and finishes the activity after
 * a short delay.
 */
package com.obdario.schedule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obdario.BaseActivity;
import com.obdario.database.table.FriendTable;
import com.obdario.mine.NewUserMessageActivity;
import com.obdario.partner.adapter.RelationShipAdapter;
import com.obdario.partner.model.PartnerInfo;
import com.obdario.utils.PreferenceUtils;
import com.obdario.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.viewgroup.zongdongyuan.R;

import java.util.ArrayList;

/**
 * 搜索联系人
 *
 */
public class SearchUserSchduleActivity extends BaseActivity
{
	// 布局
	RelativeLayout relativeLayout88;
	LinearLayout layout_searth;
	EditText editText_searchInput;
	ListView scrollView_friend;
	// 搜索联系人主要数据
	FriendTable mTable_relationship;
	/**
	 * The adapter holds this same list object, so the text watcher clears and refills it in place
	 * and then calls notifyDataSetChanged instead of making a new adapter.
	 */
	ArrayList<PartnerInfo> listDatas;
	RelationShipAdapter mAdapter;
	// 动画
	Animation upDown, downUp,upDown2,downUp2;
	// 其他数据
	String date;
	int cid;
	
	
	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("SearchUserSchduleActivity");
	}
	
	
	/**
	 * 页面出现时
	 */
	@Override                                                
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart("SearchUserSchduleActivity");
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchfriends);
		
		Intent intent = getIntent();
		date = intent.getStringExtra("date");
		cid = intent.getIntExtra("cid", 0);
		
		initViews();
	}
	/**
	 * 初始化view
	 */
	private void initViews()
	{
		// This must run first: it loads the animations and finds relativeLayout88, layout_searth
		// and editText_searchInput, which the next lines use and which would otherwise still be
		// null.
		initSearchFriends();
		relativeLayout88.startAnimation(upDown);
		layout_searth.startAnimation(downUp);
		
		InputMethodManager imeManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
		// Toggles the soft keyboard so it appears together with the focused search box.
		imeManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
		editText_searchInput.requestFocus();
		// Stores true under the "SearchFriendNotice" preference key each time this screen opens.
		PreferenceUtils.putBoolean(this, "SearchFriendNotice", true);
	}
	
	/**
	 * 联系人搜索控制
	 */
	private void initSearchFriends()
	{
		downUp = AnimationUtils.loadAnimation(this,
				R.anim.push_down_up_search);
		upDown = AnimationUtils.loadAnimation(this,
				R.anim.push_up_down_search);
		
		downUp2 = AnimationUtils.loadAnimation(this,
				R.anim.push_down_up_search2);
		upDown2 = AnimationUtils.loadAnimation(this,
				R.anim.push_up_down_search2);
		
		mTable_relationship = new FriendTable(this);
		listDatas = new ArrayList<PartnerInfo>();
		mAdapter = new RelationShipAdapter(this, listDatas);

		relativeLayout88 = (RelativeLayout) findViewById(R.id.relativeLayout88);
		layout_searth = (LinearLayout) findViewById(R.id.layout_searth);
		scrollView_friend = (ListView) findViewById(R.id.scrollView_friend88);
		scrollView_friend.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		
		Button textView_searchCancel = (Button) findViewById(R.id.textView_searchCancel);
		textView_searchCancel.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) {
				layout_searth.setVisibility(View.GONE);
				relativeLayout88.setVisibility(View.GONE);
					
					// The views are set to GONE just before, so the exit animations run on views
					// that are already hidden from layout.
					layout_searth.startAnimation(upDown2);
					relativeLayout88.startAnimation(downUp2);
					
					ToastUtils.hideSoftInput(editText_searchInput);
					// The 200 ms sleep on a separate thread lets the exit animation start before
					// finish() is called from that thread.
					new Thread(new Runnable()
					{
						
						@Override
						public void run()
						{
							 try
							 {
								 Thread.sleep(200);
								 finish();
							 }
							 catch (InterruptedException e)
							 {
								 e.printStackTrace();
							 }
						}
					}).start();
				}
		});
		
		editText_searchInput = (EditText) findViewById(R.id.editText_searchInput);
		editText_searchInput.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// The results are cleared on every change. Blank or whitespace-only input leaves
				// the list empty without querying, and non-blank input is trimmed before it is
				// passed to search, so "  ann " searches for "ann".
				listDatas.clear();
				if(!"".equals(s.toString().trim()))
				{
					ArrayList<PartnerInfo> list = mTable_relationship.search(s.toString().trim());
					listDatas.addAll(list);
				}
				mAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				
			}
		});
		ToastUtils.hideSoftInput(editText_searchInput);
		scrollView_friend.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(SearchUserSchduleActivity.this, 
						NewUserMessageActivity.class);
				// The position indexes listDatas, the same list the adapter draws from, so it
				// picks the tapped user's id.
				intent.putExtra("userId", listDatas.get(position).getId());
				startActivity(intent);
				
				ToastUtils.hideSoftInput(editText_searchInput);
			}
		});
	}
	
}
