package com.selrilia.qlink.app.main.life.ximalaya.detail;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.selrilia.qlink.app.main.life.view.RefreshListView;

/**
 * What XimalayaDetailPresenter asks of the album screen.
 */
public interface XimalayaDetailView {
    void showViewDialog();

    void closeViewDialog();

    String getAlbumName();

    String getAlbumTag();

    String getAlbumInfo();

    String getAlbumId();

    RefreshListView getRefreshView();

    SeekBar getPlaySeekView();

    ImageView getPlayBtn();

    View getPlayLayout();

    /**
     * true while the robot's playing is paused.
     */
    boolean getFlag();

    void setFlag(boolean flag);

    void release();

    void onSuccess();

    void onFailed(String msg);

    /**
     * A robot answer (SettingParams) to one of the player commands.
     */
    void setResult(Object obj);
}
