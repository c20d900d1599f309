/*
 * Contract for the alarm recording screen. It supplies the robot id, the surface, the buttons
 * whose images the presenter swaps, and the timeline and calendar updated as frames play. It keeps
 * the play-complete flag that the presenter reads and clears before a replay.
 */
package com.selrilia.qlink.app.main.message.alarm.video;

import android.view.SurfaceView;
import android.widget.ImageButton;

import com.selrilia.qlink.app.base.IBaseView;
import com.selrilia.qlink.view.TimelineLayout;

import java.util.Calendar;

/**
 * 报警录像播放界面
 */
public interface IAlarmVideoView extends IBaseView {

    void showVideoPage();

    int getRobotId();

    ImageButton getCaptureBtn();

    ImageButton getPlayBtn();

    ImageButton getSlienceBtn();

    SurfaceView getSurface();

    TimelineLayout getTimeLayout();

    Calendar getCurrentTime();

    boolean isPlayComplete();

    void setPlayComplete(boolean isPlayComplete);

    void closeDialog();
}
