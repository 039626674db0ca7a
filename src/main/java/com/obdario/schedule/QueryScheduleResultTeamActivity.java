/*
 * Lists the members of one group with their schedule for a given date. It fetches the list page by
 * page with ScheduleListRequest and fills a LinearLayout with one inflated row per member. Each
 * row shows the avatar, the name, five schedule slot icons or an error tip, and a call icon;
 * tapping the row opens the member's profile in chat mode. A "more" button requests the next page
 * and appends rows. Every failure path calls pageBack on the request. The first successful
 * response also stores the group's encoded id, which the team-page button needs before it does
 * anything.
 */
package com.obdario.schedule;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdario.AppConstants;
import com.obdario.BaseActivity;
import com.obdario.api.ApiResponse;
import com.obdario.api.ResponseListener;
import com.obdario.mine.NewUserMessageActivity;
import com.obdario.erweima.WebMoreActivity;
import com.obdario.schedule.request.ScheduleListRequest;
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

public class QueryScheduleResultTeamActivity extends BaseActivity implements View.OnClickListener, ResponseListener {
    ImageView imageView_back;
    Button button_more, bt_teamMain;
    LinearLayout linearLayout_schedule_user;
    /**
     * Holds the date, group id and current page. The page is incremented by the more button and
     * passed to pageBack on each failure.
     */
    ScheduleListRequest mRequest;
    LayoutInflater inflater;
    PMProgressDialog dialog;
    DisplayImageOptions options;
    /**
     * Both stay null until the first successful response fills them from msg.info. encodeGroupId
     * is the one checked by the team-page button.
     */
    String groupid, encodeGroupId;

    @Override
    protected void onPause() {
        super.onPause();
        //统计页面
        MobclickAgent.onPageEnd("QueryScheduleResultTeamActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        //统计页面
        MobclickAgent.onPageStart("QueryScheduleResultTeamActivity");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.queryscheduleteam);
        initRequest();
        // initRequest also sets the title and posts the first request, so the list load starts as
        // the screen is built.
        initAllViews();
    }

    private void initAllViews() {
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Empty or failed avatar URLs show icon_head_s. Images are cached on disk and decoded as
        // RGB_565, which uses 2 bytes per pixel instead of 4 for ARGB_8888.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.icon_head_s).
                showImageOnFail(R.drawable.icon_head_s).resetViewBeforeLoading(true)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true).build();
        imageView_back = (ImageView) findViewById(R.id.imageView_back);
        linearLayout_schedule_user = (LinearLayout) findViewById(R.id.linearLayout_schedule_user);
        imageView_back.setOnClickListener(this);
        button_more = (Button) findViewById(R.id.button_more);
        button_more.setOnClickListener(this);
        bt_teamMain = (Button) findViewById(R.id.bt_teamMain);
        bt_teamMain.setOnClickListener(this);
    }

    private void initRequest() {
        dialog = new PMProgressDialog(this);
        mRequest = new ScheduleListRequest(this);

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        TextView textView_title = (TextView) findViewById(R.id.textView_title);
        textView_title.setText(title);
        // Date and group id come straight from the Intent. Page 1 makes refreshUserLayout clear
        // the list instead of appending.
        mRequest.setDate(intent.getStringExtra("date"));
        mRequest.setGroupId(intent.getStringExtra("groupid"));
        mRequest.setPage(1);
        mRequest.setOnResponseListener(this);
        mRequest.executePost();
    }

    @Override
    public void onFailure(ApiResponse arg0) {
        dialog.dismiss();
        // pageBack runs on transport failure as well as on a bad status or a parse error, pairing
        // with the page increment made before each "more" request.
        mRequest.pageBack();
    }

    @Override
    public void onStart(ApiResponse arg0) {
        dialog.setMsgText(getString(R.string.handle));
        dialog.show();
    }

    @Override
    public void onSuccess(ApiResponse arg0) {
        dialog.dismiss();
        try {
            JSONObject jsonObject = (JSONObject) new JSONTokener(arg0.getBody()).nextValue();
            if (jsonObject.getInt("status") == 1) {
                JSONObject msgJson = jsonObject.getJSONObject("msg");
                JSONArray jsonArray = msgJson.getJSONArray("posts");
                List<ScheduleUser> lists = new ArrayList<ScheduleUser>();
                ScheduleUser temp = null;
                // Every post must have id, username, avatar, phone and scheduleInfo, or
                // getString/getInt throws. In that case the whole page is dropped, because rows
                // are only added after the loop ends.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = (JSONObject) jsonArray.get(i);
                    temp = new ScheduleUser();
                    temp.userId = object.getString("id");
                    temp.userName = object.getString("username");
                    temp.avatar = object.getString("avatar");
                    temp.phone = object.getString("phone");
                    temp.scheduleInfo = object.getInt("scheduleInfo");
                    // A scheduleInfo of 1 means scheduleArr holds the five slot counts. Any other
                    // value means only errTips is read and the slot counts stay 0.
                    if (temp.scheduleInfo == 1) {
                        JSONObject scheduleJson = object.getJSONObject("scheduleArr");
                        temp.schedule1 = scheduleJson.getInt("schedule1");
                        temp.schedule2 = scheduleJson.getInt("schedule2");
                        temp.schedule3 = scheduleJson.getInt("schedule3");
                        temp.schedule4 = scheduleJson.getInt("schedule4");
                        temp.schedule5 = scheduleJson.getInt("schedule5");
                    } else {
                        temp.errTips = object.getString("errTips");
                    }
                    lists.add(temp);
                }
                // The group info is read after the posts, so a malformed posts array leaves
                // groupid and encodeGroupId unchanged.
                JSONObject info = msgJson.getJSONObject("info");
                groupid = info.getString("id");
                encodeGroupId = info.getString("encodeGroupId");

                refreshUserLayout(lists);
                // A loadMore of 0 hides the more button, and any other value shows it. This is
                // checked on every page, so the button hides once the server reports no more data.
                if (msgJson.getInt("loadMore") == 0) {//没有更多数据
                    button_more.setVisibility(View.GONE);
                } else {
                    button_more.setVisibility(View.VISIBLE);
                }

            } else {
                mRequest.pageBack();
                ToastUtils.showToast(this, jsonObject.getString("msg"));
            }
        } catch (Exception e) {
            // Reached on any parse exception. The page is rolled back and the raw body is logged.
            ToastUtils.showToast(this, "操作失败！");
            mRequest.pageBack();
            Log.v("解析json错误", arg0.getBody());
            e.printStackTrace();
        }
    }

    /**
     * Builds one row per ScheduleUser and adds it to the end of the list container. Only a
     * response for page 1 clears the container first, so later pages append to what is already
     * shown.
     */
    private void refreshUserLayout(List<ScheduleUser> lists) {
        if (mRequest.getPage() == 1) {
            linearLayout_schedule_user.removeAllViews();
            System.gc();
        }
        View itemView;
        ScheduleUser temp;
        for (int i = 0; i < lists.size(); i++) {
            temp = lists.get(i);

            itemView = inflater.inflate(R.layout.schedule_item_person_new, null);
            // The user id is stored as the row's tag so the row click handler can read it back
            // from the clicked view.
            itemView.setTag(temp.userId);
            CircleImageView imageView_head = (CircleImageView) itemView.findViewById(R.id.imageView_head);
            TextView textView_name = (TextView) itemView.findViewById(R.id.textView_name);
            TextView textView_schedule = (TextView) itemView.findViewById(R.id.textView_schedule);

            ImageView imageView_call01 = (ImageView) itemView.findViewById(R.id.imageView_call01);

            // An empty avatar skips loading, so the layout's own image stays. A non-empty one is
            // wrapped in AppConstants.avatarUrlPrefix and avatarUrlSuffix.
            if (!"".equals(temp.avatar)) {
                ImageLoader.getInstance().displayImage(AppConstants.avatarUrlPrefix + temp.avatar + AppConstants.avatarUrlSuffix, imageView_head, options, null);
            }

            textView_name.setText(temp.userName);
            final RelativeLayout layout_schedule = (RelativeLayout) itemView.findViewById(R.id.layout_schedule);
            // A scheduleInfo of 0 shows the error tip text and hides the slot icons. Any other
            // value shows the slot icons.
            if (temp.scheduleInfo == 0) {
                textView_schedule.setText(temp.errTips);
                textView_schedule.setVisibility(View.VISIBLE);
                layout_schedule.setVisibility(View.GONE);
            } else {
                layout_schedule.setVisibility(View.VISIBLE);
                textView_schedule.setVisibility(View.GONE);

                ImageView imageView_schedule5 = (ImageView) itemView.findViewById(R.id.imageView_schedule5);
                ImageView imageView_schedule4 = (ImageView) itemView.findViewById(R.id.imageView_schedule4);
                ImageView imageView_schedule3 = (ImageView) itemView.findViewById(R.id.imageView_schedule3);
                ImageView imageView_schedule2 = (ImageView) itemView.findViewById(R.id.imageView_schedule2);
                ImageView imageView_schedule1 = (ImageView) itemView.findViewById(R.id.imageView_schedule1);
                // Each slot whose count is above 0 swaps to its "_1" drawable, and a slot at 0
                // keeps the layout's default icon. For example, schedule2 = 1 with the other slots
                // at 0 changes only the second icon.
                if (temp.schedule1 > 0) {
                    imageView_schedule1.setImageResource(R.drawable.mealtimes_11);
                }
                if (temp.schedule2 > 0)
                    imageView_schedule2.setImageResource(R.drawable.mealtimes_21);
                if (temp.schedule3 > 0)
                    imageView_schedule3.setImageResource(R.drawable.mealtimes_31);
                if (temp.schedule4 > 0)
                    imageView_schedule4.setImageResource(R.drawable.mealtimes_41);
                if (temp.schedule5 > 0) {
                    imageView_schedule5.setImageResource(R.drawable.mealtimes_51);
                }
            }

            // The phone number is kept as the icon's tag, with an empty string when there is none,
            // and the icon's image shows whether a call is possible.
            if ("".equals(temp.phone)) {
                imageView_call01.setImageResource(R.drawable.icon_call0);
                imageView_call01.setTag("");
            } else {
                imageView_call01.setImageResource(R.drawable.icon_call1);
                imageView_call01.setTag(temp.phone);
            }

            imageView_call01.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty tag shows a toast asking the user to add this member as a friend
                    // first. Otherwise ACTION_DIAL opens the dialer with the number filled in; it
                    // does not place the call.
                    if (!"".equals((String) view.getTag())) {
                        Uri uri = Uri.parse("tel:" + (String) view.getTag());
                        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                        startActivity(intent);
                    } else {
                        ToastUtils.showToast(QueryScheduleResultTeamActivity.this, "请添加他为好友");
                    }
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(QueryScheduleResultTeamActivity.this, NewUserMessageActivity.class);
                    // Opens the member's profile by the user id stored in the row tag, with type
                    // "chat".
                    intent.putExtra("userId", (String) view.getTag());
                    intent.putExtra("type", "chat");
                    startActivity(intent);
                }
            });

            ImageView imageView_Often = (ImageView) itemView.findViewById(R.id.imageView_Often);
            // This row layout is shared with other screens; the "often" marker is always hidden
            // here.
            imageView_Often.setVisibility(View.GONE);
            linearLayout_schedule_user.addView(itemView);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageView_back:
                this.finish();
                break;

            case R.id.button_more:
                String tag = (String) view.getTag();
                // Advances the page before posting. The failure paths in the callbacks call
                // pageBack to step it back.
                mRequest.setPage(mRequest.getPage() + 1);
                mRequest.executePost();
                break;

            case R.id.bt_teamMain:
                // Does nothing until a successful response has supplied encodeGroupId. After that,
                // it opens the team page at AppConstants.teamUrlPrefix plus that id in
                // WebMoreActivity.
                if (encodeGroupId == null) {
                    break;
                }
                Intent intentTeam = new Intent(QueryScheduleResultTeamActivity.this, WebMoreActivity.class);
                intentTeam.putExtra("url", AppConstants.teamUrlPrefix+encodeGroupId);
                startActivity(intentTeam);
                break;
        }
    }

    /**
     * One parsed member row. The five schedule counts are only filled when scheduleInfo is 1, and
     * errTips only when it is not.
     */
    class ScheduleUser {
        String userId, userName, avatar, phone;
        String errTips;
        int schedule1, schedule2, schedule3, schedule4, schedule5;
        int scheduleInfo;
    }
}
