/*
 * Searches people on the server and shows each result's avatar, name, five schedule-slot icons or
 * an error tip, a call button, and a marker for frequent contacts. onCreate reads date, cid and an
 * optional job id, then initRequest creates the progress dialog, the inflater, the image options
 * and one PersonScheduleRequest holding those values. Pressing the search button resets the
 * request to page 1, sets the typed keyword and posts. The response listener parses the "posts"
 * array into UserScheduleItem objects, clears the old rows when the page is 1, and passes the list
 * to refreshUserLayout, which inflates one row per item. The back key hides the views and
 * finishes.
 */
package com.obdario.schedule;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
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
import com.obdario.schedule.request.PersonScheduleRequest;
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

/**
 * 搜索联系人
 * 
 */
public class SearchUserSchduleMoreActivity extends BaseActivity
{
  // 布局
  RelativeLayout relativeLayout88;
  /**
   * Here this is a ScrollView. dispatchKeyEvent hides it together with relativeLayout88 before
   * finishing.
   */
  ScrollView     layout_searth;
  LinearLayout   linearLayout_schedule_user;
  EditText       editText_searchInput;
  // 搜索联系人主要数据
  PersonScheduleRequest mRequest_person;

  // 其他数据
  String                date, mjobId;
  /**
   * Read with a default of 0 and sent as a string through setCid.
   */
  int                   cid;
  /**
   * Built once in initRequest and reused for every avatar load in refreshUserLayout.
   */
  DisplayImageOptions   options;
  LayoutInflater        inflater;
  PMProgressDialog      dialog;

  @Override
  protected void onPause()
  {
    super.onPause();
    MobclickAgent.onPageEnd("SearchUserSchduleMoreActivity");
  }

  /**
   * 页面出现时
   */
  @Override
  protected void onResume()
  {
    super.onResume();
    MobclickAgent.onPageStart("SearchUserSchduleMoreActivity");
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.searchuserschedulemore);

    Intent intent = getIntent();
    date = intent.getStringExtra("date");
    cid = intent.getIntExtra("cid", 0);
    mjobId = intent.getStringExtra("mjobId");
    // Defaults to "" so that setJobId never receives null when the intent has no "mjobId" extra.
    if (mjobId == null) mjobId = "";

    // initRequest runs first so that the dialog, inflater and options exist before any callback or
    // row-building code can use them.
    initRequest();
    initViews();
  }

  /**
   * 初始化
   */
  private void initRequest()
  {
    dialog = new PMProgressDialog(this);
    inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // An empty URI or a failed load shows the default head icon; the view is reset before each
    // load, images are cached on disk, scaled exactly, and decoded as RGB_565.
    options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.icon_head_s)
        .showImageOnFail(R.drawable.icon_head_s).resetViewBeforeLoading(true)
        .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
        .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();

    mRequest_person = new PersonScheduleRequest(this);
    mRequest_person.setCid(cid + "");
    mRequest_person.setDate(date);
    mRequest_person.setJobId(mjobId);
    mRequest_person.setOnResponseListener(new ResponseListener()
      {
        @Override
        public void onFailure(ApiResponse response)
        {
          dialog.dismiss();
        }

        @Override
        public void onStart(ApiResponse response)
        {
          dialog.setMsgText(getString(R.string.handle));
          // The message is always set, but the dialog is shown only for page 1, so loading later
          // pages does not raise a blocking dialog.
          if (mRequest_person.getPage() == 1)
          {
            dialog.show();
          }
        }

        @Override
        public void onSuccess(ApiResponse response)
        {
          dialog.dismiss();
          try
          {
            JSONObject object = (JSONObject) new JSONTokener(response.getBody())
                .nextValue();
            if (object.getInt("status") == 1)
            {
              object = object.getJSONObject("msg");
              JSONArray jsonArray = object.getJSONArray("posts");
              // All posts are parsed into this list before any view changes, so a parse error
              // partway through leaves the rows already on screen untouched.
              List<UserScheduleItem> list = new ArrayList<UserScheduleItem>();
              for (int i = 0; i < jsonArray.length(); i++)
              {
                object = (JSONObject) jsonArray.get(i);
                UserScheduleItem userSchedule = new UserScheduleItem();
                userSchedule.userId = object.getString("id");
                userSchedule.userName = object.getString("username");
                userSchedule.avatar = object.getString("avatar");
                userSchedule.groupId = object.getString("groupid");
                userSchedule.phone = object.getString("phone");
                userSchedule.scheduleInfo = object.getInt("scheduleInfo");
                userSchedule.often = object.getString("isOften");
                // Only scheduleInfo 1 reads the five slot counts; any other value reads errTips
                // instead. refreshUserLayout shows errTips only for 0, so a value such as 2 shows
                // the slot row with every count at its default of 0.
                if (userSchedule.scheduleInfo == 1)
                {
                  JSONObject scheduleArr = object.getJSONObject("scheduleArr");
                  userSchedule.schedule1 = scheduleArr.getInt("schedule1");
                  userSchedule.schedule2 = scheduleArr.getInt("schedule2");
                  userSchedule.schedule3 = scheduleArr.getInt("schedule3");
                  userSchedule.schedule4 = scheduleArr.getInt("schedule4");
                  userSchedule.schedule5 = scheduleArr.getInt("schedule5");
                }
                else
                {
                  userSchedule.errTips = object.getString("errTips");
                }
                list.add(userSchedule);
              }
              // 新的搜索从第一页开始，清除上次的结果
              if (mRequest_person.getPage() == 1)
              {
                linearLayout_schedule_user.removeAllViews();
              }
              refreshUserLayout(list);
            }
            else
            {
              ToastUtils.showToast(SearchUserSchduleMoreActivity.this, object.getString("msg"));
            }
          }
          catch (Exception e)
          {
            ToastUtils.showToast(SearchUserSchduleMoreActivity.this, "操作失败！");
            Log.v("解析json错误", response.getBody());
            e.printStackTrace();
          }
        }
      });
  }

  /**
   * 刷新View
   */
  private void refreshUserLayout(List<UserScheduleItem> userScheduleList)
  {
    // Rows are appended in server order, one inflated view per item, with the user id kept as the
    // row's tag for the click handler.
    for (UserScheduleItem userSchedule : userScheduleList)
    {
      View childView = inflater.inflate(R.layout.schedule_item_person_new,
          null);
      childView.setTag(userSchedule.userId);
      CircleImageView imageView_head = (CircleImageView) childView
          .findViewById(R.id.imageView_head);
      TextView textView_name = (TextView) childView
          .findViewById(R.id.textView_name);
      TextView textView_schedule = (TextView) childView
          .findViewById(R.id.textView_schedule);
      ImageView imageView_call01 = (ImageView) childView
          .findViewById(R.id.imageView_call01);
      // The avatar URL is AppConstants.avatarUrlPrefix plus the avatar value plus the suffix; when
      // the avatar is empty, no load is started and the layout's own image stays.
      if (!"".equals(userSchedule.avatar)) ImageLoader.getInstance().displayImage(
          (AppConstants.avatarUrlPrefix + userSchedule.avatar
              + AppConstants.avatarUrlSuffix), imageView_head, options, null);
      textView_name.setText(userSchedule.userName);
      RelativeLayout layout_schedule = (RelativeLayout) childView
          .findViewById(R.id.layout_schedule);
      // A value of 0 shows the error tip in place of the slot row; every other value shows the
      // slot row.
      if (userSchedule.scheduleInfo == 0)
      {
        textView_schedule.setText(userSchedule.errTips);
        textView_schedule.setVisibility(View.VISIBLE);
        layout_schedule.setVisibility(View.GONE);
      }
      else
      {
        layout_schedule.setVisibility(View.VISIBLE);
        textView_schedule.setVisibility(View.GONE);
        ImageView imageView_schedule5 = (ImageView) childView
            .findViewById(R.id.imageView_schedule5);
        ImageView imageView_schedule4 = (ImageView) childView
            .findViewById(R.id.imageView_schedule4);
        ImageView imageView_schedule3 = (ImageView) childView
            .findViewById(R.id.imageView_schedule3);
        ImageView imageView_schedule2 = (ImageView) childView
            .findViewById(R.id.imageView_schedule2);
        ImageView imageView_schedule1 = (ImageView) childView
            .findViewById(R.id.imageView_schedule1);
        // Each slot whose count is above 0 gets its filled icon, and a count of 0 keeps the
        // layout's default. Example: schedule1 = 2 with the others 0 changes only the first icon
        // to mealtimes_11.
        if (userSchedule.schedule1 > 0) imageView_schedule1
            .setImageResource(R.drawable.mealtimes_11);
        if (userSchedule.schedule2 > 0) imageView_schedule2
            .setImageResource(R.drawable.mealtimes_21);
        if (userSchedule.schedule3 > 0) imageView_schedule3
            .setImageResource(R.drawable.mealtimes_31);
        if (userSchedule.schedule4 > 0) imageView_schedule4
            .setImageResource(R.drawable.mealtimes_41);
        if (userSchedule.schedule5 > 0) imageView_schedule5
            .setImageResource(R.drawable.mealtimes_51);
      }
      // The phone number goes into the button's tag, and an empty tag marks a user with no number;
      // the click handler below reads only this tag.
      if ("".equals(userSchedule.phone))
      {
        imageView_call01.setImageResource(R.drawable.icon_call0);
        imageView_call01.setTag("");
      }
      else
      {
        imageView_call01.setImageResource(R.drawable.icon_call1);
        imageView_call01.setTag(userSchedule.phone);
      }
      imageView_call01.setOnClickListener(new View.OnClickListener()
        {

          @Override
          public void onClick(View arg0)
          {
            // ACTION_DIAL opens the dialer with "tel:" plus the number already filled in, without
            // placing the call; an empty tag shows a toast asking the user to add the person as a
            // friend first.
            if (!"".equals((String) arg0.getTag()))
            {
              Uri uri = Uri.parse("tel:" + (String) arg0.getTag());
              Intent intent = new Intent(Intent.ACTION_DIAL, uri);
              startActivity(intent);
            }
            else
            {
              ToastUtils.showToast(SearchUserSchduleMoreActivity.this, "请添加他为好友");
            }
          }
        });
      childView.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View arg0)
          {
            Intent intent = new Intent(SearchUserSchduleMoreActivity.this,
                NewUserMessageActivity.class);
            // The user id comes from the tag set on the row when it was inflated, and the extra
            // "type" is always "chat".
            intent.putExtra("userId", (String) arg0.getTag());
            intent.putExtra("type", "chat");
            startActivity(intent);
          }
        });

      ImageView imageView_Often = (ImageView) childView
          .findViewById(R.id.imageView_Often);
      // Only the exact string "1" shows the marker; any other value hides it.
      if ("1".equals(userSchedule.often))
      {
        imageView_Often.setVisibility(View.VISIBLE);
      }
      else
      {
        imageView_Often.setVisibility(View.GONE);
      }
      linearLayout_schedule_user.addView(childView);
    }
  }

  /**
   * 初始化view
   */
  private void initViews()
  {
    linearLayout_schedule_user = (LinearLayout) findViewById(R.id.linearLayout_schedule_user);
    initSearchFriends();
    InputMethodManager imeManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    imeManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    editText_searchInput.requestFocus();
    PreferenceUtils.putBoolean(this, "SearchFriendNotice", true);
  }

  /**
   * 联系人搜索控制
   */
  private void initSearchFriends()
  {
    relativeLayout88 = (RelativeLayout) findViewById(R.id.relativeLayout88);
    layout_searth = (ScrollView) findViewById(R.id.layout_searth);
    Button textView_searchCancel = (Button) findViewById(R.id.textView_searchCancel);
    textView_searchCancel.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          // Resetting to page 1 makes onSuccess clear the previous results. The keyword is sent as
          // typed, untrimmed, and an empty keyword is posted as well.
          mRequest_person.setPage(1);
          mRequest_person.setKeyword(editText_searchInput.getText().toString());
          mRequest_person.executePost();
        }
      });
    // The button listener above reads this field only when clicked, so finding the view after
    // attaching the listener still works.
    editText_searchInput = (EditText) findViewById(R.id.editText_searchInput);
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event)
  {
    // Only the ACTION_DOWN of the back key is handled here; the event is still passed to super
    // afterwards.
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
    {
      layout_searth.setVisibility(View.GONE);
      relativeLayout88.setVisibility(View.GONE);

      ToastUtils.hideSoftInput(editText_searchInput);
      finish();
    }
    return super.dispatchKeyEvent(event);
  }

  /**
   * Holds one parsed result. The five schedule counts stay 0 and errTips stays null unless the
   * matching branch in onSuccess fills them.
   */
  class UserScheduleItem
  {
    String userId, userName, avatar, groupId, phone, errTips, often;
    int    scheduleInfo, schedule5, schedule4, schedule3, schedule2, schedule1;
  }
}
