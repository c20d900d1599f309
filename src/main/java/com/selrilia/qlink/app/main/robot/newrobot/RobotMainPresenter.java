/*
 * Coordinates the robot control screen. It builds the video and eye presenters and loads the
 * logged-in user and the chosen robot on a worker thread. Only then does it start both
 * sub-presenters on the main thread. It also sizes the video area, keeps the floating voice input
 * above the keyboard, swaps the two tabs and runs the robot picker dialog. The chosen robot's uid
 * is kept in preferences under choosen_robot_uid; it is written on selection and read at init.
 */
package com.selrilia.qlink.app.main.robot.newrobot;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BasePresenter;
import com.selrilia.qlink.app.main.robot.sanboteye.IVeldevelEyeView;
import com.selrilia.qlink.app.main.robot.sanboteye.VeldevelEyePresenter;
import com.selrilia.qlink.app.main.robot.sanboteye.videoplay.IVideoPlayView;
import com.selrilia.qlink.app.main.robot.sanboteye.videoplay.VideoPlayPresenter;
import com.selrilia.qlink.entity.JniResponse;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.manager.db.FriendDBManager;
import com.selrilia.qlink.util.CommonUtil;
import com.selrilia.qlink.util.LogUtils;
import com.selrilia.qlink.view.DeviceListDialog;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 新版机器人操作界面Presenter，视频播放和监控菜单分别交给VideoPlayPresenter和VeldevelEyePresenter
 */
public class RobotMainPresenter extends BasePresenter {

    private IRobotMainView mMainView;
    private VideoPlayPresenter mVideoPresenter;
    private VeldevelEyePresenter mEyePresenter;
    private FriendDBManager mFriendManager;

    public RobotMainPresenter(Context context, IRobotMainView mainView, IVideoPlayView videoView, IVeldevelEyeView eyeView) {
        super(context);
        mMainView = mainView;
        mVideoPresenter = new VideoPlayPresenter(videoView, context);
        mEyePresenter = new VeldevelEyePresenter(eyeView, context);
        mFriendManager = FriendDBManager.getInstance(mContext);
    }

    public VideoPlayPresenter getVideoPresenter() {
        return mVideoPresenter;
    }

    public VeldevelEyePresenter getVeldevelEyePresenter() {
        return mEyePresenter;
    }

    /**
     * 先读取登录用户和当前选中的机器人，再初始化监控菜单和视频（视频打开时要用到两者的uid）
     */
    public void doInit() {
        // The video area starts at portrait size with the eye tab highlighted, before any data is
        // loaded.
        caculateEyeContainer(false);
        setTabSelected(true);
        mDisposable.add(Flowable.just(1).map(new Function<Integer, UserInfo[]>() {
            @Override
            public UserInfo[] apply(Integer integer) throws Exception {
                UserInfo user = mFriendManager.queryByUid(CommonUtil.getUid(mContext), mContext);
                // If the user is not in the friend database, a bare UserInfo carrying only the uid
                // is used instead, so infos[0] is never null.
                if (user == null) {
                    user = new UserInfo();
                    user.setUid(CommonUtil.getUid(mContext));
                }
                return new UserInfo[]{user, queryChoosenDevice()};
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserInfo[]>() {
                    @Override
                    public void accept(UserInfo[] infos) throws Exception {
                        // infos[0] is the user and infos[1] the device; both are set before the
                        // sub-presenters start.
                        mMainView.setUserInfo(infos[0]);
                        setDevice(infos[1]);
                        mEyePresenter.doInit();
                        mVideoPresenter.doInit();
                    }
                }));
    }

    /**
     * 取上一次选中的机器人，没有则取第一个
     */
    private UserInfo queryChoosenDevice() {
        // Preferences are opened for reading here. The write paths below open them with
        // writeSharedPreferences and finish with commit.
        mPreference.readSharedPreferences(mContext);
        // -9999 marks that no robot was saved. It is also the uid of the empty result returned
        // below.
        int lastDeviceUid = mPreference.getValue("choosen_robot_uid", -9999);
        List<UserInfo> list = mFriendManager.queryAllRobot(mContext);
        // Example: saved 12 with robots 5 and 12 returns robot 12; saved 7 returns robot 5, the
        // first; no robots gives a UserInfo with uid -9999.
        if (list != null && list.size() != 0) {
            for (UserInfo info : list) {
                if (info.getUid() == lastDeviceUid) {
                    return info;
                }
            }
            return list.get(0);
        }
        UserInfo info = new UserInfo();
        info.setUid(-9999);
        return info;
    }

    private void setDevice(UserInfo info) {
        mMainView.setDeviceInfo(info);
        // The remark is shown when set; otherwise the nickname is shown.
        mMainView.getRobotName().setText(TextUtils.isEmpty(info.getRemark()) ? info.getNickname() : info.getRemark());
    }

    /**
     * 机器人设置命令的返回，交给监控菜单处理音量和灯光
     */
    public void solveRobotStatus(JniResponse response) {
        mEyePresenter.solveCmdResult(response);
    }

    public int getScreenHeight() {
        return mContext.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 悬浮语音输入框的高度，被遮挡的高度超过它即认为键盘已弹出
     */
    public int getVoiceTextHeight() {
        // Uses the declared layout height, not a measured one.
        return mMainView.getVoiceInputText().getLayoutParams().height;
    }

    /**
     * 把悬浮语音输入框放到键盘的正上方
     *
     * @param visibleBottom 窗口可见区域底部在屏幕上的位置
     */
    public void caculateVoiceInputView(int visibleBottom) {
        View inputView = mMainView.getVoiceInputText();
        int[] parentLocation = new int[2];
        ((View) inputView.getParent()).getLocationOnScreen(parentLocation);
        // setY is relative to the parent, so the parent's screen top is subtracted. Example: a
        // visible bottom of 1200, parent top of 200 and height of 100 give y 900, which puts the
        // view's bottom at screen position 1200.
        inputView.setY(visibleBottom - parentLocation[1] - inputView.getLayoutParams().height);
    }

    /**
     * 切换软键盘的显示
     */
    public void toggleSoftKeyBoard() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // With no flags, this shows the keyboard when it is hidden and hides it when it is
            // shown.
            imm.toggleSoftInput(0, 0);
        }
    }

    /**
     * 计算视频区域的大小：横屏铺满，竖屏按4:3
     */
    public void caculateEyeContainer(boolean isLand) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mMainView.getEyeContainer().getLayoutParams();
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        // Multiplying before dividing keeps integer precision: a width of 1080 gives a height of
        // 810.
        params.height = isLand ? LinearLayout.LayoutParams.MATCH_PARENT : mContext.getResources().getDisplayMetrics().widthPixels * 3 / 4;
        mMainView.getEyeContainer().setLayoutParams(params);
    }

    public void saveMaskFlag() {
        mPreference.writeSharedPreferences(mContext);
        mPreference.putValue("first_mask", false);
        mPreference.commit();
    }

    public void clickEyeBtn() {
        // Tapping the tab that is already shown does nothing.
        if (mMainView.getCurrentFragment() == RobotMainActivity.EYE_FRAGMENT) return;
        setTabSelected(true);
        mMainView.setCurrentFragment(RobotMainActivity.EYE_FRAGMENT);
        mMainView.switchToEyeFragment();
        mMainView.onSwitchContainer(true);
    }

    public void clickVoiceBtn() {
        if (mMainView.getCurrentFragment() == RobotMainActivity.VOICE_FRAGMENT) return;
        setTabSelected(false);
        mMainView.switchToVoiceFragment();
        mMainView.onSwitchContainer(false);
    }

    /**
     * The selected tab gets blue text on white and the other gets white text on blue, so the two
     * buttons always show opposite colours.
     */
    private void setTabSelected(boolean eyeSelected) {
        int blue = mContext.getResources().getColor(R.color.blueText);
        int white = mContext.getResources().getColor(R.color.colorWhite);
        mMainView.getLeftBtn().setTextColor(eyeSelected ? blue : white);
        mMainView.getLeftBtn().setBackgroundColor(eyeSelected ? white : blue);
        mMainView.getRightBtn().setTextColor(eyeSelected ? white : blue);
        mMainView.getRightBtn().setBackgroundColor(eyeSelected ? blue : white);
    }

    public void showDeviceDialog() {
        // The dialog is created and wired to the view's listeners once, then reused on later
        // calls.
        if (mMainView.getDeviceDialog() == null) {
            mMainView.setDeviceDialog(new DeviceListDialog(mContext));
            mMainView.getDeviceDialog().doInit(mMainView.getOnclickListener(), mMainView.getDeviceItemClickListener(), true);
        }
        // -9999 is sent when no device is set, matching the no-robot uid.
        mMainView.getDeviceDialog().setChoosenDeviceUid(mMainView.getDeviceInfo() == null ? -9999 : mMainView.getDeviceInfo().getUid());
        // The robot list loads on a worker thread while the dialog is already showing, and fills
        // in when the query returns.
        mDisposable.add(Flowable.just(1).map(new Function<Integer, ArrayList<UserInfo>>() {
            @Override
            public ArrayList<UserInfo> apply(Integer integer) throws Exception {
                return (ArrayList<UserInfo>) mFriendManager.queryAllRobot(mContext);
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<UserInfo>>() {
                    @Override
                    public void accept(ArrayList<UserInfo> infos) throws Exception {
                        mMainView.setDeviceList(infos);
                        if (mMainView.getDeviceDialog() != null)
                            mMainView.getDeviceDialog().updateDeviceRecyclerView(infos);
                    }
                }));
        mMainView.getDeviceDialog().show();
    }

    public void dismissDeviceDialog() {
        if (mMainView.getDeviceDialog() != null)
            mMainView.getDeviceDialog().dismiss();
    }

    /**
     * 选择了设备列表中的机器人
     */
    public void deviceListItemClick(UserInfo info) {
        dismissDeviceDialog();
        // Picking the robot already in use only closes the dialog.
        if (mMainView.getDeviceInfo() != null && mMainView.getDeviceInfo().getUid() == info.getUid()) {
            return;
        }
        LogUtils.e(null, "切换机器人 uid=" + info.getUid());
        mPreference.writeSharedPreferences(mContext);
        // Saved so that the next queryChoosenDevice picks this robot first.
        mPreference.putValue("choosen_robot_uid", info.getUid());
        mPreference.commit();
        setDevice(info);
        // The view is told only after the device info and the shown name have been updated.
        mMainView.onDeviceChange(info);
    }
}
