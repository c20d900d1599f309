/*
 * Shows an album's tracks in a refreshable list and relays play, pause, seek, skip, stop and
 * volume commands to a robot device. Construction shows a loading dialog, loads the robot list
 * from the friend database on a worker thread, and binds TrackAdapter, which reads mTrackList.
 * getData appends fetched pages and updateData merges a refreshed page. Every command is built by
 * clearing and filling the shared mParams map on the main thread; sendCmd wraps the type in
 * TaskParams, and sendTask copies the map and calls LifeUtil.sendCmd on a new thread, reporting
 * non-zero results through the view. Robot replies come back through handleResponse, and
 * startTimer must be paired with stopTimer or onRelease.
 */
package com.selrilia.qlink.app.main.life.ximalaya.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BasePresenter;
import com.selrilia.qlink.app.main.life.LifeConstant;
import com.selrilia.qlink.app.main.life.LifeUtil;
import com.selrilia.qlink.app.main.life.adapter.LifeBaseAdapter;
import com.selrilia.qlink.app.main.life.util.TaskParams;
import com.selrilia.qlink.app.main.robot.sanboteye.VeldevelEyePresenter;
import com.selrilia.qlink.entity.JniResponse;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.manager.ErrorMsgManager;
import com.selrilia.qlink.manager.db.FriendDBManager;
import com.veldevel.lib.util.ToastUtil;
import com.veldevel.net.SettingParams;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.reactivestreams.Subscription;

/**
 * mDisposable, mPreference, mSeqMap, getSeq and getObject are not declared here and are inherited
 * from BasePresenter.
 */
public class XimalayaDetailPresenter extends BasePresenter {
    private XimalayaDetailView mView;
    private Context mContext;
    /**
     * Also sets the requested page length in LifeUtil.getCommonRequest, and is multiplied by
     * currentPage for the pageSize sent on item clicks.
     */
    private static final int PAGE_SIZE = 15;// 一页多少条音频数据

    /**
     * Once OnItemClick picks a new item, this is set to true and nothing in this class resets it;
     * getView then highlights selectedIndex instead of currPageIndex.
     */
    private boolean isClick;// 判断item是否被点击
    /**
     * Holds the latest value returned by LifeUtil.sendCmd and is written on worker threads. A
     * command type outside both case groups returns whatever the field already holds, which is -1
     * before any send.
     */
    private int result = -1;
    /**
     * Set by chooseDevice to the saved robot uid, to the last listed robot's uid, or to -1 when
     * there is no device.
     */
    private int uid = 0;
    /**
     * It is only read by the timer tick, and while it is 0 each tick also asks the robot for its
     * volume.
     */
    private int mMaxVolume = 0;
    /**
     * This is a 1-based page number. doLoadMore increments it before fetching, and both getData
     * and updateData send this field as the "page" value.
     */
    int currentPage = 1;
    private TrackAdapter mAdapter;
    private XmPlayerManager mPlayerManager;
    private boolean mLoading = false;
    /**
     * Set from robot messages in handPlay and moved by previous and next only when isInPlayList is
     * set. When no item has been clicked, getView highlights this row.
     */
    private int currPageIndex = -1;// 播放位置
    /**
     * handPlay overwrites it with the message's pageSize, which is -1 when that key is missing,
     * and persists it as "currPageSize".
     */
    private int currPageSize = PAGE_SIZE;// 默认每页显示项目为15项
    /**
     * This is the position passed to OnItemClick, one more than the adapter's selectedIndex, so
     * clicking pos 3 selects adapter row 2.
     */
    private int currentPosition = 0;

    /**
     * Captured once in doInit, and used as the title of any track whose own title is empty.
     */
    private String temp = "";
    private Timer mTimer;
    private TimerTask mTask;
    /**
     * Stays null until the first non-empty page arrives, and then becomes the one list that
     * getData appends to, updateData merges into, and TrackAdapter reads.
     */
    private TrackList mTrackList = null;

    /**
     * Payload for the next command sent to the robot, only touched on the main thread. Each sender
     * clears it, puts its own keys, then calls sendCmd; sendTask hands a copy of it to
     * LifeUtil.sendCmd on a worker thread.
     */
    Map<String, Object> mParams = new HashMap<>();
    /**
     * Filled once by getDeviceList with one map per robot. OnItemClick sends a play command only
     * when this list is non-empty.
     */
    List<Map<String, Object>> deviceList = new ArrayList<>();
    /**
     * Chooses between album data stored in preferences and the view's current album in putExtra,
     * OnItemClick and doLoadMore, and also decides whether previous and next move currPageIndex.
     */
    private boolean isInPlayList;

    /**
     * Runs doInit, which binds the adapter and shows the dialog, so the presenter must be built on
     * the main thread.
     */
    public XimalayaDetailPresenter(Context context, XimalayaDetailView view) {
        super(context);
        mContext = context;
        mView = view;
        doInit();
    }

    private void doInit() {
        // mTrackList is always null at construction, so the loading dialog is shown. getData
        // closes it on error or on success.
        if (mTrackList == null) {
            mView.showViewDialog();
        }
        // Read once here, so a later change to the view's album name does not update the fallback
        // title.
        temp = mView.getAlbumName(); // 专辑名，音频无标题时显示

        // Asynchronous, so deviceList can still be empty when the first item click arrives, and
        // that click then only updates the UI.
        getDeviceList();

        mView.getRefreshView().setOverScrollMode(View.OVER_SCROLL_NEVER);

        // The adapter is bound before any data exists, and its getCount returns 0 while mTrackList
        // is null.
        mAdapter = new TrackAdapter();
        mView.getRefreshView().setAdapter(mAdapter);

        LifeUtil.getCommonRequest(mContext, PAGE_SIZE);
        // The player is used for the local seek in playProgressChange, and is stopped and released
        // in onRelease.
        mPlayerManager = XmPlayerManager.getInstance(mContext);
    }

    /**
     * 停止定时同步
     */
    public void stopTimer() {
        // Null checks let this run when nothing is scheduled, and clearing both references lets
        // startTimer create fresh ones, since a cancelled Timer cannot be scheduled again.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
    }

    /**
     * 定时同步音量和播放进度
     */
    public void startTimer() {
        // Cancels any earlier timer first, so repeated starts leave only one timer running.
        stopTimer();

        mTimer = new Timer();
        mTask = new TimerTask() {
            @Override
            public void run() {
                // The tick's commands go out on the main thread, where every other sender fills
                // mParams, so none clears the map while another fills or copies it.
                AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                    @Override
                    public void run() {
                        if (mMaxVolume == 0) {
                            //获取可播放音量
                            synchronousVolume();
                        }

                        mParams.clear();
                        // The tick sends command 1049602 with an empty payload.
                        sendCmd(1049602);
                    }
                });
            }
        };
        // First run after 1 s, then every 3 s; the Timer thread hands each tick to the main thread.
        mTimer.schedule(mTask, 1000, 3000);
    }

    public void onUpdateVolumeValue(final int progress) {
        // Flowable.empty emits no items. doOnSubscribe fills the params and doOnComplete sends
        // the command, both at once on the calling main thread, so nothing clears the map between.
        mDisposable.add(Flowable.empty()
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        mParams.clear();
                        // The caller's progress value is sent unchanged under "volume", and
                        // sendTask copies the map before the worker runs.
                        mParams.put("volume", progress);
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        sendCmd(VeldevelEyePresenter.VELDEVEL_VOLUME_SET_REQUEST_CMD);
                    }
                }).subscribe());
    }

    private void synchronousVolume() {
        // Refresh and load-more call this from worker threads; the map is filled on the main
        // thread.
        AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                mParams.clear();
                // The volume request carries an empty payload.
                sendCmd(VeldevelEyePresenter.VELDEVEL_VOLUME_GET_REQUEST_CMD);
            }
        });
    }

    /**
     * 发送指令
     */
    private void sendCmd(int typeId) {
        // Only the command type is set here; the payload is whatever mParams holds at this moment,
        // so callers must clear and fill it first.
        TaskParams taskParam = new TaskParams();
        taskParam.setCmd(typeId);
        sendTask(taskParam);
    }

    /**
     * 执行后台下发子线程
     */
    private void sendTask(TaskParams taskParams) {
        // The copy is taken on the calling thread, so clearing or refilling mParams for a later
        // command cannot change this one.
        final Map<String, Object> params = new HashMap<>(mParams);
        // The single item only serves to run map on a new thread, with the result delivered back
        // on the main thread.
        mDisposable.add(Flowable.just(Integer.valueOf(1))
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        // Both case groups do the same thing: they take a sequence number from
                        // getSeq and send the copied params for the current uid constant.
                        switch (taskParams.getCmd()) {
                            case 1049600:
                            case 1049601:
                            case 1049602:
                            case 1049603://暂停、播放
                            case 1049604://上一首
                            case 1049605://下一首
                            case 1049606://停止
                                long seq = getSeq(taskParams);
                                result = LifeUtil.sendCmd(taskParams, LifeConstant.CURRENT_UID, seq, params);
                                break;

                            case VeldevelEyePresenter.VELDEVEL_VOLUME_GET_REQUEST_CMD:
                            case VeldevelEyePresenter.VELDEVEL_VOLUME_GET_RESPONSE_CMD:
                            case VeldevelEyePresenter.VELDEVEL_VOLUME_SET_REQUEST_CMD:
                                long seqLong = getSeq(taskParams);
                                result = LifeUtil.sendCmd(taskParams, LifeConstant.CURRENT_UID, seqLong, params);
                                break;
                        }
                        return result;
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // Zero means the send succeeded. Any other code is turned into a message
                        // by ErrorMsgManager and shown through onFailed.
                        if (integer != 0) {
                            mView.onFailed(ErrorMsgManager.getString(mContext, integer));
                        }
                    }
                }));
    }

    /**
     *  获取机器人的UID
     */
    private void getDeviceList() {
        // The database query runs on a new thread, and the device maps are built and stored on the
        // main thread.
        mDisposable.add(Flowable.just(Integer.valueOf(1))
                .map(new Function<Integer, List<UserInfo>>() {
                    @Override
                    public List<UserInfo> apply(Integer integer) throws Exception {
                        return FriendDBManager.getInstance(mContext).queryRobot();
                    }
                }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<UserInfo>>() {
                    @Override
                    public void accept(List<UserInfo> userInfos) throws Exception {
                        String name;
                        // A null or empty robot list shows no_device and skips chooseDevice.
                        if (userInfos != null && userInfos.size() > 0) {
                            for (UserInfo ui : userInfos) {
                                Map<String, Object> m = new HashMap<>();
                                m.put("device_img", R.mipmap.ic_veldevel_default_icon);
                                // The nickname wins when it is non-empty: account "a1" with
                                // nickname "Bob" shows "Bob", and with an empty nickname it shows
                                // "a1".
                                name = ui.getAccount();
                                String nick_name = ui.getNickname();
                                if (!TextUtils.isEmpty(nick_name)) {
                                    name = nick_name;
                                }
                                m.put("device_name", name);
                                m.put("count", 0);
                                m.put("uid", ui.getUid());
                                m.put("device_operate", R.mipmap.icon_wifi);
                                m.put("device_qlink", ui.getAccount());
                                // Entries are appended, not replaced; doInit is the only caller in
                                // this class, so the list is filled once.
                                deviceList.add(m);
                            }
                            chooseDevice(deviceList);
                        } else {
                            mView.onFailed(mContext.getString(R.string.no_device));
                        }
                    }
                }));
    }

    /**
     * 选择设备
     */
    private void chooseDevice(List<Map<String, Object>> deviceList) {
        if (deviceList != null && deviceList.size() > 0) {
            mPreference.readSharedPreferences(mContext);

            // 判断获取页面选择机器人的UID
            uid = mPreference.getValue("choosen_robot_uid", -9999);

            //检查选中设备
            boolean hasUid = false;
            for (Map<String, Object> m : deviceList) {
                if ((int)m.get("uid") == uid) {
                    hasUid = true;
                    break;
                }
            }

            // When the saved uid is not in the list, the last robot is used; for example, saved
            // uid 9 and listed uids 5 and 7 give uid 7.
            if (!hasUid) {
                uid = (int) deviceList.get(deviceList.size() - 1).get("uid");
            }
        } else {
            mView.onFailed(mContext.getString(R.string.no_device));
            // -1 marks that no device is available.
            uid = -1;
        }
    }

    /**
     * 调用接口获取专辑
     */
    public void getData(String albumId, int currentPage) {
        // Only one track request at a time. The flag is cleared in onSuccess, whether or not the
        // returned page had any tracks, and in onError.
        if (mLoading) {
            return;
        }
        mLoading = true;

        Map<String, String> map =new HashMap<>();
        map.put("album_id", albumId);
        map.put("sort", "asc");
        // The page sent is the currentPage field, which doLoadMore has already incremented, not
        // the method argument.
        map.put("page", String.valueOf(this.currentPage));

        CommonRequest.getTracks(map, new IDataCallBack<TrackList>() {
            @Override
            public void onSuccess(TrackList trackList) {
                // An empty or missing page leaves the list unchanged, but it still closes the
                // dialog and clears mLoading.
                if (trackList != null && trackList.getTracks() != null && trackList.getTracks().size() != 0) {
                    // The first page becomes the shared list itself, and later pages are appended
                    // to it in place, with no duplicate check.
                    if (mTrackList == null){
                        mTrackList = trackList;
                    }else {
                        for (Track track: trackList.getTracks()){
                            mTrackList.getTracks().add(track);
                        }
                    }

                    mAdapter.notifyDataSetChanged();
                }
                mView.closeViewDialog();
                mLoading = false;
            }

            @Override
            public void onError(int i, String s) {
                mView.closeViewDialog();
                mLoading = false;
            }
        });
    }

    /**
     * 处理手机提交信息
     */
    public void handPlay(JSONObject jsonObject) {
        // Defaults to the current selection, so a message without "index" leaves the highlight
        // alone.
        int index = jsonObject.optInt("index", mAdapter.selectedIndex);
        // When the message has no pageSize, -1 is stored in both currPageSize and preferences.
        int pageSize = jsonObject.optInt("pageSize", -1);
        currPageIndex = index;
        currPageSize = pageSize;
        mPreference.writeSharedPreferences(mContext);
        mPreference.putValue("currPageSize", currPageSize);
        mPreference.commit();

        // Only a changed index resets the seek bar, re-enables the play button and redraws the
        // list.
        if (index != mAdapter.selectedIndex) {
            mView.getPlaySeekView().setProgress(0);
            mView.getPlayBtn().setEnabled(true);
            mAdapter.selectedIndex = index;
            mAdapter.notifyDataSetChanged();
        }
    }

    public void handPosSet() {
        mPreference.readSharedPreferences(mContext);
        // Gives -1 when nothing was stored, and SeekBar clamps a value below its minimum to that
        // minimum.
        int pos = mPreference.getValue("setCurPos", -1);
        if (!TextUtils.isEmpty(pos + "")) {
            mView.getPlaySeekView().setProgress(pos);
        }
    }

    /**
     * 播放进度改变
     */
    public void playProgressChange(SeekBar seekbar) {
        // 播放进度拖动
        mPlayerManager.seekToByPercent(seekbar.getProgress() / (float) seekbar.getMax());

        // The local player has already seeked by fraction, for example progress 30 with max 100
        // gives 0.3; the robot gets the raw progress under "currPos" through command 1049601.
        mParams.clear();
        mParams.put ("currPos", seekbar.getProgress());
        sendCmd(1049601);

        // Stored as "setCurPos", which handPosSet reads back into the seek bar.
        mPreference.writeSharedPreferences(mContext);
        mPreference.putValue("setCurPos", seekbar.getProgress());
        mPreference.commit();
    }

    /**
     * stopPlay calls this right after queuing the stop command, so the command has already been
     * copied and sent before release.
     */
    public void onRelease() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mPlayerManager != null) {
            mPlayerManager.stop();
            mPlayerManager.release();
        }
        mView.release();
    }

    /**
     * 根据返回的索引更新选中项
     */
    public void handNext(SettingParams obj) {
        if (obj != null) {
            String params = obj.getParams();
            try {
                // The play button is disabled while the params are parsed. If they are not valid
                // JSON, the constructor throws before the re-enable, and the button stays
                // disabled.
                mView.getPlayBtn().setEnabled(false);
                JSONObject jsonObject = new JSONObject(params);
                if (jsonObject != null) {
                    int index = jsonObject.optInt("index", mAdapter.selectedIndex);
                    mView.getPlayBtn().setEnabled(true);

                    mAdapter.selectedIndex = index;
                    mAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 停止播放
     */
    public void stopPlay() {
        // Sends the stop command with an empty payload, and then tears down the timer, player and
        // view.
        mParams.clear();
        sendCmd(1049606);
        onRelease();
    }

    /**
     * 如果选中依然显示以前专辑信息写入xml多次读取显示，若未选中使用当前传来的数据
     */
    public Intent putExtra() {
        Intent intent = new Intent(mContext, XimalayaDetailInfoActivity.class);

        // A playlist entry shows the album saved in preferences, with "" for any missing key;
        // otherwise it shows the album the view currently holds.
        if (isInPlayList) {
            mPreference.readSharedPreferences(mContext);
            intent.putExtra("album_title",mPreference.getValue("albumName", ""));
            intent.putExtra("album_tag", mPreference.getValue("albumTag", ""));
            intent.putExtra("album_info", mPreference.getValue("albumInfo", ""));
        } else {
            intent.putExtra("album_title", mView.getAlbumName());
            intent.putExtra("album_tag",mView.getAlbumTag());
            intent.putExtra("album_info", mView.getAlbumInfo());
        }
        return intent;
    }

    /**
     * 上一首
     */
    public void handPreClick() {
        // Moving back needs currentPosition, currPageIndex and selectedIndex all above 0. With
        // currPageIndex still at its default of -1, every press shows first_item_song.
        if (currentPosition > 0) {
            if (currPageIndex > 0) {
                if (mAdapter.selectedIndex > 0) {
                    mAdapter.selectedIndex = mAdapter.selectedIndex - 1;
                    currentPosition = currentPosition - 1;
                    ToastUtil.show(mContext, mContext.getString(R.string.pre));
                    mAdapter.notifyDataSetChanged();
                    mView.getPlaySeekView().setProgress(0);
                    mParams.clear();
                    mView.showViewDialog();
                    // The previous-track command carries an empty payload, and the dialog stays
                    // open until the view closes it.
                    sendCmd(1049604);
                    if (isInPlayList) {
                        currPageIndex = currPageIndex - 1;
                        if (currPageIndex == -1) {
                            currPageIndex = 0;
                        }
                    }
                    // Returning here skips the first-item toast that follows.
                    return;
                }
            }
            ToastUtil.show(mContext, mContext.getString(R.string.first_item_song));
        } else {
            ToastUtil.show(mContext, mContext.getString(R.string.first_item_song));
        }
    }

    /**
     * 直接启动播放
     */
    public void sendPlayCmd() {
        // Starts from page 1 with currPageSize items, the saved album id ("" if none), the current
        // position and list-loop mode, which is sent as its string form.
        mParams.clear();
        mPreference.readSharedPreferences(mContext);
        mParams.put("albumId", mPreference.getValue("albumId", ""));
        mParams.put("sort", "asc");
        mParams.put("currentPage", 1);
        mParams.put("pageSize", currPageSize);
        mParams.put("currentPosition", currentPosition);
        mParams.put("playModel", "" + XmPlayListControl.PlayMode.PLAY_MODEL_LIST_LOOP);
        sendCmd(1049600);
    }

    /**
     * 暂停
     */
    public void sendPauseCmd(boolean flag) {
        mParams.clear();
        mParams.put("flag", flag);
        sendCmd(1049603);
    }

    /**
     * 下一首.音乐播放
     */
    public void handNextClick() {
        // No upper bound is checked here; a selectedIndex past the last row matches no row in
        // getView, so nothing is highlighted.
        mAdapter.selectedIndex = mAdapter.selectedIndex + 1;
        currentPosition = currentPosition+1;
        mAdapter.notifyDataSetChanged();

        mView.getPlaySeekView().setProgress(0);
        mView.showViewDialog();
        mParams.clear();
        sendCmd(1049605);
        ToastUtil.show(mContext, mContext.getString(R.string.next));

        if (isInPlayList) { // 在播放列表中点击下一首
            // Only a playlist entry moves currPageIndex, which getView uses to highlight a row
            // before any click.
            currPageIndex = currPageIndex + 1;
        }
    }

    /**
     * 点击item播放和暂停
     */
    public void OnItemClick(int pos) {
        mParams.clear();
        boolean flag = mView.getFlag();
        // Clicking the current item toggles play and pause. When the view flag is false, it
        // becomes true, the play icon shows and "flag" false is sent; otherwise the reverse
        // happens. Both cases send command 1049603.
        if (currentPosition == pos) {//判断当前点击item
            if (!flag) {
                // 暂停
                mView.setFlag(true);
                mView.getPlayBtn().setImageResource(R.mipmap.icon_play);
                mParams.put("flag", false);
                ToastUtil.show(mContext, mContext.getString(R.string.pause));
            } else {
                // 开始播放
                mView.setFlag(false);
                mView.getPlayBtn().setImageResource(R.mipmap.icon_stop);
                mParams.put("flag", true);
                ToastUtil.show(mContext, mContext.getString(R.string.start_play));
            }
            currentPosition = pos;
            // This branch sets selectedIndex without notifyDataSetChanged, so the list is not
            // redrawn here.
            mAdapter.selectedIndex = pos-1;
            sendCmd(1049603);
        } else {
            // 播放详情
            mView.getPlaySeekView().setProgress(0);
            mView.getPlayBtn().setImageResource(R.mipmap.icon_stop);
            // From now on getView highlights selectedIndex instead of currPageIndex.
            isClick = true;
            currentPosition = pos;
            mAdapter.selectedIndex = pos-1;
            mAdapter.notifyDataSetChanged();
            mView.getPlayLayout().setVisibility(View.VISIBLE);

            // With no robots loaded, the click only updates the list and play bar, and no command
            // is sent.
            if (deviceList == null || deviceList.size() == 0) {
                return;
            } else {
                mView.setFlag(false);
                mParams.clear();
                if (isInPlayList) {
                    mPreference.readSharedPreferences(mContext);
                    mParams.put("albumId", mPreference.getValue("albumId", ""));
                    mParams.put("sort", "asc");
                    mParams.put("currentPage", 1);
                    mParams.put("pageSize", currPageSize);
                    mParams.put("currentPosition", currentPosition);
                    mParams.put("playModel", "" + XmPlayListControl.PlayMode.PLAY_MODEL_LIST_LOOP);//列表循环
                } else {
                    mParams.put("albumId", mView.getAlbumId());
                    mParams.put("sort", "asc");
                    mParams.put("currentPage", 1);
                    // Covers every page loaded so far, for example 15 × 3 = 45 after two load-more
                    // calls, so currentPosition falls inside the robot's list.
                    mParams.put("pageSize", PAGE_SIZE*currentPage);
                    mParams.put("currentPosition", currentPosition);
                    mParams.put("playModel", "" + XmPlayListControl.PlayMode.PLAY_MODEL_LIST_LOOP);//列表循环
                }

                //存储
                if (isInPlayList) {
                    mPreference.readSharedPreferences(mContext);
                    String albumInfo = mPreference.getValue("albumInfo", "");
                    String albumId = mPreference.getValue("albumId", "");
                    String albumTag = mPreference.getValue("albumTag", "");
                    String albumName = mPreference.getValue("albumName", "");
                    mPreference.writeSharedPreferences(mContext);
                    mPreference.putValue("albumInfo", albumInfo);
                    mPreference.putValue("albumId", albumId);
                    mPreference.putValue("albumName", albumName);
                    mPreference.putValue("albumTag", albumTag);
                    mPreference.commit();
                } else {
                    // Otherwise the view's album becomes the saved one, which putExtra and
                    // sendPlayCmd later read.
                    mPreference.writeSharedPreferences(mContext);
                    mPreference.putValue("albumInfo", mView.getAlbumInfo());
                    mPreference.putValue("albumId", mView.getAlbumId());
                    mPreference.putValue("albumName", mView.getAlbumName());
                    mPreference.putValue("albumTag", mView.getAlbumTag());
                    mPreference.commit();
                }

                // Sends the play command with the whole map built above.
                sendCmd(1049600);

                ToastUtil.show(mContext, mContext.getString(R.string.send_to_veldevel));
            }
        }
    }

    /**
     * 下拉刷新数据
     */
    public void doRefresh() {
        // Because of subscribeOn, doOnSubscribe runs on a new thread, so the 1.5 s sleep and
        // updateData run off the main thread. After observeOn, doOnComplete hides the header on
        // the main thread.
        mDisposable.add(Flowable.empty()
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        synchronousVolume(); // 同步可播音量
                        SystemClock.sleep(1500);// 刷新速度放慢

                        // When the album id is empty, the fetch is skipped but the header is still
                        // hidden.
                        if (!mView.getAlbumId().equals("") && !"".equals(mView.getAlbumId())) {
                            updateData(mView.getAlbumId(), 1);
                        }
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        if (mView.getRefreshView() != null) {
                            mView.getRefreshView().hideHeaderView();
                        }
                    }
                }).subscribe());
    }

    private void updateData(String albumId, int currentPage) {
        // Shares mLoading with getData, so a refresh and a load-more never have requests open at
        // the same time.
        if (mLoading) {
            return;
        }
        mLoading = true;

        Map<String, String> map =new HashMap<>();
        map.put("album_id", albumId);
        map.put("sort", "asc");
        // Like getData, it sends the currentPage field rather than the argument.
        map.put("page", String.valueOf(this.currentPage));

        CommonRequest.getTracks(map, new IDataCallBack<TrackList>() {
            @Override
            public void onSuccess(TrackList trackList) {
                int size = (trackList != null && trackList.getTracks() != null) ? trackList.getTracks().size() : 0;
                if (trackList != null && trackList.getTracks() != null && trackList.getTracks().size() != 0) {
                    if (mTrackList == null) {
                        mTrackList = trackList;
                    } else {
                        if (size > 0) {
                            List<Track> list = new ArrayList<Track>();
                            for (int i = 0; i < size; i++) {
                                if (trackList != null && trackList.getTracks().size() != 0) {
                                    Track tk = trackList.getTracks().get(i);
                                    list.add(tk);
                                }
                            }
                            // A fetched track is added only when no loaded track has the same
                            // radio id. With loaded ids {10, 11} and fetched {11, 12}, only 12 is
                            // added.
                            for (int j = 0; j < size; j++) {
                                boolean loaded = false;
                                for (Track track : mTrackList.getTracks()) {
                                    loaded |= track.getRadioId() == list.get(j).getRadioId();
                                }
                                if (!loaded) {
                                    mTrackList.getTracks().add(list.get(j));
                                }
                            }
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
                // Cleared after every successful reply, whether or not anything was merged.
                mLoading = false;
            }

            @Override
            public void onError(int i, String s) {
                mLoading = false;
            }
        });
    }

    /**
     * 上拉加载更多
     */
    public void doLoadMore() {
        mDisposable.add(Flowable.empty()
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        synchronousVolume(); // 同步可播放音量
                        SystemClock.sleep(1500); // 刷新速度放慢
                        // The page number is incremented before the request is made, but not
                        // while a load is still running, since getData would then return early.
                        if (mLoading) {
                            return;
                        }
                        // For example, page 1 becomes 2 before the fetch below.
                        currentPage = currentPage+1;

                        if (!mView.getAlbumId().equals("") && !"".equals(mView.getAlbumId())) {
                            if (isInPlayList) {
                                mPreference.readSharedPreferences(mContext);
                                // For a playlist entry, the page argument is derived from the
                                // stored page size: 30 / 15 + 1 = 3.
                                getData(mPreference.getValue("albumId",""), currPageSize/PAGE_SIZE+1);
                            } else {
                                getData(mView.getAlbumId(), currentPage);
                            }
                        }
                    }
                }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        if (mView.getRefreshView() != null) {
                            mView.getRefreshView().hideFooterView();
                        }
                    }
                }).subscribe());
    }

    public void handleResponse(JniResponse responset) {
        if (responset != null) {
            // A reply whose seq has no pending entry is treated as success and nothing else
            // happens.
            if (getObject(responset.getSeq()) == null) {
                mView.onSuccess();
                return ;
            }

            // The pending entry is removed before the result is checked, so each seq is handled
            // once.
            mSeqMap.remove(responset.getSeq());
            if (responset.getResult() != 0) { // 处理失败
                if (responset.getObj() == null) {
                    mView.onFailed(ErrorMsgManager.getString(mContext, responset.getResult()));
                } else {
                    int type = ((SettingParams)responset.getObj()).getType();
                    // Only the listed command types report a failure; a failed reply of any other
                    // type is dropped without a message.
                    switch (type) {
                        case 1049601:
                        case 1049602:
                        case 1049600:
                        case 1049603://暂停、播放
                        case 1049606://停止
                        case 1049604://上一首
                        case 1049605://下一首
                        case VeldevelEyePresenter.VELDEVEL_VOLUME_GET_REQUEST_CMD:
                        case VeldevelEyePresenter.VELDEVEL_VOLUME_GET_RESPONSE_CMD:
                        case VeldevelEyePresenter.VELDEVEL_VOLUME_SET_REQUEST_CMD:
                            mView.onFailed(ErrorMsgManager.getString(mContext, responset.getResult()));
                            break;
                    }
                }
            } else { // 成功
                mView.onSuccess();
                // On success the view gets the reply object as it is.
                mView.setResult(responset.getObj());
            }
        } else {
            // A null response is treated as success.
            mView.onSuccess();
        }
    }

    /**
     * Caches the row's views in the row's tag, so recycled rows skip the lookups.
     */
    class Holder {
        private ViewGroup content;
        private TextView albumInfo, albumPlayCount, albumTime;
        private ImageView albumPlayBtn;
    }

    public class TrackAdapter extends LifeBaseAdapter {
        /**
         * An adapter row index, one less than the position passed to OnItemClick.
         */
        int selectedIndex;

        @Override
        public int getCount() {
            if (mTrackList != null && mTrackList.getTracks() != null) {
                return mTrackList.getTracks().size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // The list only asks for positions below getCount, which is 0 while mTrackList is
            // null.
            return mTrackList.getTracks().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View rootView = null;
            Holder holder = null;
            if (convertView == null) {
                holder = new Holder();
                rootView = LayoutInflater.from(mContext).inflate(R.layout.albums_detaillist_item_2, null);
                holder.content = (ViewGroup) rootView;
                holder.albumInfo = $ (rootView, R.id.tv_album_detail_info);
                holder.albumPlayCount = $ (rootView, R.id.tv_album_detail_playCount);
                holder.albumTime = $ (rootView, R.id.tv_album_detail_time);
                holder.albumPlayBtn = $ (rootView, R.id.iv_play_detail_btn);
                rootView.setTag(holder);
            } else {
                rootView = convertView;
                holder = (Holder) convertView.getTag();
            }

            Track track = mTrackList.getTracks().get(position);

            holder.albumPlayCount.setText(track.getPlayCount() + "");
            holder.albumInfo.setText(TextUtils.isEmpty(track.getTrackTitle())? temp: track.getTrackTitle());

            // The duration is treated as seconds: 3725 gives h 1, m 2, s 5, shown as "1:02:05",
            // and 125 gives "02:05" with no hour part.
            int time = track.getDuration();
            int h=time/3600;
            int m=time%3600/60;
            int s=time%3600%60;
            String timeStr = (h == 0? "": h+":") + (m < 10? "0"+m: m) + ":" + (s < 10? "0"+s:s);
            holder.albumTime.setText(timeStr);
            // After any item click, the highlight follows selectedIndex; before that, it follows
            // currPageIndex and only for a playlist entry.
            if (isClick) {
                if (selectedIndex == position) {
                    holder.albumPlayBtn.setImageResource(R.mipmap.play);
                    holder.content.setBackgroundResource(R.color.activity_toolbar_bg);
                } else {
                    holder.albumPlayBtn.setImageResource(R.mipmap.icon_album_play);
                    holder.content.setBackgroundColor(Color.WHITE);
                }
            } else {
                holder.albumPlayBtn.setImageResource(R.mipmap.icon_album_play);
                if (isInPlayList && position == currPageIndex) {
                    holder.albumPlayBtn.setImageResource(R.mipmap.play);
                    holder.content.setBackgroundResource(R.color.activity_toolbar_bg);
                } else {
                    holder.albumPlayBtn.setImageResource(R.mipmap.icon_album_play);
                    holder.content.setBackgroundColor(Color.WHITE);
                }
            }
            return rootView;
        }
    }
}
