/*
 * Contract between the life page and its presenter. The page exposes its robot area (name, slider,
 * circle pager, info, page and add layouts), banner, basic and life app grids, hot app, install
 * and status layouts, and device list dialog. It also supplies the listeners the presenter wires
 * onto them. In return it offers callbacks for success, failure, refresh end, dialogs and handler
 * messages, so the presenter can fill and switch the page without depending on its concrete class.
 */
package com.selrilia.qlink.app.main.life.view;

import android.app.Activity;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrilia.qlink.app.main.me.mydevices.DeviceListAdapter;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.view.BannerLayout;
import com.selrilia.qlink.view.DeviceListDialog;

import java.util.List;

/**
 * What LifePresenter asks of the life page.
 */
public interface ILifeView {
    void onSuccess();

    void onFailed(String failure);

    TextView getRobotName();

    void setChooseName(String name);

    Activity getLifeActivity();

    BannerLayout getBannerViewer();

    LinearLayout getBannerContainer();

    void setDeviceList(List<UserInfo> userList);

    void setDeviceListView(RecyclerView listView);

    void sendCmd();

    CircleViewPager getCircleViewPager();

    GridView getBasicApp();

    LifeAppGridView getLifeApp();

    AdapterView.OnItemClickListener getOnItemClickListener();

    LinearLayout getHotAppLayout();

    void sendHandlerMsg(Message msg);

    void stopRefresh();

    LinearLayout getInstallLayout();

    void showLifeDialog();

    void setStatusVisible(boolean visible, String text);

    LinearLayout getRobotSlider();

    RelativeLayout getRobotInfo();

    LinearLayout getRobotPageLayout();

    LinearLayout getRobotAddLayout();

    void resetViewPager();

    LinearLayout getBaseAppLayout();

    LinearLayout getLifeAppLayout();

    LinearLayout getStatusLayout();

    DeviceListDialog getDeviceDialog();

    /**
     * Pairs with getDeviceDialog, so the page holds the dialog between calls.
     */
    void setDeviceDialog(DeviceListDialog dialog);

    View.OnClickListener getOnclickListener();

    DeviceListAdapter.OnDeviceItemclickListener getDeviceItemClickListener();
}
