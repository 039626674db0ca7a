/*
 * Adds card and product items to the chat input bar, and draws and handles clicks on custom JSON
 * chat messages, location messages and links. Custom message bodies are JSON objects with a string
 * "customizeMessageType" and an "info" object. The same type codes drive three things: the views
 * built by getCustomMessageView, the navigation done by onCustomMessageClick, and the payloads
 * built by the two static senders. A reply-bar click stores the conversation and activity in
 * static fields and then posts a capability check. That check's onSuccess opens a picker, and the
 * static select listeners later send into that stored conversation. So onReplyBarItemClick must
 * run before either listener fires.
 */
package com.taobao.openimui.sample;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageOperateion;
import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactProfileCallback;
import com.alibaba.mobileim.contact.IYWCrossContactProfileCallback;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWGeoMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageBody;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.obdario.AppConstants;
import com.obdario.PMApplication;
import com.obdario.api.ApiResponse;
import com.obdario.api.ResponseListener;
import com.obdario.db.model.VersionRecord;
import com.obdario.database.table.DataSyncer;
import com.obdario.database.table.ScheduleTable;
import com.obdario.erweima.util.QrCodeHelper;
import com.obdario.mine.NewUserMessageActivity;
import com.obdario.order.MainOrderListActivity;
import com.obdario.erweima.WebMoreActivity;
import com.obdario.schedule.ScheduleOneShowActivity;
import com.obdario.schedule.model.ScheduleItem;
import com.obdario.schedule.request.SettingVersionRequest;
import com.obdario.schedule.request.ScheduleVersionRequest;
import com.obdario.utils.ToastUtils;
import com.obdario.utils.widget.CircleImageView;
import com.obdario.utils.widget.dialog.PMProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.taobao.openimui.sample.help.SelectFriendToSendCardActivity;
import com.taobao.openimui.sample.help.SelectProductToSendActivity;
import com.taobao.openimui.sample.help.util.CheckUserCanRecieveRequest;
import com.taobao.openimui.sample.help.util.ContactMsg;
import com.taobao.openimui.sample.help.util.ISelectContactListener;
import com.taobao.openimui.sample.help.util.ISelectProductListener;
import com.viewgroup.zongdongyuan.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Acts both as the chat page hook and as the response listener for its own
 * CheckUserCanRecieveRequest, so onStart, onSuccess and onFailure below belong to that check and
 * not to the schedule sync.
 */
public class ChattingCustomAdviceSampleNew extends IMChattingPageOperateion implements ResponseListener {

    /**
     * Shared by the static listeners and the dialogs. It is overwritten by every reply-bar click,
     * message view build, message click and long click, so it always holds the activity of the
     * most recent of these calls.
     */
    private static Activity context;
    /**
     * Target of both static send paths. It is set only in onReplyBarItemClick, so it stays null
     * until the first reply-bar click.
     */
    private static YWConversation mConversation;
    /**
     * Item ids handed to the reply bar and compared again in onReplyBarItemClick; both places must
     * read the same values.
     */
    private static int ITEM_ID_2 = 2;
    private static int ITEM_ID_3 = 3;

    /**
     * Callback for the contact picker. It ignores a null selection and otherwise asks for
     * confirmation before sending the card.
     */
    public static ISelectContactListener selectContactListener = new ISelectContactListener() {

        public void onSelectCompleted(ContactMsg msg) {
            if (msg != null) {
                // Uses the static context from the last reply-bar click, because the confirmation
                // dialog is inflated and cast to Activity from it.
                sureToSendContactCard(context, msg);
            }

        }
    };

    /**
     * Display options for round avatars and type "7" face images. The head icon stands in for an
     * empty URI or a failed load; the image is cached on disk, decoded at exact size in RGB_565,
     * and EXIF orientation is respected.
     */
    public DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.icon_head_s)
            .showImageOnFail(R.drawable.icon_head_s).resetViewBeforeLoading(true)
            .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
            .build();

    /**
     * Same settings as options, but with the product placeholder. Used only for product covers.
     */
    public DisplayImageOptions options_IMG = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.icon_product_bg)
            .showImageOnFail(R.drawable.icon_product_bg).resetViewBeforeLoading(true)
            .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
            .build();

    //作品
    public static ISelectProductListener selectProdictListener = new ISelectProductListener() {

        // Builds a type "2" JSON payload from the picked product and sends it into mConversation.
        // The view and click code read this payload back.
        public void onSelectCompleted(String id, String title, String faceUrl, String faceUrl_org, String url, int imgs, int videos, String desc) {
            YWMessageBody body = new YWMessageBody();
            JSONObject object = new JSONObject();
            try {
                // The type is stored as a string, and the readers compare it with equals("2"), so
                // it must stay a string.
                object.put("customizeMessageType", "2");//消息类型
                JSONObject info = new JSONObject();
                info.put("faceimg", faceUrl);//头像
                info.put("id", id);//ID
                info.put("title", title);//标题
                // Two URLs are stored. "faceimg" gets faceUrl, and "faceUrl" gets faceUrl_org; the
                // product view loads only "faceUrl".
                info.put("faceUrl", faceUrl_org);//封面
                info.put("url", url);//详情链接
                // Stored as JSON ints because the product view reads them with getInt. A count
                // above zero adds a suffix to the cover URL (imgs) or shows the video badge
                // (videos).
                info.put("imgs", imgs);
                info.put("videos", videos);
                info.put("desc", desc);
                object.put("info", info);
            } catch (JSONException e) {
            }
            body.setContent(object.toString());
            // The summary is what the fallback view shows when the content cannot be read.
            body.setSummary("[作品：" + title + "]");
            YWMessage message = YWMessageChannel.createCustomMessage(body);

            // Sends into the conversation stored by the last reply-bar click. That click must have
            // happened first, or mConversation is null.
            mConversation.getMessageSender().sendMessage(message, 120, null);
        }
    };
    /**
     * Holds the capability check from the latest reply-bar click. onSuccess reads its action to
     * decide which picker to open, so a newer click replaces what a pending response will see.
     */
    CheckUserCanRecieveRequest request;


    public ChattingCustomAdviceSampleNew(Pointcut pointcut) {
        super(pointcut);
    }

    /**
     * Builds a fresh list on each call. P2P chats get the card item (id 2) and the product item
     * (id 3), in that order. Tribe chats and any other type get an empty list.
     */
    @Override
    public List<ReplyBarItem> getReplybarItems(Fragment fragment, YWConversation conversation) {
        List<ReplyBarItem> replybarItems = new ArrayList<ReplyBarItem>();
        if (conversation.getConversationType() == YWConversationType.P2P) {
            ReplyBarItem replyBarItem = new ReplyBarItem();
            replyBarItem.setItemId(ITEM_ID_2);
            replyBarItem.setItemImageRes(R.drawable.icon_ali_card_nor);
            replyBarItem.setItemLabel("名片");
            replybarItems.add(replyBarItem);


            ReplyBarItem replyBarItem3 = new ReplyBarItem();
            replyBarItem3.setItemId(ITEM_ID_3);
            replyBarItem3.setItemImageRes(R.drawable.icon_ali_product_nor);
            replyBarItem3.setItemLabel("作品");
            replybarItems.add(replyBarItem3);


        } else if (conversation.getConversationType() == YWConversationType.Tribe) {
            //群会话不添加扩展项
        }
        // Callers get an empty list, never null, when no items apply.
        return replybarItems;
    }

    /**
     * Stores the conversation and activity in static state, then asks the server whether the peer
     * can receive the chosen item. The picker opens only from onSuccess.
     */
    @Override
    public void onReplyBarItemClick(Fragment fragment, ReplyBarItem item, YWConversation conversation) {
        // Must be set here, because the static select listeners fire later with no conversation
        // argument.
        mConversation = conversation;
        context = fragment.getActivity();
        // A new request per click, so each click carries its own action and target.
        request = new CheckUserCanRecieveRequest(context);
        String discussId_id;
        // For P2P the target is the peer's user id. For any other type it is an empty string, and
        // in that case nothing is posted below.
        if (conversation.getConversationType() == YWConversationType.P2P) {
            discussId_id = ((YWP2PConversationBody) conversation.getConversationBody()).getContact().getUserId();
        } else {
            discussId_id = "";
        }
        request.setTouid(discussId_id);
        // This object receives the result; see onSuccess near the end of the class.
        request.setOnResponseListener(this);

        if (conversation.getConversationType() == YWConversationType.P2P) {       //打开了与个人的会话
            if (item.getItemId() == ITEM_ID_2) {//名片
                // The action string is read back in onSuccess: "sendCard" opens the friend picker
                // and "sendPost" opens the product picker.
                request.setAction("sendCard");
                request.executePost();
            } else if (item.getItemId() == ITEM_ID_3) {//作品
                request.setAction("sendPost");
                request.executePost();
            }
        } else if (conversation.getConversationType() == YWConversationType.Tribe) {
            //群会话
        }
    }


    /**
     * Returns a view for a custom message. Content that is not JSON, or lacks the type key, is
     * shown as raw text. An empty type returns null. Known types "1" to "7" get their own layouts.
     * Any other type shows the "other" field, or the summary if that field is missing.
     */
    @Override
    public View getCustomMessageView(Fragment fragment, YWMessage message) {
        LinearLayout msgViewContainer = null;
        String packMessageType;
        JSONObject object = null;

        try {
            context = fragment.getActivity();
            // The content is parsed once here only to read the type. Each branch below parses it
            // again to reach "info".
            String str = message.getMessageBody().getContent();
            System.out.print("发送自定义消息json为:" + str);
            object = new JSONObject(str);
            packMessageType = object.getString("customizeMessageType");		//自定义数据类型
        } catch (Exception e) {
            // Any parse failure, including a missing "customizeMessageType", lands here and shows
            // the content text unchanged in the plain text layout.
            String content = message.getMessageBody().getContent();
            msgViewContainer = (LinearLayout) View.inflate(YWChannel.getApplication(), R.layout.demo_custom_tribe_msg_layout, null);
            TextView msgContent = (TextView) msgViewContainer.findViewById(R.id.msg_content);
            msgContent.setText(content);
            return msgViewContainer;
        }
        // Only non-empty types are matched. An empty string skips every branch and returns null at
        // the check further down.
        if (!TextUtils.isEmpty(packMessageType)) {
            if (packMessageType.equals("1")) {
                View convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.chat_friendcard, null);
                CircleImageView imageView_head = (CircleImageView) convertView
                        .findViewById(R.id.imageView_head);
                TextView textView_name = (TextView) convertView
                        .findViewById(R.id.textView_name);
                TextView textView_team = (TextView) convertView
                        .findViewById(R.id.textView_team);
                TextView textView_job = (TextView) convertView
                        .findViewById(R.id.textView_job);
                try {
                    String str = message.getMessageBody().getContent();
                    JSONObject json = new JSONObject(str);
                    // Card fields are name, teamName, jobName and img. The avatar URL is
                    // avatarUrlPrefix, then img, then avatarUrlSuffix; for img "abc" the request
                    // goes to prefix + "abc" + suffix.
                    JSONObject user = json.getJSONObject("info");
                    textView_name.setText(user.getString("name"));
                    textView_team.setText(user.getString("teamName"));
                    textView_job.setText(user.getString("jobName"));
                    /**加载网络图片*/
                    ImageLoader.getInstance().displayImage(
                            new StringBuilder(String.valueOf(AppConstants.avatarUrlPrefix)).append(user.getString("img")).append(AppConstants.avatarUrlSuffix).toString(), imageView_head, options,
                            null);
                } catch (JSONException e) {
                    // A missing key stops the rest of the lines, so later fields keep their layout
                    // text. The view is still returned.
                    e.printStackTrace();
                }

                return convertView;
            } else if (packMessageType.equals("2")) { //作品
                // Product card: title, optional desc, cover image and a video badge, all read from
                // "info".
                View convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.chat_product_item, null);
                ImageView iv_product = (ImageView) convertView.findViewById(R.id.iv_eg_product);
                TextView tv_title = (TextView) convertView.findViewById(R.id.tv_eg_name);
                ImageView iv_videos = (ImageView) convertView.findViewById(R.id.iv_eg_video);
                TextView tv_desc = (TextView) convertView.findViewById(R.id.tv_eg_title);
                JSONObject object_body = null;                //自定义消息数据
                try {
                    String str = message.getMessageBody().getContent();
                    object_body = new JSONObject(str);
                    JSONObject json = object_body.getJSONObject("info");
                    tv_title.setText(json.getString("title"));
                    try {
                        // desc is optional. Without it the text is cleared, so a reused layout
                        // shows no old description.
                        tv_desc.setText(json.getString("desc"));
                    } catch (Exception e) {
                        tv_desc.setText("");
                    }


                    // When imgs > 0, AppConstants.imageUrlSuffix is appended to the cover URL.
                    // Otherwise faceUrl is used unchanged.
                    if (json.getInt("imgs") > 0) {
                        ImageLoader.getInstance().displayImage(
                                new StringBuilder(json.getString("faceUrl")).append(AppConstants.imageUrlSuffix).toString(), iv_product, options_IMG,
                                null);
                    } else {
                        ImageLoader.getInstance().displayImage(
                                json.getString("faceUrl"), iv_product, options_IMG,
                                null);
                    }
                    // GONE rather than INVISIBLE, so products with no videos do not keep room for
                    // the badge.
                    if (json.getInt("videos") > 0) {
                        iv_videos.setVisibility(View.VISIBLE);
                    } else {
                        iv_videos.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    // If "imgs" or "videos" is missing, the exception lands here after the title
                    // is set, leaving the cover and badge unset.
                    e.printStackTrace();
                }
                return convertView;
            } else if (packMessageType.equals("3")) { //档期展示
                // Schedule display: title, date, period, type and location, read from "info" in
                // that order. The first missing key stops the rest.
                View convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.chat_scheduleshow, null);
                TextView textView_title = (TextView) convertView
                        .findViewById(R.id.textView_title);
                TextView textView_time = (TextView) convertView
                        .findViewById(R.id.textView_time);
                TextView textView_period = (TextView) convertView
                        .findViewById(R.id.textView_period);
                TextView textView_type = (TextView) convertView
                        .findViewById(R.id.textView_type);
                TextView textView_location = (TextView) convertView
                        .findViewById(R.id.textView_location);
                try {
                    String str = message.getMessageBody().getContent();
                    JSONObject json = new JSONObject(str);
                    JSONObject user = json.getJSONObject("info");
                    textView_title.setText(user.getString("title"));
                    textView_time.setText(user.getString("date"));
                    textView_period.setText(user.getString("period"));
                    textView_type.setText(user.getString("type"));
                    textView_location.setText(user.getString("location"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return convertView;
            } else if (packMessageType.equals("4")) { //档期预约
                // Schedule booking. title is optional and falls back to a fixed label; the other
                // four fields are required in the same way as type "3".
                View convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.chat_scheduleorder, null);
                TextView textView_time = (TextView) convertView
                        .findViewById(R.id.textView_time);
                TextView textView_period = (TextView) convertView
                        .findViewById(R.id.textView_period);
                TextView textView_type = (TextView) convertView
                        .findViewById(R.id.textView_type);
                TextView textView_location = (TextView) convertView
                        .findViewById(R.id.textView_location);
                TextView textView_title = (TextView) convertView
                        .findViewById(R.id.textView_title);
                try {
                    String str = message.getMessageBody().getContent();
                    JSONObject json = new JSONObject(str);
                    JSONObject user = json.getJSONObject("info");
                    try {
                        textView_title.setText(user.getString("title"));
                    } catch (Exception e) {
                        textView_title.setText("申请档期预约");
                        e.printStackTrace();
                    }
                    textView_time.setText(user.getString("date"));
                    textView_period.setText(user.getString("period"));
                    textView_type.setText(user.getString("type"));
                    textView_location.setText(user.getString("location"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return convertView;
            } else if (packMessageType.equals("5")) { 		//档期冲突推荐
                // Shows title, location and rank. rank is read as a string, so a numeric JSON
                // value is turned into its text.
                View convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.chat_schedule_numsort, null);
                TextView textView_title = (TextView) convertView
                        .findViewById(R.id.textView_title);
                TextView textView_addr = (TextView) convertView
                        .findViewById(R.id.textView_addr);
                TextView textView_sort = (TextView) convertView
                        .findViewById(R.id.textView_sort);
                try {
                    String str = message.getMessageBody().getContent();
                    JSONObject json = new JSONObject(str);
                    JSONObject user = json.getJSONObject("info");
                    textView_title.setText(user.getString("title"));
                    textView_addr.setText(user.getString("location"));
                    textView_sort.setText(user.getString("rank"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return convertView;
            } else if (packMessageType.equals("6")) { //群加入申请
                // Uses a fixed layout and reads nothing from "info".
                return LayoutInflater.from(fragment.getActivity()).inflate(R.layout.chat_join_team, null);
            } else if (packMessageType.equals("7")) { //运营消息
                // Shows title, description, cTime and a face image loaded with the avatar options.
                View convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.chat_msg_more, null);
                TextView textView_title = (TextView) convertView
                        .findViewById(R.id.textView_title);
                TextView textView_time = (TextView) convertView
                        .findViewById(R.id.textView_time);
                TextView textView_description = (TextView) convertView
                        .findViewById(R.id.textView_description);
                ImageView imageView_face = (ImageView) convertView
                        .findViewById(R.id.imageView_face);
                try {
                    String str = message.getMessageBody().getContent();
                    JSONObject json = new JSONObject(str);
                    JSONObject msg = json.getJSONObject("info");
                    textView_title.setText(msg.getString("title"));
                    textView_description.setText(msg.getString("description"));
                    textView_time.setText(msg.getString("cTime"));
                    /**加载网络图片*/
                    ImageLoader.getInstance().displayImage(
                            msg.getString("faceUrl"), imageView_face, options,
                            null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return convertView;
            }
        }
        // Reached only for an empty type, or for a type outside "1" to "7"; the empty case returns
        // null here.
        if (TextUtils.isEmpty(packMessageType)) {
            return null;
        }
        // A non-empty type that matched no branch uses the plain text layout.
        String content = message.getMessageBody().getContent();
        msgViewContainer = (LinearLayout) View.inflate(YWChannel.getApplication(), R.layout.demo_custom_tribe_msg_layout, null);
        TextView msgContent = (TextView) msgViewContainer.findViewById(R.id.msg_content);
        try {
            JSONObject object_info = new JSONObject(content);
            // A top-level "other" string is shown when present; without it the summary from the
            // message body is shown instead.
            msgContent.setText(object_info.getString("other"));
        } catch (JSONException e) {
            msgContent.setText(message.getMessageBody().getSummary());
            e.printStackTrace();
        }
        return msgViewContainer;
    }


    /**
     * Opens the screen that fits the message type; type "6" does nothing. If parsing fails, or a
     * branch throws, the first http, https, ftp or file URL in the raw content is opened instead.
     */
    @Override
    public void onCustomMessageClick(Fragment fragment, YWMessage message) {
        try {
            context = fragment.getActivity();
            String str = message.getMessageBody().getContent();
            JSONObject object = new JSONObject(str);
            // Compared with string equals, so the types must match the senders' string codes.
            String type = object.getString("customizeMessageType");
            // Opens the user profile with info.id as "userId"; for cards this is the uid given to
            // createCardCustomMessage.
            if (type.equals("1")) {
                Intent intent = new Intent(context, NewUserMessageActivity.class);
                JSONObject user = object.getJSONObject("info");
                intent.putExtra("userId", user.getString("id"));
                context.startActivity(intent);
            } else if (type.equals("2")) {
                String productUrl = object.getJSONObject("info").getString("url");
                // URLs whose scheme is file are dropped without any feedback; other URLs open in
                // WebMoreActivity.
                if (isLocalFileUrl(productUrl)) {
                    return;
                }
                Intent intent = new Intent(context, WebMoreActivity.class);
                intent.putExtra("url", productUrl);
                context.startActivity(intent);
            } else if (type.equals("3")) {
                Intent intent = new Intent(context, ScheduleOneShowActivity.class);
                String Sid = object.getJSONObject("info").getString("sid");
                // The schedule is looked up in the local table first. If it is found, it opens at
                // once with its id and date.
                ScheduleTable scheduleTable = new ScheduleTable(context);
                ScheduleItem scheduleItem = scheduleTable.getById(Sid);
                if (scheduleItem != null) {
                    intent.putExtra("id", Sid);
                    intent.putExtra("date", String.valueOf(scheduleItem.getDate()));
                    context.startActivity(intent);
                } else {
                    // If the schedule is not stored locally, AppStartThread syncs versions from
                    // the server and then looks it up again.
                    AppStartThread st = new AppStartThread(Sid, context);
                    st.run();
                }
            } else if (type.equals("4")) {
                // Opens the order list with the uid and touid taken from "info".
                Intent intent = new Intent(context, MainOrderListActivity.class);
                JSONObject order = object.getJSONObject("info");
                intent.putExtra("uid", order.getString("uid"));
                intent.putExtra("touid", order.getString("touid"));
                context.startActivity(intent);
            } else if (type.equals("5")) {
                String busyUrl = object.getJSONObject("info").getString("url");
                if (isLocalFileUrl(busyUrl)) {
                    return;
                }
                Intent intent = new Intent(context, WebMoreActivity.class);
                intent.putExtra("url", busyUrl);
                context.startActivity(intent);
            } else if (type.equals("7")) {
                JSONObject linkObj = object.getJSONObject("info");
                String linkUrl = linkObj.getString("url");
                if (!isLocalFileUrl(linkUrl)) {
                    QrCodeHelper.openUrl(context, linkUrl);
                }
            }
        } catch (Exception e) {
            // Any exception above, whether from bad JSON or a missing key, ends here, so even a
            // typed message can fall through to URL scanning.
            String str = message.getMessageBody().getContent();
            String regex = "\\b(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";

            Pattern pv = Pattern.compile(regex);
            Matcher mc = pv.matcher(str);
            if (mc.find()) {
                System.out.println(mc.group());
                // group(0) is the same match that group() printed on the line above; only the
                // first URL in the content is used.
                String url = mc.group(0);
                if (!isLocalFileUrl(url)) {
                    QrCodeHelper.openUrl(context, url);
                }
            }
        }
    }

    private static boolean isLocalFileUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url.trim()).getScheme();
        return scheme != null && "file".equalsIgnoreCase(scheme.trim());
    }

    /**
     * Runs two chained requests for a schedule missing from the local table. First the schedule
     * version, then the settings version. After that it looks the schedule up again and opens it,
     * or shows a toast.
     */
    class AppStartThread {

        /**
         * Created on first use inside a callback and then shared by both callbacks to save version
         * records.
         */
        DataSyncer mTable_Version;

        ScheduleTable scheduleTable;

        int IsSynchronous = 0;

        Context context;

        String sid;

        /**
         * Stores the schedule id and context, and creates the progress dialog so the callbacks can
         * show and dismiss it.
         */
        public AppStartThread(String sid, Context context) {
            this.context = context;
            this.sid = sid;
            if (scheduleTable == null) {
                scheduleTable = new ScheduleTable(context);
            }
            dialog = new PMProgressDialog(context);
        }

        PMProgressDialog dialog;

        /**
         * Sets the listeners on both requests first, and only then posts the version request. The
         * settings request is posted only from the version callback.
         */
        public void run() {

            ScheduleVersionRequest request_version = new ScheduleVersionRequest(this.context);
            // Final so the version callback can post it.
            final SettingVersionRequest request_settings = new SettingVersionRequest(this.context);

            request_version.setOnResponseListener(new ResponseListener() {

                @Override
                public void onStart(ApiResponse response) {
                    // The dialog opens when the version request starts; every later path either
                    // dismisses it or ends with the settings request.
                    dialog.setMsgText("正在加载...");
                    dialog.show();
                }

                @Override
                public void onSuccess(ApiResponse response) {
                    JSONObject json = null;
                    boolean settingsPosted = false;

                    try {
                        // nextValue gives the top-level JSON value. A body that is not an object
                        // makes the cast throw, which the catch below handles.
                        json = (JSONObject) new JSONTokener(response.getBody()).nextValue();
                        if (json.getInt("status") == 1) {
                            int version = json.getInt("currentVersion");
                            if (mTable_Version == null) {
                                mTable_Version = new DataSyncer(context);
                            }
                            // Saves the server's schedule version for the current uid under the
                            // schedule version key.
                            VersionRecord record = new VersionRecord(AppConstants.uid, AppConstants.scheduleVersionKey, version);
                            mTable_Version.saveVersion(record);

                            JSONObject msg = json.getJSONObject("msg");
                            // The settings request is posted only when msg.loadMore is 0.
                            if (msg.getInt("loadMore") == 0) {
                                request_settings.executePost();
                            }
                            // Set whenever status is 1 and no exception occurred before this line.
                            // The dismiss and toast below then run only for another status or an
                            // exception.
                            settingsPosted = true;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Without this check the dialog would stay open on a bad response, because
                    // only the settings callbacks dismiss it otherwise.
                    if (!settingsPosted) {
                        dialog.dismiss();
                        ToastUtils.showToast(PMApplication.getAppContext(), "档期不存在！");
                    }
                }

                @Override
                public void onFailure(ApiResponse response) {
                    dialog.dismiss();
                    ToastUtils.showToast(PMApplication.getAppContext(), "档期不存在！");
                }
            });

            request_settings.setOnResponseListener(new ResponseListener() {

                @Override
                public void onStart(ApiResponse response) {
                }

                @Override
                public void onSuccess(ApiResponse response) {
                    JSONObject json = null;

                    try {
                        // Dismisses first, so the dialog closes even if parsing then fails.
                        dialog.dismiss();
                        json = (JSONObject) new JSONTokener(response.getBody()).nextValue();
                        if (json.getInt("status") == 1) {
                            int version = json.getInt("currentVersion");
                            if (mTable_Version == null) {
                                mTable_Version = new DataSyncer(context);
                            }
                            // Same as the version step, but the record is stored under the
                            // settings version key.
                            VersionRecord record = new VersionRecord(AppConstants.uid, AppConstants.settingsVersionKey, version);
                            mTable_Version.saveVersion(record);

                            JSONObject msg = json.getJSONObject("msg");
                            // Only when loadMore is 0 is the local table read again by sid; if the
                            // row is still missing, a toast is shown.
                            if (msg.getInt("loadMore") == 0) {
                                Intent intent = new Intent(context, ScheduleOneShowActivity.class);
                                ScheduleTable scheduleTable = new ScheduleTable(context);
                                ScheduleItem scheduleItem = scheduleTable.getById(sid);
                                if (scheduleItem != null) {
                                    intent.putExtra("id", sid);
                                    intent.putExtra("date", String.valueOf(scheduleItem.getDate()));
                                    context.startActivity(intent);
                                } else {
                                    ToastUtils.showToast(PMApplication.getAppContext(), "档期不存在！");
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(ApiResponse response) {
                    // A network failure on the second request dismisses the dialog and shows the
                    // same toast as a failed first request.
                    dialog.dismiss();
                    ToastUtils.showToast(PMApplication.getAppContext(), "档期不存在！");
                }
            });
            // Posted last, so both listeners are in place before any response can arrive.
            request_version.executePost();
        }
    }

    /**
     * Shows a confirm dialog naming the contact. Confirming builds a type "1" card and sends it
     * into the static mConversation.
     */
    private static void sureToSendContactCard(Context context, final ContactMsg contact) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.dialog_notify, null);
        final Dialog dialog = new AlertDialog.Builder(context, R.style.dialog_untran).create();
        // show comes before setContentView because an AlertDialog builds its own content when
        // first shown, and that would replace a view set earlier.
        dialog.show();
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);

        // The cast needs an Activity context. The window size is set in pixels after showing.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        // For a 1080x1920 display the dialog is 880 wide and 480 high (25% of 1920).
        lp.width = display.getWidth() - 200; //设置宽度
        lp.height = (int) (display.getHeight() * 0.25);
        dialog.getWindow().setAttributes(lp);

        TextView textView_notify = (TextView) view.findViewById(R.id.textView_notify);
        textView_notify.setText("确定发送 " + contact.name + " 的名片？");

        Button button_cancel = (Button) view.findViewById(R.id.button_cancel);
        Button button_sure = (Button) view.findViewById(R.id.button_sure);

        button_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        button_sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Copies id, name, team, job and image from the picked contact into the card
                // payload.
                YWMessage message = createCardCustomMessage(contact.id, contact.name, contact.teamName, contact.jobName, contact.img);
                mConversation.getMessageSender().sendMessage(message, 120, null);
                dialog.dismiss();
            }
        });
    }

    /**
     * Builds a type "1" card message whose "info" keys (id, name, teamName, jobName, img) match
     * what getCustomMessageView and onCustomMessageClick read back.
     */
    public static YWMessage createCardCustomMessage(String uid, String name, String teamName, String jobName, String img) {
        //构建自定义消息内容
        YWMessageBody body = new YWMessageBody();
        JSONObject object = new JSONObject();
        try {
            // A string type, to match the equals checks in the readers.
            object.put("customizeMessageType", "1");//消息类型
            JSONObject info = new JSONObject();
            info.put("id", uid);
            info.put("name", name);
            info.put("teamName", teamName);
            info.put("jobName", jobName);
            info.put("img", img);
            object.put("info", info);
        } catch (JSONException e) {
        }
        body.setContent(object.toString());
        // The summary is the fallback text when the view cannot read the content.
        body.setSummary("[名片：" + name + "]");

        YWMessage message = YWMessageChannel.createCustomMessage(body);
        return message;
    }

    /**
     * Sends a location message with the fixed latitude, longitude and address given here into the
     * given conversation.
     */
    public static void sendGeoMessage(YWConversation conversation) {
        conversation.getMessageSender().sendMessage(YWMessageChannel.createGeoMessage(
                30.274379, 120.142253, "浙江省杭州市西湖区"), 120, null);
    }

    /**
     * Opens any URL that is not a file URL through QrCodeHelper, and returns false in every case.
     */
    @Override
    public boolean onUrlClick(Fragment fragment, YWMessage message, String url, YWConversation conversation) {
        if (!isLocalFileUrl(url)) {
            QrCodeHelper.openUrl(fragment.getActivity(), url);
        }
        return false;
    }

    /**
     * The item indexes must follow the array order: 0 is delete, 1 is copy. The copy step uses the
     * static context, which this method sets first.
     */
    @Override
    public void onGeoMessageClick(Fragment fragment, final YWMessage message) {
        context = fragment.getActivity();
        // Captured as final, so the copy action puts the raw content of this message on the
        // clipboard.
        final String content = message.getMessageBody().getContent();
        // The title is the display name of the conversation that owns the message, looked up by
        // its id.
        new WxAlertDialog.Builder(fragment.getActivity()).setTitle(
                        getShowName(WXAPI.getInstance().getConversationManager().getConversationByConversationId(message.getConversationId()))
                )
                .setItems(new String[]{"删除", "复制"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // Deletes through the conversation's message loader, looked up
                                // again by id when the item is tapped.
                                WXAPI.getInstance().getConversationManager().getConversationByConversationId(message.getConversationId())
                                        .getMessageLoader().deleteMessage(message);
                                break;
                            case 1:
                                ClipboardManager myClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                myClipboard.setText(content);
                                break;
                            default:
                                break;
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                })
                .create().show();
    }

    /**
     * Casts the body to a location body; it is shown as the label followed by the address, in the
     * plain text layout.
     */
    @Override
    public View getCustomGeoMessageView(Fragment fragment, YWMessage message) {
        String address = ((YWGeoMessageBody) message.getMessageBody()).getAddress();
        String AddressVText = "地址: " + address;
        LinearLayout msgViewContainer = (LinearLayout) View.inflate(YWChannel.getApplication(), R.layout.demo_custom_tribe_msg_layout, null);
        TextView msgContent = (TextView) msgViewContainer.findViewById(R.id.msg_content);
        msgContent.setText(AddressVText);
        return msgViewContainer;
    }

    /**
     * Returns the name to show for a conversation: empty for null, the tribe name for tribe chats.
     * For other chats it tries the contact callbacks, then the local contact, and falls back to
     * the raw user id.
     */
    public String getShowName(YWConversation conversation) {

        if (conversation == null) {
            return "";
        }

        // Any type other than Tribe is treated as P2P and cast to that body.
        if (conversation.getConversationType() == YWConversationType.Tribe) {
            return ((YWTribeConversationBody) conversation.getConversationBody()).getTribe().getTribeName();
        } else {
            IYWContact p2pContact = (((YWP2PConversationBody) conversation.getConversationBody()).getContact());
            String userId = p2pContact.getUserId();
            String appKey = p2pContact.getAppKey();
            IYWCrossContactProfileCallback cb = WXAPI.getInstance().getCrossContactProfileCallback();
            IYWContact mContact;
            // If a cross-app callback is registered, the single-app callback is not tried, even
            // when the cross-app callback returns nothing.
            if (cb != null) {
                mContact = cb.onFetchContactInfo(userId, appKey);
                if (mContact != null && !TextUtils.isEmpty(mContact.getShowName())) {
                    return mContact.getShowName();
                }
            } else {
                // Used only when no cross-app callback is registered; it looks up by user id
                // alone.
                IYWContactProfileCallback contactProfileCallback = WXAPI.getInstance().getContactProfileCallback();
                if (contactProfileCallback != null) {
                    mContact = contactProfileCallback.onFetchContactInfo(userId);
                    if (mContact != null && !TextUtils.isEmpty(mContact.getShowName())) {
                        return mContact.getShowName();
                    }
                }
            }

            //直接拿SDK内的本地IWXContact
            mContact = WXAPI.getInstance().getWXIMContact(userId);
            // mContact now holds the local SDK contact. An empty show name is skipped in the same
            // way as for the callbacks.
            if (mContact != null && !TextUtils.isEmpty(mContact.getShowName())) {
                return mContact.getShowName();
            }

            // The last fallback, so the title is never empty for a P2P chat.
            return userId;

        }
    }

    /**
     * If the content parses with a type, only delete is offered, since the JSON is not useful to
     * copy. If parsing fails, delete and copy of the raw content are offered, with the same index
     * order as in onGeoMessageClick.
     */
    @Override
    public void onCustomMessageLongClick(Fragment fragment, final YWMessage ywMessage) {
        try {
            context = fragment.getActivity();
            String str = ywMessage.getMessageBody().getContent();
            JSONObject object = new JSONObject(str);
            String type = object.getString("customizeMessageType");


            // Reached only when parsing and reading the type both succeed.
            new WxAlertDialog.Builder(fragment.getActivity()).setTitle(
                            getShowName(WXAPI.getInstance().getConversationManager().getConversationByConversationId(ywMessage.getConversationId()))
                    )
                    .setItems(new String[]{"删除"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    WXAPI.getInstance().getConversationManager().getConversationByConversationId(ywMessage.getConversationId())
                                            .getMessageLoader().deleteMessage(ywMessage);
                                    break;

                                default:
                                    break;
                            }
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    })
                    .create().show();


        } catch (Exception e) {
            // The fallback dialog; index 0 deletes and index 1 copies, matching the items array.
            final String content = ywMessage.getMessageBody().getContent();
            new WxAlertDialog.Builder(fragment.getActivity()).setTitle(
                            getShowName(WXAPI.getInstance().getConversationManager().getConversationByConversationId(ywMessage.getConversationId()))
                    )
                    .setItems(new String[]{"删除", "复制"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    WXAPI.getInstance().getConversationManager().getConversationByConversationId(ywMessage.getConversationId())
                                            .getMessageLoader().deleteMessage(ywMessage);
                                    break;
                                case 1:
                                    ClipboardManager myClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                    myClipboard.setText(content);
                                    break;
                                default:
                                    break;
                            }
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    })
                    .create().show();
        }
    }

    /**
     * Called when the capability check fails at the network level, and it shows the same toast as
     * a refusal.
     */
    @Override
    public void onFailure(ApiResponse response) {
        ToastUtils.showToast(context, "对方版本暂不支持该功能");
    }

    @Override
    public void onStart(ApiResponse response) {

    }

    /**
     * Result of the capability check. It opens a picker only when both status and msg are 1,
     * choosing the picker by the stored request's action.
     */
    @Override
    public void onSuccess(ApiResponse response) {
        JSONObject json = null;

        try {
            json = (JSONObject) new JSONTokener(response.getBody()).nextValue();
            // msg is read as an int here, while the schedule responses read it as an object. A
            // body that is not numeric throws and goes to the catch.
            if (json.getInt("status") == 1 && json.getInt("msg") == 1) {
                // Neither picker opens for an action other than these two; nothing is shown in
                // that case.
                if ("sendCard".equals(request.getAction())) {//名片
                    Intent intent = new Intent(context, SelectFriendToSendCardActivity.class);
                    context.startActivity(intent);
                } else if ("sendPost".equals(request.getAction())) {//作品
                    Intent intent = new Intent(context, SelectProductToSendActivity.class);
                    context.startActivity(intent);
                }
            } else {
                ToastUtils.showToast(context, "对方版本暂不支持该功能");
            }

        } catch (Exception e) {
            // Any parse error logs the raw body and shows the same refusal toast.
            Log.v("解析json错误", response.getBody());
            ToastUtils.showToast(context, "对方版本暂不支持该功能");
        }
    }
}
