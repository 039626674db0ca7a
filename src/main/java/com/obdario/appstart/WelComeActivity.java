/*
 * A splash screen that shows the welcome layout and waits about a second on a background thread.
 * Then, on the UI thread, it opens IntroActivity when the stored "usercode" preference is empty
 * and MainActivity otherwise, finishing itself either way.
 */
package com.obdario.appstart;

import android.content.Intent;
import android.os.Bundle;

import com.obdario.BaseActivity;
import com.obdario.database.table.ScheduleTable;
import com.obdario.main.MainActivity;
import com.obdario.schedule.request.UploadScheduleRequest;
import com.obdario.schedule.request.ScheduleDeleteRequest;
import com.obdario.schedule.request.ScheduleUpdateRequest;
import com.obdario.schedule.model.ScheduleItem;
import com.obdario.utils.PreferenceUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.a_2;
import com.viewgroup.zongdongyuan.R;

import java.util.ArrayList;

public class WelComeActivity extends BaseActivity {

	ScheduleTable scheduleTable;

	UploadScheduleRequest newScheduleRequest;
	ScheduleUpdateRequest updateScheduleRequest;
	ScheduleDeleteRequest deleteScheduleRequest;
	ArrayList<ScheduleItem> list;
	ArrayList<ScheduleItem> list_delete;

	static int IsSynchronous=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		MobclickAgent.c(WelComeActivity.this);
		a_2.a(true);
		MobclickAgent.a(false);
		// show the welcome screen for a second, then open the intro or the main screen
		new Thread() {
			public void run() {
				try {
					// The wait runs off the UI thread, so the welcome layout is drawn and stays
					// responsive meanwhile.
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					// Posts back to the main thread, where the preference read and the activity
					// start run.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A null preference value is not equal to "", so it leads to
							// MainActivity rather than the intro.
							if("".equals(PreferenceUtils.getString(WelComeActivity.this,"usercode"))){
								Intent intent = new Intent(WelComeActivity.this, IntroActivity.class);
								startActivity(intent);
								WelComeActivity.this.finish();
							}else{
								Intent intent = new Intent(WelComeActivity.this, MainActivity.class);
								startActivity(intent);
								WelComeActivity.this.finish();
							}
                            
						}
					});

				}
			}
		}.start();

	}


}
