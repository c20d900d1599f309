/*
 * Contract between the MPS main screen and its presenter. The presenter reads and replaces the
 * group, paging and robot list state the view holds, and reaches the empty-state and count widgets
 * directly.
 */
package com.selrilia.qlink.app.main.me.mps.main;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.qlink.app.base.IBaseView;
import com.selrilia.qlink.app.main.me.mps.entity.Device;
import com.selrilia.qlink.app.main.me.mps.entity.Page;
import com.selrilia.qlink.app.main.me.mps.entity.RobotGroup;

import java.util.List;

/**
 * View of the MPS main screen, driven by MPSMainPresenter. getCurrGroup must never be null.
 */
public interface IMPSMainView extends IBaseView {

    View getNullLayout();

    View getListView();

    ImageView getNullImg();

    TextView getNullTv();

    TextView getRobotCountTv();

    /**
     * Ends a request: MPSMainActivity clears its loading flag and hides the progress dialog.
     */
    void onFinishRequest();

    RobotGroup getCurrGroup();

    void setCurrGroup(RobotGroup robotGroup);

    void setGroupButtonEnable(boolean enable);

    void setRobotGroupInfo(List<RobotGroup> robotGroup);

    List<RobotGroup> getRobotGroup();

    Page getCurrPage();

    BaseAdapter getAdapter();

    void setRobotList(List<Device> robotList);

    List<Device> getRobotList();

    /**
     * Call after setRobotList. MPSMainActivity redraws the rows and then has the presenter recount
     * the online and total robots.
     */
    void updateUi();

    void setCurrentGroupRobotListCount(String count);
}
