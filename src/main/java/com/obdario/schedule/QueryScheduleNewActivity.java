/*
 * Shows, for one date, one area id (cid) and one job type, a list of groups and a paged list of
 * people, each fetched by its own request object. Picking a new date, a district in the two-list
 * address picker, or a job tab changes that shared state and calls initDataFromWeb, which re-sends
 * both requests with the person list back on page one. Further person pages load when a scroll
 * comes to rest near the bottom while the "more" footer is visible, so that footer doubles as the
 * has-more flag. Person rows can dial a phone or send a friend request through a third request
 * whose replies come to this activity's own listener methods. The person reply also carries the
 * share data used by a long press on the address button.
 */
package com.obdario.schedule;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obdario.AppConstants;
import com.obdario.BaseActivity;
import com.obdario.api.ApiResponse;
import com.obdario.api.ResponseListener;
import com.obdario.db.table.AddressTable;
import com.obdario.db.table.JobTable;
import com.obdario.db.table.UserTable;
import com.obdario.login.bean.AddressItem;
import com.obdario.login.model.JobType;
import com.obdario.login.model.UserInfo;
import com.obdario.mine.EditScheduleSetNewActivity;
import com.obdario.mine.NewUserMessageActivity;
import com.obdario.partner.request.AddFriendRequest;
import com.obdario.schedule.adapter.AddressAdapter_Qu;
import com.obdario.schedule.adapter.AddressAdapter_shi;
import com.obdario.schedule.request.PersonScheduleRequest;
import com.obdario.schedule.request.TeamScheduleRequest;
import com.obdario.schedule.utils.ScheduleUtils;
import com.obdario.utils.ConfirmDialog;
import com.obdario.utils.PreferenceUtils;
import com.obdario.utils.ToastUtils;
import com.obdario.utils.widget.CircleImageView;
import com.obdario.utils.widget.datepicker.DatePickerHelper;
import com.obdario.utils.widget.dialog.PMProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.viewgroup.zongdongyuan.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class QueryScheduleNewActivity extends BaseActivity implements OnClickListener, ResponseListener {
	
	LayoutInflater inflater;
	
	DisplayImageOptions options;
	/**
	 * Area id sent with the person request; set by initCid from preferences, the current user or a
	 * fallback, and changed by the district list.
	 */
	int cid;
	/**
	 * Digit-only date string as year, two-digit month and two-digit day; it is parsed with
	 * Integer.valueOf, so it must stay numeric.
	 */
	String date;
	String dateName;
	
	TextView textView_title_person,textView_title_team;
	LinearLayout linearLayout_schedule_user,linearLayout_schedule_team;
		
	TeamScheduleRequest mRequest_team;
	PersonScheduleRequest mRequest_person;
	PMProgressDialog dialog;

	Button button_date_confirm,button_date_cancel;
	TextView textView_date;
	RelativeLayout relativeLayout_date,relativeLayout_datechooseview;
	DatePickerHelper mMeachilDatePicker;
	View view_date;

	Button button_addr;
	ListView listView_msg01, listView_msg02;
	AddressAdapter_shi mAddressAdapter_Shi;
	AddressAdapter_Qu mAddressAdapter_Qu;
	RelativeLayout relativeLayout_addr2;
	View view_addr2;
	ArrayList<AddressItem> mDatas_Shi;
	ArrayList<AddressItem> mDatas_Qu;
	AddressTable mTable;
	
	ImageView image_search;
	RelativeLayout layout_more;
	TextView textView_ShowHere;
	ImageView imageView_back;
	
	LinearLayout layout_scroll;
	ScrollView scrollView1;
	
	LinearLayout linearlayou_job;
	HorizontalScrollView hScrollViewJob;
	
	int color_tv_normal, color_tv_selected;
	/**
	 * Job tab currently drawn as selected, so the next tap can turn its colour and marker back
	 * off.
	 */
	RelativeLayout  lastSelectedLayout;
	
	AddFriendRequest addRequest;
	
	/**
	 * 分享的链接
	 */
	String shareUrl = "",reviewUrl_User = "",shareTitle = "",shareContent = "",shareImg = "";
	/**
	 * 存储cid的key
	 */
	private String shareSaveKey = "cid";
	
	/**
	 * Ends the page timing that onResume starts, so each visible period is counted once.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		/**
		 * 友盟统计
		 * */
		MobclickAgent.onPageEnd("QueryScheduleNewActivity");
	}

	@Override
	protected void onResume() {
		super.onResume();
		/**
		 * 友盟统计
		 * */
		MobclickAgent.onPageStart("QueryScheduleNewActivity");
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.queryschedulenew);
		// The friend request reports to this activity's own onStart, onSuccess and onFailure,
		// unlike the two schedule requests, which get anonymous listeners in initObjects.
		addRequest = new AddFriendRequest(this);
		addRequest.setOnResponseListener(this);
					
		// Order matters: initObjects builds the dialog and both requests, initAllViews reads the
		// date and sets cid, and only then can initDataFromWeb fill and send the requests.
		initObjects();
		initAllViews();
		initDataFromWeb();
					
		scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
		layout_scroll = (LinearLayout) findViewById(R.id.layout_scroll);
		scrollView1.setOnTouchListener(new OnTouchListener() {
			private int lastScrollY = 0;
			// Message code that marks the scroll-check messages this handler posts to itself.
			private int scrollCheckWhat = -9983761;
			Handler scrollHandler = new Handler(){
				@Override
				public void handleMessage(android.os.Message msg) {
					super.handleMessage(msg);
					View view = (View) msg.obj;
					// Polls every 5 ms after the finger lifts: if the scroll offset has not moved
					// since the last check, the fling has ended and the bottom check runs;
					// otherwise the new offset is stored and another check is queued.
					if(msg.what == scrollCheckWhat){
						//滑动 停止
						if(lastScrollY == view.getScrollY()){
							checkLoadMore(view);
						}else{
							scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(scrollCheckWhat, view), 5);
							lastScrollY = view.getScrollY();
						}
					}
				}
			};
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(scrollCheckWhat, view), 5);
				}
				return false;
			}
			
			
			// Loads the next person page when the visible bottom plus twice the footer height
			// reaches the content height. With scrollY 1400, height 800 and footer 50,
			// 1400+800+100 = 2300 triggers for content 2300 px tall.
			private void checkLoadMore(Object obj) {
				ScrollView scrollView = (ScrollView) obj;
				if (layout_more.getVisibility() == View.VISIBLE) {
                    // 滚动到底部
					if (scrollView.getScrollY() + scrollView.getHeight() + layout_more.getHeight() *2 >= layout_scroll.getMeasuredHeight()) {
						//加载更多数据
						mRequest_person.setPage(mRequest_person.getPage() + 1);
						// Hiding the footer before sending keeps later scroll checks from asking
						// for the same page again; onSuccess shows it again only when the server
						// reports more.
						layout_more.setVisibility(View.GONE);
						mRequest_person.executePost();
	                }
                }
			}
		});
	}

	/**
	 * Resets the person list to page 1, so its reply clears the old rows before adding new ones.
	 * The team request only gets the job id.
	 */
	private void initDataFromWeb() {
		mRequest_team.setJobId(mjobId+"");
		mRequest_team.executePost();
		
		mRequest_person.setCid(cid+"");
		mRequest_person.setDate(date);
		mRequest_person.setJobId(mjobId+"");
		mRequest_person.setPage(1);
		mRequest_person.executePost();
	}
	
	/**
	 * Paging listener for list views: it fires only when exactly three items lie below the visible
	 * ones. With 20 items, first 7 and 10 visible, 20 == 7+10+3 asks for the next page.
	 */
	OnScrollListener loadListener = new OnScrollListener() {
		// 滚动状态改变时调用方法
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		// 判断是否拉到最底部
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			if (totalItemCount == (firstVisibleItem + visibleItemCount + 3)) {
				if (layout_more.getVisibility() == View.VISIBLE) {
					//加载更多数据
					mRequest_person.setPage(mRequest_person.getPage() + 1);
					mRequest_person.executePost();
				}
			}
		}
	};

	private void initObjects() {
		dialog = new PMProgressDialog(this);
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Rows with an empty or failed avatar URL fall back to the default head icon, and disk
		// caching keeps avatars across rows and reloads.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_head_s)
				.showImageOnFail(R.drawable.icon_head_s)
				.resetViewBeforeLoading(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.build();
		mRequest_team = new TeamScheduleRequest(this);
		mRequest_person = new PersonScheduleRequest(this);

		mRequest_team.setOnResponseListener(new ResponseListener() {

			@Override
			public void onStart(ApiResponse response) {
			}

			@Override
			public void onSuccess(ApiResponse response) {
				try {
					String jsonString = response.getBody();
					JSONObject  jsonObject = (JSONObject) new JSONTokener(jsonString)
					.nextValue();
					// Only status 1 fills the group list; any other status and onFailure leave the
					// current group rows as they are.
					int status = jsonObject.getInt("status");
					if (status == 1) {
						JSONObject msg = jsonObject.getJSONObject("msg");
						
						List<GroupItem> items = new ArrayList<QueryScheduleNewActivity.GroupItem>();
						
						JSONArray jsonArray = msg.getJSONArray("posts");
						int length = jsonArray.length();
						for(int i=0;i<length;i++){
							JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
							GroupItem  item = new GroupItem();
							item.id = jsonObject1.getString("id");
							item.title = jsonObject1.getString("title");
							item.avatar = jsonObject1.getString("avatar");
							items.add(item);
						}
						
						// A missing key in any post throws JSONException, so the catch below shows
						// a failure toast instead of a partial list.
						refreshGroupLayout(items);
						
					}
				} catch (Exception e) {
					ToastUtils.showToast(QueryScheduleNewActivity.this, "操作失败！");
					Log.v("解析json错误", response.getBody());
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(ApiResponse response) {
			}
		});
		
		mRequest_person.setOnResponseListener(new ResponseListener() {

			@Override
			public void onStart(ApiResponse response) {
				dialog.setMsgText(getString(R.string.handle));
				
				// Only the first page shows the progress dialog, so later pages load behind the
				// visible list.
				if (mRequest_person.getPage() == 1) {
					dialog.show();
				}
			}

			@Override
			public void onSuccess(ApiResponse response) {

				dialog.dismiss();				
				try {
					String jsonString = response.getBody();
					JSONObject  jsonObject = (JSONObject) new JSONTokener(jsonString)
					.nextValue();
					int status = jsonObject.getInt("status");
					if (status == 1) {
						JSONObject msg = jsonObject.getJSONObject("msg");
						
						//分享信息数据解析
						JSONObject shareInfoObject = msg.getJSONObject("shareInfo");
						shareUrl = shareInfoObject.getString("shareUrl");
						shareTitle = shareInfoObject.getString("shareTitle");
						shareContent = shareInfoObject.getString("shareContent");
						reviewUrl_User = shareInfoObject.getString("reviewUrl");
						shareImg = shareInfoObject.getString("shareImg");
						
						
						List<PersonItem> items = new ArrayList<QueryScheduleNewActivity.PersonItem>();
						
						JSONArray jsonArray = msg.getJSONArray("posts");
						int length = jsonArray.length();
						for(int i=0;i<length;i++){
							JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
							PersonItem  item = new PersonItem();
							item.id = jsonObject1.getString("id");
							item.username = jsonObject1.getString("username");
							item.avatar = jsonObject1.getString("avatar");
							item.groupId = jsonObject1.getString("groupid");
							item.phone = jsonObject1.getString("phone");
							item.scheduleInfo  = jsonObject1.getInt("scheduleInfo");
							item.isOften = jsonObject1.getString("isOften");
							// scheduleInfo 1 means the five slot values are present; any other
							// value means only errTips is sent, which refreshUserLayout shows
							// instead of the slot icons.
							if(item.scheduleInfo == 1){
								JSONObject jsonObject2 = jsonObject1.getJSONObject("scheduleArr");
								item.schedule1 = jsonObject2.getInt("schedule1");
								item.schedule2 = jsonObject2.getInt("schedule2");
								item.schedule3 = jsonObject2.getInt("schedule3");
								item.schedule4 = jsonObject2.getInt("schedule4");
								item.schedule5 = jsonObject2.getInt("schedule5");
							}else{
								item.errTips = jsonObject1.getString("errTips");
							}
							items.add(item);
						}
						
						refreshUserLayout(items);
						
						// A loadMore of 0 hides the footer, which stops both the scroll check and
						// the list listener from asking for more pages.
						if(msg.getInt("loadMore") == 0){
							layout_more.setVisibility(View.GONE);
						}else{
							layout_more.setVisibility(View.VISIBLE);
						}
						
					} else {
						// Handles a non-success status the same way as onFailure before showing
						// the server's message.
						if (mRequest_person.pageBack()) {
							layout_more.setVisibility(View.VISIBLE);
						}
						ToastUtils.showToast(QueryScheduleNewActivity.this, jsonObject.getString("msg"));
					}
				} catch (Exception e) {
					ToastUtils.showToast(QueryScheduleNewActivity.this, "操作失败！");
					Log.v("解析json错误", response.getBody());
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(ApiResponse response) {
				dialog.dismiss();
				// A failed later page goes back one page and shows the footer again, so the next
				// scroll asks for it once more.
				if (mRequest_person.pageBack()) {
					layout_more.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void initAllViews() {
		
		image_search = (ImageView) findViewById(R.id.image_search);
		image_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the current date, area and job id so the search screen queries under the
				// same filters.
				Intent searchIntent = new Intent(QueryScheduleNewActivity.this,SearchUserSchduleMoreActivity.class);
				searchIntent.putExtra("date", date);
				searchIntent.putExtra("cid", cid);
				searchIntent.putExtra("mjobId", mjobId+"");
				startActivity(searchIntent);
			}
		});
		
		imageView_back = (ImageView) findViewById(R.id.imageView_back);
		imageView_back.setOnClickListener(this);
		
		textView_ShowHere = (TextView) findViewById(R.id.textView_ShowHere);
		textView_ShowHere.setOnClickListener(this);
		button_addr = (Button) findViewById(R.id.button_addr);
		button_addr.setOnClickListener(this);
		// 分享按钮长按点击事件
		button_addr.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				showShareItems();
				// Returning true consumes the long press, which keeps the regular click from
				// following it on release.
				return true;
			}
		});
		
		// The launching intent must supply the date; a missing or non-numeric value fails in
		// Integer.valueOf on the next line.
		date = getIntent().getStringExtra("date");
		dateName = ScheduleUtils.formatDate(Integer.valueOf(date));
		
		layout_more = (RelativeLayout) findViewById(R.id.layout_more);
		
		textView_title_person = (TextView) findViewById(R.id.textView_title_person);
		textView_title_team = (TextView) findViewById(R.id.textView_title_team);
		linearLayout_schedule_user = (LinearLayout) findViewById(R.id.linearLayout_schedule_user);
		linearLayout_schedule_team = (LinearLayout) findViewById(R.id.linearLayout_schedule_team);
		
		
		relativeLayout_date = (RelativeLayout) findViewById(R.id.relativeLayout_date);
		textView_date = (TextView) findViewById(R.id.textView_date);
		relativeLayout_date.setOnClickListener(this);
		textView_date.setText(dateName);
		mMeachilDatePicker = new DatePickerHelper(this);
		relativeLayout_datechooseview = (RelativeLayout) findViewById(R.id.relativeLayout_datechooseview);
		button_date_confirm = (Button) relativeLayout_datechooseview.findViewById(R.id.button_date_confirm);
		button_date_cancel = (Button) relativeLayout_datechooseview.findViewById(R.id.button_date_cancel);
		view_date = relativeLayout_datechooseview.findViewById(R.id.view_date);
		button_date_confirm.setOnClickListener(this);
		button_date_cancel.setOnClickListener(this);
		view_date.setOnClickListener(this);
		
		mTable = new AddressTable(this);
		mDatas_Shi = new ArrayList<AddressItem>();
		mDatas_Qu = new ArrayList<AddressItem>();
		mAddressAdapter_Shi = new AddressAdapter_shi(this, mDatas_Shi);
		mAddressAdapter_Qu = new AddressAdapter_Qu(this, mDatas_Qu);
		
		relativeLayout_addr2 = (RelativeLayout) findViewById(R.id.relativeLayout_addr2);
		view_addr2 = findViewById(R.id.view_addr2);
		view_addr2.setOnClickListener(this);
		listView_msg01 = (ListView) findViewById(R.id.listView_msg01);
		listView_msg02 = (ListView) findViewById(R.id.listView_msg02);
		listView_msg01.setAdapter(mAddressAdapter_Shi);
		listView_msg02.setAdapter(mAddressAdapter_Qu);
		// Needs mTable and button_addr, created just above, since it looks up the area name for
		// the button.
		initCid();
		listView_msg01.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Rebuilds the district list for the tapped city. Its children come first, then a
				// lead entry with the city's own id and a "全"-prefixed name is inserted, so
				// choosing that entry queries the whole city.
				AddressItem item = mDatas_Shi.get(arg2);
				ArrayList<AddressItem> datas = mTable.getChildren(item.getId());
				datas.add(0, new AddressItem(item.getId(), "全" + item.getName(),item.getParentId(),item.getCode()));
				mDatas_Qu.clear();
				mDatas_Qu.addAll(datas);
				mAddressAdapter_Qu.notifyDataSetChanged();
				mAddressAdapter_Shi.setView(arg2);
			}
		});
		listView_msg02.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				relativeLayout_addr2.setVisibility(View.GONE);
				// The chosen id is saved under the "cid" key, so initCid reads it back right away
				// and later launches of this screen start from it.
				cid = mDatas_Qu.get(arg2).getId();				
				PreferenceUtils.putInt(QueryScheduleNewActivity.this, shareSaveKey, cid);
				
				initCid();
				initDataFromWeb();
			}
		});
		
		linearlayou_job = ((LinearLayout) findViewById(R.id.linearlayou_job));
		hScrollViewJob = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
		initJobTypesDatas();
	}
	
	private void initJobTypesDatas(){		
		color_tv_selected = getResources().getColor(R.color.color_red_text);
		color_tv_normal = getResources().getColor(R.color.color_black_99);
		Display defaultDisplay = getWindowManager().getDefaultDisplay();
		// Scales a 140 px tab width from a 720 px-wide design to this screen; on a 1080 px screen
		// each tab is 210 px.
		final int itemWidth = (defaultDisplay.getWidth() * 140) / 720;
		JobTable jobTable = new JobTable(this);
		ArrayList<JobType> jobTypes = jobTable.getJobTypes();
		for(int i=0;i<jobTypes.size();i++){
			
			 RelativeLayout layouContainer = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.layout_jobitem, null);
			 TextView tv_jobitem = (TextView) layouContainer.findViewById(R.id.textView_jobitem);
			 tv_jobitem.setText(jobTypes.get(i).getName());
			 // The container keeps the job id for the click handler, while view_select below keeps
			 // the tab's index for the centering distance.
			 layouContainer.setTag(jobTypes.get(i).getId());
			 View view_select = layouContainer.findViewById(R.id.view_jobitemSelect);
			 if(jobTypes.get(i).getId() == mjobId){
				 tv_jobitem.setTextColor(color_tv_selected);
				 view_select.setVisibility(View.VISIBLE);
				 lastSelectedLayout = layouContainer;
			 }else{
				 tv_jobitem.setTextColor(color_tv_normal);
				 view_select.setVisibility(View.INVISIBLE);
			 }
			 view_select.setTag(i);
			 linearlayou_job.addView(layouContainer);
			
			layouContainer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the tab already selected does nothing, so it sends no duplicate
					// request.
					int newMjobId = (Integer) v.getTag();
					if(newMjobId != mjobId){
						
						// 重置上一次
						mjobId = newMjobId;
						if(lastSelectedLayout != null){
							TextView tv_jobitem = (TextView) lastSelectedLayout.findViewById(R.id.textView_jobitem);
							View view_select = lastSelectedLayout.findViewById(R.id.view_jobitemSelect);
							 tv_jobitem.setTextColor(color_tv_normal);
							 view_select.setVisibility(View.INVISIBLE);
						}
						
						lastSelectedLayout = (RelativeLayout) v;
						TextView tv_jobitem = (TextView) lastSelectedLayout.findViewById(R.id.textView_jobitem);
						View view_select = lastSelectedLayout.findViewById(R.id.view_jobitemSelect);
						 tv_jobitem.setTextColor(color_tv_selected);
						 view_select.setVisibility(View.VISIBLE);
						 
						 int index = (Integer) view_select.getTag();
						 // Scroll offset that puts the tab's centre at the screen's centre,
						 // assuming every tab is itemWidth wide. Index 4 on a 1080 px screen with
						 // 210 px tabs gives 840 - 540 + 105 = 405.
						 int distance = index * itemWidth - defaultDisplay.getWidth()/2 + itemWidth/2;
						 
						// 滑动并刷新数据
						 new JobScrollTimer(300, 6, hScrollViewJob, distance).start();
						 
						 // Returns the outer list to the top, since the new job's results replace
						 // the old rows from page one.
						 scrollView1.scrollTo(0, 0);
					}
				}
			});
		}
	}
	
	/**
	 * Count-down timer that slides the job bar from its current offset to a target in equal steps,
	 * then reloads data.
	 */
	class JobScrollTimer extends CountDownTimer{
		int startX = 0;
		long stepSize = 0;
		HorizontalScrollView scrollView;
		int targetX = 0;
		long tickInterval,duration;
		/**
		 * @param millisInFuture  总时间
		 * @param countDownInterval  间隔 
		 */
		public JobScrollTimer(long millisInFuture, long countDownInterval,HorizontalScrollView scrollView,int allDistance) {
			super(millisInFuture, countDownInterval);
			this.scrollView = scrollView;
			startX = hScrollViewJob.getScrollX();
			this.targetX = allDistance;
			this.tickInterval = countDownInterval;
			this.duration = millisInFuture;
			// Step per tick from the number of ticks in the duration. From 0 to 405 over 300/6 =
			// 50 ticks gives 8 px a tick in integer division.
			stepSize = (targetX  - startX) /  (millisInFuture/countDownInterval);
		}

		@Override
		public void onFinish() {
			System.out.println("allDistance="+targetX);
			// Jumps exactly to the target, covering the remainder lost to integer division (405 -
			// 50*8 = 5 px in the example above).
			hScrollViewJob.scrollTo(targetX, 0);
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Reloads with the newly set mjobId once the slide has ended.
					initDataFromWeb();
				}
			});
		}

		@Override
		public void onTick(long arg0) {
			// Offset after the whole ticks elapsed so far: after 60 ms of 300 that is 60/6 = 10
			// ticks, so 10*8 + 0 = 80 px.
			int nowD = (int) ((duration - arg0)/ tickInterval * stepSize + startX );
			System.out.println("onTick nowD="+nowD);
			hScrollViewJob.scrollTo(nowD,  0);
		}
		
	}
	
	/**
	 * 分享相关
	 * */
	/**
	 *  显示分享的条目
	 * */
	protected void showShareItems(){
		// shareUrl stays empty until a successful person reply sets it, so a failed or pending
		// query blocks sharing.
		if("".equals(shareUrl)){
			ToastUtils.showToast(this, "查询失败不能分享");
		}else{
			Intent shareIntent = new Intent(this, QueryScheduleResultShareActivity.class);
			// isTeam false tells the share screen these values come from the person query.
			shareIntent.putExtra("isTeam", false);
			shareIntent.putExtra("shareUrl", shareUrl);
			shareIntent.putExtra("reviewUrl", reviewUrl_User);
			shareIntent.putExtra("shareTitle", shareTitle);
			shareIntent.putExtra("shareContent", shareContent);
			shareIntent.putExtra("shareImg", shareImg);
			startActivity(shareIntent);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_back:{
			finish();
		}break;
		case R.id.relativeLayout_date:{
			// The confirm button's tag holds the text view to update, so the confirm case writes
			// the picked date there.
			button_date_confirm.setTag(textView_date);
			relativeLayout_datechooseview.setVisibility(View.VISIBLE);
			mMeachilDatePicker.show(relativeLayout_datechooseview,date);
		}break;		
		case R.id.button_date_confirm:{
			String month = mMeachilDatePicker.getMonth();
			String day = mMeachilDatePicker.getDay();
			// Pads month and day to two digits: the int 0 concatenated with "3" gives "03", while
			// "12" is kept. The result is an eight-digit year-month-day string that
			// Integer.valueOf and formatDate accept.
			date = mMeachilDatePicker.getYear()+(month.length() == 2?month:(0+month))+(day.length() == 2?day:(0+day));
			((TextView)button_date_confirm.getTag()).setText(ScheduleUtils.formatDate(Integer.valueOf(date)));
			relativeLayout_datechooseview.setVisibility(View.INVISIBLE);
			
			// Re-sends both queries for the new date from page one.
			initDataFromWeb();
			
		}break;
		case R.id.button_date_cancel:
		case R.id.view_date:{
			relativeLayout_datechooseview.setVisibility(View.INVISIBLE);
		}break;
		case R.id.textView_ShowHere:{
			startActivity(new Intent(this, EditScheduleSetNewActivity.class));
		}break;
		case R.id.button_more:{
			// Moves to the next person page like the scroll check, but does not hide the footer
			// first.
			mRequest_person.setPage(mRequest_person.getPage()+1);
			mRequest_person.executePost();
		}break;
		case R.id.button_addr:{
			showAddr();
		}break;
		case R.id.view_addr2:{
			relativeLayout_addr2.setVisibility(View.GONE);
		}break;
		default:
			break;
		}
	}
	
	/**
	 * Fills the city list for the region of the current area, then preselects the first city and
	 * its districts. It climbs from the area to its parent, and one level more if that parent has
	 * a parent of its own. Region ids 1 and 21 are shown together: each lists its own children
	 * first, followed by the other's.
	 */
	private void showAddr() {
		relativeLayout_addr2.setVisibility(View.VISIBLE);
		AddressItem current = mTable.getItem(cid);
		
		AddressItem Parentitem = mTable.getItem(current.getParentId());
		if(Parentitem.getParentId() != 0){
			Parentitem = mTable.getItem(Parentitem.getParentId());
		}
		if(Parentitem.getId() == 1 || Parentitem.getId() == 21){
			ArrayList<AddressItem> cities = mTable.getChildren(Parentitem.getId()); 
			mDatas_Shi.clear();
			mDatas_Shi.addAll(cities);
			if(Parentitem.getId() == 1){
				ArrayList<AddressItem> extraCities = mTable.getChildren(21);
				mDatas_Shi.addAll(extraCities);
			}else{
				ArrayList<AddressItem> extraCities = mTable.getChildren(1);
				mDatas_Shi.addAll(extraCities);
			}
		}else{
			ArrayList<AddressItem> cities = mTable.getChildren(Parentitem.getId()); 
			mDatas_Shi.clear();
			mDatas_Shi.addAll(cities);
		}
		mAddressAdapter_Shi.notifyDataSetChanged();
		// Assumes the city list is not empty; get(0) throws if the region has no children.
		AddressItem shi = mDatas_Shi.get(0);
		ArrayList<AddressItem> districts = mTable.getChildren(shi.getId());
		// Same lead "全" entry as in the city click handler, so the first district choice means the
		// whole city.
		districts.add(0, new AddressItem(shi.getId(), "全" + shi.getName(),shi.getParentId(),shi.getCode()));
		mDatas_Qu.clear();
		mDatas_Qu.addAll(districts);
		mAddressAdapter_Qu.notifyDataSetChanged();
		mAddressAdapter_Shi.setView(0);
	}
	
	
	private void initCid() {
		// A stored 0 is treated as no saved area, which falls back to the signed-in user's city,
		// or to id 7 when no user row is found.
		cid = PreferenceUtils.getInt(this, shareSaveKey);
		if(cid == 0){
			UserTable table = new UserTable(this);
			UserInfo currentUser = table.getUser(AppConstants.uid);
			if(currentUser != null){
				cid = currentUser.getCity();
			}else{
				cid = 7;
			}
		}
		// The id must exist in the address table, since the button shows that item's name.
		AddressItem address = mTable.getItem(cid);
		button_addr.setText(address.getName());
	}
	
	
	private void refreshGroupLayout(List<GroupItem> itemsList){
		
		// Page one means new filters, so the old group rows are removed before the new ones are
		// added.
		if(mRequest_team.getPage() == 1){
			//查询条件不同需要刷新界面
			linearLayout_schedule_team.removeAllViews();
			System.gc();
		}

		
		// The empty-state title shows only when there are no rows at all after the clear above and
		// no new items arrived.
		if (linearLayout_schedule_team.getChildCount() == 0 && (null == itemsList || itemsList.size() == 0)) {
			textView_title_team.setVisibility(View.VISIBLE);
		} else {
			textView_title_team.setVisibility(View.GONE);
		}
		
		if (itemsList != null) {
			for (GroupItem item : itemsList) {
				
				View view = inflater.inflate(R.layout.schedule_item_team, null);
				view.setTag(item.id);
				TextView textView_addName = (TextView) view.findViewById(R.id.textView_addName);
				CircleImageView imageView_head = (CircleImageView) view.findViewById(R.id.imageView_head);
				if(!"".equals(item.avatar)){
					ImageLoader.getInstance().displayImage(AppConstants.avatarUrlPrefix + item.avatar + AppConstants.avatarUrlSuffix, imageView_head, options, null);
				}
				textView_addName.setText(item.title);
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent shareIntent = new Intent(QueryScheduleNewActivity.this, QueryScheduleResultTeamActivity.class);
						// The group id comes from the row's tag, set from item.id above; the title
						// is read from the item itself.
						shareIntent.putExtra("groupid", (String)view.getTag());
						shareIntent.putExtra("date", date);
						shareIntent.putExtra("title", item.title);
						startActivity(shareIntent);
					}
				});
				linearLayout_schedule_team.addView(view);
			}
		}
		
	}

	
	private void refreshUserLayout(List<PersonItem> itemsList){
		
		// Same page-one reset as refreshGroupLayout, so a later page appends below the rows
		// already shown.
		if(mRequest_person.getPage() == 1){
			//查询条件不同需要刷新界面
			linearLayout_schedule_user.removeAllViews();
			System.gc();
		}
		
		
		// itemsList is never null here because the reply parser always builds a list.
		if (linearLayout_schedule_user.getChildCount() == 0 && itemsList.size() == 0) {
			textView_title_person.setVisibility(View.VISIBLE);
		} else {
			textView_title_person.setVisibility(View.GONE);
		}
		
		for (PersonItem item : itemsList) {
			
			
			View view = inflater.inflate(R.layout.schedule_item_person_new, null);
			view.setTag(item.id);
			CircleImageView imageView_head = (CircleImageView) view.findViewById(R.id.imageView_head);			
			TextView textView_name = (TextView) view.findViewById(R.id.textView_name);
			TextView textView_schedule_tip = (TextView) view.findViewById(R.id.textView_schedule);
			ImageView imageView_call = (ImageView) view.findViewById(R.id.imageView_call01);
			
			if(!"".equals(item.avatar)){
				ImageLoader.getInstance().displayImage(AppConstants.avatarUrlPrefix + item.avatar + AppConstants.avatarUrlSuffix, imageView_head, options, null);
			}
			textView_name.setText(item.username);
			RelativeLayout layout_schedule = (RelativeLayout) view.findViewById(R.id.layout_schedule);
			
			// scheduleInfo 0 shows the server's errTips text in place of the five slot icons.
			if(item.scheduleInfo == 0){
				textView_schedule_tip.setText(item.errTips);
				textView_schedule_tip.setVisibility(View.VISIBLE);
				layout_schedule.setVisibility(View.GONE);
			}else{
				// 设置时间
				layout_schedule.setVisibility(View.VISIBLE);
				textView_schedule_tip.setVisibility(View.GONE);
				
				
				ImageView imageView_schedule5 = (ImageView) view.findViewById(R.id.imageView_schedule5);
				ImageView imageView_schedule4 = (ImageView) view.findViewById(R.id.imageView_schedule4);
				ImageView imageView_schedule3 = (ImageView) view.findViewById(R.id.imageView_schedule3);
				ImageView imageView_schedule2 = (ImageView) view.findViewById(R.id.imageView_schedule2);
				ImageView imageView_schedule1 = (ImageView) view.findViewById(R.id.imageView_schedule1);
				
				// Each slot with a positive value switches to its highlighted icon; slots of 0 or
				// less keep whatever the row layout shows by default.
				if (item.schedule1 > 0)
					imageView_schedule1.setImageResource(R.drawable.mealtimes_11);
				if (item.schedule2 > 0)
					imageView_schedule2.setImageResource(R.drawable.mealtimes_21);
				if (item.schedule3 > 0)
					imageView_schedule3.setImageResource(R.drawable.mealtimes_31);
				if (item.schedule4 > 0)
					imageView_schedule4.setImageResource(R.drawable.mealtimes_41);
				if (item.schedule5 > 0)
					imageView_schedule5.setImageResource(R.drawable.mealtimes_51);
			}
			
			
			// An empty phone tags the call icon with "", which the click handler below turns into
			// a friend-request prompt instead of dialing.
			if("".equals(item.phone)){
				imageView_call.setImageResource(R.drawable.icon_call0);
				imageView_call.setTag("");
			}else{
				imageView_call.setImageResource(R.drawable.icon_call1);
				imageView_call.setTag(item.phone);
			}

			imageView_call.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if("".equals((String)arg0.getTag())){
						// The user id is read from the row view's tag, since the icon's own tag
						// holds the phone number or "".
						addNewFriendSure(QueryScheduleNewActivity.this,(String)view.getTag());
					}else{
						Uri uri = Uri.parse("tel:" + (String) arg0.getTag());  
						// ACTION_DIAL opens the dialer with the number filled in and does not
						// place the call itself.
						Intent it = new Intent(Intent.ACTION_DIAL, uri);  
						startActivity(it);
					}
				}
			});
			
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent msgIntent = new Intent(QueryScheduleNewActivity.this,
							NewUserMessageActivity.class);
					// Opens a chat with the row's user id, which the row's tag holds.
					msgIntent.putExtra("userId", (String) v.getTag());
					msgIntent.putExtra("type", "chat");
					startActivity(msgIntent);
				}
			});
			
			ImageView imageView_Often = (ImageView) view
					.findViewById(R.id.imageView_Often);
			// 设置常用朋友
			if ("1".equals(item.isOften)) {
				imageView_Often.setVisibility(View.VISIBLE);
			} else {
				imageView_Often.setVisibility(View.GONE);
			}
			linearLayout_schedule_user.addView(view);
		}
	}
	/**
	 * 加好友确定框
	 */
	private void addNewFriendSure(final Context context, final String userId) {
		ConfirmDialog confirmDialog = new ConfirmDialog(context);
		confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
			@Override
			public void onCancel() {
			}

			@Override
			public void onConfirm() {
				// 确定事件的处理
				addRequest.setFriendId(userId);
				addRequest.setMessage("");
				addRequest.executePost();
			}
		});
		confirmDialog.show("添加好友后才能拨打！"+"\n"+"需要申请加为好友吗？");
	}

	/**
	 * Shared by the friend request only; it shows the progress dialog every time, whatever the
	 * page.
	 */
	@Override
	public void onStart(ApiResponse response) {
		dialog.setMsgText(getString(R.string.handle));
		dialog.show();
	}

	@Override
	public void onSuccess(ApiResponse response) {
		dialog.dismiss();
		try {
			String jsonString = response.getBody();
			JSONObject jsonObject = (JSONObject) new JSONTokener(jsonString)
					.nextValue();
			int status = jsonObject.getInt("status");
			if (status == 1) {
				int code = jsonObject.getInt("code");
				// Only code 2 gets a "request sent" toast; other success codes finish silently.
				if (code == 2) {
					ToastUtils.showToast(this, "请求已发送");
				}
			} else {
				ToastUtils.showToast(this, jsonObject.getString("msg"));
			}
		} catch (Exception e) {
			Log.v("解析json错误", response.getBody());
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(ApiResponse response) {
		dialog.dismiss();
	}
	
	/**
	 * Job id queried until a tab is tapped; the field initializer runs before onCreate, so
	 * initDataFromWeb and the tab setup see 2 as the first selection.
	 */
	int mjobId = 2;

	/**
	 * 数据实体类
	 * */
	class GroupItem{
		String id;
		String title;
		String avatar;
	}
	/**
	 * Holds one person from the person reply; the five schedule fields are filled only when
	 * scheduleInfo is 1, and errTips only otherwise.
	 */
	class PersonItem{
		String id;
		String username;
		String avatar;
		String groupId;
		String phone;
		String isOften;
		int scheduleInfo;
		
		String errTips;
		
		int schedule1;
		int schedule2;
		int schedule3;
		int schedule4;
		int schedule5;
	}
}
