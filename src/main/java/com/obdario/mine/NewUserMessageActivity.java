/*
 * Shows a user's profile screen, either the signed-in user's own (when the id matches
 * AppConstants.uid or no id is passed) or another user's, with four tabs: profile data, works,
 * schedule and services. With network, a PartnerRequest fetches the profile, then showDataTag
 * switches to the works tab, and each tab sends its own paged list request once, tracked by the
 * loaded flags in otherSetMsg. Without network, the profile is read from the local friend or user
 * table and the list tabs show a load-failure text. The profile response also stores the share
 * data used by the WeChat and QQ share buttons, and it builds the often-toggle, whitelist,
 * add-friend and delete requests. Views that exist only in another user's layout stay null on
 * one's own profile, so their use sits behind userId checks or null checks.
 */
package com.obdario.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdario.AppConstants;
import com.obdario.BaseActivity;
import com.obdario.PMApplication;
import com.obdario.database.table.FriendTable;
import com.obdario.db.table.JobTable;
import com.obdario.db.table.UserTable;
import com.obdario.ammweixin.QQShareHelper;
import com.obdario.ammweixin.WeChatShareHelper;
import com.obdario.api.ApiResponse;
import com.obdario.api.ResponseListener;
import com.obdario.login.model.JobType;
import com.obdario.mine.request.PostRequest;
import com.obdario.mine.request.ScheduleListRequest;
import com.obdario.mine.request.SetOftenRequest;
import com.obdario.mine.request.UserTypeRequest;
import com.obdario.partner.request.AddFriendRequest;
import com.obdario.partner.request.DeleteFriendRequest;
import com.obdario.partner.request.EditBlacklistRequest;
import com.obdario.partner.request.PartnerRequest;
import com.obdario.partner.model.PartnerInfo;
import com.obdario.product.ProductionEditActivity;
import com.obdario.erweima.WebMoreActivity;
import com.obdario.schedule.ScheduleOneNewActivity;
import com.obdario.schedule.utils.ScheduleUtils;
import com.obdario.server.ServiceEditActivity;
import com.obdario.server.ServiceShowActivity;
import com.obdario.server.request.ServiceListRequest;
import com.obdario.utils.BitmapUtil;
import com.obdario.utils.ConfirmDialog;
import com.obdario.utils.NetworkUtils;
import com.obdario.utils.PreferenceUtils;
import com.obdario.utils.ThumbUtils;
import com.obdario.utils.ToastUtils;
import com.obdario.utils.photoviews.imagedemo.ImagePagerActivity;
import com.obdario.utils.widget.CircleImageView;
import com.obdario.utils.widget.MeachilScrollViewNew2;
import com.obdario.utils.widget.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.taobao.openimui.sample.LoginSampleHelper;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.umeng.analytics.MobclickAgent;
import com.viewgroup.zongdongyuan.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implements the click listener for every view registered with setOnClickListener(this), and the
 * scroll listener of MeachilScrollViewNew2 so that onScroll can toggle relativeLayout_topUser.
 */
public class NewUserMessageActivity extends BaseActivity implements
        View.OnClickListener ,MeachilScrollViewNew2.OnScrollPositionListener{

    ImageView imageView_back;
    
    ImageView imageView_more;
    
    ImageView imageView_share;
	
	/**
	 * Kept across calls so the works more button can post it again; its response handler moves the
	 * page counter forward when the server reports loadMore == 1.
	 */
	PostRequest egRequest;

    /**
     * Paging state for the schedule tab, reused by button_sch_more in the same way as egRequest.
     */
    ScheduleListRequest userSchRequest;

    /**
     * Paging state for the services tab, reused by button_service_more.
     */
    ServiceListRequest userserviceRequest;
	
	int showTag = 0;
	
	/**
	 * Profile being shown. It stays null until the server response or a local table row fills it,
	 * which the chat click checks before use.
	 */
	UserInfo uMsg;
	
	/**
	 * The two often-toggle copies, with and without the 1 suffix, are always updated together.
	 * They are looked up only for another user's profile, so they stay null on one's own.
	 */
	RelativeLayout layout_isOften;
	
	RelativeLayout layout_isOften1;
	
	ImageView imageView_isOften;
	
	ImageView imageView_isOften1;
	
	TextView  textView_isOften;
	
	TextView  textView_isOften1;
    
    TextView textView_main_tip;
    
    TextView textView_eg_tip;
    
    TextView textView_service_tip;
    
    /**
     * Id of the profile shown. It falls back to AppConstants.uid in onCreate and is overwritten
     * with the id returned by the profile response.
     */
    String userId;

    CircleImageView imageView_head;

    TextView textView_name;

    TextView textView_name1;

    TextView textView_city;

    TextView textView_sex;

    TextView textView_job;
    
    TextView textView_cell;

    Button bt_team;
    
    TextView textView_jianjie;
    
    Button button_chat;
    
    Button button_chat1;
    
    Button button_call;
    
    Button button_addFriend;
    
    RelativeLayout relativeLayout_newfriend;
    
    RelativeLayout relativeLayout_cell;
    
    RelativeLayout relativeLayout_chat;
    
    RelativeLayout relativeLayout_bottom;
    
    RelativeLayout relativeLayout_topUser;

    RelativeLayout relativeLayout_top_more;
    
    Button button_delete;
    
    Button button_customer;
    
    Button button_cancel;
    
    /**
     * This request and the three below it are created in initOtherRequests, or for setOftenRequest
     * in request_UserDetail, so each is null until that has run.
     */
    AddFriendRequest addRequest;
    
    DeleteFriendRequest deleteRequest;
    
    EditBlacklistRequest mEditUserCustomerRequest;
    
    SetOftenRequest setOftenRequest;
    
    /**
     * Shared by the three upload-tip buttons when another user's profile is shown. Each click sets
     * the type (schedule, service or post) before posting.
     */
    UserTypeRequest daPiPiRequest;
    
    MeachilScrollViewNew2 scrollView_main;

    LinearLayout layout_tag_data;
    
    RelativeLayout layout_tag_eg;
    
    RelativeLayout layout_tag_sch;

    RelativeLayout layout_tag_service;
    
    RelativeLayout layout_eg_show;

    RelativeLayout layout_sch_show;
    
    RelativeLayout layout_service_show;
    
    TextView textView_tip;

    LinearLayout layout_eg_data;

    LinearLayout layout_sch_data;

    LinearLayout layout_service_data;
    
    Button button_sch_tipUpLoad;
    
    Button button_service_tipUpLoad;
    
    Button button_eg_tipUpLoad;
    
    View view_menu;
    
    RelativeLayout relativeLayout_menu;
    
    /**
     * Per-screen state read and written by several handlers: which tabs have loaded, the share
     * texts, the friend status and the isPartyA flag.
     */
    OtherSetMsg otherSetMsg = new OtherSetMsg();
    
    RelativeLayout layout_WeiXin;
	RelativeLayout layout_WeiXinQuan;
	RelativeLayout layout_QQ;
	RelativeLayout layout_QQZone;
	
	RelativeLayout relativeLayout_share;
	
	/**
	 * When true, successful add-friend and delete responses write the user id and new status to
	 * preferences and set AppConstants.sameCityUserStateChanged.
	 */
	boolean fromSameCity = false;
	
	Button bt_data;
	
	Button bt_data1;
	
	Button bt_eg;
	
	Button bt_eg1;
	
	Button bt_sch;
	
	Button bt_sch1;
	
	Button bt_service;
	
	Button bt_service1;
	
	Button button_eg_more;
	
	Button button_sch_more;
	
	Button button_service_more;
	
	/**
	 * Read lazily in ShowTagLayout; 0 means the colors have not been read yet.
	 */
	int colorSelect;
	
	int colorNormal;
	
	int color_black;
	
	int color_blue;
	
	/**
	 * Sampled once in onCreate; later clicks branch on this stored value and do not recheck
	 * connectivity.
	 */
	boolean isNetWorded = false;
	
	/**
	 * Scroll offset at which the pinned header appears; 0 means it has not been computed yet.
	 */
	int scrollPoint = 0;
	
	/**
	 * Works-tile dimensions cached by showEgsTag on first use; 0 means not computed yet.
	 */
	int marginSize = 0;
	
	int layoutHeight = 0;
	
	int layoutWidth = 0;
	
	/**
	 * Ends the analytics page span that onResume starts under the same page name.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("NewUserMessageActivity");
	}

	/**
	 * Starts the analytics page span that onPause closes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		MobclickAgent.onPageStart("NewUserMessageActivity");	
	}
	
    /**
     * Decides which profile to show, picks a layout, binds the views and then either requests the
     * profile or falls back to local data. initAllViews must run first because both paths write to
     * the bound views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent getIntent = this.getIntent();
        fromSameCity = getIntent.getBooleanExtra("fromSameCity", false);
        userId = getIntent.getStringExtra("userId");
        // A missing extra means the signed-in user's own profile.
        if(userId == null) {
            userId = AppConstants.uid;
        }
        
		// The own profile uses otherusermessage44 and another user's uses otherusermessage4.
		// initAllViews looks up the friend, chat and often views only in the second case.
		if(userId.equals(AppConstants.uid)){
			setContentView(R.layout.otherusermessage44);
		}else{
			setContentView(R.layout.otherusermessage4);
		}
        initAllViews();
        
        // Checked only here; isNetWorded is not refreshed anywhere else in this class.
        isNetWorded = NetworkUtils.isNetworkAvailable(PMApplication.getAppContext());        
        
    	if(isNetWorded){        	
            request_UserDetail(userId);
    	}else{
    		// -1 selects the profile-data tab.
    		ShowDataWithoutNet(-1);
    	}
		
		// Built after the first request has been sent; it is only posted later, from the
		// upload-tip buttons.
		initDaPiPiRequest();
    }

	/**
	 * Builds the request reused by the upload-tip buttons. On success it parses the body as a JSON
	 * object and toasts its msg field whatever the status; parse errors are only printed.
	 */
	private void initDaPiPiRequest() {
		daPiPiRequest = new UserTypeRequest(this);
		daPiPiRequest.setOnResponseListener(new ResponseListener() {
			
			@Override
			public void onSuccess(ApiResponse response) {
				try {
					JSONObject jsObj = (JSONObject) new JSONTokener(response
							.getBody()).nextValue();
					ToastUtils.showToast(NewUserMessageActivity.this,
							jsObj.getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onStart(ApiResponse response) {
			}
			
			@Override
			public void onFailure(ApiResponse response) {				
			}
		});
	}
	
    /**
     * Binds every view and registers this activity as the click listener. The four tab
     * initializers at the end must run before any ShowData call, because those methods touch the
     * tip and list views they bind.
     */
    private void initAllViews() {
        
		color_blue = getResources().getColor(R.color.color_blue);
		color_black = getResources().getColor(R.color.color_black_66);

		button_customer = (Button) findViewById(R.id.button_customer);
		button_delete = (Button) findViewById(R.id.button_delete);
		button_cancel = (Button) findViewById(R.id.button_cancel);
		view_menu = findViewById(R.id.view_menu);
		relativeLayout_menu = (RelativeLayout) findViewById(R.id.relativeLayout_menu);
		
		button_customer.setOnClickListener(this);
		button_delete.setOnClickListener(this);
		button_cancel.setOnClickListener(this);
		view_menu.setOnClickListener(this);
    	
        imageView_back = (ImageView)findViewById(R.id.imageView_back);
        imageView_back.setOnClickListener(this);
        
		// The often toggle exists only on another user's layout.
		if(!userId.equals(AppConstants.uid)){
			// 常用
			imageView_isOften1 = (ImageView) findViewById(R.id.imageView_isOften1);
			layout_isOften1 = (RelativeLayout) findViewById(R.id.layout_isOften1);
			layout_isOften1.setOnClickListener(this);
			
			imageView_isOften = (ImageView) findViewById(R.id.imageView_isOften);
			layout_isOften = (RelativeLayout) findViewById(R.id.layout_isOften);
			layout_isOften.setOnClickListener(this);
			
			textView_isOften = (TextView) findViewById(R.id.textView_isOften);
			textView_isOften1 = (TextView) findViewById(R.id.textView_isOften1);
		}
			
		
        relativeLayout_top_more = (RelativeLayout)findViewById(R.id.relativeLayout_top_more);

        imageView_more = (ImageView)findViewById(R.id.imageView_more);
        imageView_more.setOnClickListener(this);
        
        imageView_share = (ImageView)findViewById(R.id.imageView_share);
        imageView_share.setOnClickListener(this);
        
        relativeLayout_share = (RelativeLayout)findViewById(R.id.relativeLayout_share);
        // The share panel starts hidden; imageView_share shows it and view_share hides it again.
        relativeLayout_share.setVisibility(View.GONE);
        
        findViewById(R.id.view_share).setOnClickListener(this);
        
    	layout_WeiXin = (RelativeLayout)findViewById(R.id.layout_WeiXin);
		layout_WeiXin.setOnClickListener(this);
		
		layout_WeiXinQuan = (RelativeLayout)findViewById(R.id.layout_WeiXinQuan);
		layout_WeiXinQuan.setOnClickListener(this);
		
		layout_QQ = (RelativeLayout)findViewById(R.id.layout_QQ);
		layout_QQ.setOnClickListener(this);
		
		layout_QQZone = (RelativeLayout)findViewById(R.id.layout_QQZone);
		layout_QQZone.setOnClickListener(this);
        
        // The add-friend, chat and call controls exist only on another user's layout, so these
        // fields stay null for one's own profile.
        if(!userId.equals(AppConstants.uid)){
        	button_addFriend = (Button)findViewById(R.id.button_addFriend);
        	button_addFriend.setOnClickListener(this);
        	
            relativeLayout_newfriend = (RelativeLayout)findViewById(R.id.relativeLayout_newfriend);
            relativeLayout_bottom = (RelativeLayout)findViewById(R.id.relativeLayout_bottom);
            
            relativeLayout_chat = (RelativeLayout)findViewById(R.id.relativeLayout_chat);
            
            button_chat = (Button)findViewById(R.id.button_chat);
            button_chat1 = (Button)findViewById(R.id.button_chat1);
            button_call = (Button)findViewById(R.id.button_call);
            
            button_chat.setOnClickListener(this);
            button_chat1.setOnClickListener(this);
            button_call.setOnClickListener(this);
        }
        
        imageView_head = (CircleImageView) findViewById(R.id.imageView_head);
        imageView_head.setOnClickListener(this);
        bt_team = (Button) findViewById(R.id.bt_team);
        bt_team.setOnClickListener(this);
        textView_name = (TextView) findViewById(R.id.textView_name);
        textView_name1 = (TextView) findViewById(R.id.textView_name1);

        // Scroll callbacks go to onScroll, which shows or hides relativeLayout_topUser.
        scrollView_main = (MeachilScrollViewNew2)findViewById(R.id.scrollView_main);
        scrollView_main.setOnScrollListener(this);

        relativeLayout_topUser = (RelativeLayout)findViewById(R.id.relativeLayout_topUser);
        
        // Each tab has two buttons, with and without the 1 suffix. They share a click case and
        // ShowTagLayout recolors them together.
        bt_data = (Button) findViewById(R.id.bt_data);
        bt_data1 = (Button) findViewById(R.id.bt_data1);
        bt_eg = (Button) findViewById(R.id.bt_eg);
        bt_eg1 = (Button) findViewById(R.id.bt_eg1);
        
        bt_sch = (Button) findViewById(R.id.bt_sch);
        bt_sch1 = (Button) findViewById(R.id.bt_sch1);
        bt_service = (Button) findViewById(R.id.bt_service);
        bt_service1 = (Button) findViewById(R.id.bt_service1);
        
        bt_data.setOnClickListener(this);
        bt_data1.setOnClickListener(this);
        
        bt_eg.setOnClickListener(this);
        bt_eg1.setOnClickListener(this);
        bt_sch.setOnClickListener(this);
		bt_sch1.setOnClickListener(this);
		bt_service.setOnClickListener(this);
		bt_service1.setOnClickListener(this);
        
        initDataTagViews();
        initEgTagViews();
        initSchTagViews();
        initServiceTagViews();
    }
    
    /**
     * Offline path. It switches to the requested tab, fills the profile from local tables if that
     * has not happened yet, then hides everything that needs the server and shows a load-failure
     * text in the three tip views. tab uses the same codes as ShowTagLayout.
     */
    private void ShowDataWithoutNet(int tab){

		ShowTagLayout(tab);

		// showDataTag sets userInfoLoaded, so the local lookup repeats on later calls only when no
		// local row was found.
		if(!otherSetMsg.userInfoLoaded){    		
			// Another user's profile comes from the local friend table. If there is no row, uMsg
			// stays null and the data tab stays unfilled.
			if(!AppConstants.uid.equals(userId) && userId != null){
				
		        FriendTable friendTable = new FriendTable(this);
		        PartnerInfo pInfo = friendTable.getFriend(userId);
		        if(pInfo != null){
		            uMsg = new UserInfo();
		            uMsg.avatar = pInfo.getAvatar();
		            uMsg.jobId = pInfo.getJobId();
		            uMsg.username = pInfo.getUsername();
		            uMsg.sex = pInfo.getSex();
		            uMsg.location = pInfo.getLocation();
		            uMsg.groupName = pInfo.getGroupName();
		            uMsg.phone = pInfo.getPhone();
		            // Local rows carry no team link or intro, so these stay null.
		            uMsg.groupIdUrl =  null;
		            uMsg.content = null;
		            
		            showDataTag(uMsg);
		        }			
			}else{
				
		        // On one's own profile, the signed-in user's row in UserTable is used.
		        UserTable userTable = new UserTable(this);
		        com.obdario.login.model.UserInfo uInfo = userTable.getUser(AppConstants.uid);
		        if(uInfo != null){
		            uMsg = new UserInfo();
		            uMsg.avatar = uInfo.getAvatar();
		            uMsg.jobId = uInfo.getJobId();
		            uMsg.username = uInfo.getUsername();
		            uMsg.sex = uInfo.getSex();
		            uMsg.location = uInfo.getLocation();
		            uMsg.groupName = uInfo.getGroupName();
		            uMsg.phone = uInfo.getPhone();
		            uMsg.groupIdUrl = null;
		            uMsg.content = null;
		            
		            showDataTag(uMsg);
		        }
			}
		}
			
        // The menu, share button and bottom bar depend on server data, so they are hidden offline.
        // The bottom bar is null on one's own profile, hence the check.
        relativeLayout_top_more.setVisibility(View.GONE);
        
        imageView_share.setVisibility(View.GONE);
        if(relativeLayout_bottom != null){
        	relativeLayout_bottom.setVisibility(View.GONE);
        }
        
        layout_eg_show.setVisibility(View.GONE);
        layout_sch_show.setVisibility(View.GONE);
        layout_service_show.setVisibility(View.GONE);
        
        textView_tip.setVisibility(View.GONE);
        button_eg_tipUpLoad.setVisibility(View.GONE);
        button_service_tipUpLoad.setVisibility(View.GONE);
        button_sch_tipUpLoad.setVisibility(View.GONE);
        
        // All three tips get the same failure text, whichever tab was chosen.
        textView_eg_tip.setVisibility(View.VISIBLE);
        textView_eg_tip.setText("数据加载失败。");

        textView_main_tip.setVisibility(View.VISIBLE);
        textView_main_tip.setText("数据加载失败。");

        textView_service_tip.setVisibility(View.VISIBLE);
        textView_service_tip.setText("数据加载失败。");
	}
	
    /**
     * Switches to the tab, then sends that tab's request only if its loaded flag is still false.
     * The flags are set only when a response has status 1, so after a failed or rejected response
     * another tap on the tab asks again, while a loaded tab is simply shown. At most one request
     * is sent per call.
     */
    private void ShowDataWithNet(int tab){
    	
		ShowTagLayout(tab);

		if(tab == -1 && !otherSetMsg.userInfoLoaded){
			request_UserDetail(userId);
		}else if(tab == 0 && !otherSetMsg.egLoaded){
            request_EgProducts(userId);
        }else if(tab == 1 && !otherSetMsg.scheduleLoaded){
            request_Schedules(userId);            
        }else if(tab == 2  && !otherSetMsg.serviceLoaded){
            request_Services(userId);
        }
    }
    
	/**
	 * Highlights both buttons of the chosen tab and shows only that tab's container. The codes are
	 * -1 for data, 0 for works, 1 for schedule and 2 for services; any other value changes nothing
	 * after the color lookup.
	 */
	private void ShowTagLayout(int tab){
		// The colors are read on the first call; 0 here means they have not been loaded yet.
		if(colorSelect == 0){
			colorSelect = getResources().getColor(R.color.color_white);
			colorNormal = getResources().getColor(R.color.color_white8);
		}

		if(tab == -1){
			bt_data.setTextColor(colorSelect);
			bt_data1.setTextColor(colorSelect);
			
			bt_eg.setTextColor(colorNormal);  
			bt_eg1.setTextColor(colorNormal);  
		    
			bt_sch.setTextColor(colorNormal); 
			bt_sch1.setTextColor(colorNormal); 
			
			bt_service.setTextColor(colorNormal); 
			bt_service1.setTextColor(colorNormal); 
			
			layout_tag_service.setVisibility(View.GONE);
			layout_tag_sch.setVisibility(View.GONE);
			layout_tag_eg.setVisibility(View.GONE);
			layout_tag_data.setVisibility(View.VISIBLE);
		}else if(tab == 0){

			bt_data.setTextColor(colorNormal);
			bt_data1.setTextColor(colorNormal);
			
			bt_eg.setTextColor(colorSelect);  
			bt_eg1.setTextColor(colorSelect);  
		    
			bt_sch.setTextColor(colorNormal); 
			bt_sch1.setTextColor(colorNormal); 
			
			bt_service.setTextColor(colorNormal); 
			bt_service1.setTextColor(colorNormal); 
			
			layout_tag_sch.setVisibility(View.GONE);
			layout_tag_eg.setVisibility(View.VISIBLE);
			layout_tag_data.setVisibility(View.GONE);
			layout_tag_service.setVisibility(View.GONE);
		}else if(tab == 1){

			bt_data.setTextColor(colorNormal);
			bt_data1.setTextColor(colorNormal);
			
			bt_eg.setTextColor(colorNormal);  
			bt_eg1.setTextColor(colorNormal);  
		    
			bt_sch.setTextColor(colorSelect); 
			bt_sch1.setTextColor(colorSelect); 
			
			bt_service.setTextColor(colorNormal); 
			bt_service1.setTextColor(colorNormal); 
			
			layout_tag_sch.setVisibility(View.VISIBLE);
			layout_tag_eg.setVisibility(View.GONE);
			layout_tag_data.setVisibility(View.GONE);
			layout_tag_service.setVisibility(View.GONE);
		}else if(tab == 2){

			bt_data.setTextColor(colorNormal);
			bt_data1.setTextColor(colorNormal);
			
			bt_eg.setTextColor(colorNormal);  
			bt_eg1.setTextColor(colorNormal);  
		    
			bt_sch.setTextColor(colorNormal); 
			bt_sch1.setTextColor(colorNormal); 
			
			bt_service.setTextColor(colorSelect); 
			bt_service1.setTextColor(colorSelect); 
			
			layout_tag_sch.setVisibility(View.GONE);
			layout_tag_eg.setVisibility(View.GONE);
			layout_tag_data.setVisibility(View.GONE);
			layout_tag_service.setVisibility(View.VISIBLE);
		}        
    }
    
    /**
     * Binds the schedule tab, and also textView_tip and textView_main_tip, which
     * ShowDataWithoutNet and the schedule handlers use. The upload tip acts on one's own or
     * another user's profile, the main tip retries tab 1, and the more button posts userSchRequest
     * again at the page set by the last response.
     */
    @SuppressWarnings("deprecation")
    private void initSchTagViews() {

        layout_tag_sch = (RelativeLayout) findViewById(R.id.layout_tag_sch);
        layout_sch_show = (RelativeLayout) findViewById(R.id.layout_sch_show);
        textView_tip = (TextView) findViewById(R.id.textView_tip);
        layout_sch_data = (LinearLayout) findViewById(R.id.layout_sch_data);
        button_sch_more = (Button)findViewById(R.id.button_sch_more);
        
        textView_main_tip =(TextView) findViewById(R.id.textView_main_tip);
        button_sch_tipUpLoad = (Button)findViewById(R.id.button_sch_tipUpLoad);
        
        button_sch_tipUpLoad.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				if(isNetWorded){ 
					// On one's own profile, the tip opens a new schedule entry for today.
					if(userId.equals(AppConstants.uid)){
				        Calendar calendar = Calendar.getInstance();

				        int year = calendar.get(Calendar.YEAR); // 年
				        // Calendar.MONTH counts from 0, so March gives 2, and the +1 makes it 3
				        // before formatDate.
				        int month = calendar.get(Calendar.MONTH) + 1; // 月
				        int day = calendar.get(Calendar.DATE); // 日
				        
				        Intent editIntent = new Intent(NewUserMessageActivity.this,
				        		ScheduleOneNewActivity.class);
				        String cTime = ScheduleUtils.formatDate(year, month, day);
				        editIntent.putExtra("date", cTime);
				        startActivity(editIntent);					
					}else{
			        	// On another user's profile, the shared request is posted with type
			        	// schedule.
			        	daPiPiRequest.setUserId(userId);
			        	daPiPiRequest.setType("schedule");
			        	daPiPiRequest.executePost();
					}
				}else{
					ToastUtils.showToast(NewUserMessageActivity.this, "没有网络！");
				}
			}
		});
        
        // Tapping the tip retries the schedule tab, using the stored network flag.
        textView_main_tip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(isNetWorded){ 
					ShowDataWithNet(1);
				}else{
					ShowDataWithoutNet(1);
				}
			}
		});
        
        button_sch_more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// This is null until request_Schedules has run once. Posting the same object again
				// fetches the page set by the last loadMore response.
				if (userSchRequest != null) {
					userSchRequest.executePost();
				}
			}
		});
    }
    
    /**
     * Same wiring as the schedule tab, for services. One's own profile opens ServiceEditActivity
     * and another user's sends daPiPiRequest of type service. The tip retries tab 2, and the more
     * button posts userserviceRequest again.
     */
    private void initServiceTagViews() {
    	
        layout_tag_service = (RelativeLayout) findViewById(R.id.layout_tag_service);
        layout_service_show = (RelativeLayout) findViewById(R.id.layout_service_show);
        layout_service_data = (LinearLayout) findViewById(R.id.layout_service_data);
        
        button_service_more = (Button)findViewById(R.id.button_service_more);        
        
        textView_service_tip =(TextView) findViewById(R.id.textView_service_tip);
        button_service_tipUpLoad = (Button)findViewById(R.id.button_service_tipUpLoad);
        button_service_tipUpLoad.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(isNetWorded){
					if(userId.equals(AppConstants.uid)){
						Intent intent = new Intent(NewUserMessageActivity.this,
						        ServiceEditActivity.class);
						 startActivity(intent);						
					}else{
			        	daPiPiRequest.setUserId(userId);
			        	daPiPiRequest.setType("service");
			        	daPiPiRequest.executePost();
					}
				}else{
					ToastUtils.showToast(NewUserMessageActivity.this, "没有网络！");
				}
			}
		});
        
        textView_service_tip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(isNetWorded){ 
					ShowDataWithNet(2);
				}else{
					ShowDataWithoutNet(2);
				}
			} 
		});
        
        button_service_more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
		        if (userserviceRequest != null) {
		            userserviceRequest.executePost();
		        }
			}
		});      
    }
    
    /**
     * Works-tab wiring. On one's own profile the upload tip opens ProductionEditActivity, and on
     * another user's it sends daPiPiRequest of type post. The tip retries tab 0, and the more
     * button posts egRequest again at its advanced page.
     */
    @SuppressWarnings("deprecation")
    private void initEgTagViews() {

        layout_tag_eg = (RelativeLayout) findViewById(R.id.layout_tag_eg);
        layout_eg_show = (RelativeLayout) findViewById(R.id.layout_eg_show);
        layout_eg_data = (LinearLayout) findViewById(R.id.layout_eg_data);
        
        button_eg_more = (Button)findViewById(R.id.button_eg_more);        
        
        textView_eg_tip =(TextView) findViewById(R.id.textView_eg_tip);
        button_eg_tipUpLoad = (Button)findViewById(R.id.button_eg_tipUpLoad);
        button_eg_tipUpLoad.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(isNetWorded){ 
					if(userId.equals(AppConstants.uid)){
						Intent intent = new Intent(NewUserMessageActivity.this,
						        ProductionEditActivity.class);
						 startActivity(intent);						
					}else{
			        	daPiPiRequest.setUserId(userId);
			        	daPiPiRequest.setType("post");
			        	daPiPiRequest.executePost();
					}
				}else{
					ToastUtils.showToast(NewUserMessageActivity.this, "没有网络！");
				}
			}
		});
        
        textView_eg_tip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(isNetWorded){ 
					ShowDataWithNet(0);
				}else{
					ShowDataWithoutNet(0);
				}
			}
		});
        
        button_eg_more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
		        if (egRequest != null) {
		            egRequest.executePost();
		        }
			}
		});      
    }


    /**
     * Binds only the profile-data views that showDataTag fills. relativeLayout_cell is shown or
     * hidden later by the profile response.
     */
    private void initDataTagViews() {

        layout_tag_data = (LinearLayout) findViewById(R.id.layout_tag_data);
        relativeLayout_cell = (RelativeLayout) findViewById(R.id.relativeLayout_cell);
        textView_city = (TextView) findViewById(R.id.textView_city);
        textView_sex = (TextView) findViewById(R.id.textView_sex);
        textView_job = (TextView) findViewById(R.id.textView_job);
        textView_cell = (TextView) findViewById(R.id.textView_cell);
        textView_jianjie = (TextView) findViewById(R.id.textView_jianjie);

    }


	/**
	 * Shows the pinned header once the scroll passes a threshold scaled from the screen width,
	 * width*290/720. A 720 px wide screen gives 290 and a 1080 px one gives 435. Below the
	 * threshold the header is hidden. The value is computed on the first callback and cached in
	 * scrollPoint.
	 */
	@Override
	public void onScroll(int scrollY) {
		
		Log.e("onScroll","scrollY"+scrollY);

		if(scrollPoint == 0){
			scrollPoint = getWindowManager().getDefaultDisplay().getWidth()*290/720;
		}
				
		if(scrollY < scrollPoint){
			relativeLayout_topUser.setVisibility(View.GONE);
		}else{

			relativeLayout_topUser.setVisibility(View.VISIBLE);
		}
	}

    /**
     * Dispatches every click registered with this listener by view id. Paired ids share a case so
     * that both copies of a control do the same thing.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
        case R.id.imageView_back:
        	finish();
            break;
            
        case R.id.imageView_head:
            // The tag holds the raw avatar value set by showDataTag. It is null when no avatar was
            // shown, and then the tap does nothing.
            Object headObj = imageView_head.getTag();
            if(headObj != null){
                ArrayList<String> stringList = new ArrayList<String>();
                String imgUrl = (String)headObj;
                // Relative avatar paths get AppConstants.avatarUrlPrefix, and values starting with
                // http are used as they are. No avatarUrlSuffix is appended here, unlike for the
                // thumbnail.
                if(!imgUrl.startsWith("http")){
                	imgUrl = AppConstants.avatarUrlPrefix + imgUrl;
                }
                stringList.add(imgUrl);

    			intent = new Intent(NewUserMessageActivity.this, ImagePagerActivity.class);
    			intent.putExtra("image_urls", stringList);
    			intent.putExtra("image_index", 0);
    			startActivity(intent);
            }
            break;
            

        case R.id.imageView_share:

	        relativeLayout_share.setVisibility(View.VISIBLE);

			break;
			

			// WeChat sharing needs the app to be installed. The task downloads shareImg in the
			// background; false sends to a chat through shareToSession, and layout_WeiXinQuan
			// below passes true for shareToTimeline.
			case R.id.layout_WeiXin:
				if(!WeChatShareHelper.isWeChatInstalled(this)){
					ToastUtils.showToast(this, "你还未安装微信应用");
					return;
				}
				// Passing a String[] makes it the varargs array itself, so doInBackground can cast
				// params back to String[].
				new BitmapShareTask(false).execute(new String[]{otherSetMsg.shareImg});
				break;
			case R.id.layout_WeiXinQuan:
				if(!WeChatShareHelper.isWeChatInstalled(this)){
					ToastUtils.showToast(this, "你还未安装微信应用");
					return;
				}
				new BitmapShareTask(true).execute(new String[]{otherSetMsg.shareImg});
				break;
			// QQ and QZone shares use the same four share fields from the profile response, with
			// no result listener.
			case R.id.layout_QQ:					
				Bundle params = QQShareHelper.buildQQParams(otherSetMsg.shareTitle,otherSetMsg.shareContent,
						otherSetMsg.shareUrl, otherSetMsg.shareImg);
				QQShareHelper.shareToQQ(this, params, null);
				break;
			case R.id.layout_QQZone:
				Bundle paramsZone = QQShareHelper.buildQZoneParams(otherSetMsg.shareTitle,otherSetMsg.shareContent,
						otherSetMsg.shareUrl, otherSetMsg.shareImg);	
				QQShareHelper.shareToQZone(this, paramsZone, null);
				break;
					
		case R.id.view_share:
			relativeLayout_share.setVisibility(View.GONE);
			break;
            
            
            
        // Cancel and the dimmed view_menu both just close the menu.
        case R.id.button_cancel:
        case R.id.view_menu:
        	relativeLayout_menu.setVisibility(View.GONE);
        	break;
        	
        // Deletion waits for the confirm dialog, but the menu closes straight away either way.
        case R.id.button_delete:
        	sureToDelete();
        	relativeLayout_menu.setVisibility(View.GONE);
        	break;
        
        // Sends the current isPartyA value as the flag, and the response handler flips isPartyA.
        // For example, sending 1 leaves it 0 after success. The request exists only after a
        // profile response has run initOtherRequests.
        case R.id.button_customer:
        	mEditUserCustomerRequest.setCustomerFlag(otherSetMsg.isPartyA);
        	
        	mEditUserCustomerRequest.executePost();
        	relativeLayout_menu.setVisibility(View.GONE);
        	break;
        	
        // The menu label follows isPartyA: 1 offers removal from the whitelist, and any other
        // value, null included, offers adding.
        case R.id.imageView_more:
        	relativeLayout_menu.setVisibility(View.VISIBLE);
        	if("1".equals(otherSetMsg.isPartyA)){        		
        		button_customer.setText("取消白名单");
        	}else{
        		button_customer.setText("加入白名单");
        	}
            break;
            
        case R.id.button_chat:
        case R.id.button_chat1:
        	// uMsg is null until the profile response or a local row has been loaded.
        	if(uMsg == null){
				ToastUtils.showToast(NewUserMessageActivity.this, "正在请求数据！");
				return;
        	}
			// chatStatus 1 from the server allows chat. Any other value shows the server's
			// chatErrorMsg instead.
			if(uMsg.chatStatus == 1){
				if(isNetWorded){
					startActivity( LoginSampleHelper.getInstance().getIMKit().getChattingActivityIntent(userId));
				}else{
					ToastUtils.showToast(NewUserMessageActivity.this, "请检查网络！");
				}
			}else{
				ToastUtils.showToast(NewUserMessageActivity.this, uMsg.chatErrorMsg);
			}
        	break;
        case R.id.button_call:
        	// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
        	Uri uri = Uri.parse("tel:"+uMsg.phone);
        	Intent it = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(it);
        	break;
            
            
        // setOftenRequest is built in request_UserDetail, which runs only when the network was
        // available. Its handler flips uMsg.isOften.
        case R.id.layout_isOften1:
        case R.id.layout_isOften:
			if(isNetWorded){
				setOftenRequest.executePost();
			}else{
				ToastUtils.showToast(NewUserMessageActivity.this, "请检查网络！");
			}
        	break;  
        	
        // Sends an empty message. addRequest is null until a profile response has run
        // initOtherRequests, hence the check.
        case R.id.button_addFriend:
        	if(addRequest != null){
        		addRequest.setMessage("");
        		addRequest.executePost();
        	}
        	break;
        	
        // The tag is the team page URL that showDataTag sets when the profile carries an encoded
        // group id. Without it the tap does nothing.
        case R.id.bt_team:
            Object tagProduction = bt_team.getTag();
            if(tagProduction != null){           
				intent = new Intent(NewUserMessageActivity.this, WebMoreActivity.class);
				intent.putExtra("url", (String)tagProduction);
				startActivity(intent);
            }
            break;
        
        // Tab buttons. Online they load the tab's data if it has not been loaded yet; offline they
        // show the failure texts.
        case R.id.bt_data:
        case R.id.bt_data1:
        	if(isNetWorded){
        		ShowDataWithNet(-1);
        	}else{
        		ShowDataWithoutNet(-1);
        	}
        	break;
        	
        case R.id.bt_eg:
        case R.id.bt_eg1:
        	if(isNetWorded){
        		
        		ShowDataWithNet(0);
        	}else{
        		ShowDataWithoutNet(0);
        	}
        	break;
        	
        case R.id.bt_sch:
        case R.id.bt_sch1:
        	if(isNetWorded){
        		
        		ShowDataWithNet(1);
        	}else{
        		ShowDataWithoutNet(1);
        	}
        	break;
        	
        case R.id.bt_service:
        case R.id.bt_service1:
        	if(isNetWorded){
        		
        		ShowDataWithNet(2);
        	}else{
        		ShowDataWithoutNet(2);
        	}
        	break;
        	
        default:
            break;
        }
        
    }
    
    /**
     * Shows a confirm dialog and posts deleteRequest only on confirm; cancel does nothing.
     */
    private void sureToDelete() {
    	ConfirmDialog dialog = new ConfirmDialog(this);
    	dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
    		@Override
    		public void onConfirm() {
    			deleteRequest.executePost();
    		}
    		@Override
    		public void onCancel() {
    		}
    	});
    	dialog.show("确认删除？");
	}

	/**
	 * Fills the profile-data tab from uMsg. An empty avatar skips the image, a null or empty
	 * groupName hides the team button, and an unknown job id shows the fallback label.
	 */
	private void showDataTag(UserInfo uMsg) {
		
		// On the first online call, the profile is marked loaded and the screen moves to tab 0, so
		// the works list is fetched right after the profile. Later calls, and offline calls, only
		// set the flag.
		if(!otherSetMsg.userInfoLoaded && isNetWorded){			
			otherSetMsg.userInfoLoaded = true;
			ShowDataWithNet(0);
		}else{
			otherSetMsg.userInfoLoaded = true;
		}
    	
    	if(!"".equals(uMsg.avatar)){
    		
    	    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.icon_head_s)
            .showImageOnFail(R.drawable.icon_head_s)
            .resetViewBeforeLoading(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .build();
	        // The thumbnail URL is prefix + avatar + suffix. The tag keeps the bare avatar for the
	        // full-size viewer in onClick.
	        ImageLoader.getInstance().displayImage(AppConstants.avatarUrlPrefix + uMsg.avatar + AppConstants.avatarUrlSuffix, imageView_head , options , null);
	    	imageView_head.setTag(uMsg.avatar);
    	}

        JobTable jobTable = new JobTable(NewUserMessageActivity.this);
    	
    	// Only an empty string counts as no intro and shows the placeholder text.
    	if(!"".equals(uMsg.content)){
    		textView_jianjie.setText(uMsg.content);
    	}else{
    		textView_jianjie.setText("未填写");
    	}

        textView_name.setText(uMsg.username);
        textView_name1.setText(uMsg.username);
        // sex 1 and 2 map to the two gender labels; any other value shows the not-set label.
        if(uMsg.sex == 1){
        	textView_sex.setText("男");
        }else if(uMsg.sex == 2){
        	textView_sex.setText("女");
        }else{
        	textView_sex.setText("未设置");
        }
        textView_city.setText(uMsg.location);
        // The team button is shown only when the group name is non-empty.
        if(uMsg.groupName != null){
        	bt_team.setText(uMsg.groupName);
           bt_team.setVisibility(View.VISIBLE);
           if("".equals(uMsg.groupName)){    
           	bt_team.setText("");
           	bt_team.setVisibility(View.GONE);
           }
        }else{
        	bt_team.setText("");
        	bt_team.setVisibility(View.GONE);
        }
        // The tag is what a bt_team tap opens; it is only set when a team URL exists.
        if(uMsg.groupIdUrl != null){    
           String groupIdUrl = uMsg.groupIdUrl;
        	bt_team.setTag(groupIdUrl);
        }
        textView_cell.setText(uMsg.phone);
        
        // The job name comes from the local JobTable; a missing row shows the fallback label.
        JobType jobType = jobTable.getJob(uMsg.jobId);
        if(jobType != null){
            textView_job.setText(jobType.getName());
        }else{
            textView_job.setText("其他");
        }
	}
    
    
    /**
     * 请求用户信息
     * @param user_id
     */
    private void  request_UserDetail(String user_id){
    	
		// Builds the often toggle first so it exists before any tap, then builds and posts the
		// profile request. The profile handler sets up the other requests from the response.
		setOftenRequest = new SetOftenRequest(this);
		setOftenRequest.setUserId(user_id);
		setOftenRequest.setOnResponseListener(new ResponseListener() {

			@Override
			public void onSuccess(ApiResponse response) {
				try {
					JSONObject jsObj = (JSONObject) new JSONTokener(response
							.getBody()).nextValue();
					// On status 1 the toggle flips: 0 becomes 1 with the blue often label and
					// icon, and 1 becomes 0 with the black not-often label. It reads the current
					// uMsg, which the profile response has set.
					if(jsObj.getInt("status")==1){
						if (uMsg.isOften == 0){
							textView_isOften.setText("常用");
							textView_isOften1.setText("常用");

							textView_isOften.setTextColor(color_blue);
							textView_isOften1.setTextColor(color_blue);
							
							imageView_isOften1.setImageResource(R.drawable.icon_often_true);
							imageView_isOften.setImageResource(R.drawable.icon_often_true);
							uMsg.isOften =1;							
						}else{
							textView_isOften.setText("非常用");
							textView_isOften1.setText("非常用");

							textView_isOften.setTextColor(color_black);
							textView_isOften1.setTextColor(color_black);
							
							imageView_isOften1.setImageResource(R.drawable.icon_often_false);
							imageView_isOften.setImageResource(R.drawable.icon_often_false);
							uMsg.isOften =0;		
						}
						ToastUtils.showToast(NewUserMessageActivity.this, jsObj.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart(ApiResponse response) {
			}

			@Override
			public void onFailure(ApiResponse response) {
			}
		});
		
        // Profile request. Its success handler builds uMsg, fills the data tab, stores the share
        // and friend state, then calls initOtherRequests with the returned id.
        PartnerRequest request = new PartnerRequest(this);
        request.setUserId(user_id);
        request.setOnResponseListener(new ResponseListener() {

            @Override
            public void onFailure(ApiResponse response) {

            }

			@Override
			public void onStart(ApiResponse response) {

			}

            @Override
            public void onSuccess(ApiResponse response) {
                JSONObject jsObj;
                try {
                    jsObj = (JSONObject) new JSONTokener(response.getBody())
                            .nextValue();
                    // Only status 1 builds the profile. getString and getInt throw when a key is
                    // missing, which sends control to the catch below.
                    if (jsObj.getInt("status") == 1) {
                        JSONObject infoObj = jsObj.getJSONObject("msg").getJSONObject("info");
                        // userId is replaced with the server's id before initOtherRequests builds
                        // requests from it.
                        userId = infoObj.getString("id");
                        uMsg = new UserInfo();
                        uMsg.avatar = infoObj.getString("avatar");
                        uMsg.jobId = infoObj.getInt("jobid");
                        uMsg.username = infoObj.getString("username");
                        uMsg.sex = infoObj.getInt("sex");
                        uMsg.location = infoObj.getString("location");
                        otherSetMsg.groupId = infoObj.getString("groupid");
                        String groupIdEncode = infoObj.getString("encodeGroupId");
                        // The team link is built only for a non-empty encoded id; otherwise
                        // groupIdUrl stays null.
                        if(!"".equals(groupIdEncode)){
                        	uMsg.groupIdUrl = AppConstants.teamUrlPrefix + groupIdEncode;
                        }
                        uMsg.groupName = infoObj.getString("groupName");
                        uMsg.phone = infoObj.getString("phone");
                        uMsg.content = infoObj.getString("content");
                        uMsg.isOften = infoObj.getInt("isOften");
                        
                        uMsg.chatStatus = infoObj.getInt("chatStatus");
                        uMsg.chatErrorMsg = infoObj.getString("chatErrorMsg");

                        // The chat color and often state are drawn only on another user's layout,
                        // because those views are null on one's own.
                        if(!userId.equals(AppConstants.uid)){
                        	// Grey text marks chat as not allowed; the click handler still checks
                        	// chatStatus on its own.
                        	if(uMsg.chatStatus != 1){
                        		button_chat.setTextColor(getResources().getColor(R.color.color_greytext));
                        		button_chat1.setTextColor(getResources().getColor(R.color.color_greytext));
                        	}else{
                        		button_chat.setTextColor(getResources().getColor(R.color.color_white));
                        		button_chat1.setTextColor(getResources().getColor(R.color.color_white));
                        	}
                            
                            
        					if (uMsg.isOften == 0){
        						textView_isOften.setText("非常用");
        						textView_isOften1.setText("非常用");

        						textView_isOften.setTextColor(color_black);
        						textView_isOften1.setTextColor(color_black);
        						
        						imageView_isOften1.setImageResource(R.drawable.icon_often_false);
        						imageView_isOften.setImageResource(R.drawable.icon_often_false);
        					}else{
        						textView_isOften.setText("常用");
        						textView_isOften1.setText("常用");

        						textView_isOften.setTextColor(color_blue);
        						textView_isOften1.setTextColor(color_blue);
        						
        						imageView_isOften1.setImageResource(R.drawable.icon_often_true);
        						imageView_isOften.setImageResource(R.drawable.icon_often_true);                        		
        					}

                        }
                        // Called before isPartyA, status and the share fields are read, so the
                        // data tab is already filled if a later key is missing and throws.
                        showDataTag(uMsg);

                        otherSetMsg.isPartyA  = infoObj.getString("isPartyA");
                        otherSetMsg.status  = infoObj.getInt("status");
                        
                        JSONObject jsShare = infoObj.getJSONObject("shareInfo");
                        otherSetMsg.shareTitle = jsShare.getString("shareTitle");
                        otherSetMsg.shareUrl = jsShare.getString("shareUrl");
                        otherSetMsg.shareImg = jsShare.getString("shareImg");
                        otherSetMsg.shareContent = jsShare.getString("shareContent");
                        
                        // Must come after the userId update above, because these requests take
                        // userId when they are built.
                        initOtherRequests();
                        // Status 3 is the value addRequest sets when a friend has been added. Any
                        // other status shows the add-friend bar and hides the phone and chat rows.
                        if(otherSetMsg.status != 3){
                        	
                            if(relativeLayout_newfriend != null){
                            	relativeLayout_newfriend.setVisibility(View.VISIBLE);
                            }
                            imageView_more.setVisibility(View.GONE);
                            if(userId.equals(AppConstants.uid)){
                            	imageView_share.setVisibility(View.GONE);
                            }else{
                            	imageView_share.setVisibility(View.VISIBLE);
                            }
                            relativeLayout_cell.setVisibility(View.GONE);
                            if(relativeLayout_chat != null){
                            	relativeLayout_chat.setVisibility(View.GONE);
                            }

                        }else{
                        	// With status 3, one's own profile shows share and phone. Another
                        	// user's profile shows menu, share, phone and chat, and hides the
                        	// add-friend bar.
                        	if(userId.equals(AppConstants.uid)){
                        		imageView_more.setVisibility(View.GONE);
                        		imageView_share.setVisibility(View.VISIBLE);
                        		relativeLayout_cell.setVisibility(View.VISIBLE);
                        		if(relativeLayout_bottom != null){
                        			relativeLayout_bottom.setVisibility(View.GONE);
                        		}
                        	}else{
                        		relativeLayout_newfriend.setVisibility(View.GONE); 
                        		imageView_more.setVisibility(View.VISIBLE);
                        		imageView_share.setVisibility(View.VISIBLE);
                        		relativeLayout_cell.setVisibility(View.VISIBLE);
                        		relativeLayout_chat.setVisibility(View.VISIBLE);
                        	}
                        }

                        // When the response carries a group id, the local UserTable row for this
                        // id is updated with the group id and group name.
                        if(!"".equalsIgnoreCase(otherSetMsg.groupId) && otherSetMsg.groupId != null){                            
                            UserTable userTable = new UserTable(NewUserMessageActivity.this);
                            com.obdario.login.model.UserInfo userInfo = userTable.getUser(userId);
                            userInfo.setGroupId(otherSetMsg.groupId);
                            userInfo.setGroupName(uMsg.groupName);
                            userTable.updateUser(userInfo);
                        }

                    } else {
                        // A status other than 1 shows the server message and closes the screen.
                        ToastUtils.showToast(NewUserMessageActivity.this,
                                jsObj.getString("msg"));
                        finish();
                    }

                } catch (Exception e) {
                    // Any parse or view error is logged with the raw body, and the screen stays as
                    // it was.
                    Log.v("解析json错误", response.getBody());
                    e.printStackTrace();
                }

            }

        });

        request.executePost();
        
    }
    
    /**
     * Creates the whitelist, add-friend and delete requests for the current userId. It is called
     * from the profile handler, so the requests are rebuilt whenever the profile loads again.
     */
    private void initOtherRequests(){    	

        mEditUserCustomerRequest = new EditBlacklistRequest(this);
        mEditUserCustomerRequest.setUserId(userId);
        mEditUserCustomerRequest.setOnResponseListener(new ResponseListener() {
			@Override
			public void onSuccess(ApiResponse response) {
				JSONTokener jsonTokener = new JSONTokener(response.getBody());
				try {
					JSONObject jsonObject = (JSONObject) jsonTokener
							.nextValue();
					if (jsonObject.getInt("status") == 1) {

						ToastUtils.showToast(NewUserMessageActivity.this, "操作成功");
	                	// Flips isPartyA relative to the flag that was sent: sending 1 gives 0,
	                	// and anything else gives 1.
	                	if("1".equals(mEditUserCustomerRequest.getCustomerFlag())){
	                		otherSetMsg.isPartyA = "0";
	                	}else{
	                		otherSetMsg.isPartyA = "1";
	                	}

					} else {
						ToastUtils.showToast(NewUserMessageActivity.this, "操作失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart(ApiResponse response) {
			}

			@Override
			public void onFailure(ApiResponse response) {
			}
		});
    	
        addRequest = new AddFriendRequest(this);
        addRequest.setFriendId(userId);
        addRequest.setOnResponseListener(new ResponseListener() {

            @Override
            public void onFailure(ApiResponse response) {
            }

            @Override
            public void onStart(ApiResponse response) {
            }

            @Override
            public void onSuccess(ApiResponse response) {
                JSONObject jsObj;
                try {
                    jsObj = (JSONObject) new JSONTokener(response.getBody())
                            .nextValue();
                    if (jsObj.getInt("status") == 1) {

                    	// Code 2 sets status 2 and code 3 sets status 3. Any other code keeps the
                    	// status, but the screen still closes below.
                    	if(jsObj.getInt("code") == 2){
							ToastUtils.showToast(NewUserMessageActivity.this, "请求已发送");
							otherSetMsg.status = 2;
                            
                    	}else if(jsObj.getInt("code") == 3){
							ToastUtils.showToast(NewUserMessageActivity.this, "已成功添加为好友");
                            otherSetMsg.status = 3;
                    	}
                    	// Only screens opened with fromSameCity record the new status in
                    	// preferences and in the static flag.
                    	if(fromSameCity){
                        	AppConstants.sameCityUserStateChanged = true;
                    		PreferenceUtils.putString(NewUserMessageActivity.this, "fromSameCityUserId", userId);
                    		PreferenceUtils.putLong(NewUserMessageActivity.this, "fromSameCityUserStateChange", (long) otherSetMsg.status);
                    	}
                    	finish();
                    } else {
                        ToastUtils.showToast(NewUserMessageActivity.this,
                                jsObj.getString("msg"));
                    }

                } catch (Exception e) {
                    Log.v("解析json错误", response.getBody());
                    e.printStackTrace();
                }

            }

        });
        
        deleteRequest = new DeleteFriendRequest(this);
        deleteRequest.setUserId(userId);
        deleteRequest.setOnResponseListener(new ResponseListener() {

            @Override
            public void onFailure(ApiResponse response) {
            	
            }

			@Override
			public void onStart(ApiResponse response) {

			}

            // On status 1, the status becomes 4, the preference change value is 1, the local
            // friend row is removed and the screen closes.
            @Override
            public void onSuccess(ApiResponse response) {
    			JSONTokener jsonTokener = new JSONTokener(response
    					.getBody());
    			try {
    				JSONObject jsonObject = (JSONObject) jsonTokener
    						.nextValue();
    				if (jsonObject.getInt("status") == 1) {
						ToastUtils.showToast(NewUserMessageActivity.this, "删除成功");
						otherSetMsg.status = 4;
                    	if(fromSameCity){
                        	AppConstants.sameCityUserStateChanged = true;
                    		PreferenceUtils.putString(NewUserMessageActivity.this, "fromSameCityUserId", userId);
                    		PreferenceUtils.putLong(NewUserMessageActivity.this, "fromSameCityUserStateChange", 1L);
                    	}
                        //删除好友记录
                        FriendTable friendTable = new FriendTable(NewUserMessageActivity.this);
                        friendTable.deleteFriend(userId);
                        
                    	finish();
    					
    				}else{
						ToastUtils.showToast(NewUserMessageActivity.this, "删除失败");
    				}
    			} catch (JSONException e) {
    				e.printStackTrace();

    			}
            }

        });
        
    }

    /**
     * Appends works tiles, two per row, into layout_eg_data. Rows are not cleared, so each
     * load-more page adds below the earlier ones. A new row is inflated when i is even, so 5 items
     * make rows of 2, 2 and 1.
     */
    private void showEgsTag(ArrayList<EgItem> egItems) {
        layout_eg_show.setVisibility(View.VISIBLE);
        textView_eg_tip.setVisibility(View.GONE);
        button_eg_tipUpLoad.setVisibility(View.GONE);

		DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.icon_product_bg)
			.showImageOnFail(R.drawable.icon_product_bg)
		    .resetViewBeforeLoading(true)
		    .cacheOnDisk(true)
		    .imageScaleType(ImageScaleType.EXACTLY)
		    .bitmapConfig(Bitmap.Config.RGB_565)
		    .considerExifParams(true)
		    .build();         
        LinearLayout weixinItem = null;
        for (int i = 0; i < egItems.size(); i++) {
        	// two items per row
        	if(i % 2 == 0){
                weixinItem = (LinearLayout) LayoutInflater
                        .from(NewUserMessageActivity.this).inflate(
                                R.layout.otherusermessage_eg_item, null);
                
                layout_eg_data.addView(weixinItem);
        	}
            RelativeLayout weiXinLayout = null;

            weiXinLayout = (RelativeLayout) LayoutInflater
                    .from(NewUserMessageActivity.this).inflate(
                            R.layout.otherusermessage_eg_item_item, null);
			RoundImageView imageView = (RoundImageView) weiXinLayout
					.findViewById(R.id.iv_eg_product);
            TextView textView_title = (TextView)weiXinLayout.findViewById(R.id.tv_eg_title);
	        Display display = getWindowManager().getDefaultDisplay();
	        // Tile sizes come from the screen width and are cached after the first tile. On a 1080
	        // px screen the margin is 1080*10/720 = 15, the height 345 and the width 510.
	        if(marginSize == 0){
		        marginSize = display.getWidth()*10/720;
	        }
	        if(layoutHeight == 0){
	        	layoutHeight = display.getWidth()*230/720;
	        }
	        if(layoutWidth == 0){
	        	layoutWidth = display.getWidth()*340/720;
	        }
	        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(layoutWidth,layoutHeight);
	        params.setMargins(marginSize, marginSize, marginSize, marginSize);
	        weiXinLayout.setLayoutParams(params);
            
            EgItem egItem = egItems.get(i);
            
            ImageView imageView_video = (ImageView)weiXinLayout.findViewById(R.id.iv_eg_video);
            // The video marker shows for any item with at least one video.
            if(egItem.videoCount > 0){
            	imageView_video.setVisibility(View.VISIBLE);
            }else{
            	imageView_video.setVisibility(View.GONE);
            }
            
            textView_title.setText(egItem.title);
            
            // Only an empty faceImg skips loading, which leaves the inflated default image.
            if(!"".equals(egItem.faceImg)){
	            ImageLoader.getInstance().displayImage(egItem.faceImg,
	                    imageView, options, null);
            }
            // Items with an empty url get no click action.
            if(!"".equals(egItem.url)){
                weiXinLayout.setTag(egItem.url);
                weiXinLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(NewUserMessageActivity.this,
                                WebMoreActivity.class);
                        intent.putExtra("url", v.getTag().toString());
                        startActivity(intent);

                    }

                });
            }

            // weixinItem is set on the first pass because 0 is even, so every tile lands in the
            // latest row.
            if(weixinItem != null){
            	weixinItem.addView(weiXinLayout);
            }

        }
    }

    /**
     * 请求电子作品
     * @param user_id
     */
    private void  request_EgProducts(String user_id){
    	
        // Creates a fresh paged request each time the works tab loads. The handler parses posts
        // into EgItem values and either shows the empty tip or appends tiles.
        egRequest = new PostRequest (this);
        egRequest.setUserId(user_id);
        egRequest.setOnResponseListener(new ResponseListener() {

            @Override
            public void onFailure(ApiResponse response) {
            	
            }

			@Override
			public void onStart(ApiResponse response) {
			}

            @Override
            public void onSuccess(ApiResponse response) {
                JSONObject jsObj;
                try {
                    jsObj = (JSONObject) new JSONTokener(response.getBody())
                            .nextValue();
                    if (jsObj.getInt("status") == 1) {
                        
                        // Marks the tab as loaded so that ShowDataWithNet does not ask again.
                        otherSetMsg.egLoaded = true;
                        
                        JSONObject msgObj = jsObj.getJSONObject("msg");
                        JSONArray jsonArray = msgObj.getJSONArray("posts");
                        ArrayList<EgItem> egItems = new ArrayList<EgItem>();
                        if(jsonArray.length() > 0){
                        	for(int i=0; i<jsonArray.length(); i++){
                        		JSONObject itemObj = (JSONObject) jsonArray.get(i);
                        		
                        		EgItem egItem = new EgItem();
                        		
                        		egItem.id = itemObj.getString("id");
                        		egItem.title = itemObj.getString("title");
                        		egItem.faceImg = itemObj.getString("faceimg");
                        		egItem.url = itemObj.getString("url");
                        		egItem.imgCount = itemObj.getInt("imgs");
                        		egItem.videoCount = itemObj.getInt("videos");
                        		
                        		egItems.add(egItem);
                        		
                        	}
                        }
                        
        		        // The empty tip with its upload button appears only when getPage() is 1.
        		        // An empty later page still calls showEgsTag, which then adds nothing.
        		        if(egRequest.getPage()==1 && egItems.size() == 0){

			                layout_eg_show.setVisibility(View.GONE);
							textView_eg_tip.setText("太懒了，还没上传作品");
							textView_eg_tip.setVisibility(View.VISIBLE);
							button_eg_tipUpLoad.setVisibility(View.VISIBLE);
			                
			            }else{
			                showEgsTag(egItems);
			            }
                        
                        // For example, after page 1 with loadMore 1 the page becomes 2, and the
                        // next tap on button_eg_more posts page 2.
                        if(msgObj.getInt("loadMore") == 1){
                        	egRequest.setPage(egRequest.getPage()+1);
                        	button_eg_more.setVisibility(View.VISIBLE);;
                        }else{
                        	button_eg_more.setVisibility(View.GONE);;
                        }
                        
                    } else {
                        ToastUtils.showToast(NewUserMessageActivity.this,
                                jsObj.getString("msg"));
                    }

                } catch (Exception e) {
                    Log.v("解析json错误", response.getBody());
                    e.printStackTrace();
                }

            }

        });

        egRequest.executePost();
    }
    
    /**
     * Appends one block per month with one row per day, so later pages follow earlier ones. Each
     * day row shows five slot icons: a slot with the value "0" gets the drawable ending in 0, and
     * any other value, null included, gets the one ending in 1.
     */
    private void showScheduleTag(ArrayList<ScheduleMonth> schMonths) {
        layout_sch_show.setVisibility(View.VISIBLE);
        
        textView_tip.setVisibility(View.VISIBLE);
        textView_main_tip.setVisibility(View.GONE);
        button_sch_tipUpLoad.setVisibility(View.GONE);
        
		for(ScheduleMonth schMonth:schMonths){        	

            LinearLayout oneMonthLayout = (LinearLayout) LayoutInflater.from(
                    NewUserMessageActivity.this).inflate(
                    R.layout.otherusermessage_sch_item, null);
            
            TextView textView_month = (TextView)oneMonthLayout.findViewById(R.id.tv_sch_oneMonth);
            
            textView_month.setText(schMonth.month);
            
			for(ScheduleDay schDay:schMonth.days){
				
				RelativeLayout dayLayout = (RelativeLayout) LayoutInflater.from(
	                    NewUserMessageActivity.this).inflate(
	                    R.layout.otherusermessage_sch_item_item, null);
				
				TextView textView_tv = (TextView) dayLayout
						.findViewById(R.id.textView_day);
				textView_tv.setText(schDay.day + "  " + schDay.week);

				ImageView schImageView = (ImageView) dayLayout
						.findViewById(R.id.imageView_schedule1);
				ImageView schImageView2 = (ImageView) dayLayout
						.findViewById(R.id.imageView_schedule2);
				ImageView schImageView3 = (ImageView) dayLayout
						.findViewById(R.id.imageView_schedule3);
				ImageView schImageView4 = (ImageView) dayLayout
						.findViewById(R.id.imageView_schedule4);
				ImageView schImageView5 = (ImageView) dayLayout
						.findViewById(R.id.imageView_schedule5);

				if ("0".equals(schDay.schedule1)) {
					schImageView.setImageResource(R.drawable.mealtimes_10);
				} else {
					schImageView.setImageResource(R.drawable.mealtimes_11);
				}
				if ("0".equals(schDay.schedule2)) {
					schImageView2.setImageResource(R.drawable.mealtimes_20);
				} else {
					schImageView2.setImageResource(R.drawable.mealtimes_21);
				}
				if ("0".equals(schDay.schedule3)) {
					schImageView3.setImageResource(R.drawable.mealtimes_30);
				} else {
					schImageView3.setImageResource(R.drawable.mealtimes_31);
				}
				if ("0".equals(schDay.schedule4)) {
					schImageView4.setImageResource(R.drawable.mealtimes_40);
				} else {
					schImageView4.setImageResource(R.drawable.mealtimes_41);
				}
				if ("0".equals(schDay.schedule5)) {
					schImageView5.setImageResource(R.drawable.mealtimes_50);
				} else {
					schImageView5.setImageResource(R.drawable.mealtimes_51);
				}
				
				oneMonthLayout.addView(dayLayout);
				
			}
			
			layout_sch_data.addView(oneMonthLayout);
		}
        
    }
    /**
     * 请求档期
     * @param user_id
     */
    private void  request_Schedules(String user_id){
    	
		// Same paging pattern as the works tab. Months, each with a posts array of days, are
		// parsed into ScheduleMonth and ScheduleDay values.
		userSchRequest = new ScheduleListRequest(
				this);
		userSchRequest.setUserId(user_id);
        userSchRequest.setOnResponseListener(new ResponseListener() {

            @Override
            public void onFailure(ApiResponse response) {
            	
            }

			@Override
			public void onStart(ApiResponse response) {

			}

            @Override
            public void onSuccess(ApiResponse response) {
                JSONObject jsObj;
                try {
                    jsObj = (JSONObject) new JSONTokener(response.getBody())
                            .nextValue();
                    if (jsObj.getInt("status") == 1) {
                        
                        // Set before parsing, so a missing key further down still leaves the tab
                        // marked as loaded.
                        otherSetMsg.scheduleLoaded = true;

                        JSONObject msgObj = jsObj.getJSONObject("msg");
                        JSONArray jsonArray = msgObj.getJSONArray("posts");
						ArrayList<ScheduleMonth> schMonths = new ArrayList<ScheduleMonth>();
						if (jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject monthObj = (JSONObject) jsonArray
										.get(i);

								ScheduleMonth schMonth = new ScheduleMonth();

								schMonth.month = monthObj.getString("month");

								ArrayList<ScheduleDay> schDays = new ArrayList<ScheduleDay>();

								JSONArray daysArray = monthObj
										.getJSONArray("posts");
								if (daysArray.length() > 0) {
									for (int j = 0; j < daysArray.length(); j++) {
										JSONObject dayObj = (JSONObject) daysArray
												.get(j);

										ScheduleDay schDay = new ScheduleDay();

										schDay.date = dayObj.getString("date");
										schDay.day = dayObj.getString("day");
										schDay.week = dayObj.getString("week");
										schDay.schedule1 = dayObj
												.getString("schedule1");
										schDay.schedule2 = dayObj
												.getString("schedule2");
										schDay.schedule3 = dayObj
												.getString("schedule3");
										schDay.schedule4 = dayObj
												.getString("schedule4");
										schDay.schedule5 = dayObj
												.getString("schedule5");

										schDays.add(schDay);

									}
								}
								schMonth.days = schDays;
								schMonths.add(schMonth);

							}
						}

						// An empty first page shows the empty tip with its upload button and hides
						// textView_tip.
						if (userSchRequest.getPage() == 1
								&& schMonths.size() == 0) {

							layout_sch_show.setVisibility(View.GONE);
							
	                        textView_tip.setVisibility(View.GONE);
							textView_main_tip.setText("太懒了，还没创建档期");
							textView_main_tip.setVisibility(View.VISIBLE);
							button_sch_tipUpLoad.setVisibility(View.VISIBLE);
							
						} else {
							showScheduleTag(schMonths);
						}
						
                        // When loadMore is 1, the page is advanced and the more button shown;
                        // otherwise the button is hidden.
                        if(msgObj.getInt("loadMore") == 1){
							userSchRequest.setPage(userSchRequest.getPage() + 1);
                        	button_sch_more.setVisibility(View.VISIBLE);
                        }else{
                        	button_sch_more.setVisibility(View.GONE);;
                        }

                        
					} else {

						// For a status other than 1, the server message goes into the main tip
						// instead of a toast.
						layout_sch_show.setVisibility(View.GONE);
						textView_tip.setVisibility(View.GONE);
						textView_main_tip.setText(jsObj.getString("msg"));
						textView_main_tip.setVisibility(View.VISIBLE);
					}

                } catch (Exception e) {
                    Log.v("解析json错误", response.getBody());
                    e.printStackTrace();
                }

            }

        });
		userSchRequest.executePost();            

    }
    
    /**
     * Rebuilds the service list. It clears layout_service_data first, so after a load-more only
     * the newest page's items remain. On a 1080 px screen each row has a top margin of 1080*20/720
     * = 30, a height of 300 and a width of 1080.
     */
    private void showServersTag(ArrayList<ServiceItem> servers) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_product_bg)
				.showImageOnFail(R.drawable.icon_product_bg)
				.resetViewBeforeLoading(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.build();
        
        Display display = getWindowManager().getDefaultDisplay();
        int margin = display.getWidth()*20/720;
        int  itemHeight = display.getWidth()*200/720;
        int width = display.getWidth()*720/720;
        
        layout_service_data.removeAllViews();
        
        for (int i = 0; i < servers.size(); i++) {
            RelativeLayout serverLayout = null;

            serverLayout = (RelativeLayout) LayoutInflater
                    .from(NewUserMessageActivity.this).inflate(
                            R.layout.otherusermessage_server_item, null);
            
			ImageView imageView = (ImageView) serverLayout
					.findViewById(R.id.imageView_face);
            TextView title = (TextView)serverLayout.findViewById(R.id.tv_title);
            TextView typeName = (TextView)serverLayout.findViewById(R.id.tv_typeName);
            TextView priceText = (TextView)serverLayout.findViewById(R.id.tv_price);
	        
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, itemHeight);
            lp.setMargins(0, margin, 0, 0);
            serverLayout.setLayoutParams(lp);

            ServiceItem serviceItem = servers.get(i);            
            title.setText(serviceItem.title);
            typeName.setText(serviceItem.typeName);
            // The price text gets a yen sign in front.
            priceText.setText("￥"+serviceItem.price);
            if(!"".equals(serviceItem.faceUrl)){
	            // imageUrlSuffix is appended to faceUrl; an empty faceUrl keeps the default image.
	            ImageLoader.getInstance().displayImage(serviceItem.faceUrl + AppConstants.imageUrlSuffix,imageView, options, null);
            }

            // The tag carries the service id, which the click reads back to open
            // ServiceShowActivity together with this userId.
            serverLayout.setTag(serviceItem.id);
            serverLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(NewUserMessageActivity.this,
                            ServiceShowActivity.class);
                    intent.putExtra("id", v.getTag().toString());
                    intent.putExtra("userId", userId);
                    startActivity(intent);

                }

            });

            layout_service_data.addView(serverLayout);

        }

    }
    /**
     * 请求服务
     * @param user_id
     */
    private void  request_Services(String user_id){
    	
		// Paged like the other tabs, but there is no page check here, so an empty result on any
		// page shows the empty tip and clears the list.
		userserviceRequest = new ServiceListRequest(this);
		userserviceRequest.setUserId(user_id);
        userserviceRequest.setOnResponseListener(new ResponseListener() {

            @Override
            public void onFailure(ApiResponse response) {
            	
            }

			@Override
			public void onStart(ApiResponse response) {

			}

            @Override
            public void onSuccess(ApiResponse response) {
                JSONObject jsObj;
                try {
                    jsObj = (JSONObject) new JSONTokener(response.getBody())
                            .nextValue();
                    if (jsObj.getInt("status") == 1) {
                        
                        // Set before parsing, so a later parse error still counts the tab as
                        // loaded.
                        otherSetMsg.serviceLoaded = true;
                        
				        ArrayList<ServiceItem> serviceItems = new ArrayList<ServiceItem>();
				        JSONObject msgObj = jsObj.getJSONObject("msg");
			            
			            JSONArray serverList = msgObj.getJSONArray("posts");
			            if(serverList.length() > 0){
			            	for(int i=0; i<serverList.length(); i++){
			            		
			            		JSONObject serverObj = (JSONObject) serverList.get(i);
			            		ServiceItem serviceItem = new ServiceItem();
			            		
			            		serviceItem.id = serverObj.getString("id");
			            		serviceItem.title = serverObj.getString("title");
			            		serviceItem.faceUrl = serverObj.getString("faceUrl");
			            		serviceItem.typeName = serverObj.getString("typeName");
			            		serviceItem.price = serverObj.getString("price");	
			            		serviceItems.add(serviceItem);
			            	}
			            }
			
			            if ((serviceItems.size() == 0)){
			                
			                textView_service_tip.setText("太懒了，还没发布服务");
							textView_service_tip.setVisibility(View.VISIBLE);
							button_service_tipUpLoad.setVisibility(View.VISIBLE);
							layout_service_data.removeAllViews();
			            }else{
			            	textView_service_tip.setVisibility(View.GONE);
				            button_service_tipUpLoad.setVisibility(View.GONE);
				            
			                showServersTag(serviceItems);
			            }
                        
                        // When loadMore is 1, the page is advanced and the more button shown for
                        // the next page.
                        if(msgObj.getInt("loadMore") == 1){
                        	userserviceRequest.setPage(userserviceRequest.getPage() + 1);
                        	button_service_more.setVisibility(View.VISIBLE);;
                        }else{
                        	button_service_more.setVisibility(View.GONE);;
                        }

                    } else {
                    	
		                // For a status other than 1, the service container is hidden and the
		                // message is toasted.
		                layout_service_show.setVisibility(View.GONE);
		                
                        ToastUtils.showToast(NewUserMessageActivity.this,
                                jsObj.getString("msg"));
                    }

                } catch (Exception e) {
                    Log.v("解析json错误", response.getBody());
                    e.printStackTrace();
                }

            }
        });
		userserviceRequest.executePost();            

    }
	
	/**
	 * Profile fields for the data tab, filled from either the server response or a local row.
	 * Local rows leave isOften and chatStatus at 0.
	 */
	class UserInfo{
		String avatar;

		int jobId;

		String username;

		/**
		 * 1 and 2 select the two gender labels; other values count as not set.
		 */
		int sex;
        
        /**
         * 0 or 1. The often request flips it, and the toggle labels follow it.
         */
        int isOften;

		String location;
		
		String groupName;
		
		String phone;

		String groupIdUrl;
		
		String content;
		
		/**
		 * 1 allows opening a chat; otherwise chatErrorMsg is shown.
		 */
		int chatStatus;

		String chatErrorMsg;
	}

	/**
	 * One month of schedule rows; month is shown as the block heading.
	 */
	class ScheduleMonth{
		String month;

		ArrayList<ScheduleDay> days;
	}
	
	class ScheduleDay{
		String date;

		String day;
		
		String week;
		
		/**
		 * Each of the five slot values is compared with "0" to choose between two icons.
		 */
		String schedule1;
		
		String schedule2;
		
		String schedule3;
		
		String schedule4;
		
		String schedule5;
	}
	
	/**
	 * One works tile; videoCount above 0 shows the video marker.
	 */
	class EgItem{
		String id;
		String title;
		String faceImg;
		String url;
		int imgCount;
		int videoCount;

	}
	
	class ServiceItem{
		String id;
		String title;
		String faceUrl;
		String typeName;
		String price;
	}
	
	/**
	 * The four loaded flags decide whether ShowDataWithNet sends a request. The share fields feed
	 * both share paths, isPartyA drives the whitelist label, and status decides which controls
	 * show: 2 after a sent request, 3 after a friend add, 4 after delete.
	 */
	class OtherSetMsg{
		boolean userInfoLoaded = false;
		boolean egLoaded = false;
		boolean scheduleLoaded = false;
		boolean serviceLoaded = false; 
		
		String shareTitle;
		String shareUrl;
		String shareImg;
		String shareContent;
		
		String groupId;
	    String isPartyA;
		int status;

	}
	
	/**
	 * 微信分享异步
	 */
	public class BitmapShareTask extends AsyncTask{
		/**
		 * true shares to the WeChat timeline and false to a chat.
		 */
		boolean toTimeline = true;

		public BitmapShareTask(boolean toTimeline){
			this.toTimeline = toTimeline;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Runs on the background thread. It sends a plain HTTP GET for the first URL, reads the
		 * body into memory in 1 KB chunks and decodes it. A status other than 200, or any
		 * exception, gives null, and the finally block shuts down the client's connections in
		 * every case.
		 */
		protected Bitmap downloadBitmap(String... url_array) {
		    HttpClient client = new DefaultHttpClient();
		    HttpGet getRequest = new HttpGet(url_array[0]);
		    Bitmap bitmap = null;
		    try {
		        HttpResponse response = client.execute(getRequest);
		        final int statusCode = response.getStatusLine().getStatusCode();
		        if (statusCode == HttpStatus.SC_OK) { 
		        	InputStream ism = response.getEntity().getContent();
		            ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		            byte[] buffer = new byte[1024];
		            int length = 0;
		            while((length = ism.read(buffer)) != -1) {
		            	baos.write(buffer, 0, length);
		            }
					byte[] bytes = baos.toByteArray();
					bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
					ism.close();
					baos.close();
		        } 
		    } catch (Exception e) { 
		    } finally {
		    	client.getConnectionManager().shutdown();
		    }
		    if(bitmap != null){
		    	// Only a decoded bitmap is passed through BitmapUtil.scaleBitmap with 90, 90.
		    	bitmap = BitmapUtil.scaleBitmap(bitmap, 90, 90);
		    }
		    return bitmap;
		}
		
		@Override
		protected void onPostExecute(Object result) {
		    super.onPostExecute(result);
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = otherSetMsg.shareUrl;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = otherSetMsg.shareTitle;
            msg.description = otherSetMsg.shareContent;
            Bitmap thumb = (Bitmap)result;
            msg.thumbData = ThumbUtils.bmpToByteArray(thumb, true);						
            if(toTimeline){
            	WeChatShareHelper.shareToTimeline(NewUserMessageActivity.this, msg);
            }else{
            	WeChatShareHelper.shareToSession(NewUserMessageActivity.this, msg);    				            	
            }
		}

		@Override
		protected Object doInBackground(Object... params) {
			return downloadBitmap(((String[])params));
		}

	}
    
}
