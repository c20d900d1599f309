/*
 * Contract between the horn library page and its presenter. The page hands out its widgets: the
 * horn list, refresh layout, player buttons, task name, and placeholder image and text. It also
 * offers hooks for results, the loading dialog, delayed handler messages and enabling the player.
 * Through these the presenter drives the page without depending on its concrete class.
 */
package com.selrilia.qlink.app.main.life.trumpet.view;

import android.app.Activity;
import android.os.Message;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrilia.qlink.entity.UserInfo;
import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;

/**
 * What HornLibraryPreseneter asks of the horn library page.
 */
public interface IHornLibraryView {
    void onSuccess();

    void onFailed(String msg);

    boolean showToast();

    boolean isPaused();

    /**
     * false shows the "no horn" placeholder.
     */
    void setHornBackground(boolean show);

    void setUserInfo(UserInfo deviceInfo);

    XRecyclerView getHornList();

    void openDialog();

    void closeDialog();

    void onFinishRequest();

    LinearLayout getBtnLayout();

    LinearLayout getPlayLayout();

    TextView getTaskName();

    Activity getHornActivity();

    PullRefreshLayout getRefreshLayout();

    ImageView getPlayMode();

    ImageView getPlayNext();

    ImageView getPlayPre();

    ImageView getPlayDetail();

    ImageView getPlayImg();

    void sendEmptyhandler(int what, int delay);

    void sendHandlerDelay(Message msg);

    void setPlayerElementEnable(boolean enable);

    void delayCloseDialog(int delay);

    ImageView getNullImg();

    TextView getNullTv();
}
