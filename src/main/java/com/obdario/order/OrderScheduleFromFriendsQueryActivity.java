/*
 * Searches friends by keyword and shows each match's booking state for one slot, given by the
 * date, period and sid extras of the launching intent. onCreate reads the extras, then initRequest
 * builds a single FriendScheduleRequest with source "friend" and its response listener. initViews
 * wires the search button: each tap resets the page to 1 and posts the current keyword. A
 * successful response is parsed into FriendScheduleEntry objects and passed to refreshUserLayout,
 * which rebuilds the result rows. In a row, the label opens the booking dialog for a bookable
 * friend, the phone icon opens the dialer, and the row itself opens a chat.
 */
package com.obdario.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obdario.AppConstants;
import com.obdario.BaseActivity;
import com.obdario.api.ApiResponse;
import com.obdario.api.ResponseListener;
import com.obdario.mine.NewUserMessageActivity;
import com.obdario.schedule.request.FriendScheduleRequest;
import com.obdario.utils.PreferenceUtils;
import com.obdario.utils.ToastUtils;
import com.obdario.utils.widget.CircleImageView;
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

public class OrderScheduleFromFriendsQueryActivity extends BaseActivity {

	RelativeLayout relativeLayout88;
	ScrollView layout_searth;
	LinearLayout linearLayout_schedule_user;
	/**
	 * Both come from the intent, are sent with every request, and are forwarded to the booking
	 * dialog.
	 */
	String date, period;
	DisplayImageOptions options;
	PMProgressDialog dialog;
	FriendScheduleRequest mRequest_person;
	LayoutInflater inflater;
	String sid;
	/**
	 * Read with default 0 and only forwarded to the booking dialog.
	 */
	int type;
	String dateName;//日期字样
	String timeStr;//时段
	String location;//地点
	EditText editText_searchInput;//搜索内容
	/**
	 * Replaced by an empty string in onCreate when the extra is missing, so setJobId never
	 * receives null from here.
	 */
	String mjobId;
	
	/**
	 * One search result built from an element of "posts"; every field is filled with getString or
	 * getInt, so a missing key aborts parsing of the whole response.
	 */
	class FriendScheduleEntry{
		String userId;
		String userName;
		String avatarUrl;
		String groupId;
		String groupName;
		String phone;
		/**
		 * The default is overwritten for every parsed entry; refreshUserLayout handles only 0, 1
		 * and -1, so any other value leaves the schedule label as the layout defines it.
		 */
		int scheduleInfo = 111;
		int orderStatus;//1.已预约 2.申请中 4.已拒绝
	}
    
	@Override
	protected void onPause() {
		super.onPause();
		// The page name must match the one passed to onPageStart so the two calls pair up.
		MobclickAgent.onPageEnd("OrderScheduleFromFriendsQueryActivity");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("OrderScheduleFromFriendsQueryActivity");
	}
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchuserschedulemore);
		Intent intent = getIntent();
		date = intent.getStringExtra("date");
		period = intent.getStringExtra("period");
		type = intent.getIntExtra("type", 0);
		sid = intent.getStringExtra("sid");
		mjobId = intent.getStringExtra("mjobId");
		dateName = intent.getStringExtra("dateName");
		timeStr = intent.getStringExtra("timeStr");
		location = intent.getStringExtra("location");
		// The other string extras are passed on as they are and may be null.
		if (mjobId == null) {
			mjobId = "";
		}
		// initRequest runs first so the dialog, inflater, image options and request all exist
		// before initViews enables searching.
		initRequest();
		initViews();
	}
	
	private void initRequest() {
		dialog = new PMProgressDialog(this);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Shows icon_head_s for an empty URL or a failed load, clears the view before loading,
		// caches on disk and decodes at exact size as RGB_565.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_head_s)
				.showImageOnFail(R.drawable.icon_head_s).resetViewBeforeLoading(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.build();
		// Date, period, source, sid and job id stay fixed for the life of the screen; only page
		// and keyword change per search.
		mRequest_person = new FriendScheduleRequest(this);
		mRequest_person.setDate(date);
		mRequest_person.setPeriod(period);
		mRequest_person.setSource("friend");
		mRequest_person.setSid(sid);
		mRequest_person.setJobId(mjobId);
		mRequest_person.setOnResponseListener(new ResponseListener() {

			@Override
			public void onSuccess(ApiResponse arg0) {
				// Dismissed before parsing so the dialog closes even when parsing throws.
				dialog.dismiss();
		            try {
		                JSONObject json = (JSONObject) new JSONTokener(
		                        arg0.getBody()).nextValue();
		                // Status 1 means the body holds msg.posts; any other status shows msg as a
		                // toast and leaves the current rows in place.
		                int status = json.getInt("status");

		                if (status == 1) {
		                    JSONArray jsonArray = json.getJSONObject("msg")
		                            .getJSONArray("posts");
		                    List<FriendScheduleEntry> myFriendList = new ArrayList<FriendScheduleEntry>();
		                    // getString and getInt throw on a missing key, and the catch below
		                    // then shows a generic failure toast, so one malformed element
		                    // discards the whole result.
		                    for (int i = 0; i < jsonArray.length(); i++) {
		                        JSONObject josnObj = (JSONObject) jsonArray
		                                .get(i);
		                        FriendScheduleEntry item = new FriendScheduleEntry();
		                        item.userId = josnObj.getString("id");
		                        item.userName = josnObj.getString("username");
		                        item.avatarUrl = josnObj.getString("avatar");
		                        item.groupId = josnObj.getString("groupid");
		                        item.groupName = josnObj.getString("groupName");
		                        item.phone = josnObj.getString("phone");
		                        item.scheduleInfo = josnObj.getInt("scheduleInfo");
		                        item.orderStatus=josnObj.getInt("orderStatus");
		                        myFriendList.add(item);
		                    }
		                    List<FriendScheduleEntry> mUserEntryList = new ArrayList<FriendScheduleEntry>();
		                    mUserEntryList.addAll(myFriendList);
		                    refreshUserLayout(mUserEntryList);
		                } else {
		                    ToastUtils.showToast(
		                            OrderScheduleFromFriendsQueryActivity.this,
		                            json.getString("msg"));
		                }
		            } catch (Exception e) {
		                ToastUtils.showToast(OrderScheduleFromFriendsQueryActivity.this,
		                        "操作失败！");
		                Log.v("解析json错误", arg0.getBody());
		                e.printStackTrace();
		            }
			}

			@Override
			public void onStart(ApiResponse arg0) {
				dialog.setMsgText(getString(R.string.handle));
				// The search button always sets page 1 before posting, so every search from this
				// screen shows the dialog.
				if (mRequest_person.getPage() == 1) {
					dialog.show();
				}
			}

			@Override
			public void onFailure(ApiResponse arg0) {
				// On failure only the dialog closes; rows from the previous search stay visible.
				dialog.dismiss();
			}
		});
	}
    
	private void refreshUserLayout(List<FriendScheduleEntry> userList) {
        // Clearing first makes each search replace the results instead of appending to them.
        linearLayout_schedule_user.removeAllViews();
        for (final FriendScheduleEntry item : userList) {
            View v = inflater.inflate(R.layout.schedule_item_person2, null);
            // The row tag holds the user id, which the row click listener reads back to open the
            // chat.
            v.setTag(item.userId);
            CircleImageView imageView_head2 = (CircleImageView) v
                    .findViewById(R.id.imageView_head2);
            TextView textView_name2 = (TextView) v
                    .findViewById(R.id.textView_name2);
            TextView textView_team2 = (TextView) v
                    .findViewById(R.id.textView_team2);
            TextView textView_schedule2 = (TextView) v
                    .findViewById(R.id.textView_schedule2);
            ImageView imageView_call012 = (ImageView) v
                    .findViewById(R.id.imageView_call012);
            // 设置头像、名称、团队、档期、和打电话
			if (!"".equals(item.avatarUrl)) {
				// The full URL is avatarUrlPrefix + avatar + avatarUrlSuffix, so avatar "a.jpg"
				// loads prefix + "a.jpg" + suffix; an empty avatar is skipped and the placeholder
				// stays.
				ImageLoader.getInstance()
						.displayImage(
								AppConstants.avatarUrlPrefix + item.avatarUrl
										+ AppConstants.avatarUrlSuffix,
								imageView_head2, options, null);
			}
            textView_name2.setText(item.userName);
            textView_team2.setText(item.groupName);
            // orderStatus takes precedence over scheduleInfo; for example, orderStatus 2 with
            // scheduleInfo 0 shows the pending label and attaches no click listener.
            if (item.orderStatus == 1) {
            	textView_schedule2.setText("已预约");
            	textView_schedule2.setTextColor(getResources().getColor(R.color.color_buttonstroke));
            	textView_schedule2.setBackgroundDrawable(null);
            }else if (item.orderStatus == 2) {
            	textView_schedule2.setText("申请中..");
            	textView_schedule2.setTextColor(getResources().getColor(R.color.color_yellowtext));
            	textView_schedule2.setBackgroundResource(R.drawable.buttonshapecolorgray);
            }else if (item.orderStatus == 4) {
            	textView_schedule2.setText("已拒绝");
            	textView_schedule2.setTextColor(getResources().getColor(R.color.color_greg));
            	textView_schedule2.setBackgroundDrawable(null);
            } else {
            	// Only a friend with no order state and scheduleInfo 0 gets a clickable booking
            	// label.
            	if (item.scheduleInfo == 0) {
                	textView_schedule2.setText("预约");
                	textView_schedule2.setTextColor(getResources().getColor(R.color.color_buttonstroke));
                	textView_schedule2.setBackgroundResource(R.drawable.buttonshapecolorgreen);
                	textView_schedule2.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
						   // Sends the friend's data and the slot details to the booking dialog,
						   // with empty note and refuseReason and handleId 0.
						   Intent intent = new Intent(OrderScheduleFromFriendsQueryActivity.this,
			            			DialogOrderUserScheduleActivity.class);
				            intent.putExtra("avatar", item.avatarUrl);
				            intent.putExtra("username", item.userName);
				            intent.putExtra("groupName", item.groupName);
				            intent.putExtra("dateName", dateName);
				            intent.putExtra("date", date);
				            intent.putExtra("timeStr", timeStr);
				            intent.putExtra("location", location);
				            intent.putExtra("id", item.userId);
				            intent.putExtra("sid", sid);
				            intent.putExtra("period", period);
				            intent.putExtra("phone", item.phone);
				            intent.putExtra("note", "");
				            intent.putExtra("refuseReason", "");
				            intent.putExtra("type", type);
				            intent.putExtra("handleId", 0);
				            startActivity(intent);
						}
					});
                } else if (item.scheduleInfo == 1) {
                	textView_schedule2.setText("无档");
                	textView_schedule2.setTextColor(getResources().getColor(R.color.color_greg));
                	textView_schedule2.setBackgroundDrawable(null);
                } else if (item.scheduleInfo == -1){
                	textView_schedule2.setText("未开放");
                	textView_schedule2.setTextColor(getResources().getColor(R.color.color_red_text));
                	textView_schedule2.setBackgroundDrawable(null);
                }
            }
         // 设置打电话点击事件
            imageView_call012.setTag(item.phone);
            // The number is stored in the icon's tag and read back on click; ACTION_DIAL only
            // opens the dialer with the number filled in and does not place the call.
            imageView_call012.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Uri uri = Uri.parse("tel:" + (String) arg0.getTag());
                    Intent it = new Intent(Intent.ACTION_DIAL, uri);
                    startActivity(it);
                }
            });
            // Taps on the label and the phone icon are handled by their own listeners and do not
            // reach this row listener.
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(
                    		OrderScheduleFromFriendsQueryActivity.this,
                            NewUserMessageActivity.class);
                    intent.putExtra("userId", (String) v.getTag());
                    intent.putExtra("type", "chat");
                    startActivity(intent);
                }
            });
            linearLayout_schedule_user.addView(v);
        }

    }
    
    private void initViews() {
		// refreshUserLayout writes into this container, so it must be found before any response
		// arrives.
		linearLayout_schedule_user = (LinearLayout) findViewById(R.id.linearLayout_schedule_user);
		initSearchFriends();
		// toggleSoftInput flips the keyboard's current visibility and does not force it open.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		// editText_searchInput is assigned in initSearchFriends, which must run before this call.
		editText_searchInput.requestFocus();
		// Sets the SearchFriendNotice preference to true on every open of this screen.
		PreferenceUtils.putBoolean(OrderScheduleFromFriendsQueryActivity.this, "SearchFriendNotice", true);
	}
    
    private void initSearchFriends() {
    	relativeLayout88 = (RelativeLayout) findViewById(R.id.relativeLayout88);
    	layout_searth = (ScrollView) findViewById(R.id.layout_searth);
    	Button textView_search = (Button) findViewById(R.id.textView_searchCancel);
    	textView_search.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View arg0) {
    			// Each search starts again from page 1 with the keyword as typed, including an
    			// empty one.
    			mRequest_person.setPage(1);
    			mRequest_person.setKeyword(editText_searchInput.getText().toString());
    			mRequest_person.executePost();
    		}
    	});
		// Assigned after the click listener is set; the listener reads it only when tapped, by
		// which time it is set.
		editText_searchInput = (EditText) findViewById(R.id.editText_searchInput);
	}
    
    @Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// On back-key down the search views and keyboard are hidden and the activity finishes; the
		// event still goes to super afterwards.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			layout_searth.setVisibility(View.GONE);
			relativeLayout88.setVisibility(View.GONE);
			ToastUtils.hideSoftInput(editText_searchInput);
			finish();
	    }
	    return super.dispatchKeyEvent(event);
	}
}
