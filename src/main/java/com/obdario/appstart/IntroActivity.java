/*
 * A first-run intro screen: a ViewPager shows three inflated step layouts through IntroAdapter,
 * and three indicator images mark the current page. Two buttons leave the intro, one to
 * LoginActivity and one to RegisterInputPhoneActivity. Each finishes this activity, so back does
 * not return to it. Page start and end are reported to MobclickAgent.
 */
package com.obdario.appstart;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdario.BaseActivity;
import com.obdario.login.LoginActivity;
import com.obdario.login.RegisterInputPhoneActivity;
import com.umeng.analytics.MobclickAgent;
import com.viewgroup.zongdongyuan.R;

import java.util.ArrayList;

public class IntroActivity extends BaseActivity implements OnClickListener {
	

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("IntroActivity");
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("IntroActivity");
	}
	
	private RelativeLayout login;
	private RelativeLayout sign;
	private Intent intent;
	private ViewPager vp;
	private ArrayList<View> viewList;
	/**
	 * Indicator image i stands for pager page i, so this list and viewList must keep the same
	 * order and length.
	 */
	private ArrayList<ImageView> pageList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);
		viewList=new ArrayList<View>();
		pageList = new ArrayList<ImageView>();
		login = (RelativeLayout) findViewById(R.id.profileTabs_follow);
		sign = (RelativeLayout) findViewById(R.id.profileTabs_chat);

		login.setOnClickListener(this);
		sign.setOnClickListener(this);

		pageList.add((ImageView) findViewById(R.id.intro_page_1));
		pageList.add((ImageView) findViewById(R.id.intro_page_2));
		pageList.add((ImageView) findViewById(R.id.intro_page_3));

		LayoutInflater mInflater=LayoutInflater.from(this);
		// The steps are inflated without a parent because IntroAdapter adds them to the pager and
		// removes them itself.
		viewList.add(mInflater.inflate(R.layout.intro_step_1, null));
		viewList.add(mInflater.inflate(R.layout.intro_step_2, null));
		viewList.add(mInflater.inflate(R.layout.intro_step_3, null));

		vp=(ViewPager)findViewById(R.id.vpListView);

		vp.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				int count = pageList.size();
				for(int i = 0; i < count; i++) {
					if(arg0==i){
						pageList.get(i).setImageDrawable(getResources().getDrawable(R.drawable.page_circle_now));
					} else {
						pageList.get(i).setImageDrawable(getResources().getDrawable(R.drawable.page_circle));
					}
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
	     });
		
		
		// The adapter holds the same viewList, so pages appear in the order the step layouts were
		// added.
		IntroAdapter myAdapter = new IntroAdapter(viewList, null);
		vp.setAdapter(myAdapter);
	}

	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.profileTabs_follow:
				// Each click replaces the shared intent field before starting the chosen screen.
				intent = new Intent().setClass(IntroActivity.this, LoginActivity.class);
				startActivity(intent);
				this.finish();
				break;

			case R.id.profileTabs_chat:
				intent = new Intent().setClass(IntroActivity.this, RegisterInputPhoneActivity.class);
				startActivity(intent);
				this.finish();
				break;
		}
	}

	

	

}
