/*
 * Contract for the settings screen. The presenter reads and writes the current user, the bind
 * state and the auto-play flag through it, swaps the video switch image, and shows progress and
 * messages.
 */
package com.selrilia.qlink.app.main.me.mysetting;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.view.ShowToastImpl;

/**
 * View of the settings screen, driven by MySettingPresenter.
 */
public interface IMySettingView extends ShowToastImpl {

    View getNewVersionImage();

    void setCurrentUser(UserInfo userInfo);

    UserInfo getCurrentUser();

    void setBindInfo(boolean hasBind);

    TextView getTitleTv();

    ImageView getOpenVideoBtn();

    void setOpenFlag(boolean openFlag);

    void showDialog();

    void dismissDialog();
}
