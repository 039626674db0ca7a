/*
 * Handles custom push messages by parsing their content as JSON and branching on an integer
 * status. Depending on the status it sets preference flags and raises notifications, edits the
 * stored user's group or the friend table, deletes a cancelled schedule and recounts that day's
 * totals, refreshes stored schedule and setting versions, or starts a ScheduleUploader. The
 * uploader queues locally changed schedules and sends them one at a time. Each server response
 * removes the head of the queue and sends the next, so the list head is always the item in flight.
 * With syncAll set, the schedule version request runs first, then the setting version request, and
 * only then the uploads.
 */
package com.obdario.pusher;

import android.content.Context;
import android.util.Log;

import com.alibaba.cchannel.push.receiver.CPushMessage;
import com.alibaba.cchannel.push.receiver.CPushMessageReceiver;
import com.alibaba.cchannel.push.receiver.ChannelStatus;
import com.google.gson.Gson;
import com.obdario.AppConstants;
import com.obdario.PMApplication;
import com.obdario.api.ApiResponse;
import com.obdario.api.OnResponseListener;
import com.obdario.database.table.FriendTable;
import com.obdario.database.table.ScheduleTotalTable;
import com.obdario.database.table.ScheduleTable;
import com.obdario.db.table.UserTable;
import com.obdario.database.table.DataSyncer;
import com.obdario.db.model.VersionRecord;
import com.obdario.login.model.UserInfo;
import com.obdario.schedule.model.ScheduleContact;
import com.obdario.schedule.model.ScheduleItem;
import com.obdario.schedule.model.ScheduleTotal;
import com.obdario.schedule.request.ScheduleDeleteRequest;
import com.obdario.schedule.request.ScheduleVersionRequest;
import com.obdario.schedule.request.SettingVersionRequest;
import com.obdario.schedule.request.UploadScheduleRequest;
import com.obdario.schedule.request.ScheduleUpdateRequest;
import com.obdario.utils.MessageNotifier;
import com.obdario.utils.PreferenceUtils;
import com.obdario.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 自定义推送消息接收器
 *
 */
public class CustomReceiver extends CPushMessageReceiver {

    /**
     * Entry point for each custom message; every exception in parsing or dispatch is swallowed by
     * the outer catch, so a malformed message simply does nothing.
     */
    @Override
    protected void onMessage(Context context, CPushMessage message) {
        // The payload bytes are decoded with the platform default charset before JSON parsing.
        String cusCont = new String(message.getContent());
        try {
            // Messages are ignored entirely while the stored usercode preference is empty; the uid
            // read next is the local user's id used by the group cases.
            if (!"".equals(PreferenceUtils.getString(PMApplication.getAppContext(), "usercode"))) {
                String uid = PreferenceUtils.getString(PMApplication.getAppContext(), "uid");
                // Both status and sid are read for every message, so a payload lacking sid throws
                // here and is dropped even for statuses that never use sid.
                JSONObject jo = new JSONObject(cusCont);
                int status = jo.getInt("status");
                String sid = jo.getString("sid");
                switch (status) {
                    case 1:
                        // The newFriend flag is persisted before the notification is shown, so it
                        // remains set after the notification is dismissed.
                        PreferenceUtils.putBoolean(context, "newFriend", true);
                        MessageNotifier.notifyNewFriend(context);
                        break;
                    case 2://loadmore
                        // Only a static flag is raised here; no request or table change happens in
                        // this receiver for this status.
                        AppConstants.loadMore = true;
                        break;
                    case 3://加入群
                        // groupid and groupName are both required; if either is missing, getString
                        // throws and the user row is left unchanged.
                        String groupId = jo.getString("groupid");
                        String groupName = jo.getString("groupName");
                        UserTable userTable = new UserTable(PMApplication.getAppContext());
                        UserInfo userInfo = userTable.getUser(uid);
                        userInfo.setGroupId(groupId);
                        userInfo.setGroupName(groupName);
                        userTable.updateUser(userInfo);

                        PreferenceUtils.putBoolean(context, "teamMsg", true);
                        MessageNotifier.notifyTeamMessage(context);
                        break;
                    case 4://删除群
                        userTable = new UserTable(PMApplication.getAppContext());
                        userInfo = userTable.getUser(uid);
                        // A group id of "0" with an empty name is what this receiver writes when
                        // the group is deleted, clearing the user's membership in the local table.
                        userInfo.setGroupId("0");
                        userInfo.setGroupName("");
                        userTable.updateUser(userInfo);

                        PreferenceUtils.putBoolean(context, "teamMsg", true);
                        MessageNotifier.notifyTeamMessage(context);
                        break;
                    case 6://删除好友
                        // In this case the "uid" field of the payload is the friend to remove, not
                        // the local uid read from preferences above.
                        String contactId = jo.getString("uid");
                        FriendTable tb = new FriendTable(context);
                        tb.deleteFriend(contactId);
                        break;
                    case 7:
                        // syncAll is true here, so both version requests complete before any
                        // pending schedule is uploaded.
                        ScheduleUploader t = new ScheduleUploader(true, context);
                        t.sync();
                        break;
                    case 22://取消活动
                        // An empty sid skips the cancel, because there would be no local row to
                        // look up.
                        if (!"".equalsIgnoreCase(sid)) {
                            cancelSchedule(context, sid);
                        }
                        break;
                    case 24://增量同步
                        syncVersions(context);
                        break;
                    default:
                        break;
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * The notification and channel callbacks are left empty; only custom messages handled in
     * onMessage change any state.
     */
    @Override
    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
    }

    @Override
    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
    }

    @Override
    protected void onNotificationRemoved(Context context, long msgId) {

    }

    @Override
    protected void onChannelStatusChanged(Context context, ChannelStatus status) {

    }

    /*
     * 删除本地日程并重新统计当天的数量
     */
    private void cancelSchedule(Context context, String sid) {
        // Any exception aborts the remaining steps and is only printed; if it happens after the
        // delete, that day's totals are not recomputed.
        try {
            ScheduleTable tbSchedule = new ScheduleTable(context);
            // The schedule's date must be read before the delete, because after deletion the row
            // can no longer supply it.
            String date = String.valueOf(tbSchedule.getById(sid).getDate());
            String uid = PreferenceUtils.getString(PMApplication.getAppContext(), "uid");
            ScheduleTotal stats = new ScheduleTotal(uid, date);
            // The delete is driven by id alone, so a fresh item carrying only the sid is enough.
            ScheduleItem transportSchedule = new ScheduleItem();
            transportSchedule.setId(sid);
            tbSchedule.delete(transportSchedule);
            // The recount is built from the schedules still stored on the same date, so the
            // cancelled one no longer contributes.
            ArrayList<ScheduleItem> schList = tbSchedule.getByDate(date);
            // Each of the five meal-period slots is summed across the remaining schedules; for
            // example, [1,0,1,0,0] and [0,0,1,1,0] add 1,0,2,1,0 to count0 through count4.
            for (ScheduleItem sch : schList) {
                int[] counts = sch.getMealTimes();
                stats.count0 += counts[0];
                stats.count1 += counts[1];
                stats.count2 += counts[2];
                stats.count3 += counts[3];
                stats.count4 += counts[4];
            }
            ScheduleTotalTable scheduleStatTable = new ScheduleTotalTable(context);
            // An existing totals row for this uid and date decides between insert and update.
            ScheduleTotal oldStat = scheduleStatTable.find(uid, date);
            if (null == oldStat) {
                scheduleStatTable.insert(stats);
            } else {
                // The recount replaces only the counts; the five lock values are carried over from
                // the old row so the update does not reset them.
                stats.setLock0(oldStat.getLock0());
                stats.setLock1(oldStat.getLock1());
                stats.setLock2(oldStat.getLock2());
                stats.setLock3(oldStat.getLock3());
                stats.setLock4(oldStat.getLock4());
                scheduleStatTable.update(stats);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 同步日程版本与设定版本
     */
    private void syncVersions(final Context context) {
        // One DataSyncer is shared by both callbacks, which save versions keyed by
        // AppConstants.uid rather than the preference uid.
        final DataSyncer vs = new DataSyncer(context);
        // 日程版本
        ScheduleVersionRequest scheduleVersion = new ScheduleVersionRequest(context);
        // 设定版本
        SettingVersionRequest settingVersion = new SettingVersionRequest(context);

        // 日程版本回调
        scheduleVersion.setOnResponseListener(new OnResponseListener() {

            // On status 1 the server's currentVersion is stored under the schedule version key;
            // any other status ends the chain without storing anything.
            @Override
            public void onSuccess(ApiResponse response) {
                try {
                    JSONTokener jsonParser = new JSONTokener(response
                            .getBody());
                    // A body that is valid JSON but not an object makes this cast throw
                    // ClassCastException, which the JSONException handler below does not catch.
                    JSONObject obj = (JSONObject) jsonParser.nextValue();
                    int status = obj.getInt("status");

                    if (status == 1) {
                        int currentVersion = obj.getInt("currentVersion");
                        // version
                        VersionRecord vm = new VersionRecord(AppConstants.uid,
                                AppConstants.scheduleVersionKey, currentVersion);
                        vs.saveVersion(vm);

                        // data
                        JSONObject jsonMsg = obj.getJSONObject("msg");
                        // loadMore of 0 continues the chain to the setting version request; any
                        // other value stops after saving the schedule version.
                        int loadMore = jsonMsg.getInt("loadMore");

                        if (loadMore == 0) {
                            // 请求设定版本
                            settingVersion.executePost();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Start and failure are ignored, so a failed schedule request never triggers the
            // setting request.
            @Override
            public void onStart(ApiResponse response) {

            }

            @Override
            public void onFailure(ApiResponse response) {

            }

        });

        // 设定回调
        settingVersion.setOnResponseListener(new OnResponseListener() {

            // Stores the setting version on status 1; the msg object is fetched but nothing
            // further is done with it, and this is the last step of the chain.
            @Override
            public void onSuccess(ApiResponse response) {
                try {
                    JSONTokener jsonParser = new JSONTokener(response
                            .getBody());
                    JSONObject obj = (JSONObject) jsonParser.nextValue();
                    int status = obj.getInt("status");

                    if (status == 1) {
                        // version
                        int currentVersion = obj.getInt("currentVersion");
                        VersionRecord vm = new VersionRecord(AppConstants.uid,
                                AppConstants.settingsVersionKey, currentVersion);
                        vs.saveVersion(vm);
                        // data
                        JSONObject jsonMsg = obj.getJSONObject("msg");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart(ApiResponse response) {

            }

            @Override
            public void onFailure(ApiResponse response) {

            }
        });

        // Only the schedule request is posted directly; the setting request runs solely from the
        // schedule callback.
        scheduleVersion.executePost();
    }

    /**
     * 上传日程
     *
     */
    class ScheduleUploader implements OnResponseListener {
        /**
         * versionStore is created lazily inside the version callbacks, the first time a version
         * has to be saved.
         */
        DataSyncer versionStore;
        /**
         * Records the sync state of the item currently in flight; onSuccess reads it to decide
         * whether to update or delete the list head.
         */
        int syncType = 0;
        /**
         * When true, sync first refreshes the schedule and setting versions before uploading.
         */
        boolean syncAll = false;
        Context context;
        ScheduleTable scheduleStore;
        // 创建活动/编辑活动
        UploadScheduleRequest uploadSchedule;
        // 创建团队活动/编辑团队活动
        ScheduleUpdateRequest uploadScheduleTeam;
        /**
         * Request used for items in sync state 3, which sends only the schedule id.
         */
        ScheduleDeleteRequest record;
        /**
         * Upload queue: the head is the item whose request is outstanding, and every response
         * callback removes it before sending the next.
         */
        ArrayList<ScheduleItem> list;

        /**
         * All three requests register this object as their listener, so a single onSuccess and
         * onFailure serve create, team and delete uploads, told apart by syncType.
         */
        public ScheduleUploader(boolean syncAll, Context context) {
            this.syncAll = syncAll;
            this.context = context;
            if (null == scheduleStore)
                scheduleStore = new ScheduleTable(
                        context);
            uploadSchedule = new UploadScheduleRequest(context);
            uploadSchedule.setOnResponseListener(this);

            uploadScheduleTeam = new ScheduleUpdateRequest(context);
            uploadScheduleTeam.setOnResponseListener(this);

            record = new ScheduleDeleteRequest(context);
            record.setOnResponseListener(this);

            list = new ArrayList<ScheduleItem>();
        }

        /**
         * The queue is not cleared here, so calling sync twice on one instance appends every
         * pending item a second time.
         */
        public void sync() {
            Log.v("执行同步", "执行同步");
            // The queue order is all state-1 items, then state-2, then state-3, and uploads follow
            // that order.
            list.addAll(scheduleStore.getSchedulesBySyncState(1));
            list.addAll(scheduleStore.getSchedulesBySyncState(2));
            list.addAll(scheduleStore.getSchedulesBySyncState(3));
            if (syncAll) {
                // 日程版本
                ScheduleVersionRequest scheduleVersion = new ScheduleVersionRequest(context);
                // 设定版本
                SettingVersionRequest settingVersion = new SettingVersionRequest(context);

                // 日程版本回调
                scheduleVersion.setOnResponseListener(new OnResponseListener() {

                    @Override
                    public void onSuccess(ApiResponse response) {
                        try {
                            JSONTokener jsonParser = new JSONTokener(response
                                    .getBody());
                            JSONObject obj = (JSONObject) jsonParser.nextValue();
                            int status = obj.getInt("status");

                            if (status == 1) {
                                int currentVersion = obj.getInt("currentVersion");

                                // Created on first use so that the later settings callback can
                                // reuse the same DataSyncer.
                                if (null == versionStore)
                                    versionStore = new DataSyncer(
                                            context);
                                // version
                                VersionRecord vm = new VersionRecord(AppConstants.uid,
                                        AppConstants.scheduleVersionKey, currentVersion);

                                versionStore.saveVersion(vm);

                                // data
                                JSONObject jsonMsg = obj.getJSONObject("msg");
                                // loadMore of 0 continues to the settings request; otherwise the
                                // chain stops and no uploads are sent this run.
                                int loadMore = jsonMsg.getInt("loadMore");

                                if (loadMore == 0) {
                                    // 请求设定版本
                                    settingVersion.executePost();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onStart(ApiResponse response) {

                    }

                    @Override
                    public void onFailure(ApiResponse response) {

                    }

                });

                // 设定回调
                settingVersion.setOnResponseListener(new OnResponseListener() {

                    @Override
                    public void onSuccess(ApiResponse response) {
                        try {
                            JSONTokener jsonParser = new JSONTokener(response
                                    .getBody());
                            JSONObject obj = (JSONObject) jsonParser.nextValue();
                            int status = obj.getInt("status");

                            if (status == 1) {
                                // version
                                int currentVersion = obj.getInt("currentVersion");
                                if (null == versionStore)
                                    versionStore = new DataSyncer(
                                            context);
                                VersionRecord vm = new VersionRecord(AppConstants.uid,
                                        AppConstants.settingsVersionKey, currentVersion);
                                versionStore.saveVersion(vm);
                                // data
                                JSONObject jsonMsg = obj.getJSONObject("msg");
                                int loadMore = jsonMsg.getInt("loadMore");

                                // Uploads start only after the settings version reports loadMore
                                // 0, so any other value leaves the queue unsent.
                                if (loadMore == 0) {
                                    syncNext();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onStart(ApiResponse response) {

                    }

                    @Override
                    public void onFailure(ApiResponse response) {

                    }
                });

                // Starts the chain; the uploads themselves begin from the settings callback, not
                // from here.
                scheduleVersion.executePost();
            } else {
                // Without syncAll the uploads start at once.
                syncNext();
            }
        }

        // 上传列表中的第一条日程，按同步类型选择请求
        private void syncNext() {
            // An empty queue ends the chain; nothing else signals completion.
            if (list.size() > 0) {
                ScheduleItem sh = list.get(0);
                // State 1 is sent with the single-user upload request and state 2 with the team
                // request; both carry the same fields.
                if (sh.getSyncState() == 1) {
                    syncType = sh.getSyncState();
                    uploadSchedule.setId(sh.getId());
                    uploadSchedule.setDate(sh.getDate() + "");
                    int[] array = sh.getMealTimes();
                    // The five meal-period values are concatenated into one string; for example,
                    // [1,0,1,0,0] becomes "10100".
                    uploadSchedule.setPeriod("" + array[0] + array[1] + array[2] + array[3] + array[4]);
                    uploadSchedule.setNote(sh.getNotice());
                    uploadSchedule.setLocation(sh.getLocation());
                    uploadSchedule.setStartTime(sh.getStartTime());
                    uploadSchedule.setEndTime(sh.getEndTime());
                    uploadSchedule.setPostscript(sh.getPostscript());
                    uploadSchedule.setPrice(sh.getPrice());
                    uploadSchedule.setPaidPrice(sh.getPaidPrice());
                    uploadSchedule.setLng(sh.getLng());
                    uploadSchedule.setLat(sh.getLat());
                    uploadSchedule.setExtra1(sh.getExtra1());
                    uploadSchedule.setExtra2(sh.getExtra2());
                    // Each stored contact JSON is parsed and sent as name#cell; when parsing
                    // yields null, the field is sent as "#".
                    try {
                        Gson gson = new Gson();
                        ScheduleContact contact1 = gson.fromJson(sh.getContact1(),
                                ScheduleContact.class);
                        if (null == contact1) {
                            uploadSchedule.setContactA("#");
                        } else {
                            StringBuilder contact1Str = new StringBuilder();
                            contact1Str.append(contact1.getName());
                            contact1Str.append("#");
                            contact1Str.append(contact1.getCell());
                            uploadSchedule.setContactA(contact1Str.toString());
                        }

                        ScheduleContact contact2 = gson.fromJson(sh.getContact2(),
                                ScheduleContact.class);
                        if (null == contact2) {
                            uploadSchedule.setContactB("#");
                        } else {
                            StringBuilder contact2Str = new StringBuilder();
                            contact2Str.append(contact2.getName());
                            contact2Str.append("#");
                            contact2Str.append(contact2.getCell());
                            uploadSchedule.setContactB(contact2Str.toString());
                        }

                        ScheduleContact contact3 = gson.fromJson(sh.getContact3(),
                                ScheduleContact.class);
                        if (null == contact3) {
                            uploadSchedule.setContactC("#");
                        } else {
                            StringBuilder contact3Str = new StringBuilder();
                            contact3Str.append(contact3.getName());
                            contact3Str.append("#");
                            contact3Str.append(contact3.getCell());
                            uploadSchedule.setContactC(contact3Str.toString());
                        }

                    } catch (Exception e) {
                        uploadSchedule.setContactA("#");
                        uploadSchedule.setContactB("#");
                        uploadSchedule.setContactC("#");
                    }

                    uploadSchedule.executePost();
                } else if (sh.getSyncState() == 2) {
                    syncType = sh.getSyncState();
                    uploadScheduleTeam.setId(sh.getId());
                    uploadScheduleTeam.setDate(sh.getDate() + "");
                    int[] array = sh.getMealTimes();
                    uploadScheduleTeam.setPeriod("" + array[0] + array[1] + array[2] + array[3] + array[4]);
                    uploadScheduleTeam.setNote(sh.getNotice());
                    uploadScheduleTeam.setLocation(sh.getLocation());
                    uploadScheduleTeam.setStartTime(sh.getStartTime());
                    uploadScheduleTeam.setEndTime(sh.getEndTime());
                    uploadScheduleTeam.setPostscript(sh.getPostscript());
                    uploadScheduleTeam.setPrice(sh.getPrice());
                    uploadScheduleTeam.setPaidPrice(sh.getPaidPrice());
                    uploadScheduleTeam.setLng(sh.getLng());
                    uploadScheduleTeam.setLat(sh.getLat());
                    uploadScheduleTeam.setExtra1(sh.getExtra1());
                    uploadScheduleTeam.setExtra2(sh.getExtra2());
                    try {
                        Gson gson = new Gson();
                        ScheduleContact contact1 = gson.fromJson(sh.getContact1(),
                                ScheduleContact.class);
                        if (null == contact1) {
                            uploadScheduleTeam.setContactA("#");
                        } else {
                            StringBuilder contact1Str = new StringBuilder();
                            contact1Str.append(contact1.getName());
                            contact1Str.append("#");
                            contact1Str.append(contact1.getCell());
                            uploadScheduleTeam.setContactA(contact1Str.toString());
                        }

                        ScheduleContact contact2 = gson.fromJson(sh.getContact2(),
                                ScheduleContact.class);
                        if (null == contact2) {
                            uploadScheduleTeam.setContactB("#");
                        } else {
                            StringBuilder contact2Str = new StringBuilder();
                            contact2Str.append(contact2.getName());
                            contact2Str.append("#");
                            contact2Str.append(contact2.getCell());
                            uploadScheduleTeam.setContactB(contact2Str.toString());
                        }

                        ScheduleContact contact3 = gson.fromJson(sh.getContact3(),
                                ScheduleContact.class);
                        if (null == contact3) {
                            uploadScheduleTeam.setContactC("#");
                        } else {
                            StringBuilder contact3Str = new StringBuilder();
                            contact3Str.append(contact3.getName());
                            contact3Str.append("#");
                            contact3Str.append(contact3.getCell());
                            uploadScheduleTeam.setContactC(contact3Str.toString());
                        }

                    } catch (Exception e) {
                        uploadScheduleTeam.setContactA("#");
                        uploadScheduleTeam.setContactB("#");
                        uploadScheduleTeam.setContactC("#");
                    }

                    uploadScheduleTeam.executePost();
                } else if (sh.getSyncState() == 3) {
                    syncType = sh.getSyncState();
                    record.setScheduleId(sh.getId());
                    record.executePost();
                }
            }
        }

        /**
         * A failed request drops the head and moves on; the local row keeps its sync state, so a
         * later sync queues it again.
         */
        @Override
        public void onFailure(ApiResponse response) {
            list.remove(0);
            syncNext();
        }

        @Override
        public void onStart(ApiResponse response) {

        }

        /**
         * Every branch that removes list.get(0) relies on the head still being the item that was
         * just sent.
         */
        @Override
        public void onSuccess(ApiResponse response) {
            try {
                JSONTokener jsonParser = new JSONTokener(response.getBody());
                JSONObject obj = (JSONObject) jsonParser.nextValue();
                int status = obj.getInt("status");
                if (status == 1) {
                    // For states 1 and 2 the item is marked synced (state 0) and saved, while
                    // state 3 deletes the local row instead.
                    if (syncType == 1) {
                        ScheduleItem sh = list.get(0);
                        sh.setSyncState(0);
                        list.remove(0);
                        scheduleStore.update(sh);
                    } else if (syncType == 2) {
                        ScheduleItem sh = list.get(0);
                        sh.setSyncState(0);
                        list.remove(0);
                        scheduleStore.update(sh);
                    } else if (syncType == 3) {
                        ScheduleItem sh = list.get(0);
                        list.remove(0);
                        scheduleStore.delete(sh);
                    }
                    syncNext();
                } else {
                    ToastUtils.showToast(context,
                            obj.getString("msg"));
                    list.remove(0);
                    syncNext();
                }
            } catch (Exception e) {
                ToastUtils.showToast(context, "操作失败！");
                Log.v("解析json错误", response.getBody());
                e.printStackTrace();
            }
        }
    }
}
