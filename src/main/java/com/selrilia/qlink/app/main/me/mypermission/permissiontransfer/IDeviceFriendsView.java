package com.selrilia.qlink.app.main.me.mypermission.permissiontransfer;

import android.widget.EditText;
import android.widget.TextView;

import com.selrilia.qlink.view.ShowToastImpl;

import java.util.List;

/**
 * View of a device's friend list, driven by DeviceFriendsPresenter. getDataList is what the
 * adapter shows (with a trailing "footer" entry while more can be loaded), getTempList the
 * friends loaded so far.
 */
public interface IDeviceFriendsView extends ShowToastImpl {

    void notifyDataByPosition(int position);

    void notifyData();

    TextView getTitleTv();

    void setDeviceId(int deviceId);

    int getDeviceId();

    void setDataList(List<Object> dataList);

    List<Object> getDataList();

    void setRecordSize(int recordSize);

    void setCurrentPosition(int currentPosition);

    int getRecordSize();

    int getCurrentPosition();

    DeviceFriendsAdapter getmAdapter();

    void setMode(boolean justLook);

    void showDialog();

    void dismissDialog();

    void notifySearchData();

    List<Object> getTempList();

    EditText getSearchEt();

    void changeDataList(List<Object> searchList);

    boolean isSearchMode();

    void setSearchMode(boolean searchMode);
}
