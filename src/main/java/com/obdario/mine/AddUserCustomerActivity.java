/*
 * Lists partners by job category for adding to a whitelist. It offers a row of job tabs built from
 * the local job table, a load-more footer for paging, and a title that tracks connectivity. One
 * PartnerListRequest is shared by everything: the tabs set its job id, onResume and tab taps reset
 * it to page 1, and the footer raises the page before posting. The activity is the request's
 * listener. onStart shows the progress dialog, onSuccess replaces or extends listDatas and
 * refreshes the adapter, and onFailure steps the page back.
 */
package com.obdario.mine;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdario.BaseActivity;
import com.obdario.NetListenerReceiver;
import com.obdario.NetStateListener;
import com.obdario.PMApplication;
import com.obdario.db.table.JobTable;
import com.obdario.api.ApiResponse;
import com.obdario.api.ResponseListener;
import com.obdario.login.model.JobType;
import com.obdario.mine.adapter.AddUserCustomerAdapter;
import com.obdario.partner.request.PartnerListRequest;
import com.obdario.partner.model.PartnerInfo;
import com.obdario.utils.NetworkUtils;
import com.obdario.utils.ToastUtils;
import com.obdario.utils.widget.dialog.PMProgressDialog;
import com.umeng.analytics.MobclickAgent;
import com.viewgroup.zongdongyuan.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AddUserCustomerActivity extends BaseActivity implements
        View.OnClickListener, ResponseListener {

    LinearLayout linearlayou_job;
    ListView scrollView_friend;
    LinearLayout layout_addNewSchedule;
    TextView textView_title;
    TextView textView_notify;
    ArrayList<PartnerInfo> listDatas;
    AddUserCustomerAdapter mAdapter;
    ImageView imageView_back;
    ImageView image_search;
    Button button_addmore;
    RelativeLayout layout_toast_delete;
    /**
     * The job tab currently highlighted. Its Integer tag is compared with a tapped tab's tag so
     * that repeat taps are ignored.
     */
    TextView lastSelectedTV;
    /**
     * These sizes are in sp units, derived from the screen width in initViews; the two colours
     * below are read from resources.
     */
    int textSize_tv_selected;
    int textSize_tv;
    int color_tv_selected;
    int color_tv;

    PartnerListRequest mRequest;
    PMProgressDialog dialog;

    /**
     * Registered in registerNetListener during onCreate and unregistered in onDestroy; each
     * registration pairs with exactly one unregister.
     */
    NetListenerReceiver receiver;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AddUserCustomerActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AddUserCustomerActivity");
        // Each return to the foreground reloads page 1 for the selected job. This also performs
        // the first load, because onCreate itself posts nothing.
        mRequest.setPage(1);
        mRequest.executePost();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addusercusomer);

        // The request must exist before initViews, because initJobTypesDatas writes the first job
        // id into it.
        mRequest = new PartnerListRequest(this);
        mRequest.setOnResponseListener(this);
        dialog = new PMProgressDialog(this);

        initViews();
        // Sets the title from the current connectivity; after this the receiver's listener keeps
        // it updated.
        if (NetworkUtils.isNetworkAvailable(PMApplication.getAppContext())) {
            textView_title.setText("添加白名单");
        } else {
            textView_title.setText("添加白名单（未连接）");
        }
        registerNetListener();
    }

    private void registerNetListener() {
        receiver = new NetListenerReceiver();
        receiver.setListener(new NetStateListener() {
            @Override
            public void onNetStateChanged(boolean isConnected) {
                if (isConnected) {
                    textView_title.setText("添加白名单");
                } else {
                    textView_title.setText("添加白名单（未连接）");
                }
            }
        });

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(receiver, intentFilter);
        // The receiver is also invoked once by hand, with a null intent, right after registration.
        receiver.onReceive(this, null);
    }

    private void initViews() {
        // The footer is inflated without a parent and attached with addFooterView, so the
        // load-more button scrolls at the end of the list.
        layout_addNewSchedule = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.list_bottom_addmore, null);
        button_addmore = (Button) layout_addNewSchedule
                .findViewById(R.id.button_addmore);
        button_addmore.setOnClickListener(this);
        textView_title = (TextView) findViewById(R.id.textView_title);
        textView_notify = (TextView) findViewById(R.id.textView_notify);
        listDatas = new ArrayList<PartnerInfo>();
        mAdapter = new AddUserCustomerAdapter(this, listDatas);

        Display display = getWindowManager().getDefaultDisplay();
        float scale = getResources().getDisplayMetrics().scaledDensity;

        // Integer pixels are scaled to a 720-px-wide design, then divided by scaledDensity to give
        // sp. For example, width 1080 and scaledDensity 3.0 give 1080*32/720 = 48, then 16 sp
        // selected, and 42, then 14 sp normal.
        textSize_tv_selected = (int) (display.getWidth() * 32 / 720 / scale);
        textSize_tv = (int) (display.getWidth() * 28 / 720 / scale);
        color_tv_selected = getResources().getColor(R.color.color_red_text);
        color_tv = getResources().getColor(R.color.color_black_99);

        image_search = (ImageView) findViewById(R.id.image_search);
        imageView_back = (ImageView) findViewById(R.id.imageView_back);
        linearlayou_job = (LinearLayout) findViewById(R.id.linearlayou_job);
        scrollView_friend = (ListView) findViewById(R.id.scrollView_friend);
        scrollView_friend.addFooterView(layout_addNewSchedule);
        scrollView_friend.setAdapter(mAdapter);
        // listDatas was just created, so this always takes the empty branch; the notice stays
        // visible until onSuccess adds rows.
        if (listDatas.size() > 0) {
            textView_notify.setVisibility(View.GONE);
        } else {
            textView_notify.setVisibility(View.VISIBLE);
        }

        imageView_back.setOnClickListener(this);
        image_search.setOnClickListener(this);

        initJobTypesDatas();
    }

    private void initJobTypesDatas() {
        Display display = getWindowManager().getDefaultDisplay();
        // Tab size follows the same 720-px design. A 1080-px-wide screen gives 168 by 120 pixels.
        int width = display.getWidth() * 112 / 720;
        int height = display.getWidth() * 80 / 720;
        // With no job types stored, no tabs are added and no job id is set here.
        ArrayList<JobType> jobs = new JobTable(this).getJobTypes();
        for (int i = 0; i < jobs.size(); i++) {
            TextView textView = new TextView(this);
            textView.setWidth(width);
            textView.setHeight(height);
            textView.setTextSize(textSize_tv);
            textView.setTextColor(color_tv);
            textView.setGravity(Gravity.CENTER);
            textView.setText(jobs.get(i).getName());
            // The tag carries the job id. The click handler casts it to Integer, so each id must
            // box to an Integer.
            textView.setTag(jobs.get(i).getId());
            linearlayou_job.addView(textView);

            // The first job starts as the selection. It gets the selected colour but keeps the
            // normal size until tapped, and its id is set on the request before onResume posts it.
            if (i == 0) {
                textView.setTextSize(textSize_tv);
                textView.setTextColor(color_tv_selected);
                lastSelectedTV = textView;
                mRequest.setJobId(jobs.get(i).getId() + "");
            }

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the already highlighted tab does nothing. Otherwise the list is
                    // scrolled to the top, page 1 of the new job is requested, and the highlight
                    // moves to the tapped tab.
                    if (lastSelectedTV == null
                            || ((Integer) v.getTag()).intValue() != ((Integer) lastSelectedTV
                                    .getTag()).intValue()) {
                        if (listDatas.size() > 0) {
                            scrollView_friend.setSelection(0);
                        }
                        mRequest.setJobId((Integer) v.getTag() + "");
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
                }
            });
        }
    }

    @Override
    public void onFailure(ApiResponse response) {
        // The page is stepped back with pageBack. The load-more button raised the page by one
        // before posting, and the dialog from onStart is closed.
        mRequest.pageBack();
        dialog.dismiss();
    }

    @Override
    public void onStart(ApiResponse response) {
        dialog.setMsgText(getString(R.string.handle));
        dialog.show();
    }

    @Override
    public void onSuccess(ApiResponse response) {
        try {
            JSONObject jsonObject = (JSONObject) new JSONTokener(
                    response.getBody()).nextValue();
            int status = jsonObject.getInt("status");
            if (status == 1) {
                /** 是否是新加载 */
                if (mRequest.getPage() == 1) {
                    listDatas.clear();
                }
                jsonObject = jsonObject.getJSONObject("msg");
                JSONArray jsonArray = jsonObject.getJSONArray("posts");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject info = (JSONObject) jsonArray.get(i);
                    PartnerInfo partnerInfo = new PartnerInfo();
                    partnerInfo.setId(info.getString("id"));
                    partnerInfo.setPhone(info.getString("phone"));
                    partnerInfo.setUsername(info.getString("username"));
                    partnerInfo.setJobId(info.getInt("jobid"));
                    partnerInfo.setGroupId(info.getInt("groupid"));
                    partnerInfo.setGroupName(info.getString("groupName"));
                    partnerInfo.setAvatar(info.getString("avatar"));
                    partnerInfo.setSex(info.getInt("sex"));
                    partnerInfo.setIsOneGroup(info.getInt("isOneGroup"));
                    partnerInfo.setLocation(info.getString("location"));
                    partnerInfo.setToken(info.getString("token"));
                    partnerInfo.setState(info.getString("isPartyA"));
                    listDatas.add(partnerInfo);
                }
                mAdapter.notifyDataSetChanged();
                if (listDatas.size() > 0) {
                    textView_notify.setVisibility(View.GONE);
                } else {
                    textView_notify.setVisibility(View.VISIBLE);
                }
                // A loadMore value of 1 shows the footer button; any other value hides it, ending
                // paging.
                int limit = jsonObject.getInt("loadMore");
                if (limit == 1) {
                    button_addmore.setVisibility(View.VISIBLE);
                } else {
                    button_addmore.setVisibility(View.GONE);
                }
            } else {
                // When status is not 1, msg is read as a plain string and shown as a toast, and
                // the list is left unchanged.
                ToastUtils.showToast(this, jsonObject.getString("msg"));
            }
        } catch (Exception e) {
            Log.v("解析json错误", response.getBody());
            e.printStackTrace();
            // Rows added before the failing entry stay in listDatas, so the adapter is refreshed
            // to show them.
            mAdapter.notifyDataSetChanged();
        } finally {
            // The dialog is closed on every path, including a parse failure.
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageView_back:
                finish();
                break;
            case R.id.image_search:
                startActivity(new Intent(AddUserCustomerActivity.this,
                        AddUserCustomerBySearchActivity.class));
                break;
            case R.id.button_addmore:
                // Asks for the next page. If the request fails, onFailure calls pageBack.
                mRequest.setPage(mRequest.getPage() + 1);
                mRequest.executePost();
                break;
            default:
                break;
        }
    }

}
