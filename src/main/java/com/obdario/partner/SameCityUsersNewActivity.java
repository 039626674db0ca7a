/*
 * Shows a list of users filtered by job type, with a horizontal row of job tabs that the user taps
 * to switch the filter. Each resume restores the last chosen job id from preferences, requests
 * page 1 for it through the shared FriendsRequest, and rebuilds the tab row so the matching tab is
 * highlighted and scrolled to the centre. Responses come back through the ResponseListener
 * callbacks: onStart shows the progress dialog, onSuccess replaces or appends list rows, and
 * onFailure rolls the page number back. Scrolling to the bottom asks for the next page only while
 * the server reports more data, and tapping a row opens that user's message screen.
 */
package com.obdario.partner;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obdario.BaseActivity;
import com.obdario.db.table.JobTable;
import com.obdario.api.ApiResponse;
import com.obdario.api.ResponseListener;
import com.obdario.login.model.JobType;
import com.obdario.mine.NewUserMessageActivity;
import com.obdario.partner.request.FriendsRequest;
import com.obdario.partner.adapter.NewFriendsAdapter;
import com.obdario.partner.model.FriendItem;
import com.obdario.utils.PreferenceUtils;
import com.obdario.utils.ToastUtils;
import com.obdario.utils.widget.dialog.PMProgressDialog;
import com.umeng.analytics.MobclickAgent;
import com.viewgroup.zongdongyuan.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SameCityUsersNewActivity extends BaseActivity implements AdapterView.OnItemClickListener, ResponseListener {

    /**
     * Loaded once from JobTable on the first initJobTypesDatas call and kept for later resumes;
     * each tab's tag is its index in this list.
     */
    ArrayList<JobType> allJobs;

    /**
     * The currently highlighted tab, or null before any tab matches jobId; tabs are compared by
     * their integer tag, not by identity.
     */
    TextView lastSelectedTV;
    FriendsRequest mRequest;
    HorizontalScrollView hScrollViewJob;
    ListView scrollView_samecity;
    LinearLayout linearlayou_job;

    NewFriendsAdapter mAdapter;
    ArrayList<FriendItem> listDatas;
    PMProgressDialog dialog;
    int jobId = 1; // 从1开始 jobType
    /**
     * Set from the server's "loadMore" field in onSuccess; the list's scroll listener asks for
     * another page only while it is 1.
     */
    int isLoadMore = 0; // 是否加载更多 0否 1是

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SameCityUsersNewActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SameCityUsersNewActivity");

        // 读取 jobId
        jobId = PreferenceUtils.getInt(this, "SameCityUsers_JobId");
        // A stored 0 is treated as no choice and replaced by 1, the first job type.
        if (jobId == 0) {
            jobId = 1;
        }

        // Each resume starts again from page 1, so onSuccess clears the old rows instead of
        // appending to them.
        mRequest.setPage(1);
        mRequest.setJobId(jobId);
        mRequest.executePost();

        // The tabs are rebuilt after the request is sent, so the highlight and centring follow the
        // jobId just restored.
        initJobTypesDatas();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.samecityusersnew);

        // Created here because onResume, which always runs after onCreate, sends requests through
        // it right away.
        mRequest = new FriendsRequest(this);
        mRequest.setOnResponseListener(this);
        dialog = new PMProgressDialog(getParent());
        initAllViews();
    }

    /**
     * These sizes and colours are worked out once, together with allJobs, and reused on every
     * rebuild of the tabs.
     */
    int textSize_tv;
    int textSize_tv_selected;
    int color_tv;
    int color_tv_selected;

    /**
     * Rebuilds one fixed-size TextView per job type, highlights the one whose id equals jobId, and
     * adds click handlers that change the filter, save it and reload page 1.
     */
    private void initJobTypesDatas() {
        // 清除原有的
        linearlayou_job.removeAllViews();
        Display display = getWindowManager().getDefaultDisplay();
        float fontScale = getResources().getDisplayMetrics().scaledDensity;
        if (allJobs == null) {
            JobTable jobTable = new JobTable(this);
            allJobs = jobTable.getJobTypes();

            // Sizes scale with screen width and are divided by scaledDensity because setTextSize
            // takes sp; e.g. width 720 px and scaledDensity 2.0 give 720*32/720/2 = 16 for the
            // selected tab and 14 for the others.
            textSize_tv_selected = (int) (display.getWidth() * 32 / 720 / fontScale); // 字体大小
            textSize_tv = (int) (display.getWidth() * 28 / 720 / fontScale); // 字体大小

            color_tv_selected = getResources().getColor(R.color.color_white); // 字体颜色
            // ARGB white with alpha 0x99, so tabs that are not selected show as faded white.
            color_tv = 0x99ffffff; // 字体颜色
        }

        // Each tab is 140/720 of the screen width; this value drives the centring maths, while
        // width_big sets the actual view width.
        int width = display.getWidth() * 140 / 720;
        int height_big = 80 * display.getWidth() / 720;
        int width_big = 140 * display.getWidth() / 720;

        for (int i = 0; i < allJobs.size(); i++) {
            TextView tv = new TextView(this);
            tv.setWidth(width_big);
            tv.setHeight(height_big);
            tv.setTextSize(textSize_tv);
            tv.setTextColor(color_tv);
            tv.setGravity(Gravity.CENTER);
            tv.setText(allJobs.get(i).getName());
            // The tag holds the list index so the click handler and the centring code can find the
            // job and the tab's position.
            tv.setTag(i);

            linearlayou_job.addView(tv);

            // Only a tab whose job id equals jobId is highlighted; if none matches, lastSelectedTV
            // keeps its old value.
            if (jobId == allJobs.get(i).getId()) {
                tv.setTextSize(textSize_tv_selected);
                tv.setTextColor(color_tv_selected);
                lastSelectedTV = tv;

                // 让选中的选项卡居中
                int nowMD = width * (Integer) (lastSelectedTV.getTag()) + width / 2;
                // Scroll target that puts the tab's centre in the middle of the screen; e.g. on a
                // 720 px screen, tab 5 has its centre at 140*5+70 = 770, so goToX = 770-360 = 410.
                int goToX = nowMD - display.getWidth() / 2;

                int duration = 300;
                int timeSpan = 6;
                // Animates the row over 300 ms in 6 ms ticks instead of jumping there.
                new JobTabScrollTimer(duration, timeSpan, goToX).start();
            }

            tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A tap on the tab that is already selected does nothing, so no duplicate
                    // request is sent.
                    if (lastSelectedTV == null
                            || ((Integer) v.getTag()).intValue() != ((Integer) lastSelectedTV.getTag()).intValue()) {
                        if (lastSelectedTV != null) {
                            lastSelectedTV.setTextSize(textSize_tv);
                            lastSelectedTV.setTextColor(color_tv);
                        }
                        ((TextView) v).setTextSize(textSize_tv_selected);
                        ((TextView) v).setTextColor(color_tv_selected);
                        lastSelectedTV = (TextView) v;

                        // 最后选择的就是职业选项卡
                        jobId = allJobs.get((Integer) lastSelectedTV.getTag()).getId();

                        // jobId 选项保存
                        PreferenceUtils.putInt(SameCityUsersNewActivity.this, "SameCityUsers_JobId", jobId);

                        // 请求
                        mRequest.setJobId(jobId);
                        // onSuccess clears the list only when the page is 1, so starting at 1
                        // stops rows of the old job type from staying in the list.
                        mRequest.setPage(1);// 这里一定是 1
                        mRequest.executePost();

                        // 滚动条
                        int nowMD = width * (Integer) (lastSelectedTV.getTag()) + width / 2;
                        int goToX = nowMD - display.getWidth() / 2;

                        int duration = 300;
                        int timeSpan = 6;
                        new JobTabScrollTimer(duration, timeSpan, goToX).start();
                    }
                }
            });

        }
    }

    /**
     * Binds the tab container and the user list; the list shares listDatas with the adapter, so
     * onSuccess only needs to change listDatas and notify.
     */
    private void initAllViews() {
        linearlayou_job = (LinearLayout) findViewById(R.id.linearlayou_job);
        hScrollViewJob = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);

        scrollView_samecity = (ListView) findViewById(R.id.scrollView_samecity);
        listDatas = new ArrayList<FriendItem>();
        mAdapter = new NewFriendsAdapter(this.getParent(), listDatas);
        scrollView_samecity.setAdapter(mAdapter);
        scrollView_samecity.setOnItemClickListener(this);
        scrollView_samecity.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 判断是否滚动到底部
                if (scrollState == this.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1
                        && isLoadMore == 1) { // 状态不再发生改变

                    // The page is moved forward before the request is sent; onFailure or a
                    // non-success status calls pageBack to undo it.
                    mRequest.setPage(mRequest.getPage() + 1);
                    mRequest.executePost();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public void onFailure(ApiResponse response) {
        // On failure the list stays as it was, and the page goes back to the one shown.
        dialog.dismiss();
        mRequest.pageBack();
    }

    @Override
    public void onStart(ApiResponse response) {
        // Called when a request starts; the dialog is dismissed again in onSuccess or onFailure.
        dialog.setMsgText(getString(R.string.handle));
        dialog.show();
    }

    @Override
    public void onSuccess(ApiResponse response) {
        dialog.dismiss();
        try {
            // The body must be a JSON object with "status" and "msg"; anything else throws and
            // ends up in the catch below.
            JSONObject object = (JSONObject) new JSONTokener(response.getBody()).nextValue();
            if (object.getInt("status") == 1) {
                JSONObject msgObject = object.getJSONObject("msg");
                JSONArray array = msgObject.getJSONArray("posts");

                // 是否加载更多
                isLoadMore = msgObject.getInt("loadMore");
                // Page 1 replaces the list, and later pages append to it.
                if (mRequest.getPage() == 1) {
                    listDatas.clear();
                }

                // Each post must have id, username, groupid, groupName, avatar and status; a
                // missing key or a wrong type throws JSONException, which is logged below.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject itemObj = (JSONObject) array.get(i);
                    FriendItem item = new FriendItem();
                    item.setId(itemObj.getString("id"));
                    item.setUsername(itemObj.getString("username"));
                    item.setGroupId(itemObj.getInt("groupid"));
                    item.setGroupName(itemObj.getString("groupName"));
                    item.setAvatar(itemObj.getString("avatar"));
                    item.setStatus(itemObj.getInt("status"));

                    listDatas.add(item);
                }

                mAdapter.notifyDataSetChanged();
            } else {
                // A status other than 1 rolls the page back and shows the server's "msg" string as
                // a toast.
                mRequest.pageBack();
                ToastUtils.showToast(this, object.getString("msg"));
            }
        } catch (Exception e) {
            Log.v("解析json错误", response.getBody());
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, NewUserMessageActivity.class);
        intent.putExtra("userId", listDatas.get(position).getId());
        // The row's status picks the mode of the next screen: 3 gives "chat", 2 gives the string
        // "null", and any other value gives "new".
        if (listDatas.get(position).getStatus() == 3) {
            intent.putExtra("type", "chat");
        } else if (listDatas.get(position).getStatus() == 2) {
            intent.putExtra("type", "null");
        } else {
            intent.putExtra("type", "new");
        }
        startActivity(intent);
    }

    /**
     * Moves hScrollViewJob from its current scrollX to a target in equal steps, one step per tick,
     * and lands exactly on the target when it finishes.
     */
    class JobTabScrollTimer extends CountDownTimer {

        int startX = 0;

        long step = 0;

        int targetX = 0;

        long tickInterval;
        long duration;

        /**
         * @param millisInFuture    The number of millis in the future from the call to {@link #start()} until the
         *                          countdown is done and {@link #onFinish()} is called.
         * @param countDownInterval The interval along the way to receive {@link #onTick(long)} callbacks.
         */
        public JobTabScrollTimer(long millisInFuture, long countDownInterval, int goToX) {
            super(millisInFuture, countDownInterval);

            startX = hScrollViewJob.getScrollX();
            targetX = goToX;
            tickInterval = countDownInterval;
            duration = millisInFuture;

            // Step per tick in integer maths; e.g. start 0, target 410, 300/6 = 50 ticks gives
            // step 8, since 410/50 is truncated.
            step = (goToX - startX) / (duration / tickInterval);
        }

        @Override
        public void onFinish() {
            System.out.println("allDistance=" + targetX);
            // Goes straight to the exact target, because the truncated steps can stop short of it.
            hScrollViewJob.scrollTo(targetX, 0);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Position is whole ticks elapsed times step plus the start; e.g. 120 ms into the 300
            // ms run gives 120/6*8+0 = 160.
            int nowD = (int) ((duration - millisUntilFinished) / tickInterval * step + startX);
            System.out.println("onTick nowD=" + nowD);
            hScrollViewJob.scrollTo(nowD, 0);
        }
    }
}
