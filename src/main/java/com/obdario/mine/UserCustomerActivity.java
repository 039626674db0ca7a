/*
 * Lists the user's "minePartya" partners page by page and opens a profile screen when an entry is
 * tapped. Each resume resets the request to page 1 and posts it. The activity itself receives the
 * replies: onSuccess clears the list on page 1, appends the parsed entries and stores the server's
 * loadMore value. The scroll listener checks that value before it requests the next page. A
 * progress dialog shows from onStart until onSuccess or onFailure dismisses it.
 */
package com.obdario.mine;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdario.BaseActivity;
import com.obdario.PMApplication;
import com.obdario.db.dao.ChatUserDao;
import com.obdario.api.ApiResponse;
import com.obdario.api.ResponseListener;
import com.obdario.partner.request.PartnerListRequest;
import com.obdario.partner.adapter.RelationShipAdapter;
import com.obdario.partner.model.FriendItem;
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

public class UserCustomerActivity extends BaseActivity implements
        android.view.View.OnClickListener, AdapterView.OnItemClickListener,
        ResponseListener {
    ListView listView_customer;
    PartnerListRequest mRequest;
    ArrayList<PartnerInfo> listDatas;
    RelationShipAdapter mAdapter;
    ImageView imageView_back;
    PMProgressDialog dialog;
    RelativeLayout relativeLayout33;
    TextView textView_add;
    /**
     * The value is 0 until a response sets it, and only 1 lets a scroll to the bottom fetch
     * another page.
     */
    int memberLoadMore = 0;

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("UserCustomerActivity");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usercustomer);
        // The request must exist before initAllViews, which sets its type and uses it in the
        // scroll listener.
        mRequest = new PartnerListRequest(this);
        initAllViews();
        mRequest.setOnResponseListener(this);
        // The dialog is created in onCreate, before onResume posts the first request, so onStart
        // always finds it.
        dialog = new PMProgressDialog(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("UserCustomerActivity");
        // Every resume starts over at page 1, and the next successful reply replaces the whole
        // list.
        mRequest.setPage(1);
        mRequest.executePost();
    }

    private void initAllViews() {
        listDatas = new ArrayList<PartnerInfo>();
        mAdapter = new RelationShipAdapter(this, listDatas);
        listView_customer = (ListView) findViewById(R.id.listView_customer);
        relativeLayout33 = (RelativeLayout) findViewById(R.id.relativeLayout33);
        listView_customer.setAdapter(mAdapter);
        listView_customer.setOnItemClickListener(this);
        imageView_back = (ImageView) findViewById(R.id.imageView_back);
        imageView_back.setOnClickListener(this);
        textView_add = (TextView) findViewById(R.id.textView_add);
        textView_add.setOnClickListener(this);
        mRequest.setType("minePartya");
        listView_customer.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                /* 滚动到最底部 */
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // A next page is requested only when scrolling stops with the last row visible
                    // and the last reply allowed more.
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        if (memberLoadMore == 1) {
                            // The page number goes up before posting, so page 2 becomes 3.
                            // onFailure calls pageBack on the request.
                            mRequest.setPage(mRequest.getPage() + 1);
                            mRequest.executePost();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageView_back:
                finish();
                break;
            case R.id.textView_add:
                startActivity(new Intent(this, AddUserCustomerActivity.class));
                break;
        }
    }

    @Override
    public void onFailure(ApiResponse response) {
        mRequest.pageBack();
        dialog.dismiss();
    }

    @Override
    public void onStart(ApiResponse response) {
        // The progress dialog shows at the start of every request, including scroll loads.
        dialog.setMsgText(getString(R.string.handle));
        dialog.show();
    }

    @Override
    public void onSuccess(ApiResponse response) {
        try {
            JSONObject result = (JSONObject) new JSONTokener(
                    response.getBody()).nextValue();
            if (result.getInt("status") == 1) {
                JSONObject msg = result.getJSONObject("msg");
                JSONArray posts = msg.getJSONArray("posts");
                // Only a page-1 reply clears the list and toggles the empty-state view. Later
                // pages just append.
                if (mRequest.getPage() == 1) {
                    listDatas.clear();
                    if (posts.length() == 0) {
                        relativeLayout33.setVisibility(View.VISIBLE);
                    } else {
                        relativeLayout33.setVisibility(View.GONE);
                    }
                }
                // A missing key in any entry throws. Entries parsed before it stay in the list,
                // and loadMore keeps its old value.
                for (int i = 0; i < posts.length(); i++) {
                    JSONObject temp = (JSONObject) posts.get(i);
                    PartnerInfo tempInfo = new PartnerInfo();
                    tempInfo.setId(temp.getString("id"));
                    tempInfo.setPhone(temp.getString("phone"));
                    tempInfo.setUsername(temp.getString("username"));
                    tempInfo.setJobId(temp.getInt("jobid"));
                    tempInfo.setGroupId(temp.getInt("groupid"));
                    tempInfo.setGroupName(temp.getString("groupName"));
                    tempInfo.setAvatar(temp.getString("avatar"));
                    tempInfo.setSex(temp.getInt("sex"));
                    tempInfo.setIsOneGroup(temp.getInt("isOneGroup"));
                    tempInfo.setLocation(temp.getString("location"));
                    tempInfo.setToken(temp.getString("token"));
                    listDatas.add(tempInfo);
                }
                memberLoadMore = msg.getInt("loadMore");
            } else {
                // For a non-1 status, the server's "msg" is shown as a toast and the list is left
                // unchanged.
                ToastUtils.showToast(this, result.getString("msg"));
            }
        } catch (Exception e) {
            Log.v("解析json错误", response.getBody());
            e.printStackTrace();
        } finally {
            // This runs on every path, including parse errors, so the list redraws and the dialog
            // closes.
            mAdapter.notifyDataSetChanged();
            dialog.dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Without a network connection, a tap does nothing.
        if (NetworkUtils.isNetworkAvailable(PMApplication.getAppContext())) {
            Intent intent = new Intent(this, NewUserMessageActivity.class);
            String userId = listDatas.get(position).getId();
            intent.putExtra("userId", userId);
            ChatUserDao chatUserDao = new ChatUserDao(this);
            // The local chat record sets the "type" extra. No record gives "new". Status 3 gives
            // "chat", status 2 gives the string "null", and any other status gives "new".
            FriendItem friendItem = chatUserDao.findByUserId(userId);

            if (friendItem == null) {
                intent.putExtra("type", "new");
                if (!NetworkUtils.isNetworkAvailable(PMApplication.getAppContext())) {
                    return;
                }
            } else {
                int status = friendItem.getStatus();
                if (status == 3) {
                    intent.putExtra("type", "chat");
                } else if (status == 2) {
                    intent.putExtra("type", "null");
                } else {
                    intent.putExtra("type", "new");
                    if (!NetworkUtils.isNetworkAvailable(PMApplication.getAppContext())) {
                        return;
                    }
                }
            }
            startActivity(intent);
        }
    }
}
