/*
 * Drives the main calendar screen: a month pager holding previous, current and next month pages
 * above a scrollable list of the selected day's own schedules, plus an on-demand list of team
 * members' meal schedules for that day. Month pages are built from computed day lists and recycled
 * when the user swipes, with onTabChanged shifting both the lists and the page views so the
 * visible month sits between its neighbours. Selecting a day reloads its items from the local
 * schedule table, recounts per-meal totals and updates the header, while vertical swipes collapse
 * the calendar to the selected row or expand it again through changeCalendarHeight. On creation,
 * when online, it confirms the login with the server and runs ScheduleSyncTask, which uploads
 * locally changed or deleted schedules one request at a time before redrawing. Dialogs let the
 * user lock meal slots for a day and read that day's good and bad notes.
 */
package com.obdario.schedule;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.cchannel.plugin.CloudPushService;
import com.alibaba.sdk.android.AlibabaSDK;
import com.google.gson.Gson;
import com.obdario.ActivityRegistry;
import com.obdario.AppConstants;
import com.obdario.BaseActivity;
import com.obdario.NetListenerReceiver;
import com.obdario.NetStateListener;
import com.obdario.PMApplication;
import com.obdario.db.model.VersionRecord;
import com.obdario.database.table.DataSyncer;
import com.obdario.database.table.ScheduleTable;
import com.obdario.database.table.ScheduleTotalTable;
import com.obdario.db.table.UserTable;
import com.obdario.database.table.ZodiacTable;
import com.obdario.api.ApiResponse;
import com.obdario.api.ResponseListener;
import com.obdario.erweima.SaoYiSaoActivity;
import com.obdario.erweima.util.QrCodeHelper;
import com.obdario.login.LoginActivity;
import com.obdario.login.request.LoginCheckRequest;
import com.obdario.login.model.UserInfo;
import com.obdario.mine.NewUserMessageActivity;
import com.obdario.mine.request.UpdateCheckRequest;
import com.obdario.schedule.request.UploadScheduleRequest;
import com.obdario.schedule.request.ScheduleDeleteRequest;
import com.obdario.schedule.request.ScheduleGroupRequest;
import com.obdario.schedule.request.ScheduleLockRequest;
import com.obdario.schedule.request.ScheduleUpdateRequest;
import com.obdario.schedule.request.SettingVersionRequest;
import com.obdario.schedule.request.ScheduleVersionRequest;
import com.obdario.schedule.model.ScheduleDay;
import com.obdario.schedule.model.ScheduleContact;
import com.obdario.schedule.model.ScheduleItem;
import com.obdario.schedule.model.ScheduleItem2;
import com.obdario.schedule.model.ScheduleTotal;
import com.obdario.schedule.utils.AsyncMonthDataHelper;
import com.obdario.schedule.utils.ScheduleUtils;
import com.obdario.schedule.utils.ZodiacAsyncTask;
import com.obdario.team.request.TeamInfoRequest;
import com.obdario.team.model.TeamMember;
import com.obdario.utils.LunarCalendar;
import com.obdario.utils.NetworkUtils;
import com.obdario.utils.PreferenceUtils;
import com.obdario.utils.ToastUtils;
import com.obdario.utils.UpdateHelper;
import com.obdario.utils.widget.ChangeTabListener;
import com.obdario.utils.widget.CircleImageView;
import com.obdario.utils.widget.MeachilScrollViewNew;
import com.obdario.utils.widget.MeachilViewFlipper;
import com.obdario.utils.widget.dialog.PMProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.taobao.openimui.sample.LoginSampleHelper;
import com.taobao.openimui.sample.NotificationInitSampleHelper;
import com.viewgroup.zongdongyuan.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MainScheduleActivity extends BaseActivity implements OnClickListener,ResponseListener,MeachilScrollViewNew.OnScrollDirectionListener,ChangeTabListener{
	
	/**
	 * Cached current date, used for today's highlight and for jumping back to today; onResume
	 * replaces it when the day of month changes.
	 */
	Calendar today = Calendar.getInstance(); 
	/**
	 * One request object reused for every lock submission; its success handler reads the lockTotal
	 * field.
	 */
	ScheduleLockRequest lockRequest;
	ImageView imageView_searchSchedule;	
	ImageView imageView_lock;
	ImageView imageView_saoyisao;
	RelativeLayout relativeLayout_goodMarriage;
	MeachilViewFlipper layout_center;
	LinearLayout linearLayout_schedule_user;
	LinearLayout linearLayout_schedule_team;
	ImageView imageTag_teamSchedule;
	TextView button_teamSchedule;
	LinearLayout layout_noTeamPartner;
	LinearLayout layout_scroll;
	View view_scroll;
	ScheduleTable scheduleTable;
	ZodiacTable mTableZodiac;
	ScheduleTotalTable mTable_ScheduleTotal;
	/**
	 * Day lists for the three pages, index = day-1; onTabChanged shifts their contents by one
	 * month on each swipe.
	 */
	ArrayList<ScheduleDay> previousMonthSchedules;
	ArrayList<ScheduleDay> currentMonthSchedules;
	ArrayList<ScheduleDay> nextMonthSchedules;
	
	/**
	 * Progress dialog shared by the request callbacks; showZodiacDialog declares a local dialog
	 * with the same name.
	 */
	PMProgressDialog dialog;
	RelativeLayout layout_addNewSchedule;
	RelativeLayout layout_schedule_team;
	TextView textView_today_notice;
	MeachilScrollViewNew scrollView_main;
	
	/**
	 * Request codes for started activities; only SCAN_CODE is read in onActivityResult.
	 */
	private static final int SCAN_CODE = 1;
	private static final int ADDNEWSCHEDULE = 3;
	
	View textView00252;
	TextView textView_main_month;
	TextView textView_lunar;
	TextView textView_main_year;
	TextView textView_goodMarriage;
	
	/**
	 * Cell currently drawn as selected; set while drawing day cells and on each day click.
	 */
	RelativeLayout lastClickLayout;
	
	/**
	 * Start values are overwritten from today in initViewData; the month is 1-based.
	 */
	int selected_Year = 2015;
	int selected_Month = 4;
	
	/**
	 * selected_Day is the 1-based day of month; last_selected_Day keeps the value before the
	 * latest click.
	 */
	int last_selected_Day = 1;
	int selected_Day = 8;
	
	/**
	 * Items of the selected day, drawn by openUserOneDayScheduleViews; row click handlers read
	 * this list by position when tapped.
	 */
	ArrayList<ScheduleItem2> mAdapterDatas = new ArrayList<ScheduleItem2>();
	/**
	 * Members shown in the team list; cleared on each day selection and in onStop.
	 */
	ArrayList<TeamMember> mAdapterDatas_Team = new ArrayList<TeamMember>();
	GestureDetector mScrollListener;
	
	CircleImageView imageTeam;
	DisplayImageOptions options;
	DisplayImageOptions teamOptions;
	
	/**
	 * Height of one calendar row in pixels, read from dimension p102 in changeCalendarHeight.
	 */
	int itemHeight = 0;
	/**
	 * True while the whole month is shown, false while the calendar is collapsed to the selected
	 * row.
	 */
	boolean isLayoutOpen = true;
	
	DataSyncer mTable_Version;
	/**
	 * Set just before a collapse or expand so changeCalendarHeight animates; it is reset at the
	 * end of that method.
	 */
	boolean isScrollStart = false;
	
	/**
	 * Created lazily by the first in-range day cell drawn, and used by AsyncDayShowData
	 * afterwards.
	 */
	AsyncMonthDataHelper mAsyncMonthDataHelper;
	
	/**
	 * Row count of the middle page, which sets the pager height.
	 */
	int lastChildSize = 0;
	
	/**
	 * Keeps the shimmer thread looping; cleared by a tap on the zodiac area and in onDestroy.
	 */
	boolean isShadow = true;
	
	RelativeLayout  layout_netConnect;
	ImageView imageView_net_close;
	
	/**
	 * Order matters: comfrimDb may redirect to login, initAllViews must run before the network
	 * branch uses dialog and layout_netConnect, and initViewData adds the three page views that
	 * later redraws reuse.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainschedule);
		
		// Opens login and finishes when the per-user database file is missing; the remaining steps
		// of onCreate still run afterwards.
		comfrimDb();
		
		checkAPPVersion();
		
		initAllViews();
		
		// Binds the push registration to the current uid and records the binding in
		// PMApplication.isBindAccount.
		CloudPushService pushService = AlibabaSDK.getService(CloudPushService.class);
		if (pushService != null) {
			pushService.bindAccount(AppConstants.uid);
			Log.e("CCP", "deviceId = " + pushService.getDeviceID());
			PMApplication.isBindAccount = true;
		}
		
		// Online: the banner is hidden and a sync starts, immediately when the launching intent
		// carries runLogin=true, otherwise only after checkUserCodeWithServer accepts the stored
		// code. Offline: the banner stays visible and no sync runs.
		if(NetworkUtils.isNetworkAvailable(PMApplication.getAppContext())){
			layout_netConnect.setVisibility(View.GONE);
			dialog.setMsgText("正在同步...");
			dialog.show();
			if(getIntent().getBooleanExtra("runLogin", false)){
				 ScheduleSyncTask task = new ScheduleSyncTask(true,this);
				 task.start();
			}else{
				checkUserCodeWithServer();
			}
			dialog.dismiss();
		}else{
			layout_netConnect.setVisibility(View.VISIBLE);
		}
		
		initViewData();
		
		registerNetListener();
		
		setAliChatViece();

		startShadow();
		
	}
	/**
	 * Runs a title shimmer until the user first taps the zodiac area. A worker thread steps
	 * shadowNum through colors every 100 ms, up to the last index and back down to 0, and posts
	 * each index to a main-thread handler that colors the zodiac and lunar texts. Skipped once the
	 * Shadow preference is true.
	 */
	private void startShadow() {
		if(!PreferenceUtils.getBoolean(this, "Shadow")){
			// Created on the main thread, so handleMessage runs there and may touch views.
			final Handler handler=new Handler(){ 
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// Index 0 is ignored, so at the bottom of each sweep the texts keep their
					// previous color; out-of-range indices are dropped.
					if(msg.what<colors.length&&msg.what>0){
						int c = getResources().getColor(colors[msg.what]);
						textView_goodMarriage.setTextColor(c);
						textView_lunar.setTextColor(c);
					}
				}
			}; 
			Thread thread=new Thread(){ 
				@Override
				public void run() { 
					// The loop ends within about 100 ms after isShadow is cleared on the UI
					// thread.
					while(isShadow){
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// Trace with 17 colors: shadowNum climbs 1 to 16, the flag flips when
						// shadowNum+1 equals 17, it falls 15 to 0, and flips back at 0.
						if(isShadowNumMax){
							shadowNum--;
						}else{
							shadowNum++;
						}
						if(shadowNum+1==colors.length){
							isShadowNumMax=true;
						}else if(shadowNum==0){
							isShadowNumMax=false;
						}
						handler.sendEmptyMessage(shadowNum);
					}
					// After the loop ends, the last color is sent so both texts settle on it.
					handler.sendEmptyMessage(colors.length-1);
				} 
			}; 
			thread.start();
		}
	}
	/**
	 * Applies the uid-keyed notification preferences; sound and vibration read with a default of
	 * true.
	 */
	private void setAliChatViece() {
		NotificationInitSampleHelper hel = new NotificationInitSampleHelper(null);
		hel.setNeedSound(PreferenceUtils.getBooleanDefaultTrue(this, AppConstants.uid+"NeedSound"));
		hel.setNeedVibrator(PreferenceUtils.getBooleanDefaultTrue(this, AppConstants.uid+"NeedVibrator"));
		hel.setNeedQuiet(PreferenceUtils.getBoolean(this, AppConstants.uid+"NeedQuiet"));
	}
	/**
	 * A uid of "0" means none is held in memory, so the saved uid is restored before building the
	 * path cacheDir + "user/" + uid + "/" + dbName.
	 */
	private void comfrimDb() {
		if("0".equals(AppConstants.uid)){
			AppConstants.uid = PreferenceUtils.getString(this, "uid");
		}
		File mFileDb = new File(AppConstants.cacheDir+"user/" + AppConstants.uid + "/" + AppConstants.dbName);
		// A missing database ends the session: the stored usercode is cleared, every registered
		// activity is finished, chat and push are signed out (push errors are only logged) and
		// LoginActivity is opened.
		if(!mFileDb.exists()){
			PreferenceUtils.putString(PMApplication.getAppContext(), "usercode", "");
			ActivityRegistry.getInstance().finishAll();
			
			LoginSampleHelper.getInstance().loginOut_Sample();
			CloudPushService pushService = AlibabaSDK.getService(CloudPushService.class);
			if (pushService != null) {
				try {
					pushService.unbindAccount();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			startActivity(new Intent(this,LoginActivity.class));
			finish();
		}
		
	}
	//标题文字渐变用的颜色
    int[] colors = {R.color.color_white0,R.color.color_white1,R.color.color_white2,R.color.color_white3,R.color.color_white4,R.color.color_white5,R.color.color_white6,
    		R.color.color_white7,R.color.color_white8,R.color.color_white9,R.color.color_whitea,R.color.color_whiteb,R.color.color_whitec,R.color.color_whited,
    		R.color.color_whitee,R.color.color_whitef,R.color.color_white
    };
    /**
     * Static, so the shimmer position is shared across instances of this screen.
     */
    static int shadowNum = 0;
    /**
     * Static flag set in onPause and read in onResume to decide whether to download server
     * versions.
     */
    static boolean isRefresh = false;
    /**
     * Direction of the shimmer sweep: true while shadowNum is counting down.
     */
    boolean isShadowNumMax = false;
	UserInfo user;
	/**
	 * Empty means no team avatar is loaded, so the open and close team methods put default icons
	 * in imageTeam.
	 */
	String teamHeadUrl = "";
	/**
	 * On every start the user's group id decides the team section: empty or "0" hides it, anything
	 * else shows it and fetches the team info again.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		com.umeng.analytics.MobclickAgent.onPageStart("MainScheduleActivity");
		
		UserTable db =new UserTable(this);
		user =db.getUser(AppConstants.uid);
		// Reset so the default team icons apply until getTeamMessage loads an avatar.
		teamHeadUrl = "";
		if("".equals(user.getGroupId())||"0".equals(user.getGroupId())){
			layout_schedule_team.setVisibility(View.GONE);
		}else{
			layout_schedule_team.setVisibility(View.VISIBLE);
			if(!"".equals(user.getGroupId())&&!"0".equals(user.getGroupId()))
				getTeamMessage(user.getGroupId());
		}
		
	}
	/**
	 * Fetches team info for teamid. On status 1 it stores the team's share code in
	 * AppConstants.teamPassword and, when an avatar path is present, loads avatarUrlPrefix + path
	 * + avatarUrlSuffix into imageTeam with the default group head as placeholder. Parse errors
	 * are logged; failures are ignored.
	 */
	private void getTeamMessage(String teamid) {
		TeamInfoRequest request = new TeamInfoRequest(this);
		request.setOnResponseListener(new ResponseListener() {

			@Override
			public void onStart(ApiResponse r) {}
			
			@Override
			public void onSuccess(ApiResponse r) {
				try {
					JSONObject data = (JSONObject) new JSONTokener(r.getBody()).nextValue();
					if (data.getInt("status") == 1) {
						data = data.getJSONObject("msg").getJSONObject("info");
						teamHeadUrl=data.getString("avatar");
						AppConstants.teamPassword = data.getString("shareCode");
						teamOptions = new DisplayImageOptions.Builder()
							.showImageForEmptyUri(R.drawable.aliwx_tribe_head_default).showImageOnFail(R.drawable.aliwx_tribe_head_default)
							.showImageOnLoading(R.drawable.aliwx_tribe_head_default).resetViewBeforeLoading(true)
							.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
							.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
							.build();
						if(!"".equals(teamHeadUrl)){
							ImageLoader.getInstance().displayImage(AppConstants.avatarUrlPrefix+teamHeadUrl+AppConstants.avatarUrlSuffix, imageTeam, teamOptions, null);
						}
					}
				} catch (Exception e) {
					Log.v("解析json错误", r.getBody());
					e.printStackTrace();
				}
				
				
				
			}

			@Override
			public void onFailure(ApiResponse r) {
				
				
			}
		});
		request.setTeamId(teamid);
		request.executePost();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Only the day of month is compared; when it differs, today is replaced so highlights and
		// the today shortcut use the new date.
		if(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)!=today.get(Calendar.DAY_OF_MONTH)){
			today = Calendar.getInstance();
		}
		// Redraws on every resume so changes made in activities opened from here appear.
		refreshAllCalendarViews();
		if(NetworkUtils.isNetworkAvailable(this)){
			// isRefresh starts false and is set in onPause, so the first resume skips the version
			// download and later resumes run it.
			if(isRefresh){
				downLoadSchedule(this);
			}
		}
		
		jump();
	}
	
	
		
	
	/**
	 * Bounces the search icon up from 150 px below its place over 500 ms; fillAfter keeps it at
	 * the final position.
	 */
	private void jump() {
		TranslateAnimation anim = new TranslateAnimation( 
                0, 0, 150, 0);   
            anim.setFillAfter(true);   
            anim.setInterpolator(new BounceInterpolator());   
            anim.setDuration(500);
            imageView_searchSchedule.startAnimation(anim); 
	}
	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPageEnd("MainScheduleActivity");
		isRefresh = true;
	}

	/**
	 * Binds views and handlers. Several views forward touches to mScrollListener so a vertical
	 * swipe over them collapses or expands the calendar; the detector's callbacks return false, so
	 * taps still reach the views' click handlers.
	 */
	private void initAllViews() {
		mScrollListener = new GestureDetector(new CalendarGestureListener());
		dialog=new PMProgressDialog(this);
		textView_today_notice=(TextView) findViewById(R.id.textView_today_notice);
		textView_today_notice.setOnClickListener(this);
		textView_main_month=(TextView) findViewById(R.id.textView_main_month);
		textView_lunar=(TextView) findViewById(R.id.textView_lunar);
		textView_main_year=(TextView) findViewById(R.id.textView_main_year);
		imageView_lock=(ImageView) findViewById(R.id.imageView_lock);
		imageView_saoyisao=(ImageView) findViewById(R.id.imageView_saoyisao);
		relativeLayout_goodMarriage=(RelativeLayout) findViewById(R.id.relativeLayout_goodMarriage);
		textView_goodMarriage=(TextView) findViewById(R.id.textView_goodMarriage);
		imageView_searchSchedule=(ImageView) findViewById(R.id.imageView_searchSchedule);
		layout_center=(MeachilViewFlipper) findViewById(R.id.layout_center);
		linearLayout_schedule_user=(LinearLayout) findViewById(R.id.linearLayout_schedule_user);
		linearLayout_schedule_team=(LinearLayout) findViewById(R.id.linearLayout_schedule_team);
		layout_schedule_team=(RelativeLayout) findViewById(R.id.layout_schedule_team);
		imageTag_teamSchedule=(ImageView) findViewById(R.id.imageTag_teamSchedule);
		imageTeam=(CircleImageView) findViewById(R.id.imageTag_team2);
		button_teamSchedule=(TextView) findViewById(R.id.button_teamSchedule);
		// The tag holds a Boolean that is true while the team list is open.
		button_teamSchedule.setTag(false);
		layout_noTeamPartner=(LinearLayout) findViewById(R.id.layout_noTeamPartner);
		
		layout_netConnect=(RelativeLayout) findViewById(R.id.layout_netConnect);
		imageView_net_close=(ImageView) findViewById(R.id.imageView_net_close);
		
		layout_addNewSchedule=(RelativeLayout) findViewById(R.id.layout_addNewSchedule);
		scrollView_main=(MeachilScrollViewNew) findViewById(R.id.scrollView_main);
		
		scrollView_main.setOnScrollListener(this);
		textView00252=(View) findViewById(R.id.textView00252);
		
		
		relativeLayout_goodMarriage.setOnClickListener(this);
		imageView_searchSchedule.setOnClickListener(this);
		imageView_lock.setOnClickListener(this);
		imageView_saoyisao.setOnClickListener(this);
		textView_main_month.setOnClickListener(this);
		layout_addNewSchedule.setOnClickListener(this);
		button_teamSchedule.setOnClickListener(this);
		imageView_net_close.setOnClickListener(this);
		
		view_scroll=(View) findViewById(R.id.view_scroll);
		// Asks the parent not to intercept, so the drag strip receives the touch events itself.
		view_scroll.getParent().requestDisallowInterceptTouchEvent(true);
		view_scroll.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mScrollListener.onTouchEvent(event);
			}});
		
		layout_scroll=(LinearLayout) findViewById(R.id.layout_scroll);
		layout_addNewSchedule.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mScrollListener.onTouchEvent(event);
			}});
		
		button_teamSchedule.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mScrollListener.onTouchEvent(event);
			}});
		// Toggles the team list: when open it is closed; when closed, a group request for the
		// selected date is sent and the activity's onSuccess fills mAdapterDatas_Team and opens
		// the list.
		button_teamSchedule.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if((Boolean)button_teamSchedule.getTag()){
					MainScheduleActivity.this.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							closeTeamScheduleView();
						}});
					
				}else{
					ScheduleGroupRequest request = new ScheduleGroupRequest(MainScheduleActivity.this);
					request.setOnResponseListener(MainScheduleActivity.this);
					String date =ScheduleUtils.formatDate(selected_Year,selected_Month,selected_Day);
					request.setDate(date);
					request.setType("group");
					request.executePost();
				}
			}
		
		});
		
	}
	
	/**
	 * Creates the tables, selects today, builds the day lists and pages for the previous, current
	 * and next month, and shows the middle page. The tags view00P_, view01P_ and view02P_ start
	 * every cell tag used by AsyncMonthDataHelper.
	 */
	private void initViewData() {
		mTableZodiac = new ZodiacTable(this);
		scheduleTable = new ScheduleTable(this);
		mTable_ScheduleTotal = new ScheduleTotalTable(this);
		selected_Year = today.get(Calendar.YEAR);
		selected_Month = today.get(Calendar.MONTH)+1;
		selected_Day = today.get(Calendar.DAY_OF_MONTH);
		
		currentMonthSchedules = initOneMonthDataFromDB(selected_Year,selected_Month);
		nextMonthSchedules = initOneMonthDataFromDB(ScheduleUtils.getNextMonthYear(selected_Year,selected_Month), ScheduleUtils.getNextMonth(selected_Year,selected_Month));
		previousMonthSchedules = initOneMonthDataFromDB(ScheduleUtils.getPreviousMonthYear(selected_Year,selected_Month), ScheduleUtils.getPreviousMonth(selected_Year,selected_Month));
		View p =initOneMonthView("view00P_",null, previousMonthSchedules);
		View c = initOneMonthView("view01P_",null, currentMonthSchedules);
		View n = initOneMonthView("view02P_",null, nextMonthSchedules);
		
		layout_center.addView(p);
		layout_center.addView(c);
		layout_center.addView(n);
		
		// Needs the pages already added: it redraws layout_center's child 1, and drawing the cells
		// has created mAsyncMonthDataHelper, which AsyncDayShowData then uses.
		refreshOneDay_ViewData();
		
		layout_center.setDisplayChild(1);
		changeCalendarHeight();
		
		layout_center.setOnchangeTabListener(this);
		
		initLockRequest();
	}
	
	/**
	 * Prepares the lock request shared by all lock dialogs. On status 1 with an existing total row
	 * for lockTotal's user and date, the five lock flags are overwritten from lockTotal and saved,
	 * then the day views are redrawn; a non-1 status shows the server's message.
	 */
	private void initLockRequest() {
		lockRequest = new ScheduleLockRequest(this);
		lockRequest.setOnResponseListener(new ResponseListener(){

			@Override
			public void onStart(ApiResponse r) {
				dialog.setMsgText(getString(R.string.handle));
				dialog.show();
			}

			@Override
			public void onSuccess(ApiResponse r) {
				dialog.dismiss();
				try {
					JSONObject data = (JSONObject) new JSONTokener(r.getBody()).nextValue();
					if (data.getInt("status") == 1) {
						ScheduleTotal mTotal = mTable_ScheduleTotal.getTotal(lockTotal.userId,lockTotal.date);
						if(mTotal==null){
							mTotal = new ScheduleTotal();
							mTotal.setLock0(lockTotal.meal1Locked);
							mTotal.setLock1(lockTotal.meal2Locked);
							mTotal.setLock2(lockTotal.meal3Locked);
							mTotal.setLock3(lockTotal.meal4Locked);
							mTotal.setLock4(lockTotal.meal5Locked);
						}else{
							mTotal.setLock0(lockTotal.meal1Locked);
							mTotal.setLock1(lockTotal.meal2Locked);
							mTotal.setLock2(lockTotal.meal3Locked);
							mTotal.setLock3(lockTotal.meal4Locked);
							mTotal.setLock4(lockTotal.meal5Locked);
							mTable_ScheduleTotal.updateTotal(mTotal);
						}
						
						refreshOneDay_ViewData();
						ToastUtils.showToast(MainScheduleActivity.this,"操作成功！");
					}else{
						ToastUtils.showToast(MainScheduleActivity.this,data.getString("msg"));
					}
				} catch (Exception e) {
					ToastUtils.showToast(MainScheduleActivity.this, "操作失败！");
					Log.v("解析json错误", r.getBody());
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(ApiResponse r) {
				dialog.dismiss();
			}

		});
	}
	
	/**
	 * Asks the server for an update; an optional update shows the dialog only when UpdateHelper
	 * allows a prompt, a forced one always shows it.
	 */
	private void checkAPPVersion() {
		UpdateCheckRequest request = new UpdateCheckRequest(this);
		request.setOnResponseListener(new ResponseListener(){

			@Override
			public void onStart(ApiResponse r) {}

			@Override
			public void onSuccess(ApiResponse r) {
				try {
					JSONObject data = (JSONObject) new JSONTokener(r.getBody()).nextValue();
					if (data.getInt("status") == 1) {
						JSONObject msg =data.getJSONObject("msg");
						int status = msg.getInt("status");
						String url = msg.getString("downurl");
						String content = msg.getString("content");
						// 2：选择性更新 3：强制更新
						if(status==2){
							if(UpdateHelper.shouldPromptUpdate(MainScheduleActivity.this)){
								 UpdateHelper.showUpdateDialog(MainScheduleActivity.this, status, url, content);
							}
						}else if(status==3){
							UpdateHelper.showUpdateDialog(MainScheduleActivity.this, status, url, content);
						}
					}
				} catch (Exception e) {
					ToastUtils.showToast(MainScheduleActivity.this, "操作失败！");
					Log.v("解析json错误", r.getBody());
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(ApiResponse r) {}
		});
		request.executePost();
	}
	
	
	/**
	 * Connectivity receiver, registered in registerNetListener and removed in onDestroy.
	 */
	NetListenerReceiver mListenerReceiver;

	/**
	 * Listens for connectivity broadcasts and toggles the offline banner, then re-runs
	 * changeCalendarHeight because the top margins of the calendar and the list depend on whether
	 * the banner is visible.
	 */
	private void registerNetListener() {
		mListenerReceiver = new NetListenerReceiver();
		mListenerReceiver.setListener(new NetStateListener(){
				@Override
				public void onNetStateChanged(boolean isConnect) {
					if(isConnect){
						layout_netConnect.setVisibility(View.GONE);
						
					}else{
						layout_netConnect.setVisibility(View.VISIBLE);
					}
					changeCalendarHeight();
					
				}
		} );
		IntentFilter mIntentFilter = new IntentFilter();  
		mIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);  
		registerReceiver(mListenerReceiver, mIntentFilter);  
		// Called directly once so the banner matches the current state without waiting for a
		// broadcast.
		mListenerReceiver.onReceive(this, null);
	}
	/**
	 * Confirms the stored login with the server. Status 1 saves the returned usercode and starts a
	 * sync that fetches server versions first; any other status clears the saved code and shows
	 * the server message.
	 */
	private void checkUserCodeWithServer() {
		LoginCheckRequest request = new LoginCheckRequest(this);
		request.setOnResponseListener(new ResponseListener(){

			@Override
			public void onStart(ApiResponse r) {}
			
			@Override
			public void onSuccess(ApiResponse r) {
				try {
					JSONObject data = (JSONObject) new JSONTokener(r.getBody()).nextValue();
					if (data.getInt("status") == 1) {
						data =data.getJSONObject("msg");
						String usercode = data.getString("usercode");
						PreferenceUtils.putString(PMApplication.getAppContext(), "usercode", usercode);
						ScheduleSyncTask task = new ScheduleSyncTask(true,MainScheduleActivity.this);
						task.start();
					}else{
						PreferenceUtils.putString(PMApplication.getAppContext(), "usercode", "");
						ToastUtils.showToast(MainScheduleActivity.this,data.getString("msg"));
					}
				} catch (Exception e) {
					ToastUtils.showToast(MainScheduleActivity.this, "操作失败！");
					Log.v("解析json错误", r.getBody());
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(ApiResponse r) {}
		});
		request.executePost();
	}

	/**
	 * 动态设置布局高度
	 */
	private void changeCalendarHeight(){
		// Sizes the pager to the middle page's row count times the row height. Open: the pager
		// sits at p150 (p230 with the banner) and the list starts just below its last row.
		// Collapsed: the pager moves up so the selected row stays in view, and the list starts one
		// row below p148 (p228). Animations play only while isScrollStart is set.
		ViewGroup mViewGroup = (ViewGroup) layout_center.getChildAt(1);
		// Keeps lastChildSize equal to the current month's row count, typically 5 or 6.
		if(lastChildSize!=mViewGroup.getChildCount()){
			lastChildSize=mViewGroup.getChildCount();
			
		}
		
		itemHeight=(int) getResources().getDimension(R.dimen.p102);
		int spacing=(int) getResources().getDimension(R.dimen.p4);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight*lastChildSize);
		RelativeLayout.LayoutParams params_Scroll = (android.widget.RelativeLayout.LayoutParams) scrollView_main.getLayoutParams();
		// The selected row, 0-based, sets the collapse offset and picks one of six animations;
		// rows 5 and above share the sixth.
		int backup = getSelectLine();
		if(isLayoutOpen){
			//判断网络提示布局是否显示
			if(layout_netConnect.getVisibility()==View.VISIBLE){
				params.topMargin=(int) getResources().getDimension(R.dimen.p230);
			}else{
				params.topMargin=(int) getResources().getDimension(R.dimen.p150);
			}
			if(isScrollStart){
				Animation anim =null;
				if(backup==0)
					anim = AnimationUtils.loadAnimation(this, R.anim.push_up_down_cal1);
				else if(backup==1)
					anim = AnimationUtils.loadAnimation(this, R.anim.push_up_down_cal2);
				else if(backup==2)
					anim = AnimationUtils.loadAnimation(this, R.anim.push_up_down_cal3);
				else if(backup==3)
					anim = AnimationUtils.loadAnimation(this, R.anim.push_up_down_cal4);
				else if(backup==4)
					anim = AnimationUtils.loadAnimation(this, R.anim.push_up_down_cal5);
				else
					anim = AnimationUtils.loadAnimation(this, R.anim.push_up_down_cal6);
				if(anim!=null)
					layout_center.setAnimation(anim);
			}
			
			layout_center.setLayoutParams(params);
			if(layout_netConnect.getVisibility()==View.VISIBLE){
				params_Scroll.topMargin=(int) getResources().getDimension(R.dimen.p230)+itemHeight*lastChildSize;
			}else{
				params_Scroll.topMargin=(int) getResources().getDimension(R.dimen.p150)+itemHeight*lastChildSize;
			}
			//仅在展开和收缩的情况下播放动画
			if(isScrollStart){
				Animation anim = AnimationUtils.loadAnimation(this, R.anim.push_up_down);
				scrollView_main.setAnimation(anim);
			}
			
			scrollView_main.setLayoutParams(params_Scroll);
			// The drag strip under the calendar is shown only while the calendar is open.
			view_scroll.setVisibility(View.VISIBLE);
			//稍后滚回顶部
			startHello();
		}else{
			if(layout_netConnect.getVisibility()==View.VISIBLE){
				// Example: with the selected row at 2, the pager moves up by two row heights less
				// two p4 spacings from its open top.
				params.topMargin=spacing*backup+((int) getResources().getDimension(R.dimen.p230) - itemHeight*backup);
			}else{
				params.topMargin=spacing*backup+((int) getResources().getDimension(R.dimen.p150) - itemHeight*backup);
			}
			//仅在展开和收缩的情况下播放动画
			if(isScrollStart){
				Animation anim =null;
				if(backup==0)
					anim = AnimationUtils.loadAnimation(this, R.anim.push_down_up_cal1);
				else if(backup==1)
					anim = AnimationUtils.loadAnimation(this, R.anim.push_down_up_cal2);
				else if(backup==2)
					anim = AnimationUtils.loadAnimation(this, R.anim.push_down_up_cal3);
				else if(backup==3)
					anim = AnimationUtils.loadAnimation(this, R.anim.push_down_up_cal4);
				else if(backup==4)
					anim = AnimationUtils.loadAnimation(this, R.anim.push_down_up_cal5);
				else
					anim = AnimationUtils.loadAnimation(this, R.anim.push_down_up_cal6);
				if(anim!=null)
					layout_center.setAnimation(anim);
			}
			
			layout_center.setLayoutParams(params);
			if(layout_netConnect.getVisibility()==View.VISIBLE){
				params_Scroll.topMargin=(int) getResources().getDimension(R.dimen.p228)+itemHeight*1;
			}else{
				params_Scroll.topMargin=(int) getResources().getDimension(R.dimen.p148)+itemHeight*1;
			}
			//仅在展开和收缩的情况下播放动画
			if(isScrollStart){
				Animation anim = AnimationUtils.loadAnimation(this, R.anim.push_down_up);
				scrollView_main.setAnimation(anim);
			}
			
			scrollView_main.setLayoutParams(params_Scroll);
			view_scroll.setVisibility(View.GONE);
		}
		// Reset so later re-layouts, such as network changes or month swipes, apply without
		// animation.
		isScrollStart=false;
	}
	/**
	 * Sleeps 300 ms on a worker thread, then scrolls the list to its top on the main thread, after
	 * the layout change just requested.
	 */
	private void startHello() {
		final Handler handler=new Handler(){ 
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				//回到顶端
				scrollView_main.fullScroll(ScrollView.FOCUS_UP);//焦点移到这里，回到顶部
			}
		}; 
		Thread thread=new Thread(){ 
			@SuppressWarnings("static-access")
			@Override
			public void run() { 
				try {
					Thread.currentThread().sleep(300);//等待300毫秒
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(0);
			} 
		}; 
		thread.start();
	}
	/**
	 * 获取选中日期在月视图中所在的行
	 * @return 行号，从0开始
	 */
	private int getSelectLine()
	{
		// Weekday 1 is treated as 8 so it falls in the last column, matching the month grid.
		int week = currentMonthSchedules.get(0).getWeekDay();
		if(week==1){
			week=8;
		}
		Log.e("week", "week=" + week);
		// Example: first-day weekday 4 (two blank cells) and selected day 6 give (4+6-3)/7 = 1,
		// the second row; day 5 gives 6/7 = 0.
		int line = (week+selected_Day-3)/7;
		Log.e("line","line=" + line);
		return line;
	}
	
	/**
	 * Rebuilds the three day lists around selected_Year and selected_Month, redraws them into the
	 * existing pages, shows the middle page, resizes and reselects the day. Used after syncs, on
	 * resume and when jumping back to today.
	 */
	private void refreshAllCalendarViews() {
		currentMonthSchedules = initOneMonthDataFromDB(selected_Year,selected_Month);
		nextMonthSchedules = initOneMonthDataFromDB(ScheduleUtils.getNextMonthYear(selected_Year,selected_Month), ScheduleUtils.getNextMonth(selected_Year,selected_Month));
		previousMonthSchedules = initOneMonthDataFromDB(ScheduleUtils.getPreviousMonthYear(selected_Year,selected_Month), ScheduleUtils.getPreviousMonth(selected_Year,selected_Month));
		initOneMonthView(null,layout_center.getChildAt(0), previousMonthSchedules);
		initOneMonthView(null,layout_center.getChildAt(1), currentMonthSchedules);
		initOneMonthView(null,layout_center.getChildAt(2), nextMonthSchedules);
		System.gc();
		
		layout_center.setDisplayChild(1);
		
		changeCalendarHeight();
		refreshOneDay_ViewData();
	}
	
	/**
	 *  绘制一个月的数据至布局
	 * @param tagLong
	 * @param view 
	 * @param APScheduleDays
	 */

	private View initOneMonthView(String tagLong, View view, ArrayList<ScheduleDay> APScheduleDays) {
		// With view null a new page is inflated and tagged tagLong; otherwise the given page is
		// refilled and keeps whatever tag it already has.
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout mLayout;
		if(view==null){
			view = inflater.inflate(R.layout.schedule_onepage, null);
			view.setTag(tagLong);
			mLayout = (LinearLayout)view.findViewById(R.id.layout_onePage);
		}else{
			mLayout = (LinearLayout)view.findViewById(R.id.layout_onePage);
		}
		int dayNumInMonth = APScheduleDays.size();//月总天数
		int firstDay = APScheduleDays.get(0).getWeekDay();//第一天星期
		if(firstDay==1){
			firstDay=8;
		}
		// Rows needed: firstDay-2 leading blank cells plus the days, rounded up to whole weeks.
		// Example: firstDay 4 and 31 days give 33 cells, 33/7 = 4 remainder 5, so 5 rows.
		int lines =(firstDay+dayNumInMonth-2)/7;
		int backup=(firstDay+dayNumInMonth-2)%7;
		if(backup!=0){
			lines+=1;
		}
		// A page with no rows gets its rows created and filled here; a reused page has rows added
		// or removed to match and then every row is refilled below.
		int currenSize = mLayout.getChildCount();
		if(currenSize == 0)
		{
			for(int i=0;i<lines;i++)
			{
				LinearLayout item = (LinearLayout) LinearLayout.inflate(this, R.layout.mainscheduleitem, null);
				// 2-firstDay is the list index of the first cell, negative for each leading blank.
				initOneWeekView((String)view.getTag(), APScheduleDays,i,item,2-firstDay);
				mLayout.addView(item);
			}
			return view;
		}
		else if(currenSize < lines)
		{
			int num = lines-currenSize;
			for(int i=num;i>0;i--)
			{
				LinearLayout item = (LinearLayout) LinearLayout.inflate(this, R.layout.mainscheduleitem, null);
				mLayout.addView(item);
			}
		}else if(currenSize > lines)
		{
			int num = currenSize-lines;
			// Surplus rows come off the start; which ones does not matter because all remaining
			// rows are refilled.
			mLayout.removeViewsInLayout(0, num);
		}
		for(int i=0;i<lines;i++)
		{
			LinearLayout item = (LinearLayout)mLayout.getChildAt(i);
			
			initOneWeekView((String)view.getTag(), APScheduleDays,i,item,2-firstDay);
		}
		return view;
		
	}
	
	/**
	 * Redraws the current page last, so the selected cell and lastClickLayout belong to it, then
	 * closes the team list, selects the day and starts the month data load. Expects
	 * layout_center's child 1 to already have at least this many rows.
	 */
	private void refreshOneDay_ViewData() {
		int dayNumInMonth = currentMonthSchedules.size();//月总天数
		int firstDay = currentMonthSchedules.get(0).getWeekDay();//第一天星期
		if(firstDay==1){
			firstDay=8;
		}
		int lines =(firstDay+dayNumInMonth-2)/7;
		int backup=(firstDay+dayNumInMonth-2)%7;
		if(backup!=0){
			lines+=1;
		}
		for(int i=0;i<lines;i++)
		{
			LinearLayout item = (LinearLayout)((LinearLayout)layout_center.getChildAt(1)).getChildAt(i);
			initOneWeekView((String)((LinearLayout)layout_center.getChildAt(1)).getTag(), currentMonthSchedules,i,item,2-firstDay);
		}
		closeTeamScheduleView();
		clickOneDay();
		AsyncDayShowData();
	}

	/**
	 * Starts the helper's month load for the selected year and month with the zodiac and total
	 * tables and the current uid.
	 */
	private void AsyncDayShowData() {
		mAsyncMonthDataHelper.loadMonthData(this, mTableZodiac, mTable_ScheduleTotal, selected_Year, selected_Month, AppConstants.uid);
		
	}

	/**
	 * Builds the team list from mAdapterDatas_Team: one row per member with avatar, name, a filled
	 * icon for each meal whose count is above zero, a dial button, and taps that open the member's
	 * profile or that member's schedule on the selected date. An empty list shows the no-partner
	 * notice.
	 */
	private void openTeamOneDayScheduleView() {
		// Closing first removes the rows of an earlier opening, so rows are not added twice.
		closeTeamScheduleView();
		imageTag_teamSchedule.setImageResource(R.drawable.icon_up);
		if(mAdapterDatas_Team.size()==0){
			layout_noTeamPartner.setVisibility(View.VISIBLE);
		}else{
			layout_noTeamPartner.setVisibility(View.GONE);
		}
        button_teamSchedule.setTag(true);
		
		if(options==null){
			options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.icon_head_s).showImageOnFail(R.drawable.icon_head_s)
			.showImageOnLoading(R.drawable.icon_head_s).resetViewBeforeLoading(true)
			.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
			.build();
		}
		if("".equals(teamHeadUrl)){
			imageTeam.setImageResource(R.drawable.aliwx_tribe_head_default);
		}
		
		for (int i=0;i<mAdapterDatas_Team.size();i++) {
			
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.team_schedule_item, null);
			CircleImageView imageView_head=(CircleImageView) view.findViewById(R.id.imageView_head);
			TextView textView_name=(TextView) view.findViewById(R.id.textView_name);
			ImageView imageView_schedule5=(ImageView) view.findViewById(R.id.imageView_schedule5);
			ImageView imageView_schedule4=(ImageView) view.findViewById(R.id.imageView_schedule4);
			ImageView imageView_schedule3=(ImageView) view.findViewById(R.id.imageView_schedule3);
			ImageView imageView_schedule2=(ImageView) view.findViewById(R.id.imageView_schedule2);
			ImageView imageView_schedule1=(ImageView) view.findViewById(R.id.imageView_schedule1);
			
			ImageView imageView_call=(ImageView) view.findViewById(R.id.imageView_call01);
			imageView_call.setTag(mAdapterDatas_Team.get(i).getPhone());
			imageView_call.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					String phoneNum =(String) v.getTag();
					// An empty phone string does nothing; otherwise ACTION_DIAL opens the dialer
					// with the number filled in without placing the call.
					if(!"".equals(phoneNum)){
						Uri uri = Uri.parse("tel:"+phoneNum);
					    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
					    startActivity(intent);
					}
				}});
			if(!"".equals(mAdapterDatas_Team.get(i).getAvatar()))
				ImageLoader.getInstance().displayImage(AppConstants.avatarUrlPrefix+mAdapterDatas_Team.get(i).getAvatar()+AppConstants.avatarUrlSuffix, imageView_head, options, null);
			
			textView_name.setText(mAdapterDatas_Team.get(i).getUserName());
			
			if(mAdapterDatas_Team.get(i).getSchedule1()>0)
				imageView_schedule1.setImageResource(R.drawable.mealtimes_11);
			if(mAdapterDatas_Team.get(i).getSchedule2()>0)
				imageView_schedule2.setImageResource(R.drawable.mealtimes_21);
			if(mAdapterDatas_Team.get(i).getSchedule3()>0)
				imageView_schedule3.setImageResource(R.drawable.mealtimes_31);
			if(mAdapterDatas_Team.get(i).getSchedule4()>0)
				imageView_schedule4.setImageResource(R.drawable.mealtimes_41);
			if(mAdapterDatas_Team.get(i).getSchedule5()>0)
				imageView_schedule5.setImageResource(R.drawable.mealtimes_51);
			
			imageView_head.setTag(mAdapterDatas_Team.get(i).getId());
			imageView_head.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MainScheduleActivity.this,NewUserMessageActivity.class);
					intent.putExtra("userId", ""+v.getTag());
					intent.putExtra("type", "chat");
					startActivity(intent);
				}});
			
			final String name = mAdapterDatas_Team.get(i).getUserName();
			final String userId = mAdapterDatas_Team.get(i).getId();
			
			RelativeLayout layout_schedule=(RelativeLayout) view.findViewById(R.id.layout_schedule);
			layout_schedule.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent2Activity = new Intent(MainScheduleActivity.this,ScheduleOneNewForTeamMemberActivity.class);
					intent2Activity.putExtra("userName", name);
					String date =ScheduleUtils.formatDate(selected_Year,selected_Month,selected_Day);
					// The date string from ScheduleUtils.formatDate is parsed with Integer.valueOf
					// here, so it must stay purely numeric.
					intent2Activity.putExtra("dateName", ScheduleUtils.getDateName(Integer.valueOf(date)));
					intent2Activity.putExtra("date", date);
					intent2Activity.putExtra("touid", userId);
					MainScheduleActivity.this.startActivity(intent2Activity);
				}});
			
			// Row touches feed the calendar gesture detector as well.
			view.setOnTouchListener(new OnTouchListener(){

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return mScrollListener.onTouchEvent(event);
				}});
			
			linearLayout_schedule_team.addView(view);
		}
	}
	/**
	 * Returns the team section to its closed state; the false tag makes the next tap fetch fresh
	 * data.
	 */
	private void closeTeamScheduleView() {
		if("".equals(teamHeadUrl)){
			imageTeam.setImageResource(R.drawable.icon_team2);
		}
		linearLayout_schedule_team.removeAllViews();
		imageTag_teamSchedule.setImageResource(R.drawable.icon_down);
		layout_noTeamPartner.setVisibility(View.GONE);
		button_teamSchedule.setTag(false);
	}
	
	/**
	 * Draws one row per item in mAdapterDatas with a meal icon chosen from the item's
	 * five-character meal string, its address or a placeholder, and its meal type name.
	 */
	private void openUserOneDayScheduleViews() {
		linearLayout_schedule_user.removeAllViews();
		for (int i=0;i<mAdapterDatas.size();i++) {
			
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.schedule_item, null);
			ImageView imageView_meal_times=(ImageView) view.findViewById(R.id.imageView_meal_times);
			TextView textView_addName=(TextView) view.findViewById(R.id.textView_addName);
			TextView textView_meal_type=(TextView) view.findViewById(R.id.textView_meal_type);
			
			int num=0;
			int type = 9;
			String hi = mAdapterDatas.get(i).getMealTimes();
			// Needs at least five characters; num counts the '1's and type ends as the 1-based
			// slot of the last '1'.
			for(int k=0;k<5;k++){
				if(hi.charAt(k)=='1'){
					type=k+1;
					num++;
				}
			}
			// Examples: "01000" gives type 2; "01100" has two slots, giving the mixed icon type 0;
			// "11111" and "00000" both end as type 9, the default icon.
			if(num==5){
				type=9;
			}else if(num>1){
				type=0;
			}
			
			switch (type){
			case 1:
				imageView_meal_times.setImageResource(R.drawable.mealtimes_12);
				break;
			case 2:
				imageView_meal_times.setImageResource(R.drawable.mealtimes_22);
				break;
			case 3:
				imageView_meal_times.setImageResource(R.drawable.mealtimes_32);
				break;
			case 4:
				imageView_meal_times.setImageResource(R.drawable.mealtimes_42);
				break;
			case 5:
				imageView_meal_times.setImageResource(R.drawable.mealtimes_52);
				break;
			case 0:
				imageView_meal_times.setImageResource(R.drawable.mealtimes_02);
				break;
			default:
				imageView_meal_times.setImageResource(R.drawable.mealtimes_92);
				break;
			}
			if("".equals(mAdapterDatas.get(i).getAddress())){
				textView_addName.setText("[未设地点]");
			}else
				textView_addName.setText(mAdapterDatas.get(i).getAddress());
			// Types 1 to 4 map to typeNames[0] to [3]; any other value uses typeNames[4].
			switch (mAdapterDatas.get(i).getMealType())
			{
			case 1:
				textView_meal_type.setText(ScheduleUtils.typeNames[0]);
				break;
			case 2:
				textView_meal_type.setText(ScheduleUtils.typeNames[1]);
				break;
			case 3:
				textView_meal_type.setText(ScheduleUtils.typeNames[2]);
				break;
			case 4:
				textView_meal_type.setText(ScheduleUtils.typeNames[3]);
				break;
			default:
				textView_meal_type.setText(ScheduleUtils.typeNames[4]);
				break;
			}
			
			// The tag holds the list position so the click reads the item id from mAdapterDatas
			// when tapped; onResume redraws the day when the opened activity returns.
			view.setTag(i);
			view.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MainScheduleActivity.this,ScheduleOneShowActivity.class);
					intent.putExtra("id", mAdapterDatas.get((Integer)v.getTag()).getId());
					MainScheduleActivity.this.startActivityForResult(intent,ADDNEWSCHEDULE);
				}});
			
			linearLayout_schedule_user.addView(view);
			
			view.setOnTouchListener(new OnTouchListener(){

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return mScrollListener.onTouchEvent(event);
				}});
		}
	}
	
	/**
	 * Fills the seven cells of row i; thisDay starts at i*7+calculate and rises by one per column.
	 * Cell tags are LongTag + row + "L_" + column, for example "view01P_2L_3", and the last two
	 * columns are drawn in red.
	 */
	private void initOneWeekView(String LongTag, ArrayList<ScheduleDay> APScheduleDays, int i, LinearLayout item, int calculate) 
	{
		int thisDay = i*7+calculate;
		String tagWeekParent = LongTag + i+"L_";
		RelativeLayout layout;
		ImageView imageView;
		ImageView imageView_lock;
		TextView textView;
		TextView textView_lunar;
		
		//							第一天
		layout = (RelativeLayout)item.findViewById(R.id.layout_week1);
		imageView = (ImageView)item.findViewById(R.id.imageView_week1);
		imageView_lock = (ImageView)item.findViewById(R.id.imageView_lock1);
		textView = (TextView)item.findViewById(R.id.textView_week1);
		textView_lunar = (TextView)item.findViewById(R.id.textView_lunar_week1);
		initOneDayView(tagWeekParent+"1",APScheduleDays,thisDay++,layout,imageView, imageView_lock,textView,textView_lunar,false);
		//							第二天
		layout = (RelativeLayout)item.findViewById(R.id.layout_week2);
		imageView = (ImageView)item.findViewById(R.id.imageView_week2);
		imageView_lock = (ImageView)item.findViewById(R.id.imageView_lock2);
		textView = (TextView)item.findViewById(R.id.textView_week2);
		textView_lunar = (TextView)item.findViewById(R.id.textView_lunar_week2);
		initOneDayView(tagWeekParent+"2",APScheduleDays,thisDay++,layout,imageView, imageView_lock,textView,textView_lunar,false);
		//							第三天
		layout = (RelativeLayout)item.findViewById(R.id.layout_week3);
		imageView = (ImageView)item.findViewById(R.id.imageView_week3);
		imageView_lock = (ImageView)item.findViewById(R.id.imageView_lock3);
		textView = (TextView)item.findViewById(R.id.textView_week3);
		textView_lunar = (TextView)item.findViewById(R.id.textView_lunar_week3);
		initOneDayView(tagWeekParent+"3",APScheduleDays,thisDay++,layout,imageView, imageView_lock,textView,textView_lunar,false);
		//							第四天
		layout = (RelativeLayout)item.findViewById(R.id.layout_week4);
		imageView = (ImageView)item.findViewById(R.id.imageView_week4);
		imageView_lock = (ImageView)item.findViewById(R.id.imageView_lock4);
		textView = (TextView)item.findViewById(R.id.textView_week4);
		textView_lunar = (TextView)item.findViewById(R.id.textView_lunar_week4);
		initOneDayView(tagWeekParent+"4",APScheduleDays,thisDay++,layout,imageView, imageView_lock,textView,textView_lunar,false);
		//							第五天
		layout = (RelativeLayout)item.findViewById(R.id.layout_week5);
		imageView = (ImageView)item.findViewById(R.id.imageView_week5);
		imageView_lock = (ImageView)item.findViewById(R.id.imageView_lock5);
		textView = (TextView)item.findViewById(R.id.textView_week5);
		textView_lunar = (TextView)item.findViewById(R.id.textView_lunar_week5);
		initOneDayView(tagWeekParent+"5",APScheduleDays,thisDay++,layout,imageView, imageView_lock,textView,textView_lunar,false);
		//							第六天
		layout = (RelativeLayout)item.findViewById(R.id.layout_week6);
		imageView = (ImageView)item.findViewById(R.id.imageView_week6);
		imageView_lock = (ImageView)item.findViewById(R.id.imageView_lock6);
		textView = (TextView)item.findViewById(R.id.textView_week6);
		textView_lunar = (TextView)item.findViewById(R.id.textView_lunar_week6);
		initOneDayView(tagWeekParent+"6",APScheduleDays,thisDay++,layout,imageView, imageView_lock,textView,textView_lunar,true);
		//							第七天
		layout = (RelativeLayout)item.findViewById(R.id.layout_week7);
		imageView = (ImageView)item.findViewById(R.id.imageView_week7);
		imageView_lock = (ImageView)item.findViewById(R.id.imageView_lock7);
		textView = (TextView)item.findViewById(R.id.textView_week7);
		textView_lunar = (TextView)item.findViewById(R.id.textView_lunar_week7);
		initOneDayView(tagWeekParent+"7",APScheduleDays,thisDay++,layout,imageView, imageView_lock,textView,textView_lunar,true);
		
	}
	
	/**
	 * After filling the cell, gives it today's background when i is today's index and the selected
	 * year and month are today's, then the selected background when i is selected_Day-1, which
	 * overrides today's. The checks use the selected month, not the page's own, so the page drawn
	 * last sets lastClickLayout.
	 */
	private void initOneDayView(String tag, ArrayList<ScheduleDay> APScheduleDays, int i, RelativeLayout layout, ImageView mARlayout_center, ImageView imageView_lock, TextView textView,TextView textView_lunar,boolean isRed) {
		initOneDayViewDetail(tag, APScheduleDays, i, layout, mARlayout_center,imageView_lock, textView,textView_lunar,isRed);
        
        if(i>=0&&i<APScheduleDays.size()){
        	int y = today.get(Calendar.YEAR);
			int m = today.get(Calendar.MONTH)+1;
			int d = today.get(Calendar.DAY_OF_MONTH);
			// i is a 0-based list index, so day d sits at index d-1.
			if(y==selected_Year&&m==selected_Month&&d-1==i)
				layout.setBackgroundResource(R.drawable.icon_bg_schedule_today);
			if(selected_Day-1 == i)
			{
				layout.setBackgroundResource(R.drawable.icon_bg_schedule_selected);
				lastClickLayout=layout;
			}
        }
	
	}
	
	private void initOneDayViewDetail(String tag, ArrayList<ScheduleDay> APScheduleDays, int i, RelativeLayout layout, ImageView mARlayout_center,ImageView imageView_lock, TextView textView,TextView textView_lunar,boolean isRed) {
		// Cells are reused across months, so colors, texts and the lock icon are reset before the
		// index check; an index outside the month leaves the cell blank and unclickable.
		layout.setBackgroundColor(getResources().getColor(R.color.color_nocolor));
		mARlayout_center.setBackgroundColor(getResources().getColor(R.color.color_nocolor));
		textView.setText("");
		textView_lunar.setText("");
		imageView_lock.setVisibility(View.GONE);
		if(isRed){
			textView.setTextColor(getResources().getColor(R.color.color_red_text));
			textView_lunar.setTextColor(getResources().getColor(R.color.color_red_text));
		}else{
			textView.setTextColor(getResources().getColor(R.color.color_black_33));
			textView_lunar.setTextColor(getResources().getColor(R.color.color_greg));
		}
		layout.setClickable(false);
		
        ScheduleDay day;
		int ApSize = APScheduleDays.size()-1;
		if(i<0||i>ApSize){
			return;
		}else{
			day = APScheduleDays.get(i);
		}
		
		if(mAsyncMonthDataHelper==null)
			mAsyncMonthDataHelper=new AsyncMonthDataHelper();
		// The cell tag identifies this day's image and lock icon in the helper.
		mAsyncMonthDataHelper.bindDayImage(tag, AppConstants.uid, mARlayout_center, imageView_lock, day.getYear(), day.getMonth(), day.getDay());
		
		textView.setText(day.getDay()+"");
		
        String lunar = day.getLunarDay();
        // On the first day of a lunar month the lunar month name plus 月 is shown instead of the
        // lunar day.
        if("初一".equals(lunar)){
        	lunar=day.getLunarMonth()+"月";
        }
        textView_lunar.setText(lunar);
        
        mAsyncMonthDataHelper.bindLunarText(tag, null, textView_lunar,lunar, null, null, day.getYear(), day.getMonth(), day.getDay());
        
		if(i>=0&&i<APScheduleDays.size()){
			// The tag holds the 1-based day of month, which the click handler copies into
			// selected_Day.
			layout.setTag(i+1);
			layout.setClickable(true);
			layout.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					Log.i("tag", "OnClickListener,tag = " + v.getTag());
					// Tapping the day that is already selected does nothing.
					if(selected_Day != (Integer)v.getTag()){
						last_selected_Day = selected_Day;
						selected_Day = (Integer)v.getTag();
						closeTeamScheduleView();
						clickOneDay((RelativeLayout) v);
					}
				}});
			// Cell touches go to the flipper's gesture detector so horizontal swipes over the day
			// cells still change month.
			layout.setOnTouchListener(new OnTouchListener(){

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return layout_center.gestureDetector.onTouchEvent(event);
				}
			});
		}
	}
	/**
	 * 默认点击今天布局
	 */
	private void clickOneDay() {
		// Reapplies the selection to the cell recorded while drawing; nothing happens before any
		// cell has been drawn.
		if(lastClickLayout!=null)
			clickOneDay(lastClickLayout);
	}
	
	/**
	 * 点击布局
	 * @param mV
	 */
	
	private void clickOneDay(RelativeLayout mV)
	{
		// Selects mV: the previous cell gets today's background back if it is today in the shown
		// month, or none otherwise. The day's schedules are then reloaded, meal counts saved, the
		// list and header refreshed and the zodiac text loaded.
		int year = today.get(Calendar.YEAR);
		int month= today.get(Calendar.MONTH)+1;
		int day = today.get(Calendar.DAY_OF_MONTH);
		if(mV!=null){
			// lastClickLayout's tag is the day number of the previously selected cell.
			if(year==selected_Year&&month==selected_Month&&day==(Integer)lastClickLayout.getTag())
				lastClickLayout.setBackgroundResource(R.drawable.icon_bg_schedule_today);
			else
				lastClickLayout.setBackgroundColor(getResources().getColor(R.color.color_nocolor));
		}
		lastClickLayout = mV;
		lastClickLayout.setBackgroundResource(R.drawable.icon_bg_schedule_selected);
		mAdapterDatas.clear();
		
		// Both the schedule table and the total table are keyed by the ScheduleUtils.formatDate
		// string for the selected date.
		ArrayList<ScheduleItem2> mAdapterDatas_Temp = scheduleTable.getSchedulesByDate(ScheduleUtils.formatDate(selected_Year,selected_Month,selected_Day));
		mAdapterDatas.addAll(mAdapterDatas_Temp);
		// Both branches use the returned total directly, so a row must exist for the uid and date.
		// Counts are rebuilt from scratch: items "11000" and "01000" store count0=1, count1=2 and
		// zeros elsewhere; no items store all zeros.
		if(mAdapterDatas.size()!=0){
			ScheduleTotal temp = mTable_ScheduleTotal.getTotal(AppConstants.uid,ScheduleUtils.formatDate(selected_Year,selected_Month,selected_Day));
			
			temp.count0 = 0;
			temp.count1 = 0;
			temp.count2 = 0;
			temp.count3 = 0;
			temp.count4 = 0;
			
			for (int i=0;i<mAdapterDatas.size();i++) {
				String status = mAdapterDatas.get(i).getMealTimes();
				if(status.charAt(0)=='1'){
					temp.count0++;
				}
				if(status.charAt(1)=='1'){
					temp.count1++;
				}
				if(status.charAt(2)=='1'){
					temp.count2++;
				}
				if(status.charAt(3)=='1'){
					temp.count3++;
				}
				if(status.charAt(4)=='1'){
					temp.count4++;
				}
			}
			mTable_ScheduleTotal.updateTotal(temp);
		}else{
			ScheduleTotal temp = mTable_ScheduleTotal.getTotal(AppConstants.uid,ScheduleUtils.formatDate(selected_Year,selected_Month,selected_Day));
			
			temp.count0 = 0;
			temp.count1 = 0;
			temp.count2 = 0;
			temp.count3 = 0;
			temp.count4 = 0;
			
			mTable_ScheduleTotal.updateTotal(temp);
		}
		
		
		openUserOneDayScheduleViews();
		// selected_Day is one-based and must not exceed the month length; onTabChanged clamps
		// it when the month changes.
		ScheduleDay selected_ScheduleDays = currentMonthSchedules.get(selected_Day-1);
		// 更新现实的日期
		
		textView_main_month.setText(selected_Month+"月");
		// The shortcut hint appears when the shown month differs from today's month and the user
		// has not dismissed it before.
		if(!PreferenceUtils.getBoolean(this, "TodayNotice")&&(today.get(Calendar.MONTH)+1)!=selected_Month){
			textView_today_notice.setVisibility(View.VISIBLE);
		}
		textView_lunar.setText(selected_ScheduleDays.getLunarMonth()+"月"+selected_ScheduleDays.getLunarDay());
		textView_main_year.setText(selected_Year+"年");
		
		this.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// ZodiacAsyncTask fills textView_goodMarriage for the selected date.
				new ZodiacAsyncTask(null, MainScheduleActivity.this, mTableZodiac, textView_goodMarriage, null, null, null, null).execute(new Integer[]{selected_Year,selected_Month,selected_Day});
			}});
		
		// Team data belonged to the previous day; the callers have already closed the team list.
		if(mAdapterDatas_Team!=null)
			mAdapterDatas_Team.clear();
		
	}

	
	/**
	 * 生成某月每一天的公历、农历和星期信息
	 * @param Year 年
	 * @param Month 月
	 */
	private ArrayList<ScheduleDay> initOneMonthDataFromDB(int Year,int Month )
	{
		// Builds the list by calendar arithmetic alone, no table is read: the day count comes from
		// LunarCalendar.monthDays or getFebruaryDays for February, and each day gets its week day
		// and lunar fields from its own LunarCalendar.
		ArrayList<ScheduleDay> mList = new ArrayList<ScheduleDay>();

		Calendar c = Calendar.getInstance();
		int initMonthDay = LunarCalendar.monthDays[Month-1];
		if(Month==2){
			initMonthDay = LunarCalendar.getFebruaryDays(Year);
		}
		for(int i=1;i<=initMonthDay;i++){
			ScheduleDay item = new ScheduleDay(Year, Month, i);
			// Calendar months are 0-based, hence Month-1; one Calendar is reused for every day.
			c.set(Year, Month-1, i);
			LunarCalendar lunarCalendar = new LunarCalendar(c);
			item.setWeekDay(lunarCalendar.getWeekDay());
			item.setLunarDay(lunarCalendar.getLunarDay());
			item.setLunarMonth(lunarCalendar.getLunarMonth());
			item.setLunarYear(lunarCalendar.getLunarYear());
			mList.add(item);
		}
		
		return mList;
		
	}
	
	/**
	 * Called by the flipper when the user lands on page 0 (previous month) or page 2 (next month).
	 * The lists shift one month by copying contents, the page on the far side is recycled for the
	 * new neighbour month and reinserted at the other end, and the row count is then rechecked.
	 */
	@Override
	public void onTabChanged(int currentView) {
		Log.e("tag", ""+currentView);
        if(currentView==0)
        {
        	nextMonthSchedules.clear();
        	nextMonthSchedules.addAll(currentMonthSchedules);
        	currentMonthSchedules.clear();
        	currentMonthSchedules.addAll(previousMonthSchedules);
        	
        	selected_Year = ScheduleUtils.getPreviousMonthYear(selected_Year, selected_Month);
        	selected_Month = ScheduleUtils.getPreviousMonth(selected_Year,selected_Month);
        	
        	// The recycled page keeps its old tag, so after swipes the three tags stay distinct
        	// but no longer follow page position.
        	View removed_view01 = layout_center.getChildAt(2);
        	layout_center.removeViewAt(2);
        	System.gc();
        	previousMonthSchedules = initOneMonthDataFromDB(ScheduleUtils.getPreviousMonthYear(selected_Year,selected_Month), ScheduleUtils.getPreviousMonth(selected_Year,selected_Month));
        	initOneMonthView(null,removed_view01, previousMonthSchedules);
        	layout_center.addView(removed_view01, 0);
        	
        	// Example: 31 January swiped forward to a 28-day February selects day 28.
        	if(currentMonthSchedules.size()<selected_Day)
        	{
        		selected_Day=currentMonthSchedules.size();
        	}
        	
        	refreshOneDay_ViewData();
        }
        else if(currentView==2)
        {
        	previousMonthSchedules.clear();
        	previousMonthSchedules.addAll(currentMonthSchedules);
        	currentMonthSchedules.clear();
        	currentMonthSchedules.addAll(nextMonthSchedules);
        	
        	selected_Year = ScheduleUtils.getNextMonthYear(selected_Year, selected_Month);
        	selected_Month = ScheduleUtils.getNextMonth(selected_Year, selected_Month);
        	
            // Mirror of the branch above: the page at index 0 is recycled for the new next month
            // and added back at index 2.
            View removed_view01 = layout_center.getChildAt(0);
        	layout_center.removeViewAt(0);
        	System.gc();
        	
        	nextMonthSchedules = initOneMonthDataFromDB(ScheduleUtils.getNextMonthYear(selected_Year, selected_Month), ScheduleUtils.getNextMonth(selected_Year, selected_Month));
        	initOneMonthView(null,removed_view01, nextMonthSchedules);
        	layout_center.addView(removed_view01, 2);
        	
        	if(currentMonthSchedules.size()<selected_Day)
        	{
        		selected_Day=currentMonthSchedules.size();
        	}
        	
        	refreshOneDay_ViewData();
        }
        // The new month may need a different number of rows.
        changeCalendarHeight();
	
	}
	/**
	 * Handles taps on the header and action views registered in initAllViews.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		
		switch(v.getId()){
		case R.id.layout_addNewSchedule:
			intent = new Intent(this, ScheduleOneNewActivity.class);
			String type =ScheduleUtils.formatDate(selected_Year,selected_Month,selected_Day);
			intent.putExtra("date", type);	
			startActivityForResult(intent,ADDNEWSCHEDULE);
			break;
		case R.id.textView_today_notice:
			//响应该事件，取消显示点
			textView_today_notice.setVisibility(View.GONE);
			// Stored so the hint is not shown again.
			PreferenceUtils.putBoolean(this, "TodayNotice", true);
			break;
		case R.id.textView_main_month:
			textView_today_notice.setVisibility(View.GONE);
			PreferenceUtils.putBoolean(this, "TodayNotice", true);
			
			// Tapping the month title jumps the calendar back to today.
			selected_Year = today.get(Calendar.YEAR);
			selected_Month = today.get(Calendar.MONTH)+1;
			selected_Day = today.get(Calendar.DAY_OF_MONTH);
			refreshAllCalendarViews();
			break;
			
		case R.id.relativeLayout_goodMarriage:
			// Stops the shimmer permanently, opens the dialog for the selected day with the
			// current lunar text, and sets both texts to plain white.
			isShadow=false;
			PreferenceUtils.putBoolean(this, "Shadow", true);
			showZodiacDialog(currentMonthSchedules.get(selected_Day-1),textView_lunar.getText().toString());
			textView_goodMarriage.setTextColor(getResources().getColor(R.color.color_white));
			textView_lunar.setTextColor(getResources().getColor(R.color.color_white));
			break;

		case R.id.imageView_lock:
			showLockDialog(currentMonthSchedules.get(selected_Day-1));
			break;
			
		case R.id.imageView_saoyisao:
			intent = new Intent(this,SaoYiSaoActivity.class);
			// CLEAR_TOP removes activities above an existing scanner instance; the scan comes back
			// with request code SCAN_CODE.
			intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);  
			startActivityForResult(intent, SCAN_CODE);
			break;
		case R.id.imageView_net_close:
			// Hiding the banner changes the top margins, so the layout is recomputed.
			layout_netConnect.setVisibility(View.GONE);
			changeCalendarHeight();
			break;
		case R.id.button_teamSchedule:
			if((Boolean)button_teamSchedule.getTag()){
				closeTeamScheduleView();
			}else{
				ScheduleGroupRequest request = new ScheduleGroupRequest(this);
				request.setOnResponseListener(this);
				String date =ScheduleUtils.formatDate(selected_Year,selected_Month,selected_Day);
				request.setDate(date);
				request.setType("group");
				request.executePost();
			}
			break;
		case R.id.imageView_searchSchedule:
			intent = new Intent(this,QueryScheduleNewActivity.class);
			String date =ScheduleUtils.formatDate(selected_Year,selected_Month,selected_Day);
			intent.putExtra("date", date);
			startActivity(intent);
			break;
			
		}
		
		
		
	}
	/**
	 * Lock choices of the open lock dialog; replaced on each opening and read by lockRequest's
	 * success handler.
	 */
	LockTotal lockTotal;
	/**
	 * 某一天各餐次的锁定状态
	 */
	public class LockTotal{
		/**
		 * Copied from the day's ScheduleTotal row; each flag is 1 for locked and 0 for unlocked.
		 */
		public String userId;
		public String date;
		public int meal1Locked = 0;
		public int meal2Locked = 0;
		public int meal3Locked = 0;
		public int meal4Locked = 0;
		public int meal5Locked = 0;
	}
	
	  /**
     * 锁定餐次的弹窗
     */
	private void showLockDialog(ScheduleDay day){
    	// Opens a square dialog, width and height both the display width, listing the day's five
    	// meal slots with lock states from the total table, plus an all toggle. Changes stay local
    	// until the confirm button sends them.
    	LayoutInflater factory = LayoutInflater.from(this);
        final View view = factory.inflate(R.layout.toast_lock, null);
    	final Dialog lockDialog = new AlertDialog.Builder(this,R.style.dialog_untran).create();
    	lockDialog.show();
    	lockDialog.setContentView(view);
    	lockDialog.setCanceledOnTouchOutside(true);

		Display display = getWindowManager().getDefaultDisplay(); 
		WindowManager.LayoutParams p = lockDialog.getWindow().getAttributes(); 
		p.gravity=Gravity.CENTER;
		p.width = display.getWidth();
		p.height = display.getWidth(); 
		lockDialog.getWindow().setAttributes(p);
		
		TextView textView_title = (TextView)view.findViewById(R.id.textView_title);
		Button button_cancel = (Button)view.findViewById(R.id.button_cancel);
		RelativeLayout layout_meal_1 = (RelativeLayout)view.findViewById(R.id.layout_meal_1);
		RelativeLayout layout_meal_2 = (RelativeLayout)view.findViewById(R.id.layout_meal_2);
		RelativeLayout layout_meal_3 = (RelativeLayout)view.findViewById(R.id.layout_meal_3);
		RelativeLayout layout_meal_4 = (RelativeLayout)view.findViewById(R.id.layout_meal_4);
		RelativeLayout layout_meal_5 = (RelativeLayout)view.findViewById(R.id.layout_meal_5);
		final ImageView imageView_meal_1 = (ImageView)view.findViewById(R.id.imageView_meal_1);
		final ImageView imageView_meal_2 = (ImageView)view.findViewById(R.id.imageView_meal_2);
		final ImageView imageView_meal_3 = (ImageView)view.findViewById(R.id.imageView_meal_3);
		final ImageView imageView_meal_4 = (ImageView)view.findViewById(R.id.imageView_meal_4);
		final ImageView imageView_meal_5 = (ImageView)view.findViewById(R.id.imageView_meal_5);
		final ImageView imageView_meal_all = (ImageView)view.findViewById(R.id.imageView_meal_all);
		Button button_sure = (Button)view.findViewById(R.id.button_sure);

		
		textView_title.setText(day.getMonth()+"月"+day.getDay()+"日");
		lockTotal = new LockTotal();
		
		String date =ScheduleUtils.formatDate(day.getYear(),day.getMonth(),day.getDay());
		// The day's total row must exist; its date and user id are what the lock request later
		// uses.
		ScheduleTotal mTotal = mTable_ScheduleTotal.getTotal(AppConstants.uid,date);
		lockTotal.date=mTotal.getDate();
		lockTotal.userId=mTotal.getUserId();
		lockTotal.meal1Locked = mTotal.getLock0();
		lockTotal.meal2Locked = mTotal.getLock1();
		lockTotal.meal3Locked = mTotal.getLock2();
		lockTotal.meal4Locked = mTotal.getLock3();
		lockTotal.meal5Locked = mTotal.getLock4();
		
		refreshAllLock(lockTotal,imageView_meal_all);
		refresh15Lock(lockTotal,imageView_meal_1,imageView_meal_2,imageView_meal_3,imageView_meal_4,imageView_meal_5);
		
    	button_cancel.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				lockDialog.dismiss();
			}});
    	layout_meal_1.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Each slot toggles its own flag and icon, then the all icon is recomputed.
				if(lockTotal.meal1Locked==1){
					lockTotal.meal1Locked=0;
					imageView_meal_1.setBackgroundResource(R.drawable.icon_lock_false);
				}else{
					lockTotal.meal1Locked=1;
					imageView_meal_1.setBackgroundResource(R.drawable.icon_lock_true);
				}
				refreshAllLock(lockTotal,imageView_meal_all);
			}});
    	layout_meal_2.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(lockTotal.meal2Locked==1){
					lockTotal.meal2Locked=0;
					imageView_meal_2.setBackgroundResource(R.drawable.icon_lock_false);
				}else{
					lockTotal.meal2Locked=1;
					imageView_meal_2.setBackgroundResource(R.drawable.icon_lock_true);
				}
				refreshAllLock(lockTotal,imageView_meal_all);
			}});
    	layout_meal_3.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(lockTotal.meal3Locked==1){
					lockTotal.meal3Locked=0;
					imageView_meal_3.setBackgroundResource(R.drawable.icon_lock_false);
				}else{
					lockTotal.meal3Locked=1;
					imageView_meal_3.setBackgroundResource(R.drawable.icon_lock_true);
				}
				refreshAllLock(lockTotal,imageView_meal_all);
			}});
    	layout_meal_4.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(lockTotal.meal4Locked==1){
					lockTotal.meal4Locked=0;
					imageView_meal_4.setBackgroundResource(R.drawable.icon_lock_false);
				}else{
					lockTotal.meal4Locked=1;
					imageView_meal_4.setBackgroundResource(R.drawable.icon_lock_true);
				}
				refreshAllLock(lockTotal,imageView_meal_all);
			}});
    	layout_meal_5.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(lockTotal.meal5Locked==1){
					lockTotal.meal5Locked=0;
					imageView_meal_5.setBackgroundResource(R.drawable.icon_lock_false);
				}else{
					lockTotal.meal5Locked=1;
					imageView_meal_5.setBackgroundResource(R.drawable.icon_lock_true);
				}
				refreshAllLock(lockTotal,imageView_meal_all);
			}});
    	
    	imageView_meal_all.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The all icon's tag is 1 when every slot is locked; a tap from that state unlocks
				// all, otherwise it locks all, and the five icons are redrawn.
				if(1==(Integer)v.getTag()){
					lockTotal.meal1Locked=0;
					lockTotal.meal2Locked=0;
					lockTotal.meal3Locked=0;
					lockTotal.meal4Locked=0;
					lockTotal.meal5Locked=0;
					imageView_meal_all.setTag(0);
					imageView_meal_all.setBackgroundResource(R.drawable.icon_lock_false);
				}else{
					lockTotal.meal1Locked=1;
					lockTotal.meal2Locked=1;
					lockTotal.meal3Locked=1;
					lockTotal.meal4Locked=1;
					lockTotal.meal5Locked=1;
					imageView_meal_all.setTag(1);
					imageView_meal_all.setBackgroundResource(R.drawable.icon_lock_true);
				}
				refresh15Lock(lockTotal,imageView_meal_1,imageView_meal_2,imageView_meal_3,imageView_meal_4,imageView_meal_5);
			}});
    	
    	button_sure.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				lockDialog.dismiss();
				// Offline, the choices are dropped with a toast. Online, the five flags are sent
				// as a digit string, for example meals 1 and 3 locked give "10100".
				if(!NetworkUtils.isNetworkAvailable(PMApplication.getAppContext())){
					ToastUtils.showToast(MainScheduleActivity.this,"无网络，操作失败。");
				}else{
					lockRequest.setDate(lockTotal.date);
					lockRequest.setLockState(""+lockTotal.meal1Locked+lockTotal.meal2Locked+lockTotal.meal3Locked+lockTotal.meal4Locked+lockTotal.meal5Locked);
					lockRequest.executePost();
				}
			}});
	}
	/**
	 * Draws each slot's icon from its flag: 1 is locked, any other value unlocked.
	 */
	private void refresh15Lock(LockTotal lockTotal,ImageView imageView_meal_1,ImageView imageView_meal_2,ImageView imageView_meal_3, ImageView imageView_meal_4, ImageView imageView_meal_5) {
		if(lockTotal.meal1Locked==1){
			imageView_meal_1.setBackgroundResource(R.drawable.icon_lock_true);
		}else{
			imageView_meal_1.setBackgroundResource(R.drawable.icon_lock_false);
		}
		if(lockTotal.meal2Locked==1){
			imageView_meal_2.setBackgroundResource(R.drawable.icon_lock_true);
		}else{
			imageView_meal_2.setBackgroundResource(R.drawable.icon_lock_false);
		}
		if(lockTotal.meal3Locked==1){
			imageView_meal_3.setBackgroundResource(R.drawable.icon_lock_true);
		}else{
			imageView_meal_3.setBackgroundResource(R.drawable.icon_lock_false);
		}
		if(lockTotal.meal4Locked==1){
			imageView_meal_4.setBackgroundResource(R.drawable.icon_lock_true);
		}else{
			imageView_meal_4.setBackgroundResource(R.drawable.icon_lock_false);
		}
		if(lockTotal.meal5Locked==1){
			imageView_meal_5.setBackgroundResource(R.drawable.icon_lock_true);
		}else{
			imageView_meal_5.setBackgroundResource(R.drawable.icon_lock_false);
		}
		
	}
	/**
	 * Starts as locked and switches to unlocked at the first slot whose flag is 0, so the all icon
	 * shows locked only when every flag is nonzero; the tag mirrors the icon for the click
	 * handler.
	 */
	private void refreshAllLock(LockTotal lockTotal,ImageView imageView_meal_all) {
		imageView_meal_all.setBackgroundResource(R.drawable.icon_lock_true);
		imageView_meal_all.setTag(1);
		if(lockTotal.meal1Locked==0){
			imageView_meal_all.setBackgroundResource(R.drawable.icon_lock_false);
			imageView_meal_all.setTag(0);
		}else if(lockTotal.meal2Locked==0){
			imageView_meal_all.setBackgroundResource(R.drawable.icon_lock_false);
			imageView_meal_all.setTag(0);
		}else if(lockTotal.meal3Locked==0){
			imageView_meal_all.setBackgroundResource(R.drawable.icon_lock_false);
			imageView_meal_all.setTag(0);
		}else if(lockTotal.meal4Locked==0){
			imageView_meal_all.setBackgroundResource(R.drawable.icon_lock_false);
			imageView_meal_all.setTag(0);
		}else if(lockTotal.meal5Locked==0){
			imageView_meal_all.setBackgroundResource(R.drawable.icon_lock_false);
			imageView_meal_all.setTag(0);
		}
	}
	/**
	 * Shows the lunar date text in a full-width dialog 40% of the screen high, with placeholder
	 * good and bad texts that ZodiacAsyncTask fills for day.
	 */
	private void showZodiacDialog(final ScheduleDay day,String date){
    	LayoutInflater factory = LayoutInflater.from(this);
        final View view = factory.inflate(R.layout.toast_zodiac, null);
    	// This local shadows the progress dialog field, so dismiss in the close handler closes
    	// only this dialog.
    	final Dialog dialog = new AlertDialog.Builder(this,R.style.dialog_untran).create();
    	dialog.show();
    	dialog.setContentView(view);
    	dialog.setCanceledOnTouchOutside(true);

		Display display = getWindowManager().getDefaultDisplay(); 
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); 
		p.gravity=Gravity.CENTER;
		p.width = display.getWidth();
		p.height = (int)(display.getHeight()*0.4); 
		dialog.getWindow().setAttributes(p);
		
		TextView textView_dialog_zodiac = (TextView)view.findViewById(R.id.textView_dialog_zodiac);
		final TextView textView_dialog_good = (TextView)view.findViewById(R.id.textView_dialog_good);
		final TextView textView_dialog_bad = (TextView)view.findViewById(R.id.textView_dialog_bad);
		Button imageView_dialog_close = (Button)view.findViewById(R.id.imageView_dialog_close);
		
		textView_dialog_zodiac.setText(date);
		textView_dialog_good.setText("等待更新...");
		textView_dialog_bad.setText("等待更新...");
		
		this.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				new ZodiacAsyncTask(null, MainScheduleActivity.this, mTableZodiac, null, null, null, textView_dialog_good, textView_dialog_bad).execute(new Integer[]{day.getYear(),day.getMonth(),day.getDay()});
			}});
		
		imageView_dialog_close.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}});
		
	}
	
	
	/**
	 * These activity-level callbacks serve ScheduleGroupRequest: the progress dialog shows at the
	 * start and hides at the end.
	 */
	@Override
	public void onFailure(ApiResponse r) {
		dialog.dismiss();
		
	}
	@Override
	public void onStart(ApiResponse r) {
		dialog.setMsgText(getString(R.string.handle));
		dialog.show();
	}
	/**
	 * Replaces the team list with one TeamMember per entry in msg.posts and opens it; a non-1
	 * status shows the server message and a parse error shows a failure toast.
	 */
	@Override
	public void onSuccess(ApiResponse r) {
		dialog.dismiss();
		try {
			JSONObject data = (JSONObject) new JSONTokener(r.getBody()).nextValue();
			if (data.getInt("status") == 1) {
				int offset=0;
				JSONArray mArray = data.getJSONObject("msg").getJSONArray("posts");
				mAdapterDatas_Team.clear();
				for(int i=offset;i<mArray.length();i++)
				{
					JSONObject mJson =(JSONObject) mArray.get(i);
					TeamMember temp = new TeamMember();
					temp.setId(mJson.getString("id"));
					temp.setUserName(mJson.getString("username"));
					temp.setAvatar(mJson.getString("avatar"));
					temp.setSchedule1(mJson.getInt("schedule1"));
					temp.setSchedule2(mJson.getInt("schedule2"));
					temp.setSchedule3(mJson.getInt("schedule3"));
					temp.setSchedule4(mJson.getInt("schedule4"));
					temp.setSchedule5(mJson.getInt("schedule5"));
					temp.setPhone(mJson.getString("phone"));
					mAdapterDatas_Team.add(temp);
				}
				openTeamOneDayScheduleView();
			}else{
				ToastUtils.showToast(MainScheduleActivity.this,data.getString("msg"));
			}
		} catch (Exception e) {
			ToastUtils.showToast(MainScheduleActivity.this, "操作失败！");
			Log.v("解析json错误", r.getBody());
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a scan result is handled: the scanned text is passed to QrCodeHelper.openUrl.
		if(resultCode==RESULT_OK){
			switch (requestCode) {
				case SCAN_CODE:
					String scanResult = null;
					if (resultCode == RESULT_OK) {
						scanResult = data.getStringExtra("scan_result");
						QrCodeHelper.openUrl(this, scanResult);
					}
					break;
			}
		}
	}
	/**
	 * Chains two version calls: the schedule version is saved under scheduleVersionKey, and when
	 * loadMore is 0 the settings version is fetched, saved under settingsVersionKey and the
	 * calendar redrawn. Failures and JSON errors end the chain without a message.
	 */
	private void downLoadSchedule(final Context context){
		final ScheduleVersionRequest mRequest = new ScheduleVersionRequest(context);
		final SettingVersionRequest mSetting = new SettingVersionRequest(context);
		mRequest.setOnResponseListener(new ResponseListener(){

			@Override
			public void onStart(ApiResponse r) {}

			@Override
			public void onSuccess(ApiResponse r) {
				try {
					JSONObject data = (JSONObject) new JSONTokener(r.getBody()).nextValue();
					if (data.getInt("status") == 1) {
						int newVersion = data.getInt("currentVersion");
						// The version table is created on first use and then kept in
						// mTable_Version.
						if(mTable_Version==null)
							mTable_Version = new DataSyncer(context);
						VersionRecord mRecord = new VersionRecord(AppConstants.uid,AppConstants.scheduleVersionKey,newVersion);
						mTable_Version.saveVersion(mRecord);
						int loadMore = data.getJSONObject("msg").getInt("loadMore");
						if (loadMore==0) {
							mSetting.executePost();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			@Override
			public void onFailure(ApiResponse r) {}
		});
		mSetting.setOnResponseListener(new ResponseListener(){

			@Override
			public void onStart(ApiResponse r) {}

			@Override
			public void onSuccess(ApiResponse r) {
				try {
					JSONObject data = (JSONObject) new JSONTokener(r.getBody()).nextValue();
					if (data.getInt("status") == 1) {
						int newVersion = data.getInt("currentVersion");
						if(mTable_Version==null)
							mTable_Version = new DataSyncer(context);
						VersionRecord mRecord = new VersionRecord(AppConstants.uid,AppConstants.settingsVersionKey,newVersion);
						mTable_Version.saveVersion(mRecord);
						refreshAllCalendarViews();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			@Override
			public void onFailure(ApiResponse r) {}
		});
		mRequest.executePost();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Team data is dropped while the screen is hidden; opening the list again fetches it.
		mAdapterDatas_Team.clear();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the shimmer loop and removes the receiver registered in registerNetListener.
		isShadow=false;
		unregisterReceiver(mListenerReceiver);
	}
	
	/**
	 * Turns a vertical drag over the forwarded views into at most one collapse or expand per touch
	 * sequence.
	 */
	class CalendarGestureListener implements OnGestureListener{

		/**
		 * Set on each down event and cleared once a swipe triggers, so one long drag toggles only
		 * once.
		 */
		boolean swipeArmed = false;
		
		@Override
		public boolean onDown(MotionEvent e) {
			Log.e("View","onDown");
			swipeArmed = true;
			// Sets the scroll view's ACTION_DOWN flag; a triggering swipe sets it back to false.
			scrollView_main.setACTION_DOWN(true);
			// Returning false leaves the event unconsumed so the view's own click handling still
			// runs.
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			Log.e("View","onScroll" + "  e1.getY()=" + e1.getY() + " - e2.getY()=" + e2.getY());
			
			if(swipeArmed){
			
				// Acts only when the drag is more vertical than horizontal, measured from the down
				// point. Example: down at y=500 and now at y=420 with little sideways movement
				// gives 80 > 60, so an open calendar collapses.
				if(Math.abs(e1.getY()-e2.getY())> Math.abs(e1.getX()-e2.getX())){
					if(e1.getY() - e2.getY() > 60){
						swipeArmed = false;
						if(isLayoutOpen){
							scrollView_main.setACTION_DOWN(false);
							isLayoutOpen = false;
							isScrollStart = true;
							changeCalendarHeight();
						}
					}else if(e1.getY() - e2.getY() < -60){
						if(scrollView_main.getScrollY()<=0){
			        		swipeArmed = false;
			        		if(!isLayoutOpen){
			        			scrollView_main.setACTION_DOWN(false);
			        			isLayoutOpen = true;
			        			isScrollStart = true;
			        			changeCalendarHeight();
			        		}
			        	}
					}
				}
			}
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
		
	}

	/**
	 * Scroll view callback: scrolling up collapses an open calendar.
	 */
	@Override
	public void onScrollUp() {
		if(isLayoutOpen){
			isLayoutOpen = false;
			isScrollStart = true;
			changeCalendarHeight();
		}
	}

	/**
	 * Scrolling down expands the calendar only once the list is back at its top.
	 */
	@Override
	public void onScrollDown() {
		if(scrollView_main.getScrollY()<=0){
		if(!isLayoutOpen){
			isLayoutOpen = true;
			isScrollStart = true;
			changeCalendarHeight();
			}
		}
	}

	/**
	 * Same collapse and expand rules as onScrollUp and onScrollDown, callable from outside this
	 * class.
	 */
	public void scrollerUp() {
		if(isLayoutOpen){
			isLayoutOpen = false;
			isScrollStart = true;
			changeCalendarHeight();
		}
	}

	public void scrollerDown() {
		if(scrollView_main.getScrollY()<=0){
		if(!isLayoutOpen){
			isLayoutOpen = true;
			isScrollStart = true;
			changeCalendarHeight();
			}
		}
	}
	
	/**
	 * Uploads local schedule changes one request at a time. Items with sync state 1 go through
	 * UploadScheduleRequest, state 2 through ScheduleUpdateRequest and state 3 through
	 * ScheduleDeleteRequest; each response removes the queue head and calls syncNext, and an empty
	 * queue redraws the calendar. Success sets the state to 0 or deletes the row; failure leaves
	 * the row as it was.
	 */
	class ScheduleSyncTask implements ResponseListener{
		Context context;
		ArrayList<ScheduleItem> pendingSchedules;
		UploadScheduleRequest scheduleUploader;
		ScheduleUpdateRequest groupUploader;
		ScheduleDeleteRequest deleteRequest;
		int syncType = 0;//1:个人行程,2:组行程,3:删除行程
		/**
		 * When true, start() fetches the server versions first and begins uploading only after the
		 * settings step reports loadMore 0.
		 */
		boolean fromServer = false;

		
		public ScheduleSyncTask(boolean fromServer, Context context)
		{
			this.fromServer = fromServer;
			this.context = context;
			
			// start() can run from onCreate before initViewData() has created the table, hence
			// this guard.
			if(scheduleTable==null)
			{
				scheduleTable = new ScheduleTable(context);
			}
			
			scheduleUploader = new UploadScheduleRequest(context);
			scheduleUploader.setOnResponseListener(this);
			groupUploader = new ScheduleUpdateRequest(context);
			groupUploader.setOnResponseListener(this);
			deleteRequest = new ScheduleDeleteRequest(context);
			deleteRequest.setOnResponseListener(this);
			
			pendingSchedules = new ArrayList<ScheduleItem>();
		}

		
		
		public void start()
		{
			Log.v("执行同步", "执行同步");
			// Queue order is every state-1 item, then state 2, then state 3.
			pendingSchedules.addAll( scheduleTable.getSchedulesBySyncState(1) );
			pendingSchedules.addAll( scheduleTable.getSchedulesBySyncState(2) );
			pendingSchedules.addAll( scheduleTable.getSchedulesBySyncState(3) );
			if(fromServer)
			{
				
				final ScheduleVersionRequest mRequest = new ScheduleVersionRequest(context);
				final SettingVersionRequest mSetting = new SettingVersionRequest(context);
				mRequest.setOnResponseListener(new ResponseListener(){

					@Override
					public void onStart(ApiResponse r) {}

					@Override
					public void onSuccess(ApiResponse r) {
						try {
							JSONObject data = (JSONObject) new JSONTokener(r.getBody()).nextValue();
							if (data.getInt("status") == 1) {
								int newVersion = data.getInt("currentVersion");
								if(mTable_Version==null)
									mTable_Version = new DataSyncer(context);
								VersionRecord mRecord = new VersionRecord(AppConstants.uid,AppConstants.scheduleVersionKey,newVersion);
								mTable_Version.saveVersion(mRecord);
								int loadMore = data.getJSONObject("msg").getInt("loadMore");
								if (loadMore==0) {
									mSetting.executePost();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}

					@Override
					public void onFailure(ApiResponse r) {}
				});
				mSetting.setOnResponseListener(new ResponseListener(){

					@Override
					public void onStart(ApiResponse r) {}

					@Override
					public void onSuccess(ApiResponse r) {
						try {
							JSONObject data = (JSONObject) new JSONTokener(r.getBody()).nextValue();
							if (data.getInt("status") == 1) {
								int newVersion = data.getInt("currentVersion");
								if(mTable_Version==null)
									mTable_Version = new DataSyncer(context);
								VersionRecord mRecord = new VersionRecord(AppConstants.uid,AppConstants.settingsVersionKey,newVersion);
								mTable_Version.saveVersion(mRecord);
								// Uploading starts only here, when the settings response has
								// status 1 and loadMore 0; any other outcome leaves the queue
								// unsent.
								int loadMore = data.getJSONObject("msg").getInt("loadMore");
								if (loadMore==0) {
									syncNext();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}

					@Override
					public void onFailure(ApiResponse r) {
					}
				});
				mRequest.executePost();
				
			}else{
				syncNext();
			}
		}
		
		
		/**
		 * Sends the queue head; syncType records its state so the shared onSuccess knows whether
		 * to mark it synced or delete it.
		 */
		private void syncNext()
		{
			if(pendingSchedules.size() > 0)
			{
				ScheduleItem mSchedule = pendingSchedules.get(0);
				
				if(mSchedule.getSyncState()==1)//个人事件
				{
					syncType = mSchedule.getSyncState();
					scheduleUploader.setId(mSchedule.getId());
					scheduleUploader.setType(mSchedule.getType());
					int[] mTalent=mSchedule.getMealTimes();
					// Meal slots go out as five digits, for example {1,0,0,1,0} gives "10010".
					scheduleUploader.setPeriod(""+mTalent[0]+mTalent[1]+mTalent[2]+mTalent[3]+mTalent[4]);
					scheduleUploader.setLocation(mSchedule.getLocation());
					scheduleUploader.setDate(""+mSchedule.getDate());
					scheduleUploader.setStartTime(mSchedule.getStartTime());
					scheduleUploader.setEndTime(mSchedule.getEndTime());
					scheduleUploader.setPostscript(mSchedule.getPostscript());
					scheduleUploader.setPrice(mSchedule.getPrice());
					scheduleUploader.setPaidPrice(mSchedule.getPaidPrice());
					scheduleUploader.setLng(mSchedule.getLng());
					scheduleUploader.setLat(mSchedule.getLat());
					scheduleUploader.setExtra1(mSchedule.getExtra1());
					//点餐
					scheduleUploader.setExtra2(mSchedule.getExtra2());
				
					// Contacts are stored as ScheduleContact JSON and sent as name#cell; a missing
					// contact sends "#", and any parse error sends "#" for all three.
					try{
						Gson gson = new Gson();
						ScheduleContact contactA = gson.fromJson(mSchedule.getContact1(), ScheduleContact.class);
						if(contactA==null)
						{
							scheduleUploader.setContactA("#");
						}else{
							scheduleUploader.setContactA(contactA.getName()+"#"+contactA.getCell());
						}
						
						ScheduleContact contactB = gson.fromJson(mSchedule.getContact2(), ScheduleContact.class);
						if(contactB==null)
						{
							scheduleUploader.setContactB("#");
						}else{
							scheduleUploader.setContactB(contactB.getName()+"#"+contactB.getCell());
						}
						
						ScheduleContact contactC = gson.fromJson(mSchedule.getContact3(), ScheduleContact.class);
						if(contactC==null)
						{
							scheduleUploader.setContactC("#");
						}else{
							scheduleUploader.setContactC(contactC.getName()+"#"+contactC.getCell());
						}
					}catch(Exception ex)
					{
						scheduleUploader.setContactA("#");
						scheduleUploader.setContactB("#");
						scheduleUploader.setContactC("#");
					}
					scheduleUploader.executePost();
					
				}else if(mSchedule.getSyncState() == 2)//组行程
				{
					syncType = mSchedule.getSyncState();
					groupUploader.setId(mSchedule.getId());
					groupUploader.setType(mSchedule.getType());
					int[] mTalent=mSchedule.getMealTimes();
					groupUploader.setPeriod(""+mTalent[0]+mTalent[1]+mTalent[2]+mTalent[3]+mTalent[4]);
					groupUploader.setLocation(mSchedule.getLocation());
					groupUploader.setDate(""+mSchedule.getDate());
					groupUploader.setStartTime(mSchedule.getStartTime());
					groupUploader.setEndTime(mSchedule.getEndTime());
					groupUploader.setPostscript(mSchedule.getPostscript());
					groupUploader.setPrice(mSchedule.getPrice());
					groupUploader.setPaidPrice(mSchedule.getPaidPrice());
					groupUploader.setLng(mSchedule.getLng());
					groupUploader.setLat(mSchedule.getLat());
					groupUploader.setExtra1(mSchedule.getExtra1());
					//点餐
					groupUploader.setExtra2(mSchedule.getExtra2());
					
					try{
						Gson gson = new Gson();
						ScheduleContact contactA = gson.fromJson(mSchedule.getContact1(), ScheduleContact.class);
						if(contactA==null)
						{
							groupUploader.setContactA("#");
						}else{
							groupUploader.setContactA(contactA.getName()+"#"+contactA.getCell());
						}
						
						ScheduleContact contactB = gson.fromJson(mSchedule.getContact2(), ScheduleContact.class);
						if(contactB==null)
						{
							groupUploader.setContactB("#");
						}else{
							groupUploader.setContactB(contactB.getName()+"#"+contactB.getCell());
						}
						
						ScheduleContact contactC = gson.fromJson(mSchedule.getContact3(), ScheduleContact.class);
						if(contactC==null)
						{
							groupUploader.setContactC("#");
						}else{
							groupUploader.setContactC(contactC.getName()+"#"+contactC.getCell());
						}
					}catch(Exception ex)
					{
						groupUploader.setContactA("#");
						groupUploader.setContactB("#");
						groupUploader.setContactC("#");
					}
					groupUploader.executePost();
					
				}else if(mSchedule.getSyncState() == 3)//删除行程
				{
					syncType = mSchedule.getSyncState();
					deleteRequest.setScheduleId(mSchedule.getId());
					deleteRequest.executePost();
					
				}
			}else{
				//刷新界面
				refreshAllCalendarViews();
			}
		}
		
		
		
		@Override
		public void onFailure(ApiResponse r) {
			// A failed request drops the head without touching the local row, which keeps its sync
			// state and is queued again by a later sync.
			pendingSchedules.remove(0);
			syncNext();
		}

		@Override
		public void onStart(ApiResponse r) {}
		@Override
		public void onSuccess(ApiResponse r) {
			try {
				JSONObject data = (JSONObject) new JSONTokener(r.getBody()).nextValue();
				if (data.getInt("status") == 1) {
					// States 1 and 2 are set to 0 and saved; state 3 removes the local row. The
					// head is the item just sent, since only one request is in flight.
					if(syncType==1)//个人行程-更新
					{
						ScheduleItem mSchedule = pendingSchedules.get(0);
						mSchedule.setSyncState(0);
						pendingSchedules.remove(0);
						scheduleTable.update(mSchedule);
					}else if(syncType==2)//组行程-更新
					{
						ScheduleItem mSchedule = pendingSchedules.get(0);
						mSchedule.setSyncState(0);
						pendingSchedules.remove(0);
						scheduleTable.update(mSchedule);
					}else if(syncType==3)//组行程或者个人行程 -删除
					{
						ScheduleItem mSchedule = pendingSchedules.get(0);
						pendingSchedules.remove(0);
						scheduleTable.delete(mSchedule);
					}
					syncNext();
				}else{
					ToastUtils.showToast(context, data.getString("msg"));
					pendingSchedules.remove(0);
					syncNext();
				}
			} catch (Exception e) {
				ToastUtils.showToast(context, "操作失败！");
				Log.v("解析json错误", r.getBody());
				e.printStackTrace();
			}
			
		}
		
	}
	
}
