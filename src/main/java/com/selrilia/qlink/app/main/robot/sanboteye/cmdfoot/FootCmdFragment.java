/*
 * Walking control in which four direction buttons share one touch listener. A press starts a
 * repeating send loop. Release, cancel, hide or pause tears the loop down and then sends a single
 * stop. Only one loop exists at a time, held in mMoveDisposable outside the shared disposable, so
 * onDestroy's clear does not cover it and the pause path stops it instead.
 */
package com.selrilia.qlink.app.main.robot.sanboteye.cmdfoot;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.main.robot.sanboteye.BaseCmdFragment;
import com.selrilia.qlink.app.main.robot.sanboteye.videoplay.VideoPlayPresenter;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.net.NetApi;
import com.veldevel.net.RobotCmd;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * 竖屏下的行走控制：按住方向按钮时每隔400ms重复发送行走指令，松开后发送停止指令
 */
public class FootCmdFragment extends BaseCmdFragment implements View.OnTouchListener {

    /**
     * Non-null while a move loop is running, or after a failed send has ended the loop but before
     * it was stopped. stopMove uses it to decide whether to send stop.
     */
    private Disposable mMoveDisposable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_foot_cmd, container, false);
        root.findViewById(R.id.foot_up_btn).setOnTouchListener(this);
        root.findViewById(R.id.foot_down_btn).setOnTouchListener(this);
        root.findViewById(R.id.foot_left_btn).setOnTouchListener(this);
        root.findViewById(R.id.foot_right_btn).setOnTouchListener(this);
        return root;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setPressed(true);
                startMove(getMoveCmd(v.getId()));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setPressed(false);
                stopMove();
                break;
        }
        // Returning true keeps the touch stream, so the button still receives the UP or CANCEL
        // that stops the move.
        return true;
    }

    private int getMoveCmd(int viewId) {
        switch (viewId) {
            case R.id.foot_up_btn:
                return VideoPlayPresenter.VELDEVEL_CMD_MOVE_UP;
            case R.id.foot_down_btn:
                return VideoPlayPresenter.VELDEVEL_CMD_MOVE_DOWN;
            case R.id.foot_left_btn:
                return VideoPlayPresenter.VELDEVEL_CMD_MOVE_LEFT;
            // Any id other than up, down and left maps to right; only the four buttons have this
            // listener.
            default:
                return VideoPlayPresenter.VELDEVEL_CMD_MOVE_RIGHT;
        }
    }

    private void startMove(int cmd) {
        if (!hasDevice()) return;
        // Any earlier loop is disposed first, so two presses never leave two loops sending.
        disposeMove();
        final RobotCmd robotCmd = createRobotCmd(VideoPlayPresenter.VELDEVEL_CMD_TYPE_FOOT, cmd);
        // Walking commands use speed 4; the stop command is sent without setting a speed.
        robotCmd.setSpeed(4);
        mMoveDisposable = Flowable.interval(0, 400, TimeUnit.MILLISECONDS, Schedulers.newThread())
                .map(new Function<Long, Integer>() {
                    @Override
                    public Integer apply(Long aLong) throws Exception {
                        return NetApi.getInstance().onRobotMove(robotCmd, AndroidUtil.getSEQ());
                    }
                })
                .takeUntil(new Predicate<Integer>() {
                    @Override
                    public boolean test(Integer result) throws Exception {
                        return result != 0;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mResultConsumer);
    }

    private void stopMove() {
        // With no loop there is no stop command, so a release without an earlier press sends
        // nothing.
        if (mMoveDisposable == null) return;
        disposeMove();
        sendRobotCmd(VideoPlayPresenter.VELDEVEL_CMD_TYPE_FOOT, VideoPlayPresenter.VELDEVEL_CMD_MOVE_STOP);
    }

    private void disposeMove() {
        if (mMoveDisposable != null) {
            mMoveDisposable.dispose();
            mMoveDisposable = null;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A hidden panel stops walking, as does pausing below.
        if (hidden) stopMove();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopMove();
    }
}
