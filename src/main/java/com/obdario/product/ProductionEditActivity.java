/*
 * Builds and submits a post made of ordered image and video entries, either as a new post (empty
 * postId) or by loading an existing one for editing. Public static lists hold the working state:
 * drr for the entries, allTags with selection flags, and joinMembers for participants. These
 * persist between openings, so onCreate clears or resets them. onCreate starts an upload thread,
 * fetches the tag catalogue when none is cached, and only then requests the post details. Entries
 * are rendered into layout_items, and local ones are queued for upload; the thread's callback
 * fills in attachId and imgUrl. Submission is refused until every entry has an imgUrl; a
 * successful submit opens the returned URL in WebMoreActivity and finishes.
 */
package com.obdario.product;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdario.erweima.WebMoreActivity;
import com.obdario.AppConstants;
import com.obdario.BaseActivity;
import com.obdario.api.ApiResponse;
import com.obdario.api.ResponseListener;
import com.obdario.db.table.JobTable;
import com.obdario.login.model.JobType;
import com.obdario.mine.adapter.EidtUserJobAdapter;
import com.obdario.partner.model.PartnerInfo;
import com.obdario.product.javabean.OneProductItem;
import com.obdario.product.javabean.ProductImage;
import com.obdario.product.javabean.TagGroup;
import com.obdario.product.javabean.TagItem;
import com.obdario.product.request.ProductDeleteRequest;
import com.obdario.product.request.ProductDetailRequest;
import com.obdario.product.request.ProductSubmitRequest;
import com.obdario.product.request.ProductTagsRequest;
import com.obdario.product.upload.ProductUploadThread;
import com.obdario.utils.ConfirmDialog;
import com.obdario.utils.ToastUtils;
import com.obdario.utils.widget.CircleImageView;
import com.obdario.utils.widget.MeachilScrollViewListenerEvery;
import com.obdario.utils.widget.dialog.PMProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.viewgroup.zongdongyuan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Acts as the click handler for its own views, as the layout-change listener used to detect the
 * soft keyboard, and as the response listener for the submit request only; the tag, detail and
 * delete requests use their own anonymous listeners.
 */
public class ProductionEditActivity extends BaseActivity implements OnClickListener, OnLayoutChangeListener, ResponseListener {

        /**
         * Request codes for startActivityForResult; GET_PICTURE and GET_VIDEO share one branch in
         * onActivityResult, so both only re-render from drr.
         */
        private static final int GET_PICTURE = 0;
        private static final int GET_VIDEO = 1;
        private static final int Edit_Tag = 2;
        private static final int Edit_CanYuZhe = 3;

        /**
         * Entries in display order. The invariant is that drr index i corresponds to child i of
         * layout_items: refreshLayoutItems only appends, and the remove and move actions change
         * both at the same index, while submit reads each entry's note from the child at that
         * index.
         */
        public static List<OneProductItem> drr = new ArrayList<OneProductItem>();
        /**
         * Bitmap decoded from the placeholder drawable in onCreate and held in a public static
         * field.
         */
        public static Bitmap bimap;
        /**
         * Tag catalogue with per-tag selected flags; kept across openings, so it is fetched only
         * while empty and otherwise just has its flags cleared.
         */
        public static ArrayList<TagGroup> allTags = new ArrayList<TagGroup>();
        /**
         * Number of selected tags; zeroed by allTagsSetFalse and set to the server's tag count
         * when details load.
         */
        public static int selectedTagNum = 0;
        /**
         * Participants of the post; cleared in onCreate, filled from the detail response and
         * queried through isSelectedCanYuZhe.
         */
        public static ArrayList<PartnerInfo> joinMembers = new ArrayList<PartnerInfo>();
        /**
         * Cover entry; null shows the placeholder. It is either the same object as an element of
         * drr, or a standalone item built from the detail's face fields.
         */
        OneProductItem productFace = null;

        /**
         * Top-time value taken from the server's topTime; starts at 1, and submit sends it when
         * openTopTime is on, turning 0 into 1.
         */
        int editTopTime = 1;
        /**
         * Local state of the top-time toggle, drawn by setImageView_topTime and only sent to the
         * server on submit.
         */
        boolean openTopTime = false;

        ImageView imageView_back, imageView_bg, imageView_topTime;
        TextView textView_title, textView_delete;
        Button button_send, button_addPic, button_addVideo;
        RelativeLayout relativeLayoutTitle, relativeLayoutBottom;
        LinearLayout linearlayout_biaoqian, linearlayout_canyuzhe;
        RelativeLayout layout_biaoqian, layout_canyuzhe;
        LayoutInflater inflater;

        /** 判断软键盘弹起的高度阈值（屏幕高度的三分之一） */
        int keyHeight;
        EditText editText_Product_Title, editText_introduce;
        RelativeLayout rootLayout;
        MeachilScrollViewListenerEvery scrollView1;
        /**
         * Background uploader, started in onCreate and stopped in onDestroy; its listener writes
         * results back into drr.
         */
        ProductUploadThread updateThread;
        /**
         * Submit request with this activity as its listener, so onStart, onSuccess and onFailure
         * below belong to it.
         */
        ProductSubmitRequest submitReuquest;
        /**
         * One progress dialog shared by the tag, detail, delete and submit requests, each of which
         * shows it on start and dismisses it on completion.
         */
        PMProgressDialog dialog;
        /**
         * Container of entry rows, kept index-aligned with drr.
         */
        LinearLayout layout_items;
        /**
         * Image loading options: empty URIs and failures both fall back to the product
         * placeholder, and images are cached on disk and decoded in RGB_565.
         */
        DisplayImageOptions options;

        /** "img" 图片 ； "video" 视频 */
        String intentType;
        /**
         * Empty string means a new post; onCreate turns a missing extra into "", and a successful
         * submit replaces it with the server's id.
         */
        String postId;

        /**
         * True when the tag catalogue was empty and is being fetched, in which case the tag
         * request's callbacks start the detail request instead of initAllView. That way, tags from
         * the details can be matched against a filled allTags.
         */
        boolean requestTagsFirst = false;

        /**
         * Local job table, read by initAllJobs and again by the job chooser dialog.
         */
        JobTable mTable_marriage_job;

        /**
         * Job id to job name, used to label each participant's job.
         */
        Map<Integer, String> jobsMap = new HashMap<Integer, String>();

        @Override
        protected void onPause() {
                super.onPause();
                // Ends the analytics page that onResume started, so each visible period is
                // recorded as one page view.
                MobclickAgent.onPageEnd("ProductionEditActivity");
        }

        @Override
        protected void onResume() {
                super.onResume();
                MobclickAgent.onPageStart("ProductionEditActivity");
        }

        @Override
        protected void onDestroy() {
                // Stops the upload thread before the activity is torn down, so no uploads continue
                // for a closed screen.
                updateThread.stopThread();
                super.onDestroy();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.production_edit);
                // The listener is attached before startThread, so results from the first uploads
                // are not lost.
                updateThread = new ProductUploadThread(this);
                updateThread.setUploadListener(new ProductUploadThread.UploadListener() {

                        @Override
                        public void onUploaded(String uuID, String attachId, String imgUrl) {
                                // Matches the finished upload to its entry by uuId and stores the
                                // server attachment id and URL. A non-null imgUrl is what submit
                                // later treats as "uploaded".
                                for (int i = 0; i < drr.size(); i++) {
                                        if (uuID.equals(drr.get(i).uuId)) {
                                                drr.get(i).attachId = attachId;
                                                drr.get(i).imgUrl = imgUrl;
                                        }
                                }
                        }
                });
                updateThread.startThread();
                // drr is static, so entries from a previous opening would otherwise still be
                // present and be counted by refreshLayoutItems.
                drr.clear();
                bimap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_product_bg);
                Intent intent = getIntent();
                postId = intent.getStringExtra("postId");
                intentType = intent.getStringExtra("intentType");
                // Normalises a missing id to "", which every later new-or-edit check compares
                // against.
                if (postId == null)
                        postId = "";
                submitReuquest = new ProductSubmitRequest(this);
                dialog = new PMProgressDialog(this);
                submitReuquest.setOnResponseListener(this);
                // The cached catalogue is reused with its flags cleared; otherwise it is fetched,
                // and the detail request waits on that fetch.
                if (allTags.size() == 0) {
                        requestTagsFirst = true;
                        initTags();
                } else {
                        requestTagsFirst = false;
                        allTagsSetFalse();
                }
                joinMembers.clear();
                // jobsMap is filled before the views are built, so participant rows can resolve
                // job names when details arrive.
                initAllJobs();
                initAllView();
        }

        /**
         * Loads every job type from the local table into jobsMap; if an id repeats, the later name
         * wins.
         */
        private void initAllJobs() {
                mTable_marriage_job = new JobTable(this);
                for (JobType type : mTable_marriage_job.getJobTypes()) {
                        jobsMap.put(type.getId(), type.getName());
                }
        }

        /**
         * 标签已经加载过时，重置所有标签的选中状态
         */
        private void allTagsSetFalse() {
                selectedTagNum = 0;
                for (int i = 0; i < allTags.size(); i++) {
                        for (int j = 0; j < allTags.get(i).tags.size(); j++) {
                                allTags.get(i).tags.get(j).selected = false;
                        }
                }
        }

        /**
         * 标签集合请求
         */
        private void initTags() {
                ProductTagsRequest mTagRequest = new ProductTagsRequest(this);
                mTagRequest.setOnResponseListener(new ResponseListener() {

                        @Override
                        public void onFailure(ApiResponse response) {
                                ToastUtils.showToast(ProductionEditActivity.this, "请求标签失败！");
                                dialog.dismiss();
                                if (!"".equals(postId)) {
                                        requestProductMsg();
                                }
                        }

                        @Override
                        public void onStart(ApiResponse response) {
                                dialog.setMsgText(getString(R.string.handle));
                                dialog.show();
                        }

                        @Override
                        public void onSuccess(ApiResponse response) {
                                dialog.dismiss();
                                try {
                                        // Expects an object with status, and on success msg.tags:
                                        // an array of groups with type, typeName and a posts array
                                        // of id and title.
                                        JSONObject jsonObject = (JSONObject) new JSONTokener(response.getBody()).nextValue();
                                        if (jsonObject.getInt("status") == 1) {
                                                JSONObject msgJSONObject = jsonObject.getJSONObject("msg");
                                                JSONArray tags = msgJSONObject.getJSONArray("tags");
                                                for (int i = 0; i < tags.length(); i++) {
                                                        JSONObject one = (JSONObject) tags.get(i);
                                                        TagGroup group = new TagGroup();
                                                        group.type = one.getString("type");
                                                        group.typeName = one.getString("typeName");
                                                        // The group is added before its tags are read; it is
                                                        // the same object, so tags added below still appear
                                                        // in allTags.
                                                        allTags.add(group);
                                                        JSONArray posts = one.getJSONArray("posts");
                                                        for (int j = 0; j < posts.length(); j++) {
                                                                JSONObject oonjsonObject = (JSONObject) posts.get(j);
                                                                TagItem tagItem = new TagItem();
                                                                tagItem.id = oonjsonObject.getString("id");
                                                                tagItem.title = oonjsonObject.getString("title");
                                                                group.tags.add(tagItem);
                                                        }
                                                }
                                                if (!"".equals(postId)) {
                                                        requestProductMsg();
                                                }
                                        } else {
                                                ToastUtils.showToast(ProductionEditActivity.this, jsonObject.getString("msg"));
                                                if (!"".equals(postId)) {
                                                        requestProductMsg();
                                                }
                                        }
                                } catch (Exception e) {
                                        Log.v("解析json错误", response.getBody());
                                        e.printStackTrace();
                                }
                        }
                });
                mTagRequest.executePost();
        }

        /**
         * Binds views and listeners, then decides the start path. A new post immediately opens the
         * picture picker or the video URL screen; an existing post loads its details unless the
         * tag fetch will do that.
         */
        private void initAllView() {

                // Example: a display 1920 pixels high gives a keyboard threshold of 640.
                keyHeight = getWindowManager().getDefaultDisplay().getHeight() / 3;
                editText_Product_Title = (EditText) findViewById(R.id.editText_Product_Title);
                editText_introduce = (EditText) findViewById(R.id.editText_introduce);
                inflater = (LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE);
                options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.icon_product_bg).showImageOnFail(R.drawable.icon_product_bg)
                                .resetViewBeforeLoading(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
                                .considerExifParams(true).build();
                layout_items = (LinearLayout) findViewById(R.id.layout_items);
                imageView_bg = (ImageView) findViewById(R.id.imageView_bg);
                // productFace is still null here, so this shows the placeholder until an entry or
                // the details supply a cover.
                refreshProductFace();
                imageView_topTime = (ImageView) findViewById(R.id.imageView_topTime);
                imageView_topTime.setOnClickListener(this);
                imageView_back = (ImageView) findViewById(R.id.imageView_back);
                imageView_back.setOnClickListener(this);
                textView_title = (TextView) findViewById(R.id.textView_title);
                textView_delete = (TextView) findViewById(R.id.textView_delete);
                textView_delete.setOnClickListener(this);
                button_addPic = (Button) findViewById(R.id.button_addPic);
                button_addPic.setOnClickListener(this);
                button_addVideo = (Button) findViewById(R.id.button_addVideo);
                button_addVideo.setOnClickListener(this);
                button_send = (Button) findViewById(R.id.button_send);
                button_send.setOnClickListener(this);
                relativeLayoutTitle = (RelativeLayout) findViewById(R.id.relativeLayoutTitle);
                relativeLayoutBottom = (RelativeLayout) findViewById(R.id.relativeLayoutBottom);
                // Both the bottom bar and the root layout report layout changes; onLayoutChange
                // compares old and new bottoms to detect the keyboard.
                relativeLayoutBottom.addOnLayoutChangeListener(this);
                rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
                rootLayout.addOnLayoutChangeListener(this);
                // The title bar starts fully transparent; initScrollChangeColor raises its alpha
                // as the content scrolls.
                relativeLayoutTitle.getBackground().setAlpha(0);
                scrollView1 = (MeachilScrollViewListenerEvery) findViewById(R.id.scrollView1);
                initScrollChangeColor();
                if ("".equals(postId)) {
                        textView_title.setText("上传作品");
                        textView_delete.setVisibility(View.GONE);
                        // A null intentType falls into the picture branch, so the default is
                        // choosing images.
                        if (intentType == null || "img".equals(intentType)) {
                                choosePicFromPhotos();
                        } else if ("video".equals(intentType)) {
                                startActivityForResult(new Intent(ProductionEditActivity.this, VideoParseByUrlActivity.class), GET_VIDEO);
                        }
                } else {
                        textView_title.setText("编辑作品");
                        textView_delete.setVisibility(View.VISIBLE);
                        // When tags are being fetched, the tag request's callbacks call
                        // requestProductMsg instead, which avoids loading the details twice.
                        if (!requestTagsFirst) {
                                requestProductMsg();
                        }
                }
                layout_biaoqian = (RelativeLayout) findViewById(R.id.layout_biaoqian);
                layout_biaoqian.setOnClickListener(this);
                linearlayout_biaoqian = (LinearLayout) findViewById(R.id.linearlayout_biaoqian);
                linearlayout_canyuzhe = (LinearLayout) findViewById(R.id.linearlayout_canyuzhe);
                layout_canyuzhe = (RelativeLayout) findViewById(R.id.layout_canyuzhe);
                layout_canyuzhe.setOnClickListener(this);
        }

        /**
         * 请求作品详情
         */
        private void requestProductMsg() {
                ProductDetailRequest detailRequest = new ProductDetailRequest(this);
                detailRequest.setPostId(postId);
                detailRequest.setOnResponseListener(new ResponseListener() {

                        @Override
                        public void onFailure(ApiResponse response) {
                                dialog.dismiss();
                        }

                        @Override
                        public void onStart(ApiResponse response) {
                                dialog.setMsgText(getString(R.string.handle));
                                dialog.show();
                        }

                        @Override
                        public void onSuccess(ApiResponse response) {
                                dialog.dismiss();
                                try {
                                        JSONObject msgObject = (JSONObject) new JSONTokener(response.getBody()).nextValue();
                                        if (msgObject.getInt("status") == 1) {
                                                JSONObject object = msgObject.getJSONObject("msg");
                                                String title = object.getString("title");
                                                String desc = object.getString("desc");
                                                editText_Product_Title.setText(title);
                                                editText_introduce.setText(desc);
                                                // The cover is a new object separate from the drr
                                                // entries, carrying only the face attachment id and
                                                // URL.
                                                productFace = new OneProductItem();
                                                productFace.attachId = object.getString("faceAttachId");
                                                productFace.imgUrl = object.getString("faceAttachUrl");
                                                editTopTime = object.getInt("topTime");
                                                // Any positive topTime turns the toggle on; 0 or
                                                // less turns it off.
                                                if (editTopTime > 0)
                                                        openTopTime = true;
                                                else
                                                        openTopTime = false;
                                                setImageView_topTime();
                                                JSONArray content = object.getJSONArray("content");
                                                // Entries of typeName "img" become images; "video"
                                                // entries also read videoFrom and videoUrl. Any
                                                // other typeName leaves isImage at its default.
                                                if (content.length() > 0) {
                                                        for (int i = 0; i < content.length(); i++) {
                                                                JSONObject obj = (JSONObject) content.get(i);
                                                                OneProductItem item = new OneProductItem();
                                                                item.attachId = obj.getString("attachId");
                                                                item.desc = obj.getString("desc");
                                                                item.imgUrl = obj.getString("imgUrl");
                                                                String typeName = obj.getString("typeName");
                                                                if ("img".equals(typeName)) {
                                                                        item.isImage = true;
                                                                } else if ("video".equals(typeName)) {
                                                                        item.isImage = false;
                                                                        item.videoFrom = obj.getString("videoFrom");
                                                                        item.videoUrl = obj.getString("videoUrl");
                                                                }
                                                                // These entries already have an imgUrl, so
                                                                // refreshLayoutItems shows them without the upload
                                                                // overlay and does not queue them.
                                                                drr.add(item);
                                                        }
                                                }
                                                JSONArray tagsJSONArray = object.getJSONArray("tags");
                                                // Counts every tag the server lists, including tags
                                                // that are not found in allTags below.
                                                selectedTagNum = tagsJSONArray.length();
                                                for (int i = 0; i < tagsJSONArray.length(); i++) {
                                                        JSONObject tagJSONObject = (JSONObject) tagsJSONArray.get(i);
                                                        String tagId = tagJSONObject.getString("id");
                                                        String tagType = tagJSONObject.getString("type");
                                                        // Finds the group whose type matches, then the tag
                                                        // with that id in it. The outer loop stops at the
                                                        // first matching group whether or not the id was
                                                        // found; e.g. type "a" with id "5" only searches
                                                        // group "a".
                                                        for (int j = 0; j < allTags.size(); j++) {
                                                                if (tagType.equals(allTags.get(j).type)) {
                                                                        for (int k = 0; k < allTags.get(j).tags.size(); k++) {
                                                                                if (allTags.get(j).tags.get(k).id.equals(tagId)) {
                                                                                        allTags.get(j).tags.get(k).selected = true;
                                                                                        break;
                                                                                }
                                                                        }
                                                                        break;
                                                                }
                                                        }
                                                }
                                                // Each participant keeps id, name, avatar, group and
                                                // job id; submit later sends only id and jobid.
                                                JSONArray membersJsonArray = object.getJSONArray("members");
                                                for (int i = 0; i < membersJsonArray.length(); i++) {
                                                        JSONObject partnerJsonObject = (JSONObject) membersJsonArray.get(i);
                                                        PartnerInfo info = new PartnerInfo();
                                                        info.setId(partnerJsonObject.getString("id"));
                                                        info.setUsername(partnerJsonObject.getString("username"));
                                                        info.setAvatar(partnerJsonObject.getString("avatar"));
                                                        info.setGroupId(partnerJsonObject.getInt("groupid"));
                                                        info.setGroupName(partnerJsonObject.getString("groupName"));
                                                        info.setJobId(partnerJsonObject.getInt("jobid"));
                                                        joinMembers.add(info);
                                                }
                                                // Redraws happen only after all model lists are
                                                // filled, so each view reflects the full response.
                                                refreshJoinMembersShow();// 刷新参与者显示
                                                refreshTagShow();// 刷新标签显示
                                                refreshProductFace();
                                                refreshLayoutItems();
                                        } else {
                                                ToastUtils.showToast(ProductionEditActivity.this, msgObject.getString("msg"));
                                        }
                                } catch (Exception e) {
                                        Log.v("解析json错误", response.getBody());
                                        e.printStackTrace();
                                }
                        }
                });
                detailRequest.executePost();
        }

        /**
         * Draws the open or closed icon from openTopTime; called after details load and after each
         * toggle.
         */
        protected void setImageView_topTime() {
                if (openTopTime) {
                        imageView_topTime.setImageResource(R.drawable.icon_state_open);
                } else {
                        imageView_topTime.setImageResource(R.drawable.icon_state_close);
                }
        }

        private void refreshProductFace() {
                if (productFace == null) {
                        imageView_bg.setImageResource(R.drawable.icon_product_bg);
                } else {
                        if (productFace.imgUrl == null) {
                                ImageLoader.getInstance().displayImage("file://" + productFace.localImagePath, imageView_bg, options, null);
                        } else {
                                ImageLoader.getInstance().displayImage(productFace.imgUrl, imageView_bg, options, null);
                        }
                }
        }

        /**
         * 刷新多图显示
         */
        private void refreshLayoutItems() {
                List<ProductImage> productImageList = new ArrayList<ProductImage>();
                int layoutChildCount = layout_items.getChildCount();
                // Requests a garbage collection before inflating rows and loading images; the VM
                // may ignore it.
                System.gc();
                for (int i = layoutChildCount; i < drr.size(); i++) {
                        OneProductItem oneProductItem = drr.get(i);
                        View view = inflater.inflate(R.layout.production_edit_item, null);
                        EditText editText_note = (EditText) view.findViewById(R.id.editText_note);
                        editText_note.setText(oneProductItem.desc);
                        ImageView iv_eg_product = (ImageView) view.findViewById(R.id.iv_eg_product);

                        // Local entries load from their file. Uploaded images get
                        // AppConstants.imageUrlSuffix appended to the URL, and video thumbnails
                        // use the URL unchanged.
                        if (oneProductItem.imgUrl == null) {
                                ImageLoader.getInstance().displayImage("file://" + oneProductItem.localImagePath, iv_eg_product, options, null);
                        } else {
                                if (oneProductItem.isImage) {
                                        ImageLoader.getInstance().displayImage(oneProductItem.imgUrl + AppConstants.imageUrlSuffix, iv_eg_product, options, null);
                                } else {
                                        ImageLoader.getInstance().displayImage(oneProductItem.imgUrl, iv_eg_product, options, null);
                                }
                        }
                        layout_items.addView(view);
                        ImageView imageView_action_more = (ImageView) view.findViewById(R.id.imageView_action_more);
                        // The entry object itself is stored on the button, so the action dialog
                        // works on the entry rather than on a row index that moves can change.
                        imageView_action_more.setTag(oneProductItem);// 直接将产品类放入
                        imageView_action_more.setOnClickListener(new OnClickListener() {// 更多事件点击

                                                @Override
                                                public void onClick(View v) {
                                                        ProductItemActionMore((OneProductItem) v.getTag());
                                                }
                                        });
                        TextView tv_cover = (TextView) view.findViewById(R.id.tv_cover);
                        View view_cover = view.findViewById(R.id.view_cover);
                        // A pending entry shows its cover overlay and is described to the upload
                        // thread by uuid, local path, overlay views and the p220 target size.
                        if (oneProductItem.imgUrl != null) {// 已上传的条目不再加入上传列表
                                tv_cover.setVisibility(View.GONE);
                                view_cover.setVisibility(View.GONE);
                        } else {
                                tv_cover.setVisibility(View.VISIBLE);
                                view_cover.setVisibility(View.VISIBLE);
                                ProductImage productImage = new ProductImage();
                                productImage.uuid = oneProductItem.uuId;
                                productImage.localPath = oneProductItem.localImagePath;
                                productImage.coverText = tv_cover;
                                productImage.coverView = view_cover;
                                productImage.size = (int) getResources().getDimension(R.dimen.p220);
                                productImageList.add(productImage);
                        }

                }
                // When the thread's list was empty it is notified after the new images are added;
                // otherwise the images are only appended to its existing list.
                if (updateThread.getImageList().size() == 0) {
                        updateThread.addImages(productImageList);
                        updateThread.notifyUpload();
                } else {
                        updateThread.addImages(productImageList);
                }
        }

        /** 产品条目点击事件：更多 */
        private void ProductItemActionMore(OneProductItem oneProductItem) {
                View view = LayoutInflater.from(this).inflate(R.layout.productitem_action, null);
                final Dialog alertDialog = new AlertDialog.Builder(this, R.style.dialog_untran).create();
                alertDialog.show();
                alertDialog.setContentView(view);
                alertDialog.setCanceledOnTouchOutside(true);
                Display display = getWindowManager().getDefaultDisplay();
                WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
                params.gravity = Gravity.BOTTOM;
                // Width is the display width minus 60 pixels, and height scales from a 720-wide
                // base; e.g. a 1080-wide display gives 1020 by 630.
                params.width = display.getWidth() - 60;
                int maxHeight = 100 * (display.getWidth()) / 720;
                params.height = 420 * (display.getWidth()) / 720;
                alertDialog.getWindow().setAttributes(params);
                Button button_cancel = (Button) view.findViewById(R.id.button_cancel);
                button_cancel.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                                alertDialog.dismiss();
                        }
                });
                Button button0 = (Button) view.findViewById(R.id.button0);
                Button button1 = (Button) view.findViewById(R.id.button1);
                Button button2 = (Button) view.findViewById(R.id.button2);
                button1.setTag(oneProductItem);
                button1.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                                OneProductItem oneProductItem = (OneProductItem) v.getTag();
                                // Locates the entry's index in drr, defaulting to 0 if the loop
                                // finds no match.
                                int position = 0;
                                for (int i = 0; i < drr.size(); i++) {
                                        if (drr.get(i).uuId == oneProductItem.uuId) {
                                                position = i;
                                                break;
                                        }
                                }
                                // Removes the row and the drr entry at the same index, which keeps
                                // layout_items aligned with drr.
                                layout_items.removeViewAt(position);
                                // Removing the cover makes the new first entry the cover, or
                                // clears it when drr becomes empty, and redraws the cover.
                                if (productFace.uuId.equals(oneProductItem.uuId)) {
                                        productFace = null;
                                        drr.remove(position);
                                        if (drr.size() > 0)
                                                productFace = drr.get(0);
                                        refreshProductFace();
                                } else {
                                        drr.remove(position);
                                }
                                /**
                                 * 上传线程也删除对应的对象
                                 */
                                updateThread.removeImage(oneProductItem.uuId);
                                alertDialog.dismiss();
                        }
                });
                button0.setTag(oneProductItem);
                button0.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                                OneProductItem oneProductItem = (OneProductItem) v.getTag();
                                // Only image entries can become the cover; for video entries a
                                // toast is shown and the dialog stays open.
                                if (oneProductItem.isImage) {
                                        int position = 0;
                                        for (int i = 0; i < drr.size(); i++) {
                                                if (drr.get(i).uuId == oneProductItem.uuId) {
                                                        position = i;
                                                        break;
                                                }
                                        }
                                        // The cover is the same object as the drr entry, so
                                        // attachId and imgUrl written later by the upload listener
                                        // also appear on the cover.
                                        productFace = drr.get(position);
                                        refreshProductFace();
                                        alertDialog.dismiss();
                                } else {
                                        ToastUtils.showToast(ProductionEditActivity.this, "视频图片不可设置为封面");
                                }
                        }
                });
                button2.setTag(oneProductItem);
                button2.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                                OneProductItem oneProductItem = (OneProductItem) v.getTag();
                                showActionMoveDialog(oneProductItem);
                                alertDialog.dismiss();
                        }
                });
        }

        /**
         * 产品更多：移动对话框
         */
        private void showActionMoveDialog(OneProductItem oneProductItem) {
                View view = LayoutInflater.from(this).inflate(R.layout.productitem_action_move, null);
                final Dialog alertDialog = new AlertDialog.Builder(this, R.style.dialog_untran).create();
                alertDialog.show();
                alertDialog.setContentView(view);
                alertDialog.setCanceledOnTouchOutside(true);
                Display display = getWindowManager().getDefaultDisplay();
                WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
                params.gravity = Gravity.BOTTOM;
                params.width = display.getWidth() - 60;
                int maxHeight = 100 * (display.getWidth()) / 720;
                params.height = 320 * (display.getWidth()) / 720;
                alertDialog.getWindow().setAttributes(params);
                Button button_cancel = (Button) view.findViewById(R.id.button_cancel);
                button_cancel.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                                alertDialog.dismiss();
                        }
                });

                Button button2 = (Button) view.findViewById(R.id.button2);
                Button button3 = (Button) view.findViewById(R.id.button3);
                button3.setTag(oneProductItem);
                // Moves the entry one place down by swapping it with the next entry in both drr
                // and layout_items; the last entry cannot move down and shows a toast.
                button3.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                                OneProductItem oneProductItem = (OneProductItem) v.getTag();
                                int position = 0;
                                for (int i = 0; i < drr.size(); i++) {
                                        if (drr.get(i).uuId == oneProductItem.uuId) {
                                                position = i;
                                                break;
                                        }
                                }
                                if (position == drr.size() - 1) {
                                        ToastUtils.showToast(ProductionEditActivity.this, "已结到底了");
                                } else {
                                        OneProductItem tempt = drr.get(position);
                                        drr.remove(position);
                                        drr.add(position + 1, tempt);
                                        // Example with rows [A,B,C] and position 0: removing A
                                        // gives [B,C], and inserting at 1 gives [B,A,C], matching
                                        // the drr change.
                                        View view = layout_items.getChildAt(position);
                                        layout_items.removeViewAt(position);
                                        layout_items.addView(view, position + 1);
                                }
                        }
                });
                button2.setTag(oneProductItem);
                // Moves the entry one place up the same way; the first entry shows a toast
                // instead.
                button2.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                                OneProductItem oneProductItem = (OneProductItem) v.getTag();
                                int position = 0;
                                for (int i = 0; i < drr.size(); i++) {
                                        if (drr.get(i).uuId == oneProductItem.uuId) {
                                                position = i;
                                                break;
                                        }
                                }
                                if (position == 0) {
                                        ToastUtils.showToast(ProductionEditActivity.this, "已结到顶了");
                                } else {
                                        OneProductItem tempt = drr.get(position);
                                        drr.remove(position);
                                        drr.add(position - 1, tempt);
                                        // Example with rows [A,B,C] and position 2: removing C
                                        // gives [A,B], and inserting at 1 gives [A,C,B].
                                        View view = layout_items.getChildAt(position);
                                        layout_items.removeViewAt(position);
                                        layout_items.addView(view, position - 1);
                                }
                        }
                });
        }

        /**
         * 让标题栏背景随着滚动变色
         */
        private void initScrollChangeColor() {
                scrollView1.setOnScrollListener(new MeachilScrollViewListenerEvery.OnScrollListener() {
                        @Override
                        public void onTouchScrolled() {
                                int scrollY = scrollView1.getScrollY();// 获取滚动条滚动的高度
                                if (scrollY > 255) {
                                        scrollY = 255;
                                } else if (scrollY < 0) {
                                        scrollY = 0;
                                }
                                relativeLayoutTitle.getBackground().setAlpha(scrollY);
                        }
                });
        }

        /**
         * The back arrow and the hardware back key share one exit confirmation; the top-time
         * toggle only changes local state and is sent on the next submit.
         */
        @Override
        public void onClick(View v) {
                switch (v.getId()) {
                case R.id.imageView_back:
                        sureToDo("未保存，确认退出？");
                        break;
                case R.id.button_addPic:// 添加图片按钮点击事件
                        choosePicFromPhotos();
                        break;
                case R.id.button_addVideo:// 添加视频按钮点击事件
                        showChooseInputTypeDialog();
                        break;
                case R.id.button_send:
                        submit();
                        break;
                case R.id.layout_biaoqian:
                        startActivityForResult(new Intent(ProductionEditActivity.this, ProductionEditTagActivity.class), Edit_Tag);
                        break;
                case R.id.layout_canyuzhe:
                        startActivityForResult(new Intent(ProductionEditActivity.this, ProductionEditMembersActivity.class), Edit_CanYuZhe);
                        break;
                case R.id.imageView_topTime:
                        openTopTime = !openTopTime;
                        setImageView_topTime();
                        break;
                case R.id.textView_delete:
                        sureToDeleteDialog();
                        break;
                }
        }

        /**
         * 确认删除作品的对话框
         */
        private void sureToDeleteDialog() {
                View view = LayoutInflater.from(this).inflate(R.layout.dialog_delete_product, null);
                final Dialog alertDialog = new AlertDialog.Builder(this, R.style.dialog_untran).create();
                alertDialog.show();
                alertDialog.setContentView(view);
                alertDialog.setCanceledOnTouchOutside(false);
                Display display = getWindowManager().getDefaultDisplay();
                WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
                params.gravity = Gravity.CENTER;
                params.width = (int) (display.getWidth() * 0.75);
                params.height = (int) (display.getHeight() * 0.25);
                alertDialog.getWindow().setAttributes(params);
                TextView textView_notify = (TextView) view.findViewById(R.id.textView_notify);
                TextView textView_title = (TextView) view.findViewById(R.id.textView_title);
                textView_title.setText("提示");
                textView_notify.setText("确认删除该作品？");
                Button button_cancel = (Button) view.findViewById(R.id.button_cancel);
                Button button_sure = (Button) view.findViewById(R.id.button_sure);

                button_cancel.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                                alertDialog.dismiss();
                        }
                });
                button_sure.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                                alertDialog.dismiss();
                                deleteProduct();
                        }
                });
        }

        /**
         * 删除该作品
         */
        private void deleteProduct() {
                ProductDeleteRequest deleteRequest = new ProductDeleteRequest(this);
                deleteRequest.setPostId(postId);
                deleteRequest.setOnResponseListener(new ResponseListener() {

                        @Override
                        public void onFailure(ApiResponse response) {
                                dialog.dismiss();
                        }

                        @Override
                        public void onStart(ApiResponse response) {
                                dialog.setMsgText("正在删除...");
                                dialog.show();
                        }

                        @Override
                        public void onSuccess(ApiResponse response) {
                                dialog.dismiss();
                                try {
                                        JSONObject msgObject = (JSONObject) new JSONTokener(response.getBody()).nextValue();
                                        if (msgObject.getInt("status") == 1) {
                                                ToastUtils.showToast(ProductionEditActivity.this, "删除成功");
                                                finish();
                                        } else {
                                                ToastUtils.showToast(ProductionEditActivity.this, msgObject.getString("msg"));
                                        }
                                } catch (Exception e) {
                                        Log.v("解析json错误", response.getBody());
                                        e.printStackTrace();
                                }

                        }
                });
                deleteRequest.executePost();
        }

        /**
         * Checks in order that there is at least one entry and a non-empty title, then builds the
         * request while requiring every entry to have an imgUrl. It sends content, cover id, top
         * time, tags and participants as one JSON string.
         */
        private void submit() {
                if (drr.size() == 0) {
                        ToastUtils.showToast(this, "请先添加图片或视频");
                } else {
                        String notesend = editText_Product_Title.getText().toString();
                        String descSend = editText_introduce.getText().toString();
                        if ("".equals(notesend)) {
                                ToastUtils.showToast(this, "请输入作品标题");
                        } else {
                                // 组装提交的json：内容、标签、参与者
                                try {
                                        JSONArray data = new JSONArray();
                                        /**
                                         * 封面的attachId可能还为空，提交时用对应条目的attachId补上
                                         */
                                        for (int i = 0; i < drr.size(); i++) {
                                                OneProductItem productItem = drr.get(i);
                                                // Only fills the cover's attachId when it is the
                                                // empty string and the cover shares this entry's
                                                // uuId.
                                                if ("".equals(productFace.attachId) && (productItem.uuId.equals(productFace.uuId))) {
                                                        productFace.attachId = productItem.attachId;
                                                }
                                                // Any entry still uploading aborts the whole submit
                                                // with a toast; nothing is sent until all uploads
                                                // have set imgUrl.
                                                if (productItem.imgUrl == null) {
                                                        ToastUtils.showToast(this, "图片正在上传，请稍后.");
                                                        return;
                                                }
                                                JSONObject o = new JSONObject();
                                                if (productItem.isImage) {
                                                        o.put("typeName", "img");
                                                } else {
                                                        o.put("typeName", "video");
                                                }
                                                o.put("attachId", productItem.attachId);
                                                o.put("imgUrl", productItem.imgUrl);
                                                // The note is read from the row at the same index,
                                                // relying on drr and layout_items staying aligned.
                                                o.put("desc", ((EditText) layout_items.getChildAt(i).findViewById(R.id.editText_note)).getText()
                                                                .toString());
                                                o.put("videoId", productItem.videoId);
                                                o.put("videoUrl", productItem.videoUrl);
                                                o.put("videoFrom", productItem.videoFrom);
                                                data.put(o);
                                        }
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("postId", postId);
                                        jsonObject.put("title", notesend);
                                        jsonObject.put("desc", descSend);
                                        // A video cover is sent with an empty faceAttachId.
                                        if (productFace.isImage) {
                                                jsonObject.put("faceAttachId", productFace.attachId);
                                        } else {
                                                jsonObject.put("faceAttachId", "");
                                        }
                                        jsonObject.put("content", data);
                                        // Example: server value 5 with the toggle on sends 5, a
                                        // value of 0 with the toggle on sends 1, and the toggle
                                        // off sends 0.
                                        if (openTopTime) {
                                                jsonObject.put("topTime", editTopTime == 0 ? 1 : editTopTime);
                                        } else {
                                                jsonObject.put("topTime", 0);
                                        }
                                        // Joins the ids of all selected tags in allTags order;
                                        // e.g. ids 3 and 7 build ",3,7", and the leading comma is
                                        // cut to "3,7". This includes tags beyond the three that
                                        // refreshTagShow displays.
                                        String tags = "";
                                        for (TagGroup group : allTags) {
                                                for (TagItem tagItem : group.tags) {
                                                        if (tagItem.selected) {
                                                                tags += "," + tagItem.id;
                                                        }
                                                }
                                        }
                                        if (tags.length() > 0) {
                                                tags = tags.substring(1);
                                        }
                                        jsonObject.put("tags", tags);
                                        // Each participant is reduced to its id and job id.
                                        JSONArray joinMembersArray = new JSONArray();
                                        for (PartnerInfo info : joinMembers) {
                                                JSONObject memberJSONObject = new JSONObject();
                                                memberJSONObject.put("id", info.getId());
                                                memberJSONObject.put("jobid", info.getJobId());
                                                joinMembersArray.put(memberJSONObject);
                                        }
                                        jsonObject.put("members", joinMembersArray);
                                        Log.e("submitReuquest", jsonObject.toString());
                                        submitReuquest.setData(jsonObject.toString());
                                        // For a new post postId is the empty string; after a
                                        // successful submit it holds the server's id.
                                        submitReuquest.setPostId(postId);
                                        submitReuquest.executePost();
                                } catch (JSONException e) {
                                        Log.e("提交作品", "组装字符串的时候报错");
                                        e.printStackTrace();
                                }
                        }
                }
        }

        /**
         * 刷新参与者显示
         */
        private void refreshJoinMembersShow() {
                linearlayout_canyuzhe.removeAllViews();
                for (int i = 0; i < joinMembers.size(); i++) {
                        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.product_onecanyuzhe_item, null);
                        TextView textView_name = (TextView) layout.findViewById(R.id.textView_name);
                        TextView textView_JobName = (TextView) layout.findViewById(R.id.textView_JobName);
                        TextView textView_team = (TextView) layout.findViewById(R.id.textView_team);
                        CircleImageView imageView_head = (CircleImageView) layout.findViewById(R.id.imageView_head);
                        RelativeLayout layoutJobChoose = (RelativeLayout) layout.findViewById(R.id.layout_jobChoose);
                        String jobName = jobsMap.get(joinMembers.get(i).getJobId());
                        textView_JobName.setText(jobName);
                        textView_name.setText(joinMembers.get(i).getUsername());
                        textView_team.setText(joinMembers.get(i).getGroupName());
                        if (!"".equals(joinMembers.get(i).getAvatar())) {
                                ImageLoader.getInstance().displayImage(AppConstants.avatarUrlPrefix + joinMembers.get(i).getAvatar() + AppConstants.avatarUrlSuffix,
                                                imageView_head, options, null);
                        } else {
                                imageView_head.setImageResource(R.drawable.icon_head_l);
                        }
                        // Stores the row index and its job label so the chooser can update both
                        // the model and the label without rebuilding the list.
                        JobTag jobTag = new JobTag();
                        jobTag.position = i;
                        jobTag.jobText = textView_JobName;
                        layoutJobChoose.setTag(jobTag);
                        layoutJobChoose.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                        showJobChooseDialog((JobTag) v.getTag());
                                }
                        });
                        linearlayout_canyuzhe.addView(layout);
                }
        }

        /**
         * Click tag for a participant row: its index in joinMembers and the TextView showing the
         * job name.
         */
        class JobTag {
                public int position;
                public TextView jobText;
        }

        /**
         * Full-width dialog filling half the display height at the bottom, listing all job types
         * with the member's current job passed to the adapter. Picking a job writes its id into
         * joinMembers at the row's index and relabels that row.
         */
        private void showJobChooseDialog(final JobTag jobTag) {
                int currentSelectJob = joinMembers.get(jobTag.position).getJobId();
                View view = LayoutInflater.from(ProductionEditActivity.this).inflate(R.layout.edit_userjob, null);
                final Dialog alertDialog = new AlertDialog.Builder(ProductionEditActivity.this, R.style.dialog_untran).create();
                alertDialog.show();
                alertDialog.setContentView(view);
                alertDialog.setCanceledOnTouchOutside(true);
                Display display = getWindowManager().getDefaultDisplay();
                WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
                params.gravity = Gravity.BOTTOM;
                params.width = display.getWidth();
                params.height = (int) (display.getHeight() * 0.5);
                alertDialog.getWindow().setAttributes(params);
                Button button_cancel = (Button) view.findViewById(R.id.button_cancel);
                button_cancel.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                                alertDialog.dismiss();
                        }
                });
                final ArrayList<JobType> list = mTable_marriage_job.getJobTypes();
                EidtUserJobAdapter adapter = new EidtUserJobAdapter(this, list, currentSelectJob);
                ListView listView = (ListView) view.findViewById(R.id.listView_job);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                                int id = list.get(arg2).getId();
                                joinMembers.get(jobTag.position).setJobId(id);
                                jobTag.jobText.setText(list.get(arg2).getName());
                                alertDialog.dismiss();
                        }
                });
        }

        /**
         * 刷新标签展示
         */
        private void refreshTagShow() {
                linearlayout_biaoqian.removeAllViews();
                int btnHeight = (int) (getResources().getDimension(R.dimen.p60));
                int btnWidth = (int) (getResources().getDimension(R.dimen.p100));
                for (TagGroup group : allTags) {
                        for (TagItem item : group.tags) {
                                if (item.selected) {
                                        if (linearlayout_biaoqian.getChildCount() < 3) {
                                                TextView oneTagView = (TextView) inflater.inflate(R.layout.product_onetag_item, null);
                                                oneTagView.setText(item.title);
                                                linearlayout_biaoqian.addView(oneTagView);
                                                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) oneTagView.getLayoutParams();
                                                params.width = btnWidth;
                                                params.height = btnHeight;
                                                params.setMargins(btnHeight / 3, 0, 0, 0);
                                        }
                                }
                        }
                }
        }

        /**
         * Reuses the edit_usersex layout and relabels its two buttons as video sources. The first
         * opens VideoChooseYouKuActivity and the second VideoParseByUrlActivity, both under
         * GET_VIDEO.
         */
        private void showChooseInputTypeDialog() {
                View view = LayoutInflater.from(this).inflate(R.layout.edit_usersex, null);
                final Dialog alertDialog = new AlertDialog.Builder(this, R.style.dialog_untran).create();
                alertDialog.show();
                alertDialog.setContentView(view);
                alertDialog.setCanceledOnTouchOutside(true);
                Display display = getWindowManager().getDefaultDisplay();
                WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
                params.gravity = Gravity.BOTTOM;
                params.width = display.getWidth();

                // Display heights of exactly 800 or 1812 pixels get 27% of the height, and others
                // 25%; e.g. 800 gives 216 and 1920 gives 480.
                if (display.getHeight() == 800 || display.getHeight() == 1812)
                        params.height = (int) (display.getHeight() * 0.27);
                else
                        params.height = (int) (display.getHeight() * 0.25);
                alertDialog.getWindow().setAttributes(params);
                Button button_cancel = (Button) view.findViewById(R.id.button_cancel);
                button_cancel.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                                alertDialog.dismiss();
                        }
                });

                Button button0 = (Button) view.findViewById(R.id.button_sex0);
                Button button1 = (Button) view.findViewById(R.id.button_sex1);
                button0.setText("优酷搜索视频");
                button1.setText("手动输入视频地址");
                button0.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                alertDialog.dismiss();
                                Intent intent0 = new Intent(ProductionEditActivity.this, VideoChooseYouKuActivity.class);
                                startActivityForResult(intent0, GET_VIDEO);
                        }
                });
                button1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                alertDialog.dismiss();
                                Intent intent1 = new Intent(ProductionEditActivity.this, VideoParseByUrlActivity.class);
                                startActivityForResult(intent1, GET_VIDEO);
                        }
                });
        }

        /**
         * Opens ImageGridActivity under GET_PICTURE; its result is handled by re-rendering from
         * drr in onActivityResult.
         */
        private void choosePicFromPhotos() {
                // 从本地相册选择图片
                Intent intentFromGallery = new Intent(this, ImageGridActivity.class);
                startActivityForResult(intentFromGallery, GET_PICTURE);
        }

        /**
         * Cancelled results are ignored. The tag and participant screens only trigger a redraw of
         * their section from the static lists.
         */
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
                super.onActivityResult(requestCode, resultCode, data);
                if (resultCode == RESULT_OK) {
                        switch (requestCode) {
                        case GET_PICTURE:
                        case GET_VIDEO:
                                /**
                                 * 如果产品封面为空，默认产品封面为第一个条目
                                 */
                                if (productFace == null && drr.size() > 0) {
                                        productFace = drr.get(0);
                                }
                                refreshProductFace();
                                refreshLayoutItems();
                                break;
                        case Edit_Tag:
                                refreshTagShow();
                                break;
                        case Edit_CanYuZhe:
                                refreshJoinMembersShow();
                                break;
                        }
                }
        }

        /**
         * Listener methods of the submit request; a failure only closes the progress dialog and
         * leaves the form as it was.
         */
        @Override
        public void onFailure(ApiResponse response) {
                dialog.dismiss();
        }

        @Override
        public void onStart(ApiResponse response) {
                dialog.setMsgText(getString(R.string.handle));
                dialog.show();
        }

        /**
         * On status 1, stores the new postId, switches the screen to edit mode, opens the returned
         * URL in WebMoreActivity and finishes; any other status shows the server's msg.
         */
        @Override
        public void onSuccess(ApiResponse response) {
                dialog.dismiss();
                try {
                        JSONObject msgObject = (JSONObject) new JSONTokener(response.getBody()).nextValue();
                        if (msgObject.getInt("status") == 1) {
                                textView_title.setText("编辑作品");
                                textView_delete.setVisibility(View.VISIBLE);
                                JSONObject object = msgObject.getJSONObject("msg");
                                postId = object.getString("id");
                                String url = object.getString("url");
                                ToastUtils.showToast(ProductionEditActivity.this, "提交成功");
                                Intent intent = new Intent(this, WebMoreActivity.class);
                                intent.putExtra("url", url);
                                startActivity(intent);
                                finish();
                        } else {
                                ToastUtils.showToast(ProductionEditActivity.this, msgObject.getString("msg"));
                        }
                } catch (Exception e) {
                        Log.v("解析json错误", response.getBody());
                        e.printStackTrace();
                }
        }

        /**
         * A drop in bottom larger than keyHeight counts as the keyboard opening: the three buttons
         * are hidden and the bar collapses to height 0. A rise of the same size restores them at
         * the p80 height. Layout passes with a zero bottom are ignored. Example: with keyHeight
         * 640, a bottom going from 1920 to 1100 drops by 820 and hides the bar.
         */
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {
                        button_addPic.setVisibility(View.GONE);
                        button_addVideo.setVisibility(View.GONE);
                        button_send.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) relativeLayoutBottom.getLayoutParams();
                        lParams.height = 0;
                        relativeLayoutBottom.setLayoutParams(lParams);
                } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight)) {
                        button_addPic.setVisibility(View.VISIBLE);
                        button_addVideo.setVisibility(View.VISIBLE);
                        button_send.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) relativeLayoutBottom.getLayoutParams();
                        lParams.height = (int) (getResources().getDimension(R.dimen.p80));
                        relativeLayoutBottom.setLayoutParams(lParams);
                }
        }

        /**
         * Confirming finishes the activity without saving; cancelling leaves the screen unchanged.
         * The local dialog hides the progress dialog field inside this method.
         */
        private void sureToDo(String notify) {
                ConfirmDialog dialog = new ConfirmDialog(this);
                dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onConfirm() {
                                finish();
                        }
                });
                dialog.show(notify);

        }

        /**
         * Returning true consumes the back key, so leaving always goes through the confirmation;
         * other keys get the default handling.
         */
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
                // 监控按下物理返回键
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                        sureToDo("未保存，确认退出？");
                        return true;
                }
                return super.onKeyDown(keyCode, keyEvent);
        }

        /**
         * Linear search of joinMembers by id, public and static so it can be called without an
         * instance; id must not be null because equals is called on it.
         */
        public static boolean isSelectedCanYuZhe(String id) {
                boolean isShow = false;
                for (PartnerInfo info : joinMembers) {
                        if (id.equals(info.getId())) {
                                isShow = true;
                                break;
                        }
                }
                return isShow;
        }
}
