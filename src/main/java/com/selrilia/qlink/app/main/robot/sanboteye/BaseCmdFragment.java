/*
 * Shared base for the robot command panels. A panel gets the current robot and command version
 * through the FragmentCallBack set by its host, then builds a RobotCmd or a Settings object. It
 * sends the command through NetApi on a new thread and shows any non-zero result as an error toast
 * on the main thread. All sends are tracked in one CompositeDisposable, which is cleared in
 * onDestroy.
 */
package com.selrilia.qlink.app.main.robot.sanboteye;

import android.support.v4.app.Fragment;

import com.selrilia.qlink.entity.FragmentCallBack;
import com.selrilia.qlink.manager.ErrorMsgManager;
import com.selrilia.qlink.util.LogUtils;
import com.selrilia.qlink.view.ShowToastImpl;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.net.NetApi;
import com.veldevel.net.RobotCmd;
import com.veldevel.net.Settings;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * 机器人操作界面下各命令面板的公共部分：持有界面回调，向当前机器人发送动作或设置命令
 */
public abstract class BaseCmdFragment extends Fragment {

    /**
     * Must be set before any command is sent; without it, hasDevice returns false and nothing goes
     * out.
     */
    protected FragmentCallBack mCallBack;
    protected CompositeDisposable mDisposable = new CompositeDisposable();

    public void setCallBack(FragmentCallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * 设备是否可用，不可用时不发送命令
     */
    protected boolean hasDevice() {
        if (mCallBack == null || mCallBack.getDeviceInfo() == null) {
            LogUtils.e(null, "未获取到当前设备!! device=" + (mCallBack == null ? "callback null" : "device null"));
            return false;
        }
        return true;
    }

    /**
     * 生成发给当前机器人的动作命令
     */
    protected RobotCmd createRobotCmd(int bodyPart, int moveCmd) {
        // Reads the device uid directly, so callers check hasDevice first.
        RobotCmd robotCmd = new RobotCmd();
        robotCmd.setBodyPart(bodyPart);
        robotCmd.setMoveCmd(moveCmd);
        robotCmd.setDevUid(mCallBack.getDeviceInfo().getUid());
        // Command version 1 selects send type 1; any other version selects 0.
        robotCmd.setSendType(mCallBack.getCmdVersion() == 1 ? 1 : 0);
        return robotCmd;
    }

    /**
     * 发送一次动作命令
     */
    protected void sendRobotCmd(int bodyPart, int moveCmd) {
        if (!hasDevice()) return;
        final RobotCmd robotCmd = createRobotCmd(bodyPart, moveCmd);
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        // Each send takes a new sequence number from AndroidUtil.getSEQ.
                        return NetApi.getInstance().onRobotMove(robotCmd, AndroidUtil.getSEQ());
                    }
                })
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(mResultConsumer));
    }

    /**
     * 发送设置命令，返回结果在机器人操作界面的26号广播中
     */
    protected void sendSettingCmd(int type, final String params) {
        if (!hasDevice()) return;
        final Settings settings = new Settings();
        settings.setUid(mCallBack.getDeviceInfo().getUid());
        settings.setType(type);
        settings.setParams(params);
        // The settings carry the robot uid, the setting type and its raw parameter string.
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        return NetApi.getInstance().onSendSettingCMD(settings, AndroidUtil.getSEQ());
                    }
                })
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(mResultConsumer));
    }

    /*发送失败时提示错误信息*/
    protected Consumer<Integer> mResultConsumer = new Consumer<Integer>() {
        @Override
        public void accept(Integer integer) throws Exception {
            // 0 means the send went through; any other code is mapped to a message.
            if (integer != 0) {
                show(ErrorMsgManager.getString(getContext(), integer));
            }
        }
    };

    protected void show(String msg) {
        // The message is shown only when the host activity implements ShowToastImpl; otherwise it
        // is dropped.
        if (getActivity() instanceof ShowToastImpl) {
            ((ShowToastImpl) getActivity()).show(msg);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing disposes pending sends, so their results no longer reach a destroyed fragment.
        mDisposable.clear();
    }
}
