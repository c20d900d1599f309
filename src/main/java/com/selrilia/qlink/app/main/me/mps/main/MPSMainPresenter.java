/*
 * Presenter for the robot management screen, which fetches data over the network and fills the
 * view. initToken posts the account credentials to get an access token. On success it chains to
 * getRobotGroupData, which loads the robot groups, makes the first group current and calls
 * getRobotList for page 1 of that group. Each request runs as the subscribe side effect of an
 * empty Flowable on a new thread, and the view is updated on the main thread when that Flowable
 * completes. The rest of the class counts online devices, shows the group picker and starts the
 * other screens.
 */
package com.selrilia.qlink.app.main.me.mps.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BasePresenter;
import com.selrilia.qlink.app.main.life.trumpet.util.SmallHornOperationUtil;
import com.selrilia.qlink.app.main.me.mps.MPSManager;
import com.selrilia.qlink.app.main.me.mps.businesslib.push.MPSPushActivity;
import com.selrilia.qlink.app.main.me.mps.businesslib.upload.uploading.UploadingActivity;
import com.selrilia.qlink.app.main.me.mps.entity.Device;
import com.selrilia.qlink.app.main.me.mps.entity.Page;
import com.selrilia.qlink.app.main.me.mps.entity.RobotGroup;
import com.selrilia.qlink.app.main.me.mps.main.detail.MpsDeviceDetailActivity;
import com.selrilia.qlink.app.main.me.mps.pushrecord.MPSPushRecordActivity;
import com.selrilia.qlink.app.main.me.mps.util.MPSUtils;
import com.selrilia.qlink.app.main.me.mps.view.MyDialog;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.manager.db.FriendDBManager;
import com.selrilia.qlink.util.CommonUtil;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.NetworkUtil;
import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.lib.util.SharedPreferencesUtil;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.reactivestreams.Subscription;

public class MPSMainPresenter extends BasePresenter {
    private static final String TAG = "MPSMainPresenter";
    private Context mContext;
    private IMPSMainView mIMPSMainView;
    /**
     * Token response rows. They are written on the worker thread and read in the completion
     * handler on the main thread.
     */
    private List<Map<String, Object>> mTokenList;
    /**
     * Raw group rows from the server. Each row carries robot_group_name and robot_group_id.
     */
    private List<Map<String, Object>> mRobotGroup;
    private List<Map<String, Object>> mTypeList;
    /**
     * Last page response as received. Entry 0 is a header holding page_index and total_page, and
     * the device rows start at index 1.
     */
    private List<Map<String, Object>> mRobotList;
    private SharedPreferencesUtil mSharedPreferencesUtil;
    private MPSManager mMPSManager;
    /**
     * Parallel arrays of names and ids for the open group picker, where index i of one matches
     * index i of the other. They are kept as fields so the picker callback can map the chosen name
     * back to its id.
     */
    private String[] GROUPNAME;
    private int[] GROUPID;
    private FriendDBManager mFriendDbManager;

    /**
     * Starts in the empty state, with the placeholder layout and image shown and the list hidden,
     * until getRobotList has data to display.
     */
    public MPSMainPresenter(Context context, IMPSMainView iMPSMainView) {
        super(context);
        this.mContext = context;
        this.mIMPSMainView = iMPSMainView;
        mMPSManager = MPSManager.getInstance(mContext);
        mSharedPreferencesUtil = SharedPreferencesUtil.getInstance();
        mFriendDbManager = FriendDBManager.getInstance(mContext);
        // Each view getter may return null, so the placeholder is touched only when all three
        // views exist.
        if (iMPSMainView.getNullLayout() != null && iMPSMainView.getListView() != null && iMPSMainView.getNullImg() != null) {
            iMPSMainView.getNullLayout().setVisibility(View.VISIBLE);
            iMPSMainView.getListView().setVisibility(View.GONE);
            iMPSMainView.getNullImg().setImageResource(SmallHornOperationUtil.getRobotDataIconWhenIsNull(2, "test_b"));
        }
    }

    /**
     * Builds the starting paging state: page 1, 20 rows per page, and zero totals until the first
     * response fills them in.
     */
    public Page initPage() {
        Page page = new Page();
        page.setCurrentPage(1);
        page.setTotalPage(0);
        page.setTotalCount(0);
        page.setPageSize(20);
        return page;
    }

    /**
     * Requests an access token with the stored user and password. If a token comes back it is
     * saved and the group load starts, otherwise the group button is disabled.
     */
    public void initToken() {
        // The empty Flowable emits nothing, so all the work happens in doOnSubscribe on the
        // newThread scheduler. The completion then reaches doOnComplete on the main thread, after
        // the blocking call has returned.
        mDisposable.add(Flowable.empty().doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription subscription) throws Exception {
                Map<String, Object> params = new HashMap<>();
                params.put("grant_type", "authorization_code");
                mPreference.readSharedPreferences(mContext);
                params.put("user_name", mPreference.getValue("user", ""));
                // The stored password is never sent as stored; it is first run through
                // MPSUtils.getByteMD5_32.
                params.put("password", MPSUtils.getByteMD5_32(mPreference.getValue("password", "").getBytes()));
                // When the database has a user for the current uid, its account replaces the
                // user_name read from preferences.
                UserInfo userInfo = mFriendDbManager.queryByUid(CommonUtil.getUid(mContext));
                if (userInfo != null) {
                    params.put("user_name", userInfo.getAccount());
                }
                if (!params.isEmpty()) {
                    String jsonString = new JSONObject(params).toString();
                    Log.i(TAG, "获取Token时传递的参数:" + params.keySet());
                    mTokenList = mMPSManager.getJsonData(mMPSManager.getMPSServerIP()
                            + "/api/v1/qlink/admin/authorize/token", jsonString, 8);
                }
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        // onSuccess and onFinishRequest run even when no token came back, so the
                        // view's loading state ends in both branches.
                        mIMPSMainView.onSuccess();
                        mIMPSMainView.onFinishRequest();
                        if (mTokenList != null && mTokenList.size() > 0) {
                            Log.i(TAG, "run: mTokenList:" + mTokenList.size());
                            // Only the token field of the first row is used. The group request
                            // must wait for it, which is why getRobotGroupData is started here and
                            // not in parallel.
                            mMPSManager.saveMpsToken((String) mTokenList.get(0).get("token"));
                            getRobotGroupData();
                        } else {
                            mIMPSMainView.onFailed(mContext.getString(R.string.mps_not_find_server));
                            // The current group's label is changed to a message shown in place of
                            // a group name, and the group picker is disabled.
                            mIMPSMainView.getCurrGroup().setGroupName(mContext.getString(R.string.mps_robot_group_from_veldevel_is_null));
                            mIMPSMainView.setGroupButtonEnable(false);
                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mIMPSMainView.onFailed("初始化token信息异常");
                        mIMPSMainView.onFinishRequest();
                        Log.i(TAG, "accept: " + throwable.getMessage());
                    }
                })
                .onErrorResumeNext(Flowable.empty())
                .subscribe());
    }

    /**
     * Loads the group list with the access_token read from the mps_token preference. It publishes
     * the list to the view, makes the first group current and loads its first page.
     */
    public void getRobotGroupData() {
        mDisposable.add(Flowable.empty().doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription subscription) throws Exception {
                Map<String, Object> params = new HashMap<>();
                mSharedPreferencesUtil.readSharedPreferences(mContext);
                params.put("access_token", mSharedPreferencesUtil.getValue("mps_token", ""));
                params.put("qlink_id", mSharedPreferencesUtil.getValue("uid", 0));
                if (!params.isEmpty()) {
                    String jsonString = new JSONObject(params).toString();
                    Log.i(TAG, "获取机器人分组组名数据时传递参数:" + params.keySet());
                    mRobotGroup = mMPSManager.getJsonData(mMPSManager.getMPSServerIP()
                            + "/api/v1/qlink/robot/group", jsonString, 9);
                    Log.i(TAG, "获取机器人分组组名数据时返回总数:" + (mRobotGroup == null ? null : mRobotGroup.size()));
                }
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        mIMPSMainView.onSuccess();
                        mIMPSMainView.onFinishRequest();
                        // A null result leaves the view untouched. An empty list still enables the
                        // group button but starts no robot request.
                        if (mRobotGroup != null) {
                            List<RobotGroup> robotGroup = new ArrayList<>();
                            for (Map<String, Object> map : mRobotGroup) {
                                RobotGroup robotGroup1 = new RobotGroup();
                                robotGroup1.setGroupName((String) map.get("robot_group_name"));
                                // The cast expects robot_group_id to arrive as an Integer. Any
                                // other number type fails the cast and ends in doOnError.
                                robotGroup1.setGroupId((Integer) map.get("robot_group_id"));
                                robotGroup.add(robotGroup1);
                            }
                            mIMPSMainView.setGroupButtonEnable(true);
                            if (robotGroup.size() > 0) {
                                // On a device locale that is not Chinese, the two fixed group
                                // names sent by the server are replaced with the localized strings
                                // mps_robot_not_classfied and mps_all_groups.
                                if (!AndroidUtil.isChinese(mContext)) {
                                    for (RobotGroup robotGroup1:robotGroup) {
                                        String groupName = robotGroup1.getGroupName();
                                        if (groupName.equals("未分组")) {
                                            robotGroup1.setGroupName(mContext.getString(R.string.mps_robot_not_classfied));
                                        } else if (groupName.equals("全部分组")) {
                                            robotGroup1.setGroupName(mContext.getString(R.string.mps_all_groups));
                                        }
                                    }
                                }
                                // The current group is a new object copied from entry 0, not entry
                                // 0 itself. showRobotGroupMenu later renames the current group in
                                // place, and the copy keeps that from changing the list entry.
                                RobotGroup robotGroup1 = new RobotGroup();
                                robotGroup1.setGroupName(robotGroup.get(0).getGroupName());
                                robotGroup1.setGroupId(robotGroup.get(0).getGroupId());
                                mIMPSMainView.setCurrGroup(robotGroup1);
                                mIMPSMainView.setRobotGroupInfo(robotGroup);
                                Page page = mIMPSMainView.getCurrPage();
                                // Page index 1 is passed directly, so the first load of a group
                                // always replaces the list instead of appending to it.
                                getRobotList(page.getPageSize(), mIMPSMainView.getCurrGroup().getGroupId(), 1);
                            }
                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mIMPSMainView.onFailed("获取分组异常");
                        mIMPSMainView.onFinishRequest();
                        Log.i(TAG, "accept: " + throwable.getMessage());
                    }
                })
                .subscribe());
    }


    /**
     * Fetches one page of robots for a group. Page 1 replaces the view's list and later pages are
     * appended to it, then the page totals are updated from the response header.
     */
    public void getRobotList(int pageSize, int groupId, int pageIndex) {
        // A holder local to this call carries the result from the worker thread to the main-thread
        // handler. Because of it, overlapping calls do not read each other's result through a
        // shared field.
        final AtomicReference<List<Map<String, Object>>> robotListRef = new AtomicReference<>();
        mDisposable.add(Flowable.empty().doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription subscription) throws Exception {
                Map<String, Object> params = new HashMap<>();
                mSharedPreferencesUtil.readSharedPreferences(mContext);
                params.put("access_token", mSharedPreferencesUtil.getValue("mps_token", ""));
                params.put("gid", groupId);
                params.put("page_size", pageSize);
                params.put("page_index", pageIndex);
                // The type parameter is always sent as 0.
                params.put("type", 0);
                params.put("qlink_id", mSharedPreferencesUtil.getValue("uid", 0));
                if (!params.isEmpty()) {
                    String jsonString = new JSONObject(params).toString();
                    Log.i(TAG, "获取某个分组内机器人数据时传参:" + params.keySet());
                    robotListRef.set(mMPSManager.getJsonData(mMPSManager.getMPSServerIP()
                            + "/api/v1/qlink/robot/page", jsonString, 10));
                    Log.i(TAG, "run: 获取某个分组内机器人数据时返回总数:" + (robotListRef.get() == null ? null : robotListRef.get().size()));
                }
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        mIMPSMainView.onSuccess();
                        mIMPSMainView.onFinishRequest();
                        // The shared field is set only on the main thread, and only once this
                        // call's response has arrived.
                        mRobotList = robotListRef.get();
                        // Because && binds tighter than ||, this reads as null OR (at most a
                        // header row AND an empty adapter). A header-only response while the
                        // adapter already has rows therefore takes the else branch and appends
                        // nothing.
                        if (mRobotList == null || mRobotList.size() <= 1 && mIMPSMainView.getAdapter().getCount() <= 0) {
                            if (mIMPSMainView.getNullImg() != null && mIMPSMainView.getListView() != null && mIMPSMainView.getNullLayout() != null) {
                                mIMPSMainView.getNullLayout().setVisibility(View.VISIBLE);
                                mIMPSMainView.getListView().setVisibility(View.GONE);
                                mIMPSMainView.getNullImg().setImageResource(SmallHornOperationUtil.getRobotDataIconWhenIsNull(2, "test_b"));
                                if (mIMPSMainView.getNullTv() != null) {
                                    mIMPSMainView.getNullTv().setText(mContext.getString(R.string.data_is_null));
                                }
                            }
                            if (mIMPSMainView.getRobotCountTv() != null) {
                                // In the empty state the count label is reset to "0/0" directly,
                                // without going through setOnlineAndTotalDevicesData.
                                mIMPSMainView.getRobotCountTv().setText("0/0");
                            }
                        } else {
                            if (mIMPSMainView.getNullLayout() != null && mIMPSMainView.getListView() != null) {
                                mIMPSMainView.getNullLayout().setVisibility(View.GONE);
                                mIMPSMainView.getListView().setVisibility(View.VISIBLE);
                            }
                            // The page number stored in the view comes from the response header,
                            // not from the pageIndex argument.
                            Map<String, Object> map = mRobotList.get(0);
                            Integer currentPage = (Integer) map.get("page_index");
                            mIMPSMainView.getCurrPage().setCurrentPage(currentPage);
                            //total_page 字段实为机器人总数
                            int totalCount = (int) map.get("total_page");
                            // Ceiling division to get the page count. For example, 45 robots at 20
                            // per page gives 45 % 20 = 5, so 45 / 20 + 1 = 3 pages, while 40
                            // robots gives exactly 2.
                            int totalPage = 0;
                            if (totalCount % pageSize != 0) {
                                totalPage += (totalCount / pageSize + 1);
                            } else {
                                totalPage += (totalCount / pageSize);
                            }
                            mIMPSMainView.getCurrPage().setTotalPage(totalPage);
                            Log.i(TAG, "run: " + "总页数:" + totalPage + "，机器人总数:" + totalCount + ",当前页:" + pageIndex + "分组id:" + groupId);
                            List<Device> deviceList = new ArrayList<>();
                            for (int i = 1; i < mRobotList.size(); i++) { //下标从1开始
                                Map<String, Object> deviceMap = mRobotList.get(i);
                                Device device = new Device();
                                device.setName((String) deviceMap.get("robot_name"));
                                // A missing robot_online defaults to 1 and a missing robot_did
                                // defaults to 0. The other fields are cast from the row, so any of
                                // them can be null.
                                device.setOnline(deviceMap.get("robot_online") != null ? (int) deviceMap.get("robot_online") : 1);
                                device.setDevId((String) deviceMap.get("robot_devid"));
                                device.setDid(deviceMap.get("robot_did") != null ? (int) deviceMap.get("robot_did") : 0);
                                device.setOwner((String) deviceMap.get("robot_owner"));
                                device.setRemark((String) deviceMap.get("robot_remark"));
                                device.setRole((String) deviceMap.get("robot_role"));
                                device.setDevType((String) deviceMap.get("robot_devtype"));
                                // Every device fetched from the list starts with push status 0.
                                device.setPushStatus(0);
                                deviceList.add(device);
                            }
                            // This checks the page number from the response header just stored
                            // above. Page 1 swaps in a new list, and any later page extends the
                            // list the view already holds.
                            if (mIMPSMainView.getCurrPage().getCurrentPage() == 1) {
                                mIMPSMainView.setRobotList(deviceList);
                            } else {
                                mIMPSMainView.getRobotList().addAll(deviceList);
                            }
                            mIMPSMainView.updateUi();
                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mIMPSMainView.onFailed("获取组内机器人列表异常");
                        mIMPSMainView.onFinishRequest();
                        Log.i(TAG, "accept: " + throwable.getMessage());
                    }
                })
                .subscribe());
    }

    /**
     * Sets the view's count label to "online/total" for the devices currently in the view. A
     * device counts as online only when getOnline() is 3, so 5 devices with 2 of them at 3 gives
     * "2/5". A null or empty list leaves the label unchanged.
     */
    public void setOnlineAndTotalDevicesData() {
        List<Device> robotList = mIMPSMainView.getRobotList();
        int totalDevices = robotList == null ? 0 : robotList.size();
        if (robotList != null && robotList.size() > 0) {
            int onlineDevicesCount = 0;
            for (int i = 0; i < robotList.size(); i++) {
                if (robotList.get(i).getOnline() == 3) {
                    onlineDevicesCount++;
                }
            }
            mIMPSMainView.setCurrentGroupRobotListCount(new StringBuilder().append(onlineDevicesCount).append("/").append(totalDevices).toString());
        }
    }

    /**
     * Opens a bottom dialog listing the group names. It dims the activity while the dialog is open
     * and, when a group is chosen, makes it current and reloads from page 1. With no groups loaded
     * it only reports an error.
     */
    public void showRobotGroupMenu(String title) {
        List<RobotGroup> robotGroup = mIMPSMainView.getRobotGroup();
        if (robotGroup != null && robotGroup.size() > 0) {
            // The cast requires mContext to be an Activity. The window is dimmed to half alpha,
            // and each callback branch below restores it.
            ScreenUtil.setAlpha((Activity) mContext, 0.5f);
            // The arrays are rebuilt on every call, so they always match the list that the dialog
            // shows.
            GROUPNAME = new String[robotGroup.size()];
            GROUPID = new int[robotGroup.size()];
            for (int i = 0; i < robotGroup.size(); i++) {
                GROUPID[i] = robotGroup.get(i).getGroupId();
                GROUPNAME[i] = robotGroup.get(i).getGroupName();
            }
            MyDialog mMyDialog = new MyDialog(mContext, Arrays.asList(GROUPNAME), R.style.Theme_AppCompat, title, new MyDialog.DialogCallBack() {
                @Override
                public void callBack(List<String> selectedList, String content, int menuId) {
                    switch (menuId) {
                        // This menu id only restores the full window alpha.
                        case 18:
                            ScreenUtil.setAlpha((Activity) mContext, 1.0f);
                            break;
                        // This menu id applies the selection. It renames the current group to the
                        // chosen text, looks up its id and reloads, but only when the network is
                        // connected; otherwise it reports a network error.
                        case 17:
                            ScreenUtil.setAlpha((Activity) mContext, 1.0f);
                            if (NetworkUtil.isConnected(mContext)) {
                                mIMPSMainView.setGroupButtonEnable(true);
                                RobotGroup robotGroup = mIMPSMainView.getCurrGroup();
                                robotGroup.setGroupName(content);
                                mIMPSMainView.setCurrGroup(robotGroup);
                                // The loop does not break, so if two groups share a name, the id
                                // of the last match wins. If no name matches, the previous id is
                                // kept.
                                for (int j = 0; j < GROUPNAME.length; j++) {
                                    if (content.equals(GROUPNAME[j])) {
                                        mIMPSMainView.getCurrGroup().setGroupId(GROUPID[j]);
                                    }
                                }
                                Page page = mIMPSMainView.getCurrPage();
                                // The page is reset to 1 so that getRobotList replaces the old
                                // group's list instead of appending to it.
                                page.setCurrentPage(1);
                                getRobotList(page.getPageSize(), mIMPSMainView.getCurrGroup().getGroupId(), page.getCurrentPage());
                            } else {
                                mIMPSMainView.onFailed(mContext.getString(R.string.network_error));
                            }
                            break;
                    }
                }
            });
            mMyDialog.show();
            MPSUtils.setDialogLocationAtBottom(mMyDialog);
        } else {
            mIMPSMainView.onFailed(mContext.getString(R.string.mps_get_robot_group_error));
        }
    }

    /**
     * Opens the push screen and finishes this activity, so Back does not return here.
     */
    public void goIntoBusinessLib() {
        Intent intent =new Intent(mContext, MPSPushActivity.class);
        mContext.startActivity(intent);
        ((Activity)mContext).finish();
    }

    /**
     * Opens the push record screen and finishes this activity.
     */
    public void goIntoPushRecord() {
        Intent intent =new Intent(mContext, MPSPushRecordActivity.class);
        mContext.startActivity(intent);
        ((Activity)mContext).finish();
    }

    /**
     * Opens the uploading screen with a from extra naming this screen, then finishes this
     * activity.
     */
    public void toUploadingPage() {
        Intent intent = new Intent(mContext, UploadingActivity.class);
        intent.putExtra("from", "MPSMainActivity");
        mContext.startActivity(intent);
        ((Activity)mContext).finish();
    }

    /**
     * Opens the device detail screen with the device as a Parcelable extra. This activity is not
     * finished, so Back returns to the list.
     */
    public void goToDetail(Device device) {
        Intent intent = new Intent(mContext, MpsDeviceDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("device", device);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }
}
