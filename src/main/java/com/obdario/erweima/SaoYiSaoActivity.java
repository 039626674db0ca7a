/*
 * Hosts two embedded activities in a TabHost: the scanner (MipcaActivityCapture) and the user's
 * own QR code (MyErWeiMaActivity). Tab switching is driven by two custom TextView headers instead
 * of the TabHost's own indicators. hostTab_Select records the current tag so setTab can restyle
 * only the headers that changed. The activity also stores the application context in a static
 * field, clears PMApplication.isBindAccount on destroy, and passes a successful SCAN_CODE result
 * on to its caller.
 */
package com.obdario.erweima;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.obdario.PMApplication;
import com.obdario.utils.ToastUtils;
import com.viewgroup.zongdongyuan.R;

public class SaoYiSaoActivity extends TabActivity {
	/**
	 * Holds the application context rather than the activity, so it does not pin this screen; it
	 * is null until the first onCreate runs.
	 */
	private static Context context = null;
	public static Context getMainContext() {
		return context;
	}
	
	/**
	 * These tags serve as tab spec tag, indicator label and value of hostTab_Select, so setTab
	 * compares against them directly.
	 */
	public static final String hostTab_SaoYiSao = "hostTab_SaoYiSao";
	public static final String hostTab_MyErWeiMa = "hostTab_MyErWeiMa";
	
	private TabHost mTabHost;
	Intent in_SaoYiSao;
	Intent in_MyErWeiMa;
	String hostTab_Select;
	TextView tv_SaoYiSao;
	TextView tv_MyErWeiMa;
	int colorSelect;
	int colorNormal;
	private static final int SCAN_CODE = 1;
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent calls return the newest intent instead
		// of the one that first created the activity.
		setIntent(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去除标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_saoyisao);
		context = getApplicationContext();
		
		initTabs();
		
		ImageView imageView_back =  (ImageView) findViewById(R.id.imageView_back);
		imageView_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Resets a global flag every time this screen is destroyed, whatever way it was left.
		PMApplication.isBindAccount = false;
	}

	private void initTabs(){
    	getIntent();
    	in_SaoYiSao = new Intent(this,MipcaActivityCapture.class);
    	in_SaoYiSao.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
    	in_MyErWeiMa = new Intent(this,MyErWeiMaActivity.class);
  
    	colorSelect = getResources().getColor(R.color.color_red_text2);
		colorNormal = getResources().getColor(R.color.color_white);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT,
				1.0f);
    	
    	tv_SaoYiSao = (TextView)this.findViewById(R.id.tv_SaoYiSao);
    	tv_MyErWeiMa = (TextView)this.findViewById(R.id.tv_MyErWeiMa);
    	
    	mTabHost = this.getTabHost();
		// Each tab's content is an Intent, so the TabHost runs that activity embedded in the tab
		// instead of inflating a view.
		mTabHost.addTab(mTabHost.newTabSpec(hostTab_SaoYiSao).setIndicator(hostTab_SaoYiSao).setContent(in_SaoYiSao));
		mTabHost.addTab(mTabHost.newTabSpec(hostTab_MyErWeiMa).setIndicator(hostTab_MyErWeiMa).setContent(in_MyErWeiMa));
		
		tv_SaoYiSao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTabHost.setCurrentTabByTag(hostTab_SaoYiSao);
				setTab(hostTab_SaoYiSao);
			}
		});
		tv_MyErWeiMa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTabHost.setCurrentTabByTag(hostTab_MyErWeiMa);
				setTab(hostTab_MyErWeiMa);
			}
		});
		
		// Set before any header click so setTab never compares against null; the starting tab's
		// header look comes from the layout, not from setTab.
		hostTab_Select = hostTab_SaoYiSao;
		mTabHost.setCurrentTabByTag(hostTab_SaoYiSao);
		
	}
	/**
	 * Does nothing when the tapped tab is already selected. Otherwise it highlights the new
	 * header, then resets the old one. Example: with SaoYiSao selected, tapping MyErWeiMa makes
	 * its header colorSelect with the focus drawable, turns SaoYiSao back to colorNormal on
	 * color_nocolor, and stores MyErWeiMa.
	 */
	protected void setTab(String tabName) {
		if(!hostTab_Select.equals(tabName)){
			if(tabName.equals(hostTab_SaoYiSao)){
				tv_SaoYiSao.setTextColor(colorSelect);
				tv_SaoYiSao.setBackgroundResource(R.drawable.icon_weding_focus);
			}
			else if(tabName.equals(hostTab_MyErWeiMa)){
				tv_MyErWeiMa.setTextColor(colorSelect);
				tv_MyErWeiMa.setBackgroundResource(R.drawable.icon_weding_focus);
			}
		
			if(hostTab_Select.equals(hostTab_SaoYiSao)){
				tv_SaoYiSao.setTextColor(colorNormal);
				tv_SaoYiSao.setBackgroundColor(getResources().getColor(R.color.color_nocolor));
			}
			else if(hostTab_Select.equals(hostTab_MyErWeiMa)){
				tv_MyErWeiMa.setTextColor(colorNormal);
				tv_MyErWeiMa.setBackgroundColor(getResources().getColor(R.color.color_nocolor));
			}
			
			hostTab_Select = tabName;
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back finishes the activity on key down, and the event is still passed to super
		// afterwards.
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN){
			finish();
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// Only RESULT_OK results are handled; for SCAN_CODE the scanned string is copied into a
		// new Intent for this activity's caller before finishing.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case SCAN_CODE:{
				if (resultCode ==RESULT_OK) {
					Intent data = new Intent();
					data.putExtra("scan_result", intent.getStringExtra("scan_result"));
					setResult(RESULT_OK,data);
					finish();
				}
				else if(resultCode == RESULT_CANCELED){
					ToastUtils.showToast(SaoYiSaoActivity.this, "没有扫描出结果");
				}
				break;
			}
			default:
				break;
			}
		}
	}
}
