/*
 * Searches the locally stored friend table as the user types, and opens the message page of the
 * friend picked from the results. Views and animations are loaded first, then the panels animate
 * in and the search box takes focus. Each text change refills the one list shared with the
 * adapter, and cancelling plays the exit animations before finishing.
 */
package com.obdario.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
 * 搜索好友，点击结果打开其消息页面
 */
public class OrderUserSchduleActivity extends BaseActivity {
	FriendTable mTable_relationship;
	ArrayList<PartnerInfo> listDatas;
	RelationShipAdapter mAdapter;
	ListView scrollView_friend;
	LinearLayout layout_searth;
	EditText editText_searchInput;
	RelativeLayout relativeLayout88;
	Animation upDown, upDown2, downUp, downUp2;
	String date;
	/**
	 * Read from the launching intent, defaulting to 0 when the extra is missing.
	 */
	int cid;

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("OrderUserSchduleActivity");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("OrderUserSchduleActivity");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchfriends);
		Intent intent = getIntent();
		date = intent.getStringExtra("date");
		cid = intent.getIntExtra("cid", 0);
		initViews();
	}

	private void initViews() {
		// This must run first, because it loads the animations and finds the views that the next
		// lines animate and focus.
		initSearchFriends();
		relativeLayout88.startAnimation(upDown);
		layout_searth.startAnimation(downUp);
		InputMethodManager commentInputMM = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles the soft keyboard for the search box as the page opens.
		commentInputMM.toggleSoftInput(0,
				InputMethodManager.HIDE_NOT_ALWAYS);
		editText_searchInput.requestFocus();
		// Sets the "SearchFriendNotice" preference to true each time the page opens.
		PreferenceUtils.putBoolean(this,
				"SearchFriendNotice", true);
	}

	private void initSearchFriends() {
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
		// The adapter holds listDatas itself, so searches must change this list in place and then
		// notify the adapter.
		mAdapter = new RelationShipAdapter(this, listDatas);
		relativeLayout88 = (RelativeLayout) findViewById(R.id.relativeLayout88);
		layout_searth = (LinearLayout) findViewById(R.id.layout_searth);
		scrollView_friend = (ListView) findViewById(R.id.scrollView_friend88);
		scrollView_friend.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();

		Button textView_searchCancel = (Button) findViewById(R.id.textView_searchCancel);
		textView_searchCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The panels are hidden first and then given their exit animations, which play on
				// the hidden views.
				layout_searth.setVisibility(View.GONE);
				relativeLayout88.setVisibility(View.GONE);
				layout_searth.startAnimation(upDown2);
				relativeLayout88.startAnimation(downUp2);
				ToastUtils.hideSoftInput(editText_searchInput);
				// 等退出动画播放后再关闭页面
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							// Finishing waits 200 ms on a background thread so that the exit
							// animations can play.
							Thread.sleep(200);
							finish();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();

			}
		});
		editText_searchInput = (EditText) findViewById(R.id.editText_searchInput);
		editText_searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The list is cleared on every change, so input that is empty or all whitespace
				// leaves no results. Other input is trimmed and matched through
				// FriendTable.search.
				listDatas.clear();
				if (!"".equals(s.toString().trim())) {
					ArrayList<PartnerInfo> tmplist = mTable_relationship
							.search(s.toString().trim());
					listDatas.addAll(tmplist);
				}
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		ToastUtils.hideSoftInput(editText_searchInput);
		scrollView_friend.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				Intent intent = new Intent(OrderUserSchduleActivity.this,
						NewUserMessageActivity.class);
				// The position indexes listDatas, which matches the adapter rows because both use
				// the same list.
				intent.putExtra("userId", listDatas.get(position).getId());
				startActivity(intent);
				ToastUtils.hideSoftInput(editText_searchInput);
			}
		});
	}
}
