/*
 * View contract for the device detail screen, implemented by MyDeviceDetailActivity, which hands
 * itself to MyDeviceDetailPresenter; it exposes the screen's widgets, the current device, the
 * connected-device list and the adapter's origin list, plus dialog and toast controls.
 */
package com.selrilia.qlink.app.main.me.mydevices.devicedetail;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrilia.qlink.entity.DeviceBean;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.view.ShowToastImpl;
import com.veldevel.lib.view.CircleImageView;

import java.util.ArrayList;

public interface IMyDeviceDetailView extends ShowToastImpl {

    TextView getTitleTv();

    CircleImageView getPhotoView();

    TextView getNickNameView();

    LinearLayout getModifyLayout();

    void setDevice(UserInfo userInfo);

    UserInfo getDevice();

    TextView getSaveBtn();

    EditText getRemarkEt();

    void setModifyMode(boolean modifyMode);

    void setSmartDeviceList(ArrayList<DeviceBean> deviceList);

    ArrayList<DeviceBean> getSmartDeviceList();

    ArrayList<DeviceBean> getOriginDataList();

    void removeOriginObj(DeviceBean deviceBean);

    /**
     * Only signals the removal; the item must already be gone from the list returned by
     * getSmartDeviceList.
     */
    void notifyDelete(int position);

    void showDialog();

    void dismissDialog();
}
