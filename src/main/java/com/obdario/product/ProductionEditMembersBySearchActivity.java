/*
 * Searches the local friend table as the user types. Each change with non-blank text replaces the
 * shared list with FriendTable.search results and shows textView_notify when nothing matches.
 * Blank text empties the list and hides the notice. The keyboard is opened when the screen is
 * built and hidden before finishing from the confirm button or the back key. No result is set.
 */
package com.obdario.product;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdario.BaseActivity;
import com.obdario.database.table.FriendTable;
import com.obdario.partner.model.PartnerInfo;
import com.obdario.product.adapter.EditProductMembersAdapter;
import com.obdario.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.viewgroup.zongdongyuan.R;

import java.util.ArrayList;

/**
 *通过输入关键字，从好友列表中搜索用户
 */
public class ProductionEditMembersBySearchActivity extends BaseActivity {

	ListView scrollView_friend;//搜索列表
	RelativeLayout layout_toast_delete;
	
	EditText editText_searchInput;
	
	EditProductMembersAdapter mAdapter;//成员列表
	/**
	 * The adapter holds this same list object, so results are cleared and added in place before
	 * notifyDataSetChanged.
	 */
	ArrayList<PartnerInfo> listDatas;//成员列表数据
	
	FriendTable mTabRelationship;//好友列表数据库操作
	TextView textView_notify;
	
	/**统计页面放在onResume和onPause*/
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ProductionEditMembersBySearchActivity");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ProductionEditMembersBySearchActivity");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.production_edit_members_bysearch);
		
		mTabRelationship = new FriendTable(this);
		initViews();
	}

	
	private void initViews() {
		textView_notify = (TextView) findViewById(R.id.textView_notify);
		
		listDatas = new ArrayList<PartnerInfo>();
		mAdapter = new EditProductMembersAdapter(this, listDatas);
		Display display  = getWindowManager().getDefaultDisplay();
		float scale = getResources().getDisplayMetrics().scaledDensity;
		textSize_tv_selected = (int) (32*display.getWidth()/720/scale);
		textSize_tv = (int) (28*display.getWidth()/720/scale);

		color_tv_selected = getResources().getColor(R.color.color_red_text);
		color_tv = getResources().getColor(R.color.color_black_99);
		
		
		scrollView_friend = (ListView) findViewById(R.id.scrollView_friend);
		scrollView_friend.setAdapter(mAdapter);
		// Hidden at start so the empty list shown before any typing does not read as "no results".
		textView_notify.setVisibility(View.GONE);
		
		editText_searchInput = (EditText) findViewById(R.id.editText_searchInput);
		
		Button textView_sure  = (Button) findViewById(R.id.textView_sure);
		textView_sure.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the keyboard before finishing so it does not stay open over the previous
				// screen.
				ToastUtils.hideSoftInput(editText_searchInput);
				finish();
			}
		});
		
		
		
		editText_searchInput.addTextChangedListener(new TextWatcher() {  
            @Override  
            public void onTextChanged(CharSequence s, int start, int before,  
                    int count) {  
            	// Whitespace-only input counts as empty. Otherwise the untrimmed text is searched,
            	// so " ab" queries " ab" with its leading space.
            	if(!"".equals(s.toString().trim())){
            		//根据输入字符  从数据库获取搜索结果并显示出来
            		listDatas.clear();
            		listDatas.addAll(mTabRelationship.search(s.toString()));
            		if(listDatas.size()!=0){
            			textView_notify.setVisibility(View.GONE);
            		}else{
            			textView_notify.setVisibility(View.VISIBLE);
            		}
        			mAdapter.notifyDataSetChanged();
            	}else{
            		// Clearing the input also clears the results and hides the notice rather than
            		// showing it for an empty list.
            		listDatas.clear();
            		textView_notify.setVisibility(View.GONE);
        			mAdapter.notifyDataSetChanged();
            	}
            }  
            @Override  
            public void beforeTextChanged(CharSequence s, int start, int count,  
                    int after) {  
            }  
            @Override  
            public void afterTextChanged(Editable s) {  
            	
            }  
        }); 
		
		//显示键盘
		InputMethodManager imm =(InputMethodManager) getSystemService(
		Context.INPUT_METHOD_SERVICE);
		// Opens the soft keyboard as the screen appears, and the next line puts focus on the
		// search field so typing goes there.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		
		editText_searchInput.requestFocus();
		
	}
	
	int textSize_tv_selected,textSize_tv,color_tv_selected,color_tv;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// On key-down of back, hides the keyboard and finishes, then still passes the event to the
		// superclass.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)&& event.getAction() == KeyEvent.ACTION_DOWN) {
			//隐藏键盘
			ToastUtils.hideSoftInput(editText_searchInput);
			finish();
		}
		return super.dispatchKeyEvent(event);
	}
	
}
