/*
 * Shows the about screen: the app name and version, plus rows that open a web page, a feedback
 * screen, a sharing screen, an agreement screen or the update dialog. onCreate posts one
 * update-check request. Its success handler stores the server's answer in mLoad and shows a badge
 * when an update is offered. The new-version row later reads that same mLoad, so what a tap shows
 * depends on whether the check has already succeeded.
 */
package com.obdario.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdario.BaseActivity;
import com.obdario.ammweixin.WeiXinShareActivity;
import com.obdario.api.ApiResponse;
import com.obdario.api.ResponseListener;
import com.obdario.mine.request.UpdateCheckRequest;
import com.obdario.utils.AppInfoUtils;
import com.obdario.utils.NetworkUtils;
import com.obdario.utils.ToastUtils;
import com.obdario.utils.UpdateHelper;
import com.umeng.analytics.MobclickAgent;
import com.viewgroup.zongdongyuan.R;

import org.json.JSONObject;
import org.json.JSONTokener;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    TextView textView_VersionName;
    Button button_rool;
    ImageView imageView_back;
    RelativeLayout relativeLayout_evaluation;
    RelativeLayout relativeLayout_shareToWeiXin;
    RelativeLayout relativeLayout_newVersion;
    ImageView imageView_new;

    @Override
    protected void onPause() {
        super.onPause();
        // onPageEnd here pairs with onPageStart in onResume under the same page name, so analytics
        // times each visit to this screen.
        MobclickAgent.onPageEnd("AboutActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AboutActivity");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        // checkUpdate runs before the views are looked up, but its success handler touches
        // imageView_new, which initAllViews assigns. The response must therefore not be handled
        // before initAllViews has run.
        checkUpdate();
        initAllViews();
        // Builds the app name, then "V ", then the version name; for a name "App" and version
        // "1.2" the label reads "AppV 1.2".
        textView_VersionName.setText(getResources().getString(
                R.string.app_name)
                + "V "
                + AppInfoUtils.getVersionName(getApplicationContext()));
    }

    private void initAllViews() {
        textView_VersionName = (TextView) findViewById(R.id.textView_VersionName);
        button_rool = (Button) findViewById(R.id.button_rool);
        imageView_back = (ImageView) findViewById(R.id.imageView_back);
        imageView_new = (ImageView) findViewById(R.id.imageView_new);
        relativeLayout_newVersion = (RelativeLayout) findViewById(R.id.relativeLayout_newVersion);
        relativeLayout_evaluation = (RelativeLayout) findViewById(R.id.relativeLayout_evaluation);
        relativeLayout_shareToWeiXin = (RelativeLayout) findViewById(R.id.relativeLayout_shareToWeiXin);
        // The back image, the agreement button and the four rows all share this activity's
        // onClick, which picks the action by view id.
        imageView_back.setOnClickListener(this);
        button_rool.setOnClickListener(this);
        relativeLayout_evaluation.setOnClickListener(this);
        relativeLayout_shareToWeiXin.setOnClickListener(this);
        relativeLayout_newVersion.setOnClickListener(this);
        findViewById(R.id.relativeLayout_introduce).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageView_back:
                finish();
                break;
            case R.id.relativeLayout_introduce: {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // Hands the fixed web address to whatever app handles ACTION_VIEW for it.
                intent.setData(Uri.parse("http://www.portal.example/"));
                startActivity(intent);
            }
                break;
            case R.id.relativeLayout_evaluation:
                startActivity(new Intent(AboutActivity.this, SuggestActivity.class));
                break;
            case R.id.relativeLayout_shareToWeiXin:
                startActivity(new Intent(AboutActivity.this,
                        WeiXinShareActivity.class));
                break;
            case R.id.relativeLayout_newVersion:
                // Without a network the tap only shows a toast and returns, without looking at
                // mLoad.
                if (!NetworkUtils.isNetworkAvailable(AboutActivity.this)) {
                    ToastUtils.showToast(AboutActivity.this, "请先检查网络");
                    return;
                }
                // Status 2 and status 3 both open the update dialog with the stored link and text.
                // Any other value, including the default 0 left while no check has succeeded, is
                // reported as already up to date.
                if (mLoad.status == 2) {
                    UpdateHelper.showUpdateDialog(AboutActivity.this, mLoad.status,
                            mLoad.downloadUrl, mLoad.content);
                } else if (mLoad.status == 3) {
                    UpdateHelper.showUpdateDialog(AboutActivity.this, mLoad.status,
                            mLoad.downloadUrl, mLoad.content);
                } else {
                    ToastUtils.showToast(AboutActivity.this, "当前已经是最新版本");
                }
                break;
            case R.id.button_rool:
                startActivity(new Intent(AboutActivity.this, AgreementActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Filled by checkUpdate's success handler and read by onClick. It is created before the
     * request is posted, so it is not null when the new-version row is tapped after onCreate.
     */
    UpdateInfo mLoad;

    private void checkUpdate() {
        mLoad = new UpdateInfo();
        UpdateCheckRequest updateRequest = new UpdateCheckRequest(this);
        updateRequest.setOnResponseListener(new ResponseListener() {
            @Override
            public void onSuccess(ApiResponse response) {
                try {
                    JSONObject jsonObject = (JSONObject) new JSONTokener(
                            response.getBody()).nextValue();
                    // The answer is only read further when the top-level status is 1; the update
                    // details sit in the nested msg object.
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        jsonObject = jsonObject.getJSONObject("msg");
                        mLoad.status = jsonObject.getInt("status");
                        mLoad.downloadUrl = jsonObject.getString("downurl");
                        mLoad.content = jsonObject.getString("content");
                        // Only status 2 reveals the new-version badge; status 3 fills mLoad but
                        // leaves the badge as it was.
                        if (mLoad.status == 2) {
                            imageView_new.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    ToastUtils.showToast(AboutActivity.this, "操作失败！");
                    Log.v("解析json错误", response.getBody());
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart(ApiResponse response) {

            }

            // A failed request leaves mLoad at its defaults, so the new-version row then reports
            // the app as current.
            @Override
            public void onFailure(ApiResponse response) {
            }
        });
        updateRequest.executePost();
    }

    /**
     * Holds the update answer. status is 0 until a successful check sets it, and the two strings
     * stay null until then.
     */
    class UpdateInfo {
        public int status;
        // 更新链接
        public String downloadUrl;
        // 更新内容
        public String content;
    }

}
