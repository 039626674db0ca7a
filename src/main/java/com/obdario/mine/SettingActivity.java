/*
 * Settings menu. The rows and the back icon share one click handler, which opens the schedule,
 * user message, future-function or about screen, or closes the menu. The exit button asks for
 * confirmation through ConfirmDialog. On confirm it saves the phone and user code, clears the
 * stored user code, finishes registered activities, logs out of instant messaging, unbinds the
 * push account and opens the login screen.
 */
package com.obdario.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.cchannel.plugin.CloudPushService;
import com.alibaba.sdk.android.AlibabaSDK;
import com.obdario.ActivityRegistry;
import com.obdario.AppConstants;
import com.obdario.BaseActivity;
import com.obdario.PMApplication;
import com.obdario.db.table.UserTable;
import com.obdario.login.LoginActivity;
import com.obdario.login.model.UserInfo;
import com.obdario.utils.ConfirmDialog;
import com.obdario.utils.PreferenceUtils;
import com.taobao.openimui.sample.LoginSampleHelper;
import com.viewgroup.zongdongyuan.R;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		initAllViews();
	}

	Button button_exit;

	private void initAllViews() {
		button_exit = (Button) findViewById(R.id.button_exit);
		button_exit.setOnClickListener(this);
		set_schedule = (RelativeLayout) findViewById(R.id.set_schedule);
		set_schedule.setOnClickListener(this);
		set_useMsg = (RelativeLayout) findViewById(R.id.set_useMsg);
		set_useMsg.setOnClickListener(this);
		set_gongnengyugao = (RelativeLayout) findViewById(R.id.set_gongnengyugao);
		set_gongnengyugao.setOnClickListener(this);
		set_about = (RelativeLayout) findViewById(R.id.set_about);
		set_about.setOnClickListener(this);
		imageView_back = (ImageView) findViewById(R.id.imageView_back);
		imageView_back.setOnClickListener(this);
	}

	RelativeLayout set_schedule;
	RelativeLayout set_useMsg;
	RelativeLayout set_gongnengyugao;
	RelativeLayout set_about;
	ImageView imageView_back;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_back:
			finish();
			break;
		case R.id.set_schedule:
			startActivity(new Intent(this, EditScheduleSetNewActivity.class));
			break;
		case R.id.set_useMsg:
			startActivity(new Intent(this, UserMessageActivity.class));
			break;
		case R.id.set_gongnengyugao:
			startActivity(new Intent(this, FutureFunctionActivity.class));
			break;
		case R.id.set_about:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.button_exit:
			sureToDo("确认退出登录？");
			break;
		}
	}
	
	private void sureToDo(String message) {
		ConfirmDialog confirmDialog = new ConfirmDialog(this);
		confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
			@Override
			public void onConfirm() {
				// The preference writes below read this user's phone and user code, so they depend
				// on this lookup by AppConstants.uid returning a user.
				UserInfo user = new UserTable(SettingActivity.this).getUser(AppConstants.uid);
				// 储存登陆号码
				PreferenceUtils.putString(PMApplication.getAppContext(),user.getPhone(), user.getUserCode());
				// With the write above keyed by the phone itself, phone "p" ends up stored as
				// "cell" = "p" and "p" = the user code, while "usercode" is then emptied.
				PreferenceUtils.putString(PMApplication.getAppContext(),"cell", user.getPhone());
				PreferenceUtils.putString(PMApplication.getAppContext(),"usercode", "");
				// Screens held by the registry are finished before the login screen starts; this
				// activity still calls finish itself at the end.
				ActivityRegistry.getInstance().finishAll();
				
				// 退出即时通讯登录
				try {
		            // Each sign-out step has its own try, so a failed instant-messaging logout is
		            // only printed and does not stop push unbinding or the move to login.
		            LoginSampleHelper.getInstance().loginOut_Sample();
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
				
				// 从推送通道解绑本设备的绑定账号
				CloudPushService pushService = AlibabaSDK.getService(CloudPushService.class);
				// Unbinding is skipped when getService returns no push service.
				if(pushService != null){
					try {
			            pushService.unbindAccount();
			        } catch (Exception e) {
			            e.printStackTrace();
			        }
				}
				
				Intent accIntent = new Intent(SettingActivity.this,LoginActivity.class);
				startActivity(accIntent);
				finish();
			}
			
			@Override
			public void onCancel() {
			}
		});
		
		// Nothing is cleared until onConfirm runs; cancelling leaves the session as it was.
		confirmDialog.show(message);
	}
}
