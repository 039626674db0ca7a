/*
 * Lets the user pick the partners who take part in a work, using a row of job-category tabs above
 * one member list. The first tab, "已选", lists the members already held in
 * ProductionEditActivity.joinMembers, and each other tab lists friends with that job id from
 * FriendTable. initJobTypesDatas rebuilds the tabs and resets to the first tab on every onResume,
 * so the list reflects joinMembers again after the search screen closes. The back icon, the
 * confirm button and the hardware back key all finish with RESULT_OK and an empty intent.
 */
package com.obdario.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obdario.BaseActivity;
import com.obdario.db.table.JobTable;
import com.obdario.database.table.FriendTable;
import com.obdario.login.model.JobType;
import com.obdario.partner.model.PartnerInfo;
import com.obdario.product.adapter.EditProductMembersAdapter;
import com.umeng.analytics.MobclickAgent;
import com.viewgroup.zongdongyuan.R;

import java.util.ArrayList;

/**
 * 创建作品时，用于选择参与其中的伙伴
 */
public class ProductionEditMembersActivity extends BaseActivity implements OnClickListener {

	ListView listView_edit_members;//添加成员列表
	
	TextView textView_search,textView_notify;
	
	LinearLayout linearlayou_job;
	/**
	 * Tag of the active tab: 0 for the selected-members tab, otherwise the job id passed to
	 * getFriendsByJobId.
	 */
	int selectedClass = 0;//选中的职业分类
	
	EditProductMembersAdapter mAdapter;//成员列表
	/**
	 * The adapter holds this same list object, so every reload clears and refills it in place and
	 * then calls notifyDataSetChanged.
	 */
	ArrayList<PartnerInfo> listDatas;//成员列表数据
	
	FriendTable mTabRelationship;//好友列表数据库操作
	
	Button bt_sure;
	
	/**统计页面放在onResume和onPause*/
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ProductionEditMembersActivity");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ProductionEditMembersActivity");
		
		// Runs on every resume, not only once, so returning from the search screen reloads the
		// first tab from joinMembers.
		initJobTypesDatas();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.production_edit_members);
		mTabRelationship = new FriendTable(this);
		initViews();
		
	}

	private void initViews() {
		ImageView iv_back = (ImageView) this.findViewById(R.id.imageView_back);
		iv_back.setOnClickListener(this);

		textView_notify = (TextView) findViewById(R.id.textView_notify);
		
		listDatas = new ArrayList<PartnerInfo>();
		mAdapter = new EditProductMembersAdapter(this, listDatas);
		
		linearlayou_job = (LinearLayout) this.findViewById(R.id.linearlayou_job);
		
		listView_edit_members = (ListView) this.findViewById(R.id.listView_edit_members);
		listView_edit_members.setAdapter(mAdapter);
		
		textView_search = (TextView) this.findViewById(R.id.textView_search);
		textView_search.setOnClickListener(this);
		
		bt_sure = (Button) this.findViewById(R.id.bt_sure);
		bt_sure.setOnClickListener(this);
	}
	
	/**
	 * 职业分类加载
	 */
	TextView lastSelectedTV;
	/**
	 * Kept as fields so the tab click listeners can put the previously active tab back to its
	 * normal size and color.
	 */
	int textSize_tv_selected,textSize_tv,color_tv_selected,color_tv;
	private void initJobTypesDatas(){
		// Clears the old tabs first, since this runs on each resume and would otherwise add a
		// duplicate row each time.
		linearlayou_job.removeAllViews();
		
		ArrayList<JobType> listJab = new JobTable(this).getJobTypes();//从数据库获取职业分类数据

		Display display  = getWindowManager().getDefaultDisplay();
		float scale = getResources().getDisplayMetrics().scaledDensity;
		// The sizes scale from a 720 px design width and are divided by scaledDensity because
		// setTextSize takes sp. For example, a 1080 px screen with scale 3 gives 32*1080/720 = 48,
		// then 48/3 = 16 sp selected, and 28*1080/720 = 42, then 14 sp normal.
		textSize_tv_selected = (int) (32*display.getWidth()/720/scale);
		textSize_tv = (int) (28*display.getWidth()/720/scale);

		color_tv_selected = getResources().getColor(R.color.color_red_text);
		color_tv = getResources().getColor(R.color.color_black_99);
		
		// Each tab cell also scales from a 720 px width, so a 1080 px screen gives 168 by 135 px.
		int width_tv = 112*display.getWidth()/720;
		int height_tv = 90*display.getWidth()/720;
		
		listDatas.clear();
		listDatas.addAll(ProductionEditActivity.joinMembers);
		// The notice is shown only when the list is empty.
		if(listDatas.size()!=0){
			textView_notify.setVisibility(View.GONE);
		}else{
			textView_notify.setVisibility(View.VISIBLE);
		}
		mAdapter.notifyDataSetChanged();
		
		TextView tv = new TextView(this);
		tv.setWidth(width_tv);
		tv.setHeight(height_tv);
		tv.setTextSize(textSize_tv_selected);
		tv.setTextColor(color_tv_selected);
		tv.setGravity(Gravity.CENTER);
		tv.setText("已选");
		// The other tabs carry job ids as tags, and the click handlers compare tags to ignore taps
		// on the tab that is already active.
		tv.setTag(0);//0表示已选
		linearlayou_job.addView(tv);
		lastSelectedTV = tv;
		selectedClass = 0;
		
		tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap on the active tab does nothing. Otherwise the old tab is reset before this
				// one is highlighted and becomes lastSelectedTV.
				if(lastSelectedTV!=null && ((Integer)v.getTag()).intValue() == ((Integer)lastSelectedTV.getTag()).intValue()){
					//选中的点击无效
				}else{
					if(lastSelectedTV!=null){
						lastSelectedTV.setTextSize(textSize_tv);
						lastSelectedTV.setTextColor(color_tv);
					}
					
					((TextView)v).setTextSize(textSize_tv_selected);
					((TextView)v).setTextColor(color_tv_selected);
					
					lastSelectedTV = (TextView) v;
					
					selectedClass = (Integer) v.getTag();
					
					//初始化已选列表
					listDatas.clear();
					listDatas.addAll(ProductionEditActivity.joinMembers);
					mAdapter.notifyDataSetChanged();
					if(listDatas.size()!=0){
						textView_notify.setVisibility(View.GONE);
					}else{
						textView_notify.setVisibility(View.VISIBLE);
					}
				}
			}
		});;
		
		for(int i=0;i<listJab.size();i++){
			TextView tv1  = new TextView(this);
			tv1.setWidth(width_tv);
			tv1.setHeight(height_tv);
			tv1.setTextSize(textSize_tv);
			tv1.setTextColor(color_tv);
			tv1.setGravity(Gravity.CENTER);
			tv1.setText(listJab.get(i).getName());
			// The job id is both the tab's identity for the active-tab check and the key for the
			// friend query.
			tv1.setTag(listJab.get(i).getId());
			linearlayou_job.addView(tv1);
			
			tv1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(lastSelectedTV!=null && ((Integer)v.getTag()).intValue() == ((Integer)lastSelectedTV.getTag()).intValue()){
						//选中的点击无效
					}else{
						if(lastSelectedTV!=null){
							lastSelectedTV.setTextSize(textSize_tv);
							lastSelectedTV.setTextColor(color_tv);
						}
						
						((TextView)v).setTextSize(textSize_tv_selected);
						((TextView)v).setTextColor(color_tv_selected);
						
						lastSelectedTV = (TextView) v;
						
						selectedClass = (Integer) v.getTag();
						
						//加载选中的分类中的列表数据
						listDatas.clear();
						// Loads the friends whose job matches this tab from the local friend
						// table.
						listDatas.addAll(mTabRelationship.getFriendsByJobId(selectedClass));
						mAdapter.notifyDataSetChanged();
						if(listDatas.size()!=0){
							textView_notify.setVisibility(View.GONE);
						}else{
							textView_notify.setVisibility(View.VISIBLE);
						}
					}
				}
			});;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_back://返回按钮
			// The result intent carries no extras, only RESULT_OK.
			this.setResult(Activity.RESULT_OK, new Intent());
			this.finish();
			break;
		case R.id.textView_search://查询
			Intent it = new Intent(this, ProductionEditMembersBySearchActivity.class);
			// Started without asking for a result. Coming back triggers onResume, which rebuilds
			// the tabs and shows the selected members again.
			startActivity(it);
			break;
		case R.id.bt_sure:
			this.setResult(Activity.RESULT_OK, new Intent());
			this.finish();
			
			break;
			
		default:
			break;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Finishes on key-down of back with RESULT_OK and still passes the event on to the
		// superclass.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)&& event.getAction() == KeyEvent.ACTION_DOWN) {
			this.setResult(Activity.RESULT_OK, new Intent());
			this.finish();
		}
		return super.dispatchKeyEvent(event);
	}
	
}
