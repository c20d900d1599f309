/*
 * Contract between the video-play screen and whatever drives it. The screen exposes its widgets,
 * such as the surface, mute controls, loading and retry layouts, record time and landscape command
 * menu. It also exposes its playing, paused, auto-play and orientation state, along with a
 * Handler. Toast display comes from ShowToastImpl. Callers change the UI through the widgets these
 * getters return.
 */
package com.selrilia.qlink.app.main.robot.sanboteye.videoplay;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.SurfaceView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrilia.qlink.entity.FragmentCallBack;
import com.selrilia.qlink.view.RobotDirectionControllView;
import com.selrilia.qlink.view.ShowToastImpl;

/**
 * 视频播放界面的View
 */
public interface IVideoPlayView extends ShowToastImpl {

    FragmentCallBack getCallBack();

    SurfaceView getSurfaceView();

    ImageView getSlienceImage();

    ImageButton getLandSlienceBtn();

    void setVideoPlaying(boolean isPlaying);

    boolean isVideoPlaying();

    void removeDelayCallBacks();

    boolean getIsAutoPlay();

    void setIsAutoPlay(boolean isAutoPlay);

    LinearLayout getLoadingLayout();

    LinearLayout getRetryLayout();

    TextView getRetryMessage();

    ImageView getLoadingImage();

    boolean isPaused();

    TextView getRecordTimeTv();

    Handler getHandler();

    RobotDirectionControllView getRobotControllView();

    LinearLayout getLandCmdLayout();

    ImageButton getFaceCmdBtn();

    ImageButton getVoiceCmdBtn();

    ImageButton getHandCmdBtn();

    void setLandMenuIndex(int index);

    Fragment[] getLandMenuFragment();

    void showLandFootDirection(int leftVisibility, int rightVisibility, int upVisibility);

    boolean isLandScape();
}
