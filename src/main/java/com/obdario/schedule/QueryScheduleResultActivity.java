/*
 * Shows the result of a friend schedule query for one date and period, as a list of group rows and
 * a list of person rows, plus share options. Intent extras fill a FriendScheduleRequest, which is
 * posted on create, and each JSON reply is parsed in onSuccess and rendered by the two refresh
 * methods. The request's page number is the shared state: page 1 clears both lists, the "more"
 * button raises it to append, and a failure or an error status steps it back. Each successful
 * reply also overwrites the personal and group share fields that the share button and the
 * team/user chooser pass on to the share screen.
 */
package com.obdario.schedule;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdario.AppConstants;
import com.obdario.BaseActivity;
import com.obdario.db.table.JobTable;
import com.obdario.api.ApiResponse;
import com.obdario.api.ResponseListener;
import com.obdario.login.model.JobType;
import com.obdario.mine.EditScheduleSetNewActivity;
import com.obdario.mine.NewUserMessageActivity;
import com.obdario.schedule.request.FriendScheduleRequest;
import com.obdario.utils.ToastUtils;
import com.obdario.utils.widget.CircleImageView;
import com.obdario.utils.widget.dialog.PMProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.viewgroup.zongdongyuan.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class QueryScheduleResultActivity extends BaseActivity implements OnClickListener, ResponseListener {

	Button button_share;
	Button button_more;
	ImageView imageView_back;
	LayoutInflater inflater;
	PMProgressDialog dialog;
	DisplayImageOptions options;
	FriendScheduleRequest mRequest;
	TextView tv_user;
	TextView tv_team;
	TextView textView_ShowHere;
	TextView textView_title_person;
	TextView textView_title_team;
	LinearLayout linearLayout_schedule_user;
	LinearLayout linearLayout_schedule_team;
	/**
	 * Job type label currently drawn as selected; a tap on a label with the same tag returns
	 * early, so the same job is not posted again.
	 */
	TextView lastSelectedTV;
	/**
	 * Text sizes in sp and the two label colors, computed in initAllViews before any label is
	 * built.
	 */
	int textSize_tv_selected;
	int textSize_tv;
	int color_tv_selected;
	int color_tv;
	String date;
	String timeStr;
	String dateName;
	TextView textView_times;
	TextView textView_date;
	/**
	 * Overwritten by the "mjobId" extra, which itself falls back to 1.
	 */
	private int mJobId = 1;
	/**
	 * Holds -1 when the "cid" extra is missing, and then no area id is put on the request.
	 */
	private int areaid;

	/**
	 * Personal share data, empty until a reply with status 1 arrives; the share button treats an
	 * empty shareUrl as "nothing to share".
	 */
	String shareUrl = "";
	String reviewUrl_User = "";
	String shareTitle = "";
	String shareContent = "";
	String shareImg = "";

	/**
	 * Group share data from the reply's shareGroupSchedule object; a non-empty groupshareUrl makes
	 * the share button open the user/team chooser instead of sharing directly.
	 */
	String groupshareUrl = "";
	String reviewUrl = "";
	String groupshareTitle = "";
	String groupshareContent = "";
	String groupshareImg = "";

	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPageEnd("QueryScheduleResultActivity");
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onPageStart("QueryScheduleResultActivity");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.queryschedule);
		initRequest();
		initAllViews();
		mRequest.setPage(1);
		mRequest.setJobId("" + mJobId);
		mRequest.executePost();
	}

	/**
	 * The progress dialog is created here, before any post, because the onStart callback shows it.
	 * The listener is this activity, so onStart, onSuccess and onFailure all arrive here.
	 */
	private void initRequest() {
		dialog = new PMProgressDialog(this);
		mRequest = new FriendScheduleRequest(this);
		Intent intent = getIntent();
		date = intent.getStringExtra("date");
		dateName = intent.getStringExtra("dateName");
		timeStr = intent.getStringExtra("timeStr");
		mJobId = intent.getIntExtra("mjobId", 1);
		areaid = intent.getIntExtra("cid", -1);
		mRequest.setDate(date);
		mRequest.setPeriod(intent.getStringExtra("period"));
		if (areaid != -1)
			mRequest.setAreaId(areaid + "");
		mRequest.setSource("friend");
		mRequest.setOnResponseListener(this);
	}

	/**
	 * 填充列表数据
	 */
	private void initJobTypesDatas() {
		Display display = getWindowManager().getDefaultDisplay();
		int with = display.getWidth() * 112 / 720;
		int height = display.getWidth() * 80 / 720;
		JobTable jobTable = new JobTable(this);
		ArrayList<JobType> jobTypeData = jobTable.getJobTypes();
		for (int i = 0; i < jobTypeData.size(); i++) {
			final TextView tv = new TextView(this);
			tv.setWidth(with);
			tv.setHeight(height);
			tv.setTextSize(textSize_tv);
			tv.setTextColor(color_tv);
			tv.setGravity(Gravity.CENTER);
			tv.setText(jobTypeData.get(i).getName());
			tv.setTag(jobTypeData.get(i).getId() + "");
			if (i == 0) {
				tv.setTextSize(textSize_tv_selected);
				tv.setTextColor(color_tv_selected);
				lastSelectedTV = tv;
				mRequest.setJobId(jobTypeData.get(i).getId() + "");
				mRequest.setPage(1);
				mRequest.executePost();
			}

			if (jobTypeData.get(i).getId() == mJobId) {
				tv.setTextSize(textSize_tv_selected);
				tv.setTextColor(color_tv_selected);
				lastSelectedTV = tv;
				mRequest.setJobId((String) tv.getTag());
				mRequest.setPage(1);
				mRequest.executePost();
			}

			tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (lastSelectedTV != null) {
						String tag = (String) v.getTag();
						String tagLast = (String) lastSelectedTV.getTag();
						if (tag != null && tag.equalsIgnoreCase(tagLast))
							return;
					}

					mRequest.setJobId((String) v.getTag());
					mRequest.setPage(1);
					mRequest.executePost();

					if (lastSelectedTV != null) {
						lastSelectedTV.setTextSize(textSize_tv);
						lastSelectedTV.setTextColor(color_tv);
					}
					((TextView) v).setTextSize(textSize_tv_selected);
					((TextView) v).setTextColor(color_tv_selected);
					lastSelectedTV = (TextView) v;
				}
			});
		}
	}

	RelativeLayout relativeLayout_haveteam;
	View view_haveteam;

	private void initAllViews() {
		relativeLayout_haveteam = (RelativeLayout) findViewById(R.id.relativeLayout_haveteam);
		view_haveteam = findViewById(R.id.view_haveteam);
		view_haveteam.setOnClickListener(this);
		tv_user = (TextView) findViewById(R.id.tv_user);
		tv_user.setOnClickListener(this);
		tv_team = (TextView) findViewById(R.id.tv_team);
		tv_team.setOnClickListener(this);
		textView_ShowHere = (TextView) findViewById(R.id.textView_ShowHere);
		textView_ShowHere.setOnClickListener(this);

		button_share = (Button) findViewById(R.id.button_share);
		button_share.setVisibility(View.VISIBLE);
		button_share.setOnClickListener(this);

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Avatars that have no URI or fail to load show the default head icon; RGB_565 stores two
		// bytes per pixel instead of four, which cuts bitmap memory for the many row avatars.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.icon_head_s)
				.showImageOnFail(R.drawable.icon_head_s).resetViewBeforeLoading(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.build();

		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Sizes are scaled from a 720-pixel-wide design and divided by scaledDensity, because
		// setTextSize takes sp. Example: width 1080 and scaledDensity 3 give 1080*32/720 = 48, so
		// 16 sp selected, and 1080*28/720 = 42, so 14 sp unselected.
		textSize_tv_selected = (int) (display.getWidth() * 32 / 720 / metrics.scaledDensity);
		textSize_tv = (int) (display.getWidth() * 28 / 720 / metrics.scaledDensity);
		color_tv_selected = getResources().getColor(R.color.color_red_text);
		color_tv = getResources().getColor(R.color.color_black_99);
		imageView_back = (ImageView) findViewById(R.id.imageView_back);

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
		case R.id.button_share:
			// shareUrl stays empty until a reply succeeds, so sharing is refused with a toast
			// before then.
			if ("".equals(shareUrl)) {
				ToastUtils.showToast(this, "查询失败不能分享");
			} else {
				// Without a group share URL the personal schedule is shared at once; otherwise the
				// overlay lets the user pick between the personal share (tv_user) and the team
				// share (tv_team).
				if ("".equals(groupshareUrl)) {
					Intent intent = new Intent(QueryScheduleResultActivity.this,
							QueryScheduleResultShareActivity.class);
					intent.putExtra("isTeam", false);
					intent.putExtra("shareUrl", shareUrl);
					intent.putExtra("reviewUrl", reviewUrl_User);
					
					intent.putExtra("shareTitle", shareTitle);
					intent.putExtra("shareContent", shareContent);
					intent.putExtra("shareImg", shareImg);
					startActivity(intent);
				} else {
					relativeLayout_haveteam.setVisibility(View.VISIBLE);
				}
			}
			break;
		case R.id.textView_ShowHere:
			startActivity(new Intent(QueryScheduleResultActivity.this, EditScheduleSetNewActivity.class));
			break;
		case R.id.button_more:
			// The page is raised before posting, so the refresh methods see a page above 1 and
			// append rows instead of clearing. onFailure and a non-1 status call pageBack so a
			// later tap asks for the same page again.
			mRequest.setPage(mRequest.getPage() + 1);
			mRequest.executePost();
			break;
		case R.id.view_haveteam:
			// Tapping the overlay's backdrop closes the chooser without sharing.
			relativeLayout_haveteam.setVisibility(View.GONE);
			break;
		case R.id.tv_user:
			// Personal choice: the same extras as the direct share path, with isTeam false.
			relativeLayout_haveteam.setVisibility(View.GONE);
			Intent intent = new Intent(QueryScheduleResultActivity.this, QueryScheduleResultShareActivity.class);
			intent.putExtra("isTeam", false);
			intent.putExtra("reviewUrl", reviewUrl_User);
			intent.putExtra("shareUrl", shareUrl);
			intent.putExtra("shareTitle", shareTitle);
			intent.putExtra("shareContent", shareContent);
			intent.putExtra("shareImg", shareImg);
			startActivity(intent);
			break;
		case R.id.tv_team:
			// Team choice: passes the group share set, with isTeam true, so the share screen gets
			// the group URLs and text.
			relativeLayout_haveteam.setVisibility(View.GONE);
			Intent intent2 = new Intent(QueryScheduleResultActivity.this, QueryScheduleResultShareActivity.class);
			intent2.putExtra("isTeam", true);
			intent2.putExtra("shareUrl", groupshareUrl);
			intent2.putExtra("reviewUrl", reviewUrl);
			intent2.putExtra("shareTitle", groupshareTitle);
			intent2.putExtra("shareContent", groupshareContent);
			intent2.putExtra("shareImg", groupshareImg);
			startActivity(intent2);
			break;
		default:
			break;
		}
	}

	@Override
	public void onFailure(ApiResponse response) {
		// Rolls the page back so that the page raised by the "more" button is not skipped.
		dialog.dismiss();
		mRequest.pageBack();
	}

	@Override
	public void onStart(ApiResponse response) {
		// Called at the start of every post, including "more" loads, so the dialog covers each
		// request.
		dialog.setMsgText(getString(R.string.handle));
		dialog.show();
	}

	@Override
	public void onSuccess(ApiResponse response) {
		dialog.dismiss();
		try {
			JSONObject jsonObject = (JSONObject) new JSONTokener(response.getBody()).nextValue();
			int status = jsonObject.getInt("status");
			if (status == 1) {
				JSONObject result = jsonObject.getJSONObject("msg");
				shareUrl = result.getString("shareUrl");
				shareTitle = result.getString("shareTitle");
				shareContent = result.getString("shareContent");
				reviewUrl_User = result.getString("reviewUrl");
				shareImg = result.getString("shareImg");
				// shareGroupSchedule and its five strings must be present even when hasGroup is 0,
				// or parsing stops here before any rows are drawn.
				JSONObject jsonObject2 = result.getJSONObject("shareGroupSchedule");
				
				reviewUrl = jsonObject2.getString("reviewUrl");
				groupshareUrl = jsonObject2.getString("shareUrl");
				groupshareTitle = jsonObject2.getString("shareTitle");
				groupshareContent = jsonObject2.getString("shareContent");
				groupshareImg = jsonObject2.getString("shareImg");
				int hasGroup = result.getInt("hasGroup");

				// A non-zero hasGroup means a groups array follows; for zero, null is passed,
				// which still clears the team list on page 1 and shows its empty title.
				if (hasGroup != 0) {
					List<GroupItem> groups = new ArrayList<GroupItem>();
					JSONArray jsonGroups = result.getJSONArray("groups");
					for (int i = 0; i < jsonGroups.length(); i++) {
						JSONObject jsonObject3 = (JSONObject) jsonGroups.get(i);
						GroupItem groupItem = new GroupItem();
						groupItem.groupId = jsonObject3.getString("id");
						groupItem.groupTitle = jsonObject3.getString("title");
						groupItem.groupAvatar = jsonObject3.getString("avatar");
						groups.add(groupItem);
					}
					refreshGroupLayout(hasGroup, groups);
				} else {
					refreshGroupLayout(hasGroup, null);
				}

				// Person rows are parsed on every successful page and appended, or replace the
				// list on page 1.
				JSONArray jsonPosts = result.getJSONArray("posts");
				List<PostItem> posts = new ArrayList<PostItem>();
				for (int i = 0; i < jsonPosts.length(); i++) {
					JSONObject jsonObject4 = (JSONObject) jsonPosts.get(i);
					PostItem postItem = new PostItem();
					postItem.postId = jsonObject4.getString("id");
					postItem.username = jsonObject4.getString("username");
					postItem.avatar = jsonObject4.getString("avatar");
					postItem.groupId = jsonObject4.getString("groupid");
					postItem.groupName = jsonObject4.getString("groupName");
					postItem.phone = jsonObject4.getString("phone");
					postItem.scheduleInfo = jsonObject4.getInt("scheduleInfo");
					posts.add(postItem);
				}
				refreshUserLayout(posts);
				// loadMore 0 hides the "more" button, so no page past the last one is asked for.
				int loadMore = result.getInt("loadMore");
				if (loadMore == 0) {
					button_more.setVisibility(View.GONE);
				} else {
					button_more.setVisibility(View.VISIBLE);
				}
			} else {
				mRequest.pageBack();
				ToastUtils.showToast(this, jsonObject.getString("msg"));
			}

		} catch (Exception e) {
			ToastUtils.showToast(this, "操作失败！");
			Log.v("解析json错误", response.getBody());
			e.printStackTrace();
		}
	}

	private void refreshGroupLayout(int hasGroup, List<GroupItem> groups) {
		// Page 1 means a fresh query, so earlier rows are dropped; later pages keep them and add
		// to the end.
		if (mRequest.getPage() == 1) {
			linearLayout_schedule_team.removeAllViews();
			System.gc();
		}
		// The empty notice shows only when no rows are listed and none arrive. Example: page 2
		// bringing no groups after page 1 listed three keeps the notice hidden.
		if (linearLayout_schedule_team.getChildCount() == 0 && (groups == null || groups.size() == 0)) {
			textView_title_team.setVisibility(View.VISIBLE);
		} else {
			textView_title_team.setVisibility(View.GONE);
		}

		if (groups != null) {

			for (final GroupItem group : groups) {
				// The row's tag holds the group id, which the click listener reads back.
				View itemView = inflater.inflate(R.layout.schedule_item_team, null);
				itemView.setTag(group.groupId);
				TextView textView_addName = (TextView) itemView.findViewById(R.id.textView_addName);
				CircleImageView imageView_head = (CircleImageView) itemView.findViewById(R.id.imageView_head);

				// An empty avatar skips the loader, so the image view keeps what the row layout
				// gives it.
				if (!"".equals(group.groupAvatar)) {
					ImageLoader.getInstance().displayImage(
							AppConstants.avatarUrlPrefix + group.groupAvatar + AppConstants.avatarUrlSuffix,
							imageView_head, options, null);
				}
				textView_addName.setText(group.groupTitle);

				// Opens the team result screen for this group, using the date and period of the
				// current request rather than the intent, with the group title from the row.
				itemView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(QueryScheduleResultActivity.this,
								QueryScheduleResultTeamActivity.class);
						intent.putExtra("groupid", (String) v.getTag());
						intent.putExtra("date", mRequest.getDate());
						intent.putExtra("period", mRequest.getPeriod());
						intent.putExtra("title", group.groupTitle);
						startActivity(intent);
					}
				});

				linearLayout_schedule_team.addView(itemView);
			}

		}
	}

	private void refreshUserLayout(List<PostItem> posts) {

		if (mRequest.getPage() == 1) {
			linearLayout_schedule_user.removeAllViews();
			System.gc();
		}
		// Same rule as for groups: the empty notice appears only when the list holds no rows and
		// this page brings none.
		if (linearLayout_schedule_user.getChildCount() == 0 && posts.size() == 0) {
			textView_title_person.setVisibility(View.VISIBLE);
		} else {
			textView_title_person.setVisibility(View.GONE);
		}
		for (PostItem postItem : posts) {
			View itemView = inflater.inflate(R.layout.schedule_item_person, null);
			itemView.setTag(postItem.postId);
			CircleImageView imageView_head = (CircleImageView) itemView.findViewById(R.id.imageView_head);
			TextView textView_name = (TextView) itemView.findViewById(R.id.textView_name);
			TextView textView_team = (TextView) itemView.findViewById(R.id.textView_team);
			TextView textView_schedule = (TextView) itemView.findViewById(R.id.textView_schedule);
			ImageView imageView_call01 = (ImageView) itemView.findViewById(R.id.imageView_call01);
			if (!"".equals(postItem.avatar)) {
				ImageLoader.getInstance().displayImage(
						AppConstants.avatarUrlPrefix + postItem.avatar + AppConstants.avatarUrlSuffix, imageView_head,
						options, null);
			}
			textView_name.setText(postItem.username);
			textView_team.setText(postItem.groupName);

			// Schedule codes 0, 1 and -1 each get their own label and color (blue, greg, red); any
			// other code leaves the label as the layout has it.
			if (postItem.scheduleInfo == 0) {
				textView_schedule.setText("有档");
				textView_schedule.setTextColor(getResources().getColor(R.color.color_blue));
			} else if (postItem.scheduleInfo == 1) {
				textView_schedule.setText("无档");
				textView_schedule.setTextColor(getResources().getColor(R.color.color_greg));
			} else if (postItem.scheduleInfo == -1) {
				textView_schedule.setText("未开放");
				textView_schedule.setTextColor(getResources().getColor(R.color.color_red_text));
			}

			// 给拨打电话按钮设置tag
			imageView_call01.setTag(postItem.phone);
			imageView_call01.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The phone comes from the button's tag, so each listener dials the number of
					// its own row; ACTION_DIAL opens the dialer with the number filled in and
					// places no call.
					Uri uri = Uri.parse("tel:" + (String) v.getTag());
					Intent it = new Intent(Intent.ACTION_DIAL, uri);
					startActivity(it);
				}
			});
			// Opens the message screen for this person, passing the row's tag, the post id, as
			// "userId", with type "chat".
			itemView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(QueryScheduleResultActivity.this, NewUserMessageActivity.class);
					intent.putExtra("userId", (String) v.getTag());
					intent.putExtra("type", "chat");
					startActivity(intent);
				}
			});
			linearLayout_schedule_user.addView(itemView);
		}
	}

	/**
	 * One person row parsed from the "posts" array; scheduleInfo holds the code mapped to a label
	 * in refreshUserLayout.
	 */
	class PostItem {
		String postId;
		String username;
		String avatar;
		String groupId;
		String groupName;
		String phone;
		int scheduleInfo;
	}

	/**
	 * One group row parsed from the "groups" array; groupAvatar is joined between the avatar URL
	 * prefix and suffix when it is non-empty.
	 */
	class GroupItem {
		String groupId;
		String groupTitle;
		String groupAvatar;
	}
}
