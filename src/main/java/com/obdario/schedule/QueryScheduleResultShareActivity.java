/*
 * Shows a schedule page in a WebView and lets the user share it to WeChat chat, WeChat Moments, QQ
 * or QZone, using the URL, title, text and image URL passed in the launching Intent. The two
 * WeChat targets first download the share image on a background AsyncTask to build a thumbnail,
 * while the QQ targets pass the image URL straight to QQShareHelper. For team pages, a
 * set-password button opens an edit dialog. The current password comes from the static
 * AppConstants.teamPassword, which is fetched from the server when it is still null. The activity
 * itself listens only to the password update request, and the progress dialog is shared by that
 * request and the WeChat download task.
 */
package com.obdario.schedule;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdario.AppConstants;
import com.obdario.BaseActivity;
import com.obdario.db.table.UserTable;
import com.obdario.ammweixin.QQShareHelper;
import com.obdario.ammweixin.WeChatShareHelper;
import com.obdario.api.ApiResponse;
import com.obdario.api.ResponseListener;
import com.obdario.login.model.UserInfo;
import com.obdario.team.request.PasswordUpdateRequest;
import com.obdario.team.request.TeamInfoRequest;
import com.obdario.utils.AppInfoUtils;
import com.obdario.utils.ThumbUtils;
import com.obdario.utils.ToastUtils;
import com.obdario.utils.widget.dialog.PMProgressDialog;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.umeng.analytics.MobclickAgent;
import com.viewgroup.zongdongyuan.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;
import org.json.JSONTokener;

public class QueryScheduleResultShareActivity extends BaseActivity
        implements View.OnClickListener, ResponseListener {

    ImageView imageView_back;
    RelativeLayout layout_WeiXin, layout_WeiXinQuan, layout_QQ, layout_QQZone;
    Button button_setPassword;
    /**
     * One progress dialog reused by the password update callbacks and by WeChatShareTask, so only
     * one of them should be showing it at a time.
     */
    PMProgressDialog dialog;
    WebView webView_content;
    /**
     * Created only when isTeam is true; the set-password button is made visible in that same case,
     * so updateRequest is only reached from a visible button.
     */
    PasswordUpdateRequest updateRequest;
    boolean isTeam = false;

    /**
     * These defaults are overwritten in onCreate, and any extra missing from the Intent becomes
     * null rather than an empty string.
     */
    String shareUrl = "", reviewUrl = "", shareTitle = "", shareContent = "", shareImg = "";

    /**
     * onPause and onResume pair MobclickAgent onPageEnd and onPageStart under the same page name
     * so each visit is counted as one page view.
     */
    @Override
    protected void onPause() {
        super.onPause();
        //统计页面
        MobclickAgent.onPageEnd("QueryScheduleResultShareActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        //统计页面
        MobclickAgent.onPageStart("QueryScheduleResultShareActivity");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shareschedule);

        Intent intent = getIntent();
        shareUrl = intent.getStringExtra("shareUrl");
        reviewUrl = intent.getStringExtra("reviewUrl");
        shareTitle = intent.getStringExtra("shareTitle");
        shareContent = intent.getStringExtra("shareContent");
        shareImg = intent.getStringExtra("shareImg");
        isTeam = intent.getBooleanExtra("isTeam", false);


        initViews();
        if (isTeam) {
            button_setPassword.setVisibility(View.VISIBLE);
            initUpdateTeamMsgRequest();
        }

        // The review URL, when given, is only what is displayed; every share target still sends
        // shareUrl. A null or empty reviewUrl falls back to showing shareUrl.
        if(reviewUrl != null && !"".equals(reviewUrl))
        {
            webView_content.loadUrl(reviewUrl);
        }
        else
        {
            webView_content.loadUrl(shareUrl);
        }
    }


    /**
     * The listener is the activity itself, so its onStart, onSuccess and onFailure below handle
     * only this password update request.
     */
    private void initUpdateTeamMsgRequest() {
        updateRequest = new PasswordUpdateRequest(this);
        updateRequest.setOnResponseListener(this);
    }

    private void initViews() {
        dialog = new PMProgressDialog(this);
        layout_WeiXin = (RelativeLayout) findViewById(R.id.layout_WeiXin);
        layout_WeiXin.setOnClickListener(this);
        layout_WeiXinQuan = (RelativeLayout) findViewById(R.id.layout_WeiXinQuan);
        layout_WeiXinQuan.setOnClickListener(this);
        layout_QQ = (RelativeLayout) findViewById(R.id.layout_QQ);
        layout_QQ.setOnClickListener(this);
        layout_QQZone = (RelativeLayout) findViewById(R.id.layout_QQZone);
        layout_QQZone.setOnClickListener(this);

        button_setPassword = (Button) findViewById(R.id.button_setPassword);
        button_setPassword.setOnClickListener(this);

        imageView_back = (ImageView) findViewById(R.id.imageView_back);
        imageView_back.setOnClickListener(this);

        webView_content = (WebView) findViewById(R.id.webView_content);
        webView_content.getSettings().setJavaScriptEnabled(true);
        // Builds a string such as
        // "Marriage/<appName>(Android<release>;<manufacturer>;<model>)v<versionName>". There is no
        // space between "Android" and the release, so a device on release 9 yields "Android9",
        // which the loaded page can read from the user agent.
        String userAgent = "Marriage/" + AppInfoUtils.getAppName(this) + "(Android" + Build.VERSION.RELEASE + ";" + Build.MANUFACTURER + ";" + Build.MODEL + ")v"
                + AppInfoUtils.getVersionName(this);
        webView_content.getSettings().setUserAgentString(userAgent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageView_back:
                this.finish();
                break;

            case R.id.layout_WeiXin:
                // If WeChat is missing, a toast is shown and nothing is downloaded. Otherwise the
                // image download runs first, and the actual share happens in onPostExecute.
                if (!WeChatShareHelper.isWeChatInstalled(this)) {
                    ToastUtils.showToast(this, "你还未安装微信应用");
                } else {
                    // The constructor flag picks the target: true sends to a chat session, and
                    // false (the Moments button below) sends to the timeline.
                    WeChatShareTask task = new WeChatShareTask(true);
                    task.execute(shareImg);
                }
                break;
            case R.id.layout_WeiXinQuan:
                if (!WeChatShareHelper.isWeChatInstalled(this)) {
                    ToastUtils.showToast(this, "你还未安装微信应用");
                } else {
                    WeChatShareTask task = new WeChatShareTask(false);
                    task.execute(shareImg);
                }
                break;

            case R.id.layout_QQ:
                // The QQ targets get the image as a URL inside the params, so no download or
                // progress dialog is needed here, unlike the WeChat branches.
                QQShareHelper.shareToQQ(this, QQShareHelper.buildQQParams(shareTitle, shareContent, shareUrl, shareImg), null);
                break;
            case R.id.layout_QQZone:
                QQShareHelper.shareToQZone(this, QQShareHelper.buildQZoneParams(shareTitle, shareContent, shareUrl, shareImg), null);
                break;
            case R.id.button_setPassword:
                // AppConstants.teamPassword is a static cache shared across screens. When it is
                // null, the password is fetched first and the dialog opens from that response;
                // otherwise the dialog opens at once with the cached value.
                if (AppConstants.teamPassword == null) {
                    getTeamMessage();
                } else {
                    showEditPassWordDialog();
                }
                break;
        }
    }

    /**
     * Inflates the password layout into a centred dialog that closes on an outside touch. The
     * field is prefilled from the cached password, and confirming posts the new value through
     * updateRequest.
     */
    private void showEditPassWordDialog() {
        View typeView = LayoutInflater.from(this).inflate(R.layout.dialog_editpassword, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(
                this, R.style.dialog_untran).create();
        // A throwaway EditText is set as the view before show() so that the dialog window is
        // created as able to take keyboard input. setContentView then replaces the content with
        // the inflated layout.
        EditText content = new EditText(this);
        alertDialog.setView(content);
        alertDialog.show();
        alertDialog.setContentView(typeView);
        alertDialog.setCanceledOnTouchOutside(true);
        Display display = this.getWindowManager().getDefaultDisplay();
        android.view.WindowManager.LayoutParams params = alertDialog
                .getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        // Both sides are derived from the screen width. On a 1080-pixel-wide display, the dialog
        // is 756 wide and 540 tall.
        params.width = (int) (display.getWidth() * 0.7);
        params.height = (int) (display.getWidth() * 0.5);
        alertDialog.getWindow().setAttributes(params);

        final EditText text = (EditText) typeView
                .findViewById(R.id.editText_note);
        text.setText(AppConstants.teamPassword);

        Button btn_cancel = (Button) typeView
                .findViewById(R.id.button_order_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        Button btn_sure = (Button) typeView
                .findViewById(R.id.button_order_sure);
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request is posted and the dialog closed without waiting. Success or failure
                // is reported through this activity's onStart, onSuccess and onFailure.
                updateRequest.setField("shareCode");
                updateRequest.setValue(text.getText().toString());
                updateRequest.executePost();
                alertDialog.dismiss();
            }
        });

    }

    /**
     * Looks up the signed-in user by AppConstants.uid and posts a team info request for that
     * user's id. It uses its own anonymous listener, so the progress dialog is not shown for this
     * call.
     */
    private void getTeamMessage() {
        UserTable userTable = new UserTable(this);
        UserInfo userInfo = userTable.getUser(AppConstants.uid);
        TeamInfoRequest teamInfoRequest = new TeamInfoRequest(this);
        teamInfoRequest.setOnResponseListener(new ResponseListener() {
            @Override
            public void onStart(ApiResponse apiResponse) {

            }

            @Override
            public void onSuccess(ApiResponse apiResponse) {
                try {
                    JSONObject jsonObject = (JSONObject) new JSONTokener(apiResponse.getBody()).nextValue();
                    // On status 1, the password is read from msg.info.shareCode, cached in
                    // AppConstants and then shown in the dialog. On any other status, msg is
                    // treated as a plain error string and shown as a toast.
                    if (jsonObject.getInt("status") == 1) {
                        JSONObject msgJson = jsonObject.getJSONObject("msg").getJSONObject("info");
                        AppConstants.teamPassword = msgJson.getString("shareCode");
                        showEditPassWordDialog();
                    } else {
                        ToastUtils.showToast(QueryScheduleResultShareActivity.this, jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    // Any parse failure, such as a missing key or a body that is not a JSON
                    // object, ends here. The raw body is logged and no dialog opens.
                    Log.v("解析json错误", apiResponse.getBody());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(ApiResponse apiResponse) {

            }
        });
        teamInfoRequest.setUserId(userInfo.getId() + "");
        teamInfoRequest.executePost();
    }

    @Override
    public void onFailure(ApiResponse arg0) {
        // Only hides the progress dialog. The cached password is left unchanged.
        dialog.dismiss();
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
                ToastUtils.showToast(QueryScheduleResultShareActivity.this, "密码修改成功");
                // The cache is set from the value that was sent, not from the response, so the
                // next dialog opens prefilled with the new password without another fetch.
                AppConstants.teamPassword = updateRequest.getValue();
            } else {
                ToastUtils.showToast(this, jsonObject.getString("msg"));
            }
        } catch (Exception e) {
            Log.v("解析json错误", arg0.getBody());
            e.printStackTrace();
        }
    }

    /**
     * Downloads the share image off the main thread, then builds and sends a WeChat webpage
     * message on the main thread. The progress dialog is shown in onPreExecute and dismissed just
     * before the message is handed to WeChatShareHelper.
     */
    public class WeChatShareTask extends AsyncTask<Object, Object, Object> {
        boolean toSession = true;

        public WeChatShareTask(boolean toSession) {
            this.toSession = toSession;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }

        @Override
        protected Object doInBackground(Object... params) {
            // The only parameter is the shareImg URL passed to execute().
            String imgUrl = (String) params[0];
            return downloadBitmap(imgUrl);
        }

        @Override
        protected void onPostExecute(Object object) {
            sendMessage((Bitmap) object);
        }

        /**
         * Reads the whole response body into memory in 1024-byte chunks and decodes it with
         * BitmapFactory. The result is null for a non-200 status, for bytes that do not decode, or
         * when any exception is thrown, since the catch block is empty.
         */
        protected Bitmap downloadBitmap(String... imgUrl) {
            HttpClient mHttpClient = new DefaultHttpClient();
            HttpGet mHttpGet = new HttpGet(imgUrl[0]);
            Bitmap bitmap = null;
            try {
                HttpResponse mHttpResponse = mHttpClient.execute(mHttpGet);
                if (mHttpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    InputStream is = mHttpResponse.getEntity().getContent();
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] b = new byte[1024];
                    int len = 0;
                    while ((len = is.read(b)) != -1) {
                        bos.write(b, 0, len);
                    }
                    byte[] bb = bos.toByteArray();
                    bitmap = BitmapFactory.decodeByteArray(bb, 0, bb.length);
                    is.close();
                    bos.close();
                }
            } catch (Exception e) {
            } finally {
                // Shutting down the connection manager in finally releases the client on every
                // path, including the non-200 and exception cases.
                mHttpClient.getConnectionManager().shutdown();
            }
            return bitmap;
        }

        protected void sendMessage(Bitmap bitmap) {
            // Sets the page URL, title and description from the activity fields, and uses the
            // downloaded bitmap as the thumbnail through ThumbUtils.bmpToByteArray.
            super.onPostExecute(bitmap);
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = shareUrl;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = shareTitle;
            msg.description = shareContent;
            msg.thumbData = ThumbUtils.bmpToByteArray(bitmap, true);

            // The dialog is dismissed before the share call so it is not left over the screen when
            // WeChat takes focus.
            dialog.dismiss();
            if (toSession) {
                WeChatShareHelper.shareToSession(QueryScheduleResultShareActivity.this, msg);
            } else {
                WeChatShareHelper.shareToTimeline(QueryScheduleResultShareActivity.this, msg);
            }
        }
    }
}
