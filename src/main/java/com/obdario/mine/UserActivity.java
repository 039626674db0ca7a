/*
 * Shows the signed-in user's profile page. The page has a header with the avatar, name and phone,
 * the schedule counters, an order badge, two rank texts and a profile-completion percentage. Each
 * resume reloads the user row for AppConstants.uid and fills the header and counters from local
 * tables. It then posts a red point request, whose reply sets the ranks, the post and service
 * counts, the completion flags and the share fields. The completion dialog and the busy-rank click
 * later read that shared state. A receiver registered in onCreate and unregistered in onDestroy
 * reruns the red point refresh.
 */
package com.obdario.mine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdario.AppConstants;
import com.obdario.BaseActivity;
import com.obdario.PMApplication;
import com.obdario.database.table.ScheduleTable;
import com.obdario.db.table.UserTable;
import com.obdario.api.ApiResponse;
import com.obdario.api.ResponseListener;
import com.obdario.login.model.UserInfo;
import com.obdario.mine.request.RedPointRequest;
import com.obdario.order.MainOrderListActivity;
import com.obdario.product.ProductionListActivity;
import com.obdario.schedule.QueryScheduleResultShareActivity;
import com.obdario.server.MyServiceListActivity;
import com.obdario.utils.NetworkUtils;
import com.obdario.utils.PreferenceUtils;
import com.obdario.utils.ReceiverUtils;
import com.obdario.utils.ToastUtils;
import com.obdario.utils.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.viewgroup.zongdongyuan.R;

import java.util.Calendar;

import org.json.JSONObject;
import org.json.JSONTokener;

public class UserActivity extends BaseActivity implements View.OnClickListener {
    RelativeLayout relativeLayout_user, relativeLayout_partner,
                   layout_wedingtodo, layout_wedingAll, layout_wedingnextno,layout_busy;
    TextView textView_wedingtodo, textView_wedingAll, textView_wedingnextno,textViewname31;
    RelativeLayout relativeLayout_serve, relativeLayout_setschedule,
            relativeLayout_zuoping;
    CircleImageView imageView_head;
    ImageView imageView_point_order;
    TextView tv_point_order, textView_busy_rank;
    TextView textView_name, textView_cellPhone, textView_title;
    TextView textView_ziliao, textViewrank,tv_postsNum,tv_servicesNum;
    UserInfo user;
    /* 资料完善状态 */
    boolean isFinishMsg = false; // 编辑资料
    /**
     * These flags stay false until a successful red point response sets them. The completion
     * dialog marks a step done only from its flag, so opening it before any response shows every
     * step as not done.
     */
    boolean isUpdateProduct = false; // 上传作品
    boolean isSendService = false; // 发布服务
    boolean isCreateSchedule = false; // 创建档期

    /* 分享影响力参数 */
    String shareUrl;
    /**
     * The four share fields stay null until a successful response sets them. The layout_busy click
     * checks shareUrl before it opens the share page.
     */
    String shareTitle;
    String shareContent;
    String shareImg;

    /**
     * The receiver is created in onCreate and unregistered in onDestroy, so it stays active while
     * the activity is paused or stopped, not only while it is visible.
     */
    BroadcastReceiver orderReceiver;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with ReceiverUtils.register in onCreate.
        unregisterReceiver(orderReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("UserActivity");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aboutuser1);
        // The views must be bound before the receiver exists, because its callback calls
        // refreshRedPoint, which writes to the badge views.
        initAllViews();
        // Only the "com.obdario.neworder" action refreshes the badge. Each refresh also posts a
        // new red point request.
        orderReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.obdario.neworder"))
                    refreshRedPoint();
            }
        };
        ReceiverUtils.register(this, orderReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("UserActivity");
        // The user row is reloaded on every resume, so edits made in other screens show up here.
        // It can be null, and every later use checks for that.
        user = new UserTable(this).getUser(AppConstants.uid);
        initViewData();
        // The local counters fill first. refreshRedPoint then starts the network request, whose
        // reply updates the rest of the page asynchronously.
        initNumbers();
        refreshRedPoint();
    }

    /* 更新红点 */
    private void refreshRedPoint() {
        // The local flag picks between the dot image and the count text. When the flag is true the
        // dot shows and the count is hidden; otherwise the count text shows and the server reply
        // fills it.
        boolean newOrder = PreferenceUtils.getBoolean(this, "newOrder");
        if (newOrder) {
            imageView_point_order.setVisibility(View.VISIBLE);
            tv_point_order.setVisibility(View.GONE);
        } else {
            imageView_point_order.setVisibility(View.GONE);
            tv_point_order.setVisibility(View.VISIBLE);
        }
        // A new request object is built and posted on every call, so each resume, broadcast or
        // order click sends its own request.
        RedPointRequest mRedPointRequest = new RedPointRequest(UserActivity.this);
        mRedPointRequest.setOnResponseListener(new ResponseListener() {
            @Override
            public void onSuccess(ApiResponse response) {
                try {
                    // A missing key or a wrong type anywhere below throws into the catch block.
                    // Views already updated keep their new values, and the rest keep their old
                    // ones.
                    JSONObject result = (JSONObject) new JSONTokener(response.getBody()).nextValue();
                    if (result.getInt("status") == 1) {
                        JSONObject msg = result.getJSONObject("msg");
                        int receivedOrders = msg.getInt("receivedOrders");
                        int rank = msg.getInt("scheduleRank");
                        String rankLabel = msg.getString("rankLabel");
                        // 等级
                        textViewrank.setText(rankLabel);
                        textView_busy_rank.setText(rank + "");
                        // Caching the rank texts lets initAllViews show them on the next launch
                        // before any reply arrives.
                        PreferenceUtils.putString(UserActivity.this, "textViewrank", rankLabel);
                        PreferenceUtils.putString(UserActivity.this, "textView_busy_rank", rank+"");

                        /////////////完善资料分值
                        int pushValue = 30;
                        //基本资料:
                        if(user != null) {
                            // Basic info counts as incomplete when the username is empty or the
                            // group id is the string "0".
                            if("".equals(user.getUsername()) || "0".equals(user.getGroupId())) {
                                isFinishMsg = false;
                            } else {
                                pushValue += 10;
                                isFinishMsg = true;
                            }
                        }
                        //作品
                        int posts = msg.getInt("posts");
                        if(posts !=0) {
                            tv_postsNum.setText(posts+"");
                            pushValue += 20;
                            isUpdateProduct = true;
                        } else {
                            tv_postsNum.setText("未上传");
                            isUpdateProduct = false;
                        }
                        //服务
                        int servicesNum = msg.getInt("servicesNum");
                        if(servicesNum != 0) {
                            tv_servicesNum.setText(servicesNum+"");
                            pushValue += 20;
                            isSendService = true;
                        } else {
                            tv_servicesNum.setText("未创建");
                            isSendService = false;
                        }
                        // 档期
                        ScheduleTable table = new ScheduleTable(UserActivity.this);
                        if (table.hasSchedule()) {
                            pushValue += 20;
                            isCreateSchedule = true;
                        } else {
                            isCreateSchedule = false;
                        }
                        //更新完善资料分值
                        textView_ziliao.setText("资料完善 " + pushValue + "%");
                        // The completion text is hidden only at exactly 100.
                        if(pushValue==100){
                        	 textView_ziliao.setVisibility(View.GONE);
                        	}else{
                        		 textView_ziliao.setVisibility(View.VISIBLE);
                        	}
                        // 分享链接参数
                        JSONObject share = msg.getJSONObject("scheduleRankShareInfo");
                        shareUrl = share.getString("shareUrl");
                        shareTitle = share.getString("shareTitle");
                        shareContent = share.getString("shareContent");
                        shareImg = share.getString("shareImg");

                        // Zero received orders shows an empty text instead of "0".
                        if (receivedOrders != 0) {
                            tv_point_order.setText(receivedOrders + "");
                        } else {
                            tv_point_order.setText("");
                        }
                    } else {
                        // A non-1 status clears only the order count and leaves the ranks and
                        // counts as they were.
                        tv_point_order.setText("");
                    }
                } catch (Exception e) {
                    // Parse errors are only logged with the raw body. No view is reset.
                    Log.v("解析json错误", response.getBody());
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart(ApiResponse response) {

            }

            @Override
            public void onFailure(ApiResponse response) {
                // A failed request clears only the order count; the cached rank texts stay.
                tv_point_order.setText("");
            }
        });
        mRedPointRequest.executePost();
    }

    /* 初始化数据 */
    private void initViewData() {
    	//网络获取认证头像
        if (user != null) {
            String avatar = user.getAvatar();
            // An empty avatar skips loading, so the view keeps its layout image. Otherwise the URL
            // is the prefix, the avatar, then the suffix. The placeholder icon is used while
            // loading, on failure and for an empty URI, and the image is cached on disk in
            // RGB_565.
            if(!"".equals(avatar)) {
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageForEmptyUri(R.drawable.icon_head_s)
                        .showImageOnFail(R.drawable.icon_head_s)
                        .showImageOnLoading(R.drawable.icon_head_s)
                        .resetViewBeforeLoading(true)
                        .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                        .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();
                ImageLoader.getInstance().displayImage(AppConstants.avatarUrlPrefix + avatar
                        + AppConstants.avatarUrlSuffix, imageView_head, options, null);
            }
            textView_name.setText(user.getUsername());
            String phone = user.getPhone();
            // An empty phone hides the phone row. The text is set in both cases.
            if("".equals(phone)) {
            	textView_cellPhone.setVisibility(View.GONE);
            } else {
            	textView_cellPhone.setVisibility(View.VISIBLE);
            }
            textView_cellPhone.setText(phone);
        }
    }

    /* 初始化视图 */
    private void initAllViews() {
        // The layout must already be set, because every lookup here reads from the content view
        // set in onCreate.
        layout_wedingtodo = (RelativeLayout) findViewById(R.id.layout_wedingtodo);
        layout_wedingAll = (RelativeLayout) findViewById(R.id.layout_wedingAll);
        layout_wedingnextno = (RelativeLayout) findViewById(R.id.layout_wedingnextno);
        layout_busy=(RelativeLayout) findViewById(R.id.layout_busy);
        textView_wedingtodo = (TextView) findViewById(R.id.textView_wedingtodo);
        textView_wedingAll = (TextView) findViewById(R.id.textView_wedingAll);
        textView_wedingnextno = (TextView) findViewById(R.id.textView_wedingnextno);
        textViewname31=(TextView)findViewById(R.id.textViewname31);

        relativeLayout_user = (RelativeLayout) findViewById(R.id.relativeLayout_user);
        relativeLayout_partner = (RelativeLayout) findViewById(R.id.relativeLayout_partner);
        relativeLayout_setschedule = (RelativeLayout) findViewById(R.id.relativeLayout_setschedule);
        relativeLayout_zuoping = (RelativeLayout) findViewById(R.id.relativeLayout_zuoping);
        imageView_head = (CircleImageView) findViewById(R.id.imageView_head);
        imageView_point_order = (ImageView) findViewById(R.id.imageView_point_order);
        tv_point_order = (TextView) findViewById(R.id.tv_point_order);
        textView_busy_rank = (TextView) findViewById(R.id.textView_busy_rank);
        textViewrank=(TextView) findViewById(R.id.textViewrank);
        // The rank texts are prefilled from the values saved by the last successful response. They
        // stay empty until one has arrived.
        textViewrank.setText(PreferenceUtils.getString(UserActivity.this, "textViewrank"));
        textView_busy_rank.setText(PreferenceUtils.getString(UserActivity.this, "textView_busy_rank"));

        tv_postsNum = (TextView) findViewById(R.id.tv_postsNum);
        tv_servicesNum = (TextView) findViewById(R.id.tv_servicesNum);
        // The badge starts with both the count and the dot cleared until refreshRedPoint decides
        // which one to show.
        tv_point_order.setText("");
        imageView_point_order.setVisibility(View.GONE);
        textView_name = (TextView) findViewById(R.id.textView_name);
        textView_ziliao = (TextView) findViewById(R.id.textView_ziliao);
        textView_ziliao.setOnClickListener(this);
        textView_cellPhone = (TextView) findViewById(R.id.textView_cellPhone);
        // The order row is kept only as a local, because it needs just a click listener.
        View order = findViewById(R.id.relativeLayout_order);
        relativeLayout_serve=(RelativeLayout)findViewById(R.id.relativeLayout_serve);
        relativeLayout_serve.setOnClickListener(this);
        relativeLayout_user.setOnClickListener(this);
        imageView_head.setOnClickListener(this);
        relativeLayout_partner.setOnClickListener(this);
        relativeLayout_setschedule.setOnClickListener(this);
        relativeLayout_zuoping.setOnClickListener(this);

        layout_wedingtodo.setOnClickListener(this);
        layout_wedingAll.setOnClickListener(this);
        layout_wedingnextno.setOnClickListener(this);
        layout_busy.setOnClickListener(this);
        order.setOnClickListener(this);
        findViewById(R.id.relativeLayout_evaluation).setOnClickListener(this);
        findViewById(R.id.relativeLayout_setremind).setOnClickListener(this);
    }

    /* 初始化档期 */
    private void initNumbers() {
    	// Calendar.MONTH is zero-based, so March reads as 2 and is passed on as 3.
    	Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        ScheduleTable scheduleTable = new ScheduleTable(this);
        textView_wedingAll.setText(scheduleTable.countAll() + "");
        textView_wedingtodo.setText(scheduleTable.countOn(year, month, day) + "");
        String nextWeddingText = scheduleTable.getNextWeddingText(year, month, day);
        textView_wedingnextno.setText(nextWeddingText);
        // The unit "天" is shown next to the next-wedding value only when that value is not "无".
        if(!"无".equals(nextWeddingText)) {
        	textViewname31.setText("天");
        } else {
        	textViewname31.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Several ids share one destination.
        switch (v.getId()) {
            case R.id.imageView_back:
                finish();
                break;
            case R.id.relativeLayout_user:
            case R.id.imageView_head:
                startActivity(new Intent(this, NewUserMessageActivity.class));
                break;
            case R.id.relativeLayout_evaluation:
            	startActivity(new Intent(this, SuggestActivity.class));
                break;
            // All three schedule tiles and the partner row open the same schedule screen for the
            // current uid.
            case R.id.layout_wedingtodo:
            case R.id.layout_wedingAll:
            case R.id.layout_wedingnextno:
                Intent intent = new Intent(this, UserWedingActivity.class);
                intent.putExtra("userId", AppConstants.uid);
            	startActivity(intent);
                break;
            case R.id.relativeLayout_partner:
            	Intent intentm = new Intent(this, UserWedingActivity.class);
            	intentm.putExtra("userId", AppConstants.uid);
            	startActivity(intentm);
                break;
            case R.id.relativeLayout_order:
            	// The flag is cleared before refreshRedPoint, so the dot hides at once and a fresh
            	// count request goes out before the order list opens.
            	PreferenceUtils.putBoolean(UserActivity.this, "newOrder", false);
            	refreshRedPoint();
            	startActivity(new Intent(this, MainOrderListActivity.class));
                break;
            case R.id.relativeLayout_setschedule:
                startActivity(new Intent(this, SettingActivity.class));
                break;
          
            case R.id.relativeLayout_zuoping:
        		// Opening the works list requires a network connection. Otherwise only a toast is
        		// shown.
        		if(NetworkUtils.isNetworkAvailable(UserActivity.this)) {
        			startActivity(new Intent(this, ProductionListActivity.class));
        		} else {
        			ToastUtils.showToast(UserActivity.this, "请检查网络！");
        		}
                break;
            case R.id.textView_ziliao:
                // The dialog title is the current completion text, for example "资料完善 80%".
                showDialogZiLiao(((TextView) v).getText().toString());
                break;
            case R.id.layout_busy:
            	// The list opens only with a network connection and a share url that is set and
            	// not empty. The same url is sent as both "url" and "shareUrl".
            	if(NetworkUtils.isNetworkAvailable(PMApplication.getAppContext()) && shareUrl != null && !"".equals(shareUrl)) {
            		Intent intent1 = new Intent(this, QueryScheduleResultShareActivity.class);
            		intent1.putExtra("url", shareUrl);

                    intent1.putExtra("shareUrl", shareUrl);
                    intent1.putExtra("shareTitle", shareTitle);
                    intent1.putExtra("shareContent", shareContent);
                    intent1.putExtra("shareImg", shareImg);

                    startActivity(intent1);
            	} else {
            		ToastUtils.showToast(this, "请检查网络！");
            	}
                break;
            case R.id.relativeLayout_serve:
            	startActivity(new Intent(this, MyServiceListActivity.class));
            	break;
            case R.id.relativeLayout_setremind:
                // The reminder row only shows a toast.
                ToastUtils.showToast(this, "提醒设置");
                break;
        }
    }

    /**
     * The dialog is sized from the screen width: width*560/720 wide and width*540/720 high. On a
     * 1080-pixel-wide screen that gives 840 by 810. The content layout and window attributes are
     * set after show().
     */
    private void showDialogZiLiao(String title) {
        View layout = LayoutInflater.from(this).inflate(R.layout.show_dialog_ziliao, null);
        final Dialog dialog2 = new android.app.AlertDialog.Builder(
                this, R.style.dialog_untran).create();
        dialog2.show();
        dialog2.setContentView(layout);
        dialog2.setCanceledOnTouchOutside(true);
        Display d = getWindowManager().getDefaultDisplay();
        Window window = dialog2.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        int width = d.getWidth();
        lp.width = width * 560 / 720;
        lp.height = width * 540 / 720;
        dialog2.getWindow().setAttributes(lp);
        Button btndd = (Button) layout.findViewById(R.id.button_cancel);
        btndd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog2.dismiss();
            }
        });
        TextView tv_title = (TextView) layout.findViewById(R.id.tv_title);
        tv_title.setText(title);
        // Each true flag relabels its row as "已完成" in blue. Rows whose flag is false keep the
        // layout's default text.
        if(isFinishMsg) {
        	TextView tv_grzl = (TextView) layout.findViewById(R.id.tv_grzl);
        	tv_grzl.setText("已完成");
        	tv_grzl.setTextColor(getResources().getColor(R.color.color_blue));
        }
        if(isUpdateProduct) {
            TextView tv_sczp = (TextView) layout.findViewById(R.id.tv_sczp);
            tv_sczp.setText("已完成");
            tv_sczp.setTextColor(getResources().getColor(R.color.color_blue));
        }
        if(isSendService) {
            TextView tv_fbfw = (TextView) layout.findViewById(R.id.tv_fbfw);
            tv_fbfw.setText("已完成");
            tv_fbfw.setTextColor(getResources().getColor(R.color.color_blue));
        }
        if(isCreateSchedule) {
            TextView tv_gldq = (TextView) layout.findViewById(R.id.tv_gldq);
            tv_gldq.setText("已完成");
            tv_gldq.setTextColor(getResources().getColor(R.color.color_blue));
        }
        RelativeLayout button1 = (RelativeLayout) layout
                .findViewById(R.id.button_1);
        RelativeLayout button2 = (RelativeLayout) layout
                .findViewById(R.id.button_2);
        RelativeLayout button3 = (RelativeLayout) layout
                .findViewById(R.id.button_3);
        RelativeLayout button4 = (RelativeLayout) layout
                .findViewById(R.id.button_4);
        // Each of the four step buttons first dismisses the dialog, then opens the screen for that
        // step: profile editing, works list, schedule and services.
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog2.dismiss();
                Intent intent = new Intent(UserActivity.this,
                		UserMessageActivity.class);
                startActivity(intent);
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog2.dismiss();
                Intent intent = new Intent(UserActivity.this,
                        ProductionListActivity.class);
                startActivity(intent);
            }
        });
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog2.dismiss();
                Intent intent = new Intent(UserActivity.this,
                        UserWedingActivity.class);
                intent.putExtra("userId", AppConstants.uid);
                startActivity(intent);
            }
        });
        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog2.dismiss();
                Intent intent = new Intent(UserActivity.this,
                        MyServiceListActivity.class);
                startActivity(intent);
            }
        });
    }
}
