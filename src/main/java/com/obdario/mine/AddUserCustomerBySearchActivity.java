/*
 * Searches partners by keyword and shows them with the same adapter and paging as the job-tab
 * list. No job id is set here, and nothing is requested until the user submits. Submitting resets
 * the shared PartnerListRequest to page 1 with the typed keyword, and the footer button posts the
 * next page. As the request's listener, the activity shows a progress dialog on start, fills or
 * extends listDatas on success, and steps the page back on failure. Pressing back also hides the
 * keyboard and finishes.
 */
package com.obdario.mine;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdario.BaseActivity;
import com.obdario.api.ApiResponse;
import com.obdario.api.ResponseListener;
import com.obdario.mine.adapter.AddUserCustomerAdapter;
import com.obdario.partner.request.PartnerListRequest;
import com.obdario.partner.model.PartnerInfo;
import com.obdario.utils.ToastUtils;
import com.obdario.utils.widget.dialog.PMProgressDialog;
import com.umeng.analytics.MobclickAgent;
import com.viewgroup.zongdongyuan.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AddUserCustomerBySearchActivity extends BaseActivity implements
        ResponseListener {

    ListView scrollView_friend;
    LinearLayout layout_addNewSchedule;
    TextView textView_notify;
    ArrayList<PartnerInfo> listDatas;
    AddUserCustomerAdapter mAdapter;
    Button button_addmore;
    RelativeLayout layout_toast_delete;
    int textSize_tv_selected;
    int textSize_tv;
    int color_tv_selected;
    int color_tv;

    PartnerListRequest mRequest;
    PMProgressDialog dialog;

    EditText editText_searchInput;

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AddUserCustomerBySearchActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AddUserCustomerBySearchActivity");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addusercusomerbysearch);

        mRequest = new PartnerListRequest(this);
        mRequest.setOnResponseListener(this);
        dialog = new PMProgressDialog(this);

        initViews();
    }

    private void initViews() {
        layout_addNewSchedule = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.list_bottom_addmore, null);
        button_addmore = (Button) layout_addNewSchedule
                .findViewById(R.id.button_addmore);
        // Posts the next page for the current keyword. If it fails, onFailure calls pageBack.
        button_addmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRequest.setPage(mRequest.getPage() + 1);
                mRequest.executePost();
            }
        });
        textView_notify = (TextView) findViewById(R.id.textView_notify);
        listDatas = new ArrayList<PartnerInfo>();
        mAdapter = new AddUserCustomerAdapter(this, listDatas);

        Display display = getWindowManager().getDefaultDisplay();
        float scale = getResources().getDisplayMetrics().scaledDensity;

        // Same formula as the job-tab screen. On a 720-px-wide screen with scaledDensity 2.0, 32
        // becomes 16 sp and 28 becomes 14 sp.
        textSize_tv_selected = (int) (display.getWidth() * 32 / 720 / scale);
        textSize_tv = (int) (display.getWidth() * 28 / 720 / scale);
        color_tv_selected = getResources().getColor(R.color.color_red_text);
        color_tv = getResources().getColor(R.color.color_black_99);

        scrollView_friend = (ListView) findViewById(R.id.scrollView_friend);
        scrollView_friend.addFooterView(layout_addNewSchedule);
        scrollView_friend.setAdapter(mAdapter);
        // Hidden at the start so that no empty-list notice appears before the first search
        // returns.
        textView_notify.setVisibility(View.GONE);

        editText_searchInput = (EditText) findViewById(R.id.editText_searchInput);

        ((Button) findViewById(R.id.textView_searchCancel)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button with id textView_searchCancel submits the search: page 1 with
                        // whatever text is typed, which may be empty.
                        mRequest.setPage(1);
                        mRequest.setKeyword(editText_searchInput.getText().toString());
                        mRequest.executePost();
                    }
                });
        // toggleSoftInput flips the keyboard's current visibility rather than forcing it to show,
        // and the input then takes focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        editText_searchInput.requestFocus();
    }

    @Override
    public void onFailure(ApiResponse response) {
        // Steps back the page the footer raised before posting, then closes the dialog shown in
        // onStart.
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
                // A loadMore value of 1 shows the footer button; any other value hides it.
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
            // Rows added before the failing entry remain, so the adapter is refreshed; the finally
            // block still closes the dialog.
            mAdapter.notifyDataSetChanged();
        } finally {
            dialog.dismiss();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // On the back key's down event the keyboard is hidden and the activity finishes. The event
        // is still passed to super afterwards, as every other key event is.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            /** 收回软键盘 */
            ToastUtils.hideSoftInput(editText_searchInput);
            finish();
        }
        return super.dispatchKeyEvent(event);
    }

}
