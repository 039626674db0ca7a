/*
 * Shows, for the date and period passed in the starting intent, the friends and teams that can be
 * booked, filtered by a job type picked from a horizontal tab strip. onCreate reads the intent,
 * builds a FriendScheduleRequest and the views, and fills the tab strip from JobTable; onResume
 * then posts page 1, and the activity itself receives the start, success and failure callbacks.
 * onSuccess parses the JSON reply into TeamItem and PersonItem lists and hands them to
 * refreshGroupLayout and refreshUserLayout, which clear their containers on page 1 and append on
 * later pages. The more button and a tab click both reuse the same mRequest, changing its page or
 * job id before posting again, and one shared PMProgressDialog is shown in onStart and dismissed
 * in each reply callback.
 */
package com.obdario.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obdario.AppConstants;
import com.obdario.BaseActivity;
import com.obdario.db.table.JobTable;
import com.obdario.api.ApiResponse;
import com.obdario.api.ResponseListener;
import com.obdario.login.model.JobType;
import com.obdario.mine.NewUserMessageActivity;
import com.obdario.schedule.request.FriendScheduleRequest;
import com.obdario.schedule.request.ScheduleOrderRequest;
import com.obdario.schedule.utils.ScheduleUtils;
import com.obdario.utils.DateUtils;
import com.obdario.utils.ToastUtils;
import com.obdario.utils.widget.CircleImageView;
import com.obdario.utils.widget.dialog.PMProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.viewgroup.zongdongyuan.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class OrderScheduleFromFriendsActivity extends BaseActivity implements
		OnClickListener, ResponseListener {
	/**
	 * Intent values kept for the screen's lifetime and forwarded to the screens opened from here;
	 * date must parse as an integer when a team row is tapped, because refreshGroupLayout passes
	 * it through Integer.valueOf.
	 */
	String date, timeStr, dateName, location;
	private String period, sid;
	/**
	 * Defaults to 1 when the intent has no such extra, and is only forwarded to child screens.
	 */
	private int type = 1;
	LinearLayout linearlayou_job;
	/**
	 * The tab currently drawn as selected; the tab click handler restyles it back to normal before
	 * highlighting the new one, and it stays null if no job type matched mjobId at startup.
	 */
	RelativeLayout lastSelectedLayout;
	LayoutInflater inflater;
	LinearLayout layout_scroll;
	private TextView textView_schedule;
	ScrollView scrollView1;
	int color_tv_selected, color_tv_normal, textSize_tv_selected, textSize_tv,
			color_tv_selected_more, color_tv;
	private HorizontalScrollView hScrollViewJob;
	/**
	 * Job type whose schedules are requested; 2 is used only when the intent has no mjobId extra,
	 * and a tab click replaces it before the timer reloads.
	 */
	int mjobId = 2;
	private boolean isFirst = true;
	TextView textView_times, textView_date, textView_title_person,
			textView_title_team;
	LinearLayout linearLayout_schedule_user, linearLayout_schedule_team;
	Button button_more;
	/**
	 * One progress dialog shared by the list request and the order request, so whichever reply
	 * arrives dismisses it.
	 */
	PMProgressDialog dialog;
	ImageView imageView_back;
	DisplayImageOptions options;
	/**
	 * Single request reused for every load; its page number is the state that decides whether the
	 * refresh methods clear or append.
	 */
	FriendScheduleRequest mRequest;
	private ScheduleOrderRequest scheduleOrderRequest;

	@Override
	protected void onPause() {
		super.onPause();
		// Ends the analytics page span opened in onResume under the same page name.
		com.umeng.analytics.MobclickAgent.onPageEnd("OrderScheduleFromFriendsActivity");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.queryschedule_order);
		Intent intent = getIntent();
		date = intent.getStringExtra("date");
		dateName = intent.getStringExtra("dateName");
		timeStr = intent.getStringExtra("timeStr");
		period = intent.getStringExtra("period");
		sid = intent.getStringExtra("sid");
		mjobId = intent.getIntExtra("mjobId", mjobId);// 传入工种Id
		location = intent.getStringExtra("location");
		type = intent.getIntExtra("type", 1);
		// Order matters: initRequest must run before onResume posts through mRequest, and
		// initAllViews must run before initJobTypesDatas because the tabs are added to
		// linearlayou_job, which initAllViews looks up.
		initRequest();
		initAllViews();
		initJobTypesDatas();
	}

	private void initRequest() {
		// Date, period and source stay fixed for this screen; job id, sid and page are set before
		// each post in onResume and in the tab timer.
		dialog = new PMProgressDialog(this);
		mRequest = new FriendScheduleRequest(this);
		mRequest.setDate(date);
		mRequest.setPeriod(period);
		mRequest.setSource("friend");
		mRequest.setOnResponseListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onPageStart("OrderScheduleFromFriendsActivity");
		// Reloads from page 1 on every resume, so returning from a booking or team screen rebuilds
		// both lists with current statuses.
		mRequest.setJobId(mjobId + "");
		mRequest.setSid(sid);
		mRequest.setPage(1);
		mRequest.executePost();
	}

	private void initJobTypesDatas() {
		color_tv_selected = getResources().getColor(R.color.color_red_text);
		color_tv_normal = getResources().getColor(R.color.color_black_99);
		final Display display = this.getWindowManager().getDefaultDisplay();
		// Tab width scaled from a 720-pixel design: on a 1080-pixel-wide screen it is 140 * 1080 /
		// 720 = 210 pixels, and the click handler uses it to compute scroll offsets.
		final int itemWidth = 140 * display.getWidth() / 720;

		JobTable jobTable = new JobTable(this);
		ArrayList<JobType> jobTypeList = jobTable.getJobTypes();
		for (int i = 0; i < jobTypeList.size(); i++) {
			RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater
					.from(this).inflate(R.layout.layout_jobitem, null);
			TextView textView = (TextView) relativeLayout
					.findViewById(R.id.textView_jobitem);
			textView.setText(jobTypeList.get(i).getName());
			// The tab's tag holds the job id that the click handler compares with mjobId, while
			// its underline view is tagged with the list index used for scrolling.
			relativeLayout.setTag(jobTypeList.get(i).getId());
			final View view_line = relativeLayout
					.findViewById(R.id.view_jobitemSelect);
			// Only the tab matching the incoming job id starts highlighted and is remembered as
			// lastSelectedLayout.
			if (jobTypeList.get(i).getId() == mjobId) {
				textView.setTextColor(color_tv_selected);
				view_line.setVisibility(View.VISIBLE);
				lastSelectedLayout = relativeLayout;
			} else {
				textView.setTextColor(color_tv_normal);
				view_line.setVisibility(View.INVISIBLE);
			}
			view_line.setTag(i);
			linearlayou_job.addView(relativeLayout);

			relativeLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int jobId = (Integer) v.getTag();
					// Tapping the tab that is already selected returns here, so it neither scrolls
					// nor reloads.
					if (jobId != mjobId) {
						mjobId = jobId;
					} else {
						return;
					}

					if (lastSelectedLayout != null) {
						TextView textView = (TextView) lastSelectedLayout
								.findViewById(R.id.textView_jobitem);
						View lineView = lastSelectedLayout
								.findViewById(R.id.view_jobitemSelect);
						textView.setTextColor(color_tv_normal);
						lineView.setVisibility(View.INVISIBLE);
					}
					lastSelectedLayout = (RelativeLayout) v;
					TextView textView = (TextView) lastSelectedLayout
							.findViewById(R.id.textView_jobitem);
					View lineView = lastSelectedLayout
							.findViewById(R.id.view_jobitemSelect);
					textView.setTextColor(color_tv_selected);
					lineView.setVisibility(View.VISIBLE);

					// Worked example on a 1080-pixel screen with 210-pixel tabs: index 3 gives 3 *
					// 210 - 540 + 105 = 195, putting that tab's middle at the screen's middle;
					// index 0 gives a negative offset, which HorizontalScrollView.scrollTo clamps
					// to 0.
					int clickTag = (Integer) lineView.getTag();
					// centre the clicked tab in the horizontal strip
					int nowScrollX = clickTag * itemWidth - display.getWidth()
							/ 2 + itemWidth / 2;
					// The timer animates to that offset over 300 ms in 6 ms ticks and only then
					// posts page 1 for the new job, so the reload waits for the animation to
					// finish.
					new HorizontalScrollTimer(300, 6, hScrollViewJob,
							nowScrollX).start();
					// Returns the vertical list to the top ahead of the fresh page-1 results.
					scrollView1.scrollTo(0, 0);
				}
			});
		}

	}

	private void initAllViews() {
		scrollView1 = (ScrollView) this.findViewById(R.id.scrollView1);
		ImageView image_search = (ImageView) this
				.findViewById(R.id.image_search);
		image_search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hands the current date, period, slot, location and job filter on to the query
				// screen.
				Intent intent = new Intent(
						OrderScheduleFromFriendsActivity.this,
						OrderScheduleFromFriendsQueryActivity.class);
				intent.putExtra("date", date);
				intent.putExtra("period", period);
				intent.putExtra("type", type);
				intent.putExtra("sid", sid + "");
				intent.putExtra("dateName", dateName);
				intent.putExtra("timeStr", timeStr);
				intent.putExtra("location", location);
				intent.putExtra("mjobId", mjobId + "");
				startActivity(intent);
			}
		});
		inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Avatars show the head icon while loading, for an empty URI and on failure; RGB_565 uses
		// two bytes per pixel instead of four, and disk caching keeps the images across loads.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_head_s)
				.showImageOnFail(R.drawable.icon_head_s)
				.showImageOnLoading(R.drawable.icon_head_s)
				.resetViewBeforeLoading(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.build();
		Display dis = getWindowManager().getDefaultDisplay();
		float density = getResources().getDisplayMetrics().scaledDensity;
		// Text sizes scale from a 720-pixel design and are divided by scaledDensity to give sp:
		// width 720 and scaledDensity 2.0 give 32 * 720 / 720 / 2.0 = 16.
		textSize_tv_selected = (int) (32 * dis.getWidth() / 720 / density);
		textSize_tv = (int) (28 * dis.getWidth() / 720 / density);

		color_tv_selected_more = getResources().getColor(R.color.color_white);
		color_tv = 0x99ffffff;

		imageView_back = (ImageView) findViewById(R.id.imageView_back);
		linearlayou_job = (LinearLayout) findViewById(R.id.linearlayou_job);
		hScrollViewJob = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
		textView_times = (TextView) findViewById(R.id.textView_times);
		textView_date = (TextView) findViewById(R.id.textView_date);

		textView_times.setText(timeStr);
		textView_date.setText(dateName);

		textView_title_person = (TextView) findViewById(R.id.textView_title_person);
		textView_title_team = (TextView) findViewById(R.id.textView_title_team);
		linearLayout_schedule_user = (LinearLayout) findViewById(R.id.linearLayout_schedule_user);
		linearLayout_schedule_team = (LinearLayout) findViewById(R.id.linearLayout_schedule_team);
		button_more = (Button) findViewById(R.id.button_more);

		button_more.setOnClickListener(this);
		imageView_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_back:
			finish();
			break;
		case R.id.button_more:
			String tag = (String) v.getTag();
			// Advances the page before posting so onSuccess appends to the existing rows instead
			// of clearing them.
			mRequest.setPage(mRequest.getPage() + 1);
			mRequest.executePost();
			break;
		}
	}

	@Override
	public void onFailure(ApiResponse response) {
		dialog.dismiss();
		// Calls pageBack on mRequest, the counterpart of the page increment made by the more
		// button; the lists on screen are left as they were.
		mRequest.pageBack();
	}

	@Override
	public void onStart(ApiResponse response) {
		// Runs for every list post, including the page-1 post from onResume and from the tab
		// timer.
		dialog.setMsgText(getString(R.string.handle));
		dialog.show();
	}

	@Override
	public void onSuccess(ApiResponse response) {
		dialog.dismiss();
		try {
			// Expects an object with an integer status; any status other than 1 shows the server's
			// msg string as a toast and leaves the lists untouched.
			JSONTokener jsonParser = new JSONTokener(response.getBody());
			JSONObject obj = (JSONObject) jsonParser.nextValue();
			int status = obj.getInt("status");
			if (status == 1) {
				JSONObject msgObj = obj.getJSONObject("msg");
				int hasGroup = msgObj.getInt("hasGroup");
				// A zero hasGroup skips reading groups entirely and passes null, which
				// refreshGroupLayout treats like an empty list.
				if (hasGroup != 0) {
					List<TeamItem> teamItems = new ArrayList<OrderScheduleFromFriendsActivity.TeamItem>();
					JSONArray groupArray = msgObj.getJSONArray("groups");
					for (int i = 0; i < groupArray.length(); i++) {
						JSONObject childObj = (JSONObject) groupArray.get(i);
						TeamItem teamItem = new TeamItem();
						teamItem.id = childObj.getString("id");
						teamItem.title = childObj.getString("title");
						teamItem.avatar = childObj.getString("avatar");
						teamItems.add(teamItem);
					}
					refreshGroupLayout(hasGroup, teamItems);
				} else {
					refreshGroupLayout(hasGroup, null);
				}
				// posts is read on every success whatever hasGroup says; each entry must carry all
				// nine fields, since getString and getInt throw on a missing key and drop into the
				// catch below.
				JSONArray postArray = msgObj.getJSONArray("posts");
				List<PersonItem> personItems = new ArrayList<OrderScheduleFromFriendsActivity.PersonItem>();
				for (int i = 0; i < postArray.length(); i++) {
					JSONObject childObj = (JSONObject) postArray.get(i);
					PersonItem personItem = new PersonItem();
					personItem.id = childObj.getString("id");
					personItem.username = childObj.getString("username");
					personItem.avatar = childObj.getString("avatar");
					personItem.groupId = childObj.getString("groupid");
					personItem.groupName = childObj.getString("groupName");
					personItem.phone = childObj.getString("phone");
					personItem.scheduleInfo = childObj.getInt("scheduleInfo");
					personItem.orderStatus = childObj.getInt("orderStatus");
					personItem.isOften = childObj.getInt("isOften");
					personItems.add(personItem);
				}
				refreshUserLayout(personItems);

				// loadMore 0 hides the more button, so the page counter only advances while the
				// server reports more rows.
				int loadMore = msgObj.getInt("loadMore");
				if (loadMore == 0) {
					button_more.setVisibility(View.GONE);
				} else {
					button_more.setVisibility(View.VISIBLE);
				}
			} else {
				ToastUtils.showToast(this, obj.getString("msg"));
			}
		} catch (Exception ex) {
			// Any parse error lands here, after whichever refresh already ran, so a reply missing
			// loadMore can leave new rows shown with the more button unchanged; the raw body is
			// logged for inspection.
			ToastUtils.showToast(this, "操作失败！");
			Log.v("解析json错误", response.getBody());
			ex.printStackTrace();
		}
	}

	private void refreshGroupLayout(int hasGroup, List<TeamItem> teams) {
		// Page 1 starts a fresh list; later pages append below the team rows already shown.
		if (mRequest.getPage() == 1) {
			linearLayout_schedule_team.removeAllViews();
			System.gc();
		}
		// The placeholder title appears only when nothing is shown and nothing arrived, so an
		// empty later page does not cover rows already listed.
		if (linearLayout_schedule_team.getChildCount() == 0
				&& (teams == null || teams.size() == 0)) {
			textView_title_team.setVisibility(View.VISIBLE);
		} else {
			textView_title_team.setVisibility(View.GONE);
		}
		if (teams != null) {
			for (final TeamItem teamItem : teams) {
				View rowView = inflater.inflate(R.layout.schedule_item_team,
						null);
				rowView.setTag(teamItem.id);
				TextView textView_addName = (TextView) rowView
						.findViewById(R.id.textView_addName);
				final CircleImageView imageView_head = (CircleImageView) rowView
						.findViewById(R.id.imageView_head);

				// An empty avatar skips loading and leaves the layout's default image; otherwise
				// the URL is the avatar wrapped in the AppConstants prefix and suffix.
				if (!"".equals(teamItem.avatar)) {
					ImageLoader.getInstance().displayImage(
							AppConstants.avatarUrlPrefix + teamItem.avatar
									+ AppConstants.avatarUrlSuffix,
							imageView_head, options, null);
				}
				textView_addName.setText(teamItem.title);
				rowView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								OrderScheduleFromFriendsActivity.this,
								OrderScheduleFromOtherTeamActivity.class);
						// The row's tag supplies the group id; dateName is recomputed from the
						// integer value of date rather than reusing the dateName extra.
						intent.putExtra("groupid", (String) v.getTag());
						intent.putExtra("date", mRequest.getDate());
						intent.putExtra("period", mRequest.getPeriod());
						intent.putExtra("title", teamItem.title);
						intent.putExtra("dateName", ScheduleUtils.getDateName(Integer.valueOf(date)));
						intent.putExtra("timeStr", timeStr);
						intent.putExtra("sid", sid);
						intent.putExtra("location", location);
						intent.putExtra("type", type);
						startActivity(intent);
					}
				});
				linearLayout_schedule_team.addView(rowView);
			}
		}
	}

	/**
	 * personItems is a list in every call from onSuccess, even when posts is empty.
	 */
	private void refreshUserLayout(List<PersonItem> personItems) {
		if (mRequest.getPage() == 1) {
			linearLayout_schedule_user.removeAllViews();
			System.gc();
		}
		if (linearLayout_schedule_user.getChildCount() == 0
				&& personItems.size() == 0) {
			textView_title_person.setVisibility(View.VISIBLE);
		} else {
			textView_title_person.setVisibility(View.GONE);
		}
		for (final PersonItem personItem : personItems) {
			View rowView = inflater.inflate(R.layout.schedule_item_person2,
					null);
			rowView.setTag(personItem.id);
			CircleImageView imageView_head2 = (CircleImageView) rowView
					.findViewById(R.id.imageView_head2);
			TextView textView_name2 = (TextView) rowView
					.findViewById(R.id.textView_name2);
			TextView textView_team2 = (TextView) rowView
					.findViewById(R.id.textView_team2);
			// textView_schedule is a field overwritten for every row, so after the loop it points
			// at the last row's status view; the styling below runs while it still points at the
			// current row's view.
			textView_schedule = (TextView) rowView
					.findViewById(R.id.textView_schedule2);
			ImageView imageView_call012 = (ImageView) rowView
					.findViewById(R.id.imageView_call012);
			ImageView imageView_often = (ImageView) rowView
					.findViewById(R.id.imageView_Often);
			if (personItem.isOften == 0) {
				imageView_often.setVisibility(View.GONE);
			} else {
				imageView_often.setVisibility(View.VISIBLE);
			}
			if (!"".equals(personItem.avatar)) {
				ImageLoader.getInstance().displayImage(
						AppConstants.avatarUrlPrefix + personItem.avatar
								+ AppConstants.avatarUrlSuffix,
						imageView_head2, options, null);
			}
			textView_name2.setText(personItem.username);
			textView_team2.setText(personItem.groupName);

			// Order status takes priority: 1, 2 and 4 each get a fixed label and styling with no
			// click handler, and only any other value falls through to scheduleInfo.
			if (personItem.orderStatus == 1) {
				textView_schedule.setText("已预约");
				textView_schedule.setTextColor(getResources().getColor(
						R.color.color_buttonstroke));
				textView_schedule.setBackgroundDrawable(null);
			} else if (personItem.orderStatus == 2) {
				textView_schedule.setText("申请中..");
				textView_schedule.setTextColor(getResources().getColor(
						R.color.color_yellowtext));
				textView_schedule.setBackgroundResource(R.drawable.buttonshapecolorgray);
			} else if (personItem.orderStatus == 4) {
				textView_schedule.setText("已拒绝");
				textView_schedule.setTextColor(getResources().getColor(
						R.color.color_greg));
				textView_schedule.setBackgroundDrawable(null);
			} else {
				// scheduleInfo 0 is the only bookable case and the only one that attaches a
				// handler; 1 and -1 get fixed labels, and any other value leaves the layout's
				// default text.
				if (personItem.scheduleInfo == 0) {
					textView_schedule.setText("预约");
					textView_schedule.setTextColor(getResources().getColor(
							R.color.color_buttonstroke));
					textView_schedule.setBackgroundResource(R.drawable.buttonshapecolorgreen);
					textView_schedule.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Opens the booking dialog screen with the person, slot and job
							// context; an empty note and refuseReason plus handleId 0 are what
							// this screen sends for a new request.
							Intent intent = new Intent(
									OrderScheduleFromFriendsActivity.this,
									DialogOrderUserScheduleActivity.class);
							intent.putExtra("avatar", personItem.avatar);
							intent.putExtra("username", personItem.username);
							intent.putExtra("groupName", personItem.groupName);
							intent.putExtra("dateName", dateName);
							intent.putExtra("date", date);
							intent.putExtra("timeStr", timeStr);
							intent.putExtra("location", location);
							intent.putExtra("id", personItem.id);
							intent.putExtra("sid", sid);
							intent.putExtra("period", period);
							intent.putExtra("phone", personItem.phone);
							intent.putExtra("note", "");
							intent.putExtra("refuseReason", "");
							intent.putExtra("type", type);
							intent.putExtra("handleId", 0);
							
							startActivity(intent);
						}
					});
				} else if (personItem.scheduleInfo == 1) {
					textView_schedule.setText("无档");
					textView_schedule.setTextColor(getResources().getColor(
							R.color.color_greg));
					textView_schedule.setBackgroundDrawable(null);
				} else if (personItem.scheduleInfo == -1) {
					textView_schedule.setText("未开放");
					textView_schedule.setTextColor(getResources().getColor(
							R.color.color_red_text));
					textView_schedule.setBackgroundDrawable(null);
				}

			}

			// The phone number travels in the tag; ACTION_DIAL opens the dialer prefilled with the
			// number rather than placing the call.
			imageView_call012.setTag(personItem.phone);
			imageView_call012.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String phone = (String) v.getTag();
					Uri uri = Uri.parse("tel:" + phone);
					Intent intent = new Intent(Intent.ACTION_DIAL, uri);
					startActivity(intent);
				}
			});
			rowView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							OrderScheduleFromFriendsActivity.this,
							NewUserMessageActivity.class);
					// The row's tag carries the person's id, which is opened as a chat
					// conversation.
					intent.putExtra("userId", (String) v.getTag());
					intent.putExtra("type", "chat");
					startActivity(intent);
				}
			});
			linearLayout_schedule_user.addView(rowView);
		}
	}

	/**
	 * One entry from the groups array, holding only what a team row displays and forwards.
	 */
	class TeamItem {
		String id;
		String title;
		String avatar;
	}

	/**
	 * One entry from the posts array; the defaults for scheduleInfo and isOften are replaced
	 * whenever onSuccess fills an item, since getInt throws rather than leaving a missing key at
	 * its default.
	 */
	class PersonItem {
		String id;
		String username;
		String avatar;
		String groupId;
		String groupName;
		String phone;
		int scheduleInfo = 111;
		int orderStatus;
		int isOften = 0;
	}

	/**
	 * Returns a label for how many days the given date lies from today.
	 */
	private String getDays(String day) {
		int date = 0;
		long selt = DateUtils.toMillis(day);
		Calendar now = Calendar.getInstance();
		// Today is formatted with ScheduleUtils.formatDate and parsed by the same
		// DateUtils.toMillis as the argument, so both sides go through one parser.
		String str = ScheduleUtils.formatDate(now.get(Calendar.YEAR),
				now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
		long nowt = DateUtils.toMillis(str);

		// The division is rounded, so a day shortened by a daylight-saving change still counts
		// whole.
		long gt = Math.round((selt - nowt) / (1000 * 60 * 60 * 24.0));

		date = (int) gt;
		String dd = "(" + date + "天后)";
		// Worked examples: a difference of 0, 1 or 2 days gets a fixed label, 5 gives the counted
		// form with 5, and any negative value first takes the counted form and is then replaced in
		// the check that follows.
		if (date == 0) {
			dd = "(今天)";
		} else if (date == 1) {
			dd = "(明天)";
		} else if (date == 2) {
			dd = "(后天)";

		}

		if (date < 0) {
			dd = "(过期)";
		}

		return dd;

	}

	/**
	 * Scrolls the job strip step by step to the target offset, then reloads
	 * the first page for the selected job.
	 */
	class HorizontalScrollTimer extends CountDownTimer {
		/**
		 * startX is read from the strip when the timer is built, so consecutive clicks animate
		 * from wherever the previous animation left the strip.
		 */
		int startX = 0, targetX = 0;

		HorizontalScrollView scrollView;
		long stepSize = 0, tickInterval, duration;

		public HorizontalScrollTimer(long millisInFuture,
				long countDownInterval, HorizontalScrollView scrollView,
				int targetX) {
			super(millisInFuture, countDownInterval);
			this.scrollView = scrollView;
			startX = hScrollViewJob.getScrollX();
			this.targetX = targetX;

			this.tickInterval = countDownInterval;
			this.duration = millisInFuture;
			// With 300 ms and 6 ms ticks there are 50 steps; moving from 0 to 195 gives 195 / 50 =
			// 3 pixels per step in integer division, and onFinish makes up the remaining distance.
			stepSize = (targetX - startX) / (millisInFuture / countDownInterval);
		}

		@Override
		public void onFinish() {
			System.out.println("allDistance=" + targetX);
			// Snaps to the exact target, covering the pixels lost to the integer step size and any
			// ticks CountDownTimer skipped.
			hScrollViewJob.scrollTo(targetX, 0);
			// The reload starts only once the scroll ends, with page 1 so the refresh methods
			// clear both lists before filling them.
			OrderScheduleFromFriendsActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mRequest.setJobId(mjobId + "");
					mRequest.setSid(sid);
					mRequest.setPage(1);
					mRequest.executePost();
				}
			});
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Position follows whole ticks elapsed rather than counting callbacks: 150 ms elapsed
			// is 25 ticks, so with step 3 from start 0 the strip moves to 75.
			int nowD = (int) ((duration - millisUntilFinished) / tickInterval
					* stepSize + startX);
			System.out.println("onTick nowD=" + nowD);
			hScrollViewJob.scrollTo(nowD, 0);
		}
	}

	/**
	 * Posts an order for one user in this slot with source friend, sending refuseReason as the
	 * note; on status 1 the given status view switches to the label and styling refreshUserLayout
	 * uses for order status 2 and stops taking clicks.
	 */
	private void startOrderRequest(String positionInList,
			final TextView statusView, String refuseReason) {
		scheduleOrderRequest = new ScheduleOrderRequest(
				OrderScheduleFromFriendsActivity.this);
		scheduleOrderRequest.setSid(sid);
		scheduleOrderRequest.setUserId(positionInList);
		scheduleOrderRequest.setDate(date);
		scheduleOrderRequest.setPeriod(period);
		scheduleOrderRequest.setNote(refuseReason);
		scheduleOrderRequest.setSource("friend");
		scheduleOrderRequest.executePost();
		scheduleOrderRequest
				.setOnResponseListener(new ResponseListener() {

					@Override
					public void onSuccess(ApiResponse response) {
						dialog.dismiss();
						try {
							JSONTokener jsonParser = new JSONTokener(
									response.getBody());
							JSONObject obj = (JSONObject) jsonParser
									.nextValue();
							int status = obj.getInt("status");
							if (status == 1) {

								ToastUtils.showToast(OrderScheduleFromFriendsActivity.this,
										"提交成功,等待对方回应");
								statusView.setText("申请中..");
								statusView.setTextColor(getResources().getColor(
										R.color.color_yellowtext));
								statusView
										.setBackgroundResource(R.drawable.buttonshapecolorgray);

								statusView.setClickable(false);

							} else {
								ToastUtils.showToast(OrderScheduleFromFriendsActivity.this,
										obj.getString("msg"));
							}
						} catch (Exception e1) {
						}
					}

					@Override
					public void onStart(ApiResponse response) {
						dialog.setMsgText(getString(R.string.handle));
						dialog.show();
					}

					@Override
					public void onFailure(ApiResponse response) {
						// A failure only dismisses the dialog and toasts; the status view keeps
						// its current label and click handler.
						dialog.dismiss();
						ToastUtils.showToast(OrderScheduleFromFriendsActivity.this,
								"操作失败");
					}
				});
	}
}
