/*
 * Contract the circle device detail presenter uses to drive its screen. Setters push device,
 * battery, row and smart device data. Getters hand back the live lists, list view and refresh
 * layout, so the presenter can change them in place and then call the notify methods.
 */
package com.selrilia.qlink.app.main.circle.detail;

import android.support.v7.widget.RecyclerView;

import com.selrilia.qlink.entity.CircleDetailItemBean;
import com.selrilia.qlink.entity.DeviceBean;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.view.ShowToastImpl;
import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;

import java.util.ArrayList;

public interface ICircleDetailView extends ShowToastImpl {

    /**
     * 设置设备详情
     * @param deviceInfo
     */
    void setDeviceInfo(UserInfo deviceInfo);

    /**
     * 获取设备信息
     * @return
     */
    UserInfo getDeviceInfo();

    /**
     * 设置电量信息
     */
    void setBatteryInfo(int batteryLevel);

    /**
     * 设置列表内容
     * @param itemList
     */
    void setContentItemList(ArrayList<CircleDetailItemBean> itemList);

    /**
     * Redraws the rows after the list returned by getContentItemList has been changed in place.
     */
    void notifyContentItem();

    ArrayList<CircleDetailItemBean> getContentItemList();

    /**
     * 设置智能设备列表
     * @param smartDeviceList
     */
    void setSmartDeviceList(ArrayList<DeviceBean> smartDeviceList);

    RecyclerView getSmartListView();

    ArrayList<DeviceBean> getSmartList();

    /**
     * 智能设备删除后刷新列表
     * @param position
     */
    void notifySmartDelete(int position);

    void showDialog();

    void dismissDialog();

    void setNewRemark(String remark);

    PullRefreshLayout getFreshLayout();

    /**
     * Renames the smart device at the given list position and refreshes that row.
     */
    void updateSmartRemark(int mPosition,String remarkName);
}
