package com.selrilia.qlink.app.main.life.safehome.protectstrategy.strategyedit;

import android.graphics.PointF;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.qlink.entity.DefenceCrossBoundaryBean;
import com.selrilia.qlink.entity.DefenceIntrudeBean;

import java.util.List;

/**
 * What StrategyEditPresenter asks of the strategy edit screen: the video surface and its loading
 * state, and the editor of the intrusion area (four points) or of the boundary line (two points
 * and a crossing direction).
 */
public interface IStrategyEditView {

    /**
     * Editor of the intrusion area drawn over the video.
     */
    interface RuQinEditor {
        void onDown(float x, float y);

        void onMove(float x, float y);

        void onUp();

        List<?> getPointList();

        DefenceIntrudeBean getPointBean();
    }

    /**
     * Editor of the boundary line drawn over the video.
     */
    interface YueJieEditor {
        DefenceCrossBoundaryBean getPathBean();

        List<PointF> getPathList();
    }

    void setTitle(String title);

    void setRuQinMode(boolean isRuQinMode);

    SurfaceView getSurfaceView();

    void showDialog();

    void dismissDialog();

    void removeDelayCallBacks();

    boolean isPaused();

    void waitForLoading();

    View getLoadingLayout();

    ImageView getLoadingImage();

    TextView getLoadingText();

    RuQinEditor getRuQinEditView();

    YueJieEditor getYueJieSetting();

    /**
     * The crossing direction chosen, -1 when none.
     */
    int getYueJieMode();

    void setModePath(DefenceIntrudeBean pathBean);

    void setModePath(DefenceCrossBoundaryBean pathBean);

    void setCurrentDirectionMode(int mode);
}
