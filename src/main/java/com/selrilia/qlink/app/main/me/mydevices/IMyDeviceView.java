package com.selrilia.qlink.app.main.me.mydevices;

import android.widget.TextView;

import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.view.ShowToastImpl;

import java.util.ArrayList;

/**
 * View of the "my devices" screen, driven by MyDevicePresenter.
 */
public interface IMyDeviceView extends ShowToastImpl {

    TextView getTitleTv();

    void setDeviceList(ArrayList<UserInfo> deviceList);
}
