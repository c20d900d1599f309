package com.selrilia.qlink.app.main.life.trumpet.view;

import android.widget.ImageView;

/**
 * What TaskLibraryPresenter asks of the task library page.
 */
public interface ITaskLibraryView {
    void onSuccess();

    void onFailed(String msg);

    void setPlayStatus(int status);

    void setPlayID(int id);

    int getPlayID();

    ImageView getPlayImg();

    boolean showToast();
}
