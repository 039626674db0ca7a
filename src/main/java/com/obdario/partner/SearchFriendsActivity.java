/*
 * Searches the local friend table as the user types and lists the matches; tapping one opens that
 * user's message screen. On creation it loads four slide animations, binds the views and
 * listeners, plays the enter animations, opens the keyboard with focus on the search box and saves
 * the "SearchFriendNotice" flag as true. Cancel plays the exit animations, hides the keyboard and
 * finishes the activity after a short delay so the animations can be seen.
 */
package com.obdario.partner;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obdario.BaseActivity;
import com.obdario.database.table.FriendTable;
import com.obdario.mine.NewUserMessageActivity;
import com.obdario.partner.adapter.RelationShipAdapter;
import com.obdario.partner.model.PartnerInfo;
import com.obdario.utils.PreferenceUtils;
import com.obdario.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.viewgroup.zongdongyuan.R;

import java.util.ArrayList;

/**
 * 搜索朋友
 */
public class SearchFriendsActivity extends BaseActivity {

    /**
     * Local table that each change of the search text queries.
     */
    FriendTable mTable_relationship;

    ArrayList<PartnerInfo> listDatas;
    RelationShipAdapter mAdapter;
    ListView scrollView_friend;;
    EditText editText_searchInput;

    LinearLayout layout_searth;
    RelativeLayout relativeLayout88;

    /**
     * downUp and upDown play when the screen opens; downUp2 and upDown2 play when cancel is
     * tapped.
     */
    Animation downUp;
    Animation upDown;
    Animation downUp2;
    Animation upDown2;

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SearchFriendsActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SearchFriendsActivity");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchfriends);
        initViews();
    }

    private void initViews() {
        // Must run first, because it loads the animations and binds the views that the next two
        // lines use.
        this.initSearchFriends();
        relativeLayout88.startAnimation(upDown);
        layout_searth.startAnimation(downUp);

        //打开键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Runs after initSearchFriends has hidden the keyboard, so the screen opens with the
        // keyboard shown and the search box focused.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        editText_searchInput.requestFocus();
        PreferenceUtils.putBoolean(this, "SearchFriendNotice", true);
    }

    private void initSearchFriends() {
        //定义动画
        downUp = AnimationUtils.loadAnimation(this, R.anim.push_down_up_search);
        upDown = AnimationUtils.loadAnimation(this, R.anim.push_up_down_search);
        downUp2 = AnimationUtils.loadAnimation(this, R.anim.push_down_up_search2);
        upDown2 = AnimationUtils.loadAnimation(this, R.anim.push_up_down_search2);

        mTable_relationship = new FriendTable(this);
        listDatas = new ArrayList<PartnerInfo>();
        mAdapter = new RelationShipAdapter(this, listDatas);

        relativeLayout88 = (RelativeLayout) findViewById(R.id.relativeLayout88);
        layout_searth = (LinearLayout) findViewById(R.id.layout_searth);

        scrollView_friend = (ListView) findViewById(R.id.scrollView_friend88);
        scrollView_friend.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        Button textView_searchCancel = (Button) findViewById(R.id.textView_searchCancel);
        textView_searchCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The views are hidden first, and the exit animations then play on them.
                layout_searth.setVisibility(View.GONE);
                relativeLayout88.setVisibility(View.GONE);
                layout_searth.startAnimation(upDown2);
                relativeLayout88.startAnimation(downUp2);

                ToastUtils.hideSoftInput(editText_searchInput);
                // 等退出动画播放后再关闭
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Waits 200 ms on a background thread so the exit animations run
                            // before finish closes the screen.
                            Thread.sleep(200);
                            finish();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });

        editText_searchInput = (EditText) findViewById(R.id.editText_searchInput);

        editText_searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The list is cleared on every change, so blank or whitespace-only input leaves it
                // empty and the table is not searched.
                listDatas.clear();
                if (!"".equals(s.toString().trim())) {
                    // The trimmed text is passed to search, so leading and trailing spaces do not
                    // change the results.
                    ArrayList<PartnerInfo> list = mTable_relationship.search(s.toString().trim());
                    listDatas.addAll(list);
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ToastUtils.hideSoftInput(editText_searchInput);

        // Opens the message screen for the tapped friend, passing only the user id, and hides the
        // keyboard.
        scrollView_friend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(SearchFriendsActivity.this, NewUserMessageActivity.class);
                intent.putExtra("userId", listDatas.get(position).getId());
                startActivity(intent);
                ToastUtils.hideSoftInput(editText_searchInput);
            }

        });
    }
}
