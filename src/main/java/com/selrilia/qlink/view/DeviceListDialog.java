/*
 * A dialog that lists UserInfo devices in a RecyclerView. The constructor inflates the layout and
 * sets a vertical layout manager. doInit must run next to create the adapter, because
 * setChoosenDeviceUid and updateDeviceRecyclerView both use mAdapter. The adapter is given the
 * dialog's own mDeviceList, so updates refill that list in place and then notify.
 */
package com.selrilia.qlink.view;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.main.me.mydevices.DeviceListAdapter;
import com.selrilia.qlink.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择机器人的设备列表弹窗
 */
public class DeviceListDialog extends Dialog {

    private RecyclerView mDeviceListView;
    private DeviceListAdapter mAdapter;
    /**
     * Handed to the adapter and never replaced, only cleared and refilled.
     */
    private ArrayList<UserInfo> mDeviceList = new ArrayList<>();

    public DeviceListDialog(Context context) {
        super(context, R.style.alertView);
        setContentView(R.layout.dialog_device_list);
        mDeviceListView = (RecyclerView) findViewById(R.id.device_list_id);
        mDeviceListView.setLayoutManager(new LinearLayoutManager(context));
        // Tapping outside the dialog dismisses it.
        setCanceledOnTouchOutside(true);
    }

    /**
     * @param clickListener 关闭按钮(cancel_image)的点击监听
     * @param itemListener  设备条目的点击监听
     * @param flag          交给设备列表适配器的标志
     */
    public void doInit(View.OnClickListener clickListener, DeviceListAdapter.OnDeviceItemclickListener itemListener, boolean flag) {
        findViewById(R.id.cancel_image).setOnClickListener(clickListener);
        // Calling doInit again builds a new adapter over the same list.
        mAdapter = new DeviceListAdapter(getContext(), mDeviceList, flag);
        mAdapter.setClickListener(itemListener);
        mDeviceListView.setAdapter(mAdapter);
    }

    /**
     * 标记当前选中的设备
     */
    public void setChoosenDeviceUid(int uid) {
        mAdapter.setCurrentDeviceId(uid);
        mAdapter.notifyDataSetChanged();
    }

    public void updateDeviceRecyclerView(List<UserInfo> list) {
        // A null list leaves the current entries shown; an empty list clears them.
        if (list == null) return;
        mDeviceList.clear();
        mDeviceList.addAll(list);
        mAdapter.notifyDataSetChanged();
    }
}
