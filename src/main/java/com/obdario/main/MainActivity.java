package com.obdario.main;

import android.app.Application;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.cchannel.core.task.RunnableCallbackAdapter;
import com.alibaba.cchannel.plugin.CloudPushService;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.IYWConversationUnreadChangeListener;
import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.InitResultCallback;
import com.obdario.ActivityRegistry;
import com.obdario.AppConstants;
import com.obdario.PMApplication;
import com.obdario.mine.UserActivity;
import com.obdario.partner.MainFriendsActivity;
import com.obdario.schedule.MainScheduleActivity;
import com.obdario.utils.PreferenceUtils;
import com.obdario.utils.ReceiverUtils;
import com.obdario.utils.ToastUtils;
import com.taobao.openimui.sample.CustomUISampleHelper;
import com.taobao.openimui.sample.LoginSampleHelper;
import com.taobao.openimui.sample.NotificationInitSampleHelper;
import com.taobao.openimui.sample.OpenConversationSampleHelper;
import com.taobao.openimui.sample.UserProfileSampleHelper;
import com.viewgroup.zongdongyuan.R;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends TabActivity {
	Intent in_Schedule;
	Intent in_Friend;
	Intent in_Chat;
	Intent in_User;

	public static final String hostTab_Schedule = "hostTab_Schedule";
	public static final String hostTab_Friend = "hostTab_Friend";
	public static final String hostTab_Chat = "hostTab_Chat";
	public static final String hostTab_User = "hostTab_User";

	String hostTab_Select;

	ImageView icon_Schedule;
	ImageView icon_Friend;
	ImageView icon_Chat;
	ImageView icon_User;

	TextView tv_Schedule;
	TextView tv_Friend;
	TextView tv_Chat;
	TextView tv_User;

	private TabHost mTabHost;

	int colorSelect;
	int colorNormal;
	BroadcastReceiver receiver;

	ImageView imageView_point_chat;
	RelativeLayout imageView_point_user;
	RelativeLayout imageView_point_friend;
	TextView tv_Chat_num;

	private static final String TAG = "PMApplication.Init.AliPush";
	private static Context context;

	public static Context getMainContext() {
		return context;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		context = this.getApplicationContext();

		if ("0".equals(AppConstants.uid)) {
			AppConstants.uid = PreferenceUtils.getString(
					PMApplication.getAppContext(), "uid");
		}

		initAliBaBa();
		initTabs();
		initConversationServiceAndListener();
		try {
			receiver = new BroadcastReceiver() {

						@Override
						public void onReceive(Context receiverContext, Intent intent) {
							if (intent.getAction().equals(
									"com.obdario.friendreceiver")) {
								refreshRedPoint();
							} else if (intent.getAction().equals(
									"com.obdario.neworder")) {
								refreshChatRedPoint();
							}
						}

					};
			ReceiverUtils.register(MainActivity.this, receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initAliBaBa() {

		this.initOneSDK(PMApplication.getAppContext());
		LoginSampleHelper.getInstance().initSDK_Sample(
				(Application) PMApplication.getAppContext());
		// 注册自定义的Activity页面
		CustomUISampleHelper.initCustomUI();
		// 注册UserProfileCallback回调，用于显示自定义的用户信息
		UserProfileSampleHelper.initProfileCallback();
		// 设置通知栏
		NotificationInitSampleHelper.init();
		String userId = PreferenceUtils.getString(
				PMApplication.getAppContext(), "uid");
		String appSecret = "PASSWORD_PREFIX_PLACEHOLDER" + userId;
		LoginSampleHelper.getInstance().login_Sample(userId, appSecret, null);
	}

	private void initOneSDK(final Context context) {
		AlibabaSDK.asyncInit(context, new InitResultCallback() {
			@Override
			public void onSuccess() {
				Log.e(TAG, "init onesdk success");
				initCloudChannel(context);
			}

			@Override
			public void onFailure(int code, String message) {
				Log.e(TAG, "init onesdk failed : " + message);
			}
		});
	}

	private void initCloudChannel(final Context applicationContext) {
		// 创建消息接收服务
		CloudPushService pushService = AlibabaSDK.getService(CloudPushService.class);
		if (pushService != null) {
			// 注册
			pushService.register(applicationContext, new RunnableCallbackAdapter() {
						@Override
						public void onSuccess(Object result) {
							logCloudChannelReady((Void) result);
						}

						public void logCloudChannelReady(Void nothing) {
							Log.e("CCP", "init cloudchannel success");
							if (PMApplication.isBindAccount) {
								// 获取消息推送服务
								CloudPushService pushService = AlibabaSDK.getService(CloudPushService.class);
								if (pushService != null) {
									// 获取deviceId，为空时才绑定账号
									String deviceId = pushService.getDeviceID();
									if (deviceId == null) {
										pushService.bindAccount(AppConstants.uid);
									}
								}
							}
						}

						@Override
						public void onFailed(Exception e) {
							Log.d("CCP", "init cloudchannel failed");
						}
					});
		} else {
			Log.i("CCP", "CloudPushService is null");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshRedPoint();
		refreshChatRedPoint();
		mConversationUnreadChangeListener.onUnreadChange();
		conversationService
				.addTotalUnreadChangeListener(mConversationUnreadChangeListener);
	}

	@Override
	protected void onPause() {
		super.onPause();
		conversationService
				.removeTotalUnreadChangeListener(mConversationUnreadChangeListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PMApplication.isBindAccount = false;
		unregisterReceiver(receiver);
	}

	private void refreshChatRedPoint() {
		if (PreferenceUtils.getBoolean(MainActivity.this, "newOrder"))
			imageView_point_user.setVisibility(View.VISIBLE);
		else
			imageView_point_user.setVisibility(View.GONE);
	}

	private IYWConversationService conversationService;

	private Handler mHandler = new Handler(Looper.getMainLooper());
	private IYWConversationUnreadChangeListener mConversationUnreadChangeListener;

	private void initConversationServiceAndListener() {
		// 获取全局的会话服务
		conversationService = LoginSampleHelper.getInstance().getIMKit()
				.getConversationService();
		// 会话变化监听
		mConversationUnreadChangeListener = new IYWConversationUnreadChangeListener() {
			@Override
			public void onUnreadChange() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						int unReadNum = conversationService.getAllUnreadCount();
						if (unReadNum > 0) {
							imageView_point_chat.setVisibility(View.VISIBLE);

							tv_Chat_num.setVisibility(View.VISIBLE);
							if (unReadNum < 100) {
								tv_Chat_num.setText(unReadNum + "");
							} else {
								tv_Chat_num.setText("99+");
							}
						} else {
							imageView_point_chat.setVisibility(View.GONE);
							tv_Chat_num.setVisibility(View.GONE);
							PreferenceUtils.putBoolean(MainActivity.this,
									"chat", false);
						}
					}
				});

			}
		};
	}

	private void refreshRedPoint() {
		if (PreferenceUtils.getBoolean(MainActivity.this, "newFriend"))
			imageView_point_friend.setVisibility(View.VISIBLE);
		else
			imageView_point_friend.setVisibility(View.GONE);
	}

	private void initTabs() {

		Intent in = getIntent();

		in_Schedule = new Intent(this, MainScheduleActivity.class);
		in_Schedule.putExtra("runLogin",
				in.getBooleanExtra("runLogin", false));
		in_Schedule.putExtra("isRegister",
				in.getBooleanExtra("isRegister", false));

		in_Friend = new Intent(this, MainFriendsActivity.class);
		in_Chat = OpenConversationSampleHelper
				.getOpenConversationListIntent_Sample(this);
		in_User = new Intent(this, UserActivity.class);

		colorSelect = getResources().getColor(R.color.color_red_text2);
		colorNormal = getResources().getColor(R.color.color_black_99);

		new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
		// main底部添加控件
		imageView_point_chat = (ImageView) findViewById(R.id.imageView_point_chat);
		tv_Chat_num = (TextView) findViewById(R.id.tv_Chat_num);
		imageView_point_friend = (RelativeLayout) findViewById(R.id.imageView_point_friend);
		imageView_point_user = (RelativeLayout) findViewById(R.id.imageView_point_user);

		tv_Schedule = (TextView) findViewById(R.id.tv_Schedule);
		tv_Chat = (TextView) findViewById(R.id.tv_Chat);
		tv_Friend = (TextView) findViewById(R.id.tv_Friend);
		tv_User = (TextView) findViewById(R.id.tv_User);

		icon_Chat = (ImageView) findViewById(R.id.icon_chat);
		icon_User = (ImageView) findViewById(R.id.icon_user);
		icon_Schedule = (ImageView) findViewById(R.id.icon_schedule);
		icon_Friend = (ImageView) findViewById(R.id.icon_friend);

		View scheduleTab = findViewById(R.id.layout_schedule);
		View userTab = findViewById(R.id.layout_user);
		View friendTab = findViewById(R.id.layout_friend);
		View chatTab = findViewById(R.id.layout_chat);

		mTabHost = getTabHost();

		mTabHost.addTab(mTabHost.newTabSpec(hostTab_Schedule)
				.setIndicator(hostTab_Schedule).setContent(in_Schedule));
		mTabHost.addTab(mTabHost.newTabSpec(hostTab_Chat)
				.setIndicator(hostTab_Chat).setContent(in_Chat));
		mTabHost.addTab(mTabHost.newTabSpec(hostTab_Friend)
				.setIndicator(hostTab_Friend).setContent(in_Friend));
		mTabHost.addTab(mTabHost.newTabSpec(hostTab_User)
				.setIndicator(hostTab_User).setContent(in_User));
		scheduleTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mTabHost.setCurrentTabByTag(hostTab_Schedule);
				setTab(hostTab_Schedule);
			}
		});
		friendTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mTabHost.setCurrentTabByTag(hostTab_Friend);
				setTab(hostTab_Friend);
			}
		});

		userTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				mTabHost.setCurrentTabByTag(hostTab_User);
				setTab(hostTab_User);
			}
		});

		chatTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mTabHost.setCurrentTabByTag(hostTab_Chat);
				setTab(hostTab_Chat);
			}
		});

		hostTab_Select = hostTab_Schedule;
		mTabHost.setCurrentTabByTag(hostTab_Schedule);
	}

	protected void setTab(String tag) {

		if (!hostTab_Select.equals(tag)) {
			if (tag.equals(hostTab_Schedule)) {
				tv_Schedule.setTextColor(colorSelect);
				icon_Schedule.setImageResource(R.drawable.icon_schedule_normal);
			} else if (tag.equals(hostTab_Friend)) {
				tv_Friend.setTextColor(colorSelect);
				icon_Friend.setImageResource(R.drawable.icon_friend_normal);
			} else if (tag.equals(hostTab_Chat)) {
				tv_Chat.setTextColor(colorSelect);
				icon_Chat.setImageResource(R.drawable.icon_chat_normal);
			} else if (tag.equals(hostTab_User)) {
				tv_User.setTextColor(colorSelect);
				icon_User.setImageResource(R.drawable.icon_user_normal);
			}

			if (hostTab_Select.equals(hostTab_Schedule)) {
				tv_Schedule.setTextColor(colorNormal);
				icon_Schedule.setImageResource(R.drawable.icon_schedule_gray);
			} else if (hostTab_Select.equals(hostTab_Friend)) {
				tv_Friend.setTextColor(colorNormal);
				icon_Friend.setImageResource(R.drawable.icon_friend_gray);
			} else if (hostTab_Select.equals(hostTab_Chat)) {
				tv_Chat.setTextColor(colorNormal);
				icon_Chat.setImageResource(R.drawable.icon_chat_gray);
			} else if (hostTab_Select.equals(hostTab_User)) {
				tv_User.setTextColor(colorNormal);
				icon_User.setImageResource(R.drawable.icon_user_gray);
			}
			hostTab_Select = tag;
		}
	}

	int keyBackClickCount = 0;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		final boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
		final boolean key = event.getKeyCode() == KeyEvent.KEYCODE_BACK;
		if (key && down) {
			switch (keyBackClickCount++) {
			case 0:
				ToastUtils.showToast(MainActivity.this, "连续点击两次退出");
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						keyBackClickCount = 0;
					}
				}, 2000);
				break;
			case 1:
				ActivityRegistry.getInstance().exitAll();
				break;
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

}
