/*
 * Drives the older device detail screen: a header shows the device photo, account, remark and
 * battery, and below it one pull-to-refresh list mixes menu rows, an optional external-device
 * title, external devices and a final delete button. initData creates a CircleDetailPresenter and
 * hands it the launch intent. The presenter then pushes data back through setDeviceInfo,
 * setContentItemList, setSmartDeviceList and notifyContentItem, which merges the stored lists into
 * the single list the adapter reads. Taps, refreshes and adapter callbacks delegate to the
 * presenter, most of them after recording a statistics entry, and local broadcasts carrying a
 * JniResponse are routed to presenter handlers by action. initListener and initData use views
 * found in initView, so initView must run first.
 */
package com.selrilia.qlink.app.main.circle.detail.lowversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.app.main.circle.detail.CircleDetailPresenter;
import com.selrilia.qlink.app.main.circle.detail.ICircleDetailView;
import com.selrilia.qlink.entity.CircleDetailItemBean;
import com.selrilia.qlink.entity.DACode;
import com.selrilia.qlink.entity.DeviceBean;
import com.selrilia.qlink.entity.JniResponse;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.util.DataStatisticsUtil;
import com.selrilia.qlink.util.LogUtils;
import com.selrilia.qlink.util.MatchUtil;
import com.veldevel.lib.view.CircleImageView;
import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XLinearLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;

import java.util.ArrayList;

/**
 * 圈子详情低版本界面(老版界面)
 */
public class CircleDetailLowversionActivity extends BaseActivity implements
        ICircleDetailView, View.OnClickListener,
        CircleDetailRecycleItemAdapter.onContentItemClickListener, PullRefreshLayout.OnRefreshListener, XLinearLayout.OnScrollChangeListener {

    /**
     * One static handler shared by every instance of this activity. It carries the delayed work
     * posted by the broadcast receiver, and onDestroy drops everything still queued on it.
     */
    public static final InteralHandler INTERAL_HANDLER = new InteralHandler();

    //圈子信息条目列表
    private ArrayList<CircleDetailItemBean> mItemList;
    /**
     * This is the same list object the adapter was built with, so rows change by editing it in
     * place and then notifying the adapter. In order, its rows are the CircleDetailItemBean
     * entries, a String starting with "smarttitle:" when there are external devices, the
     * DeviceBean entries, and the String "deletebtn".
     */
    private ArrayList<Object> mDataList;
    //上面显示信息视图的控件
    private CircleImageView mPhotoView;
    private TextView mDeviceAccountTv;
    private TextView mDeviceRemarkTv;
    private ImageView mModifyRemarkIv;
    private TextView mBatteryTv;
    private ImageView mBatteryIv;
    //列表
    private XRecyclerView mRecycleView;
    /**
     * Reads mDataList directly and reports row taps back to this activity through
     * onContentItemClickListener.
     */
    private CircleDetailRecycleItemAdapter mItemAdapter;

    //下拉刷新布局
    private PullRefreshLayout mRefreshLayout;
    //添加外置设备的按钮
    private ImageView mAddSmartDevice;
    //外置设备列表
    private ArrayList<DeviceBean> mSmartDeviceList;

    //设备信息
    private UserInfo mDeviceInfo;

    //自定义的presenter
    private CircleDetailPresenter mPresenter;

    @Override
    public void show(String s) {
        super.showMsg(s);
    }


    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void initView() {

        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.activity_circle_detail_lowversion);
        mPhotoView = (CircleImageView) findViewById(R.id.imageview_id);
        mBatteryIv = (ImageView) findViewById(R.id.battery_image);
        mBatteryTv = (TextView) findViewById(R.id.battery_text);
        mDeviceAccountTv = (TextView) findViewById(R.id.device_account);
        mDeviceRemarkTv = (TextView) findViewById(R.id.device_remark);
        mModifyRemarkIv = (ImageView) findViewById(R.id.modify_remark);
        mRefreshLayout = (PullRefreshLayout) findViewById(R.id.refresh_layout);
        mAddSmartDevice = ((ImageView) findViewById(R.id.header_add_iv));

        mRecycleView = (XRecyclerView) findViewById(R.id.refresh_content);
        // The list needs a layout manager before it can lay out rows; a LinearLayoutManager stacks
        // them in one vertical column.
        mRecycleView.setLayoutManager(new LinearLayoutManager(this));
        //开启下拉刷新，关闭上拉加载
        mRecycleView.setRefresh(true);
        mRecycleView.setLoad(false);

    }


    @Override
    protected void initListener() {

        // Both header clicks go to onClick below, which switches on the view id.
        mModifyRemarkIv.setOnClickListener(this);
        mRefreshLayout.setOnRefreshListener(this);
        mAddSmartDevice.setOnClickListener(this);

    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();

        // The numeric actions are integers turned into strings, matching the String.valueOf
        // comparisons in mReceiver. Because registration is local, only broadcasts sent through
        // LocalBroadcastManager in this process arrive.
        filter.addAction(String.valueOf(29));
        filter.addAction(String.valueOf(26));
        filter.addAction(String.valueOf(18));
        filter.addAction(String.valueOf(9));
        filter.addAction(String.valueOf(52));

        filter.addAction("com.qihan.cn.qlink_transfer_permission_success");
        // Paired with the unregister call in onDestroy, so the receiver does not outlive the
        // activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        setTitleText(getString(R.string.device_detail));
        // The lists are created empty before the adapter is built, so the adapter holds a non-null
        // list from the start; the presenter fills them later.
        mItemList = new ArrayList<>();
        mDataList = new ArrayList<>();
        mSmartDeviceList = new ArrayList<>();
        // mDataList is passed by reference, which is why notifyContentItem and notifySmartDelete
        // can change the adapter's rows by editing mDataList.
        mItemAdapter = new CircleDetailRecycleItemAdapter(mDataList, this);
        mItemAdapter.setLookErWeiMaListener(this);
        mRecycleView.setAdapter(mItemAdapter);

        mPresenter = new CircleDetailPresenter(this, this);
        // Starts the presenter with the intent that opened this screen; it later calls back into
        // the view methods below.
        mPresenter.doInit(getIntent());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            //添加外置设备点击事件（右上角+符号）
            case R.id.header_add_iv:

                // Each action records a statistics entry with a page and function code before the
                // presenter acts.
                DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_ZHINENGQUAN, DACode.FUNCTION_ZHINENGQUAN_TIANJIAWAISHE, this);
                mPresenter.addSmartDeviceByQRCode();

                break;

            //修改备注名称的按钮
            case R.id.modify_remark:
                DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_ZHINENGQUAN, DACode.FUNCTION_ZHINENGQUAN_XIUGAIBEIZHU, this);

                // Passes the current remark so the dialog can show it; mDeviceInfo comes from
                // setDeviceInfo.
                mPresenter.showModifyDialog(mDeviceInfo.getRemark(), true, null, 0, false, -1);

                break;


            default: {
            }
            break;
        }
    }

    private static class InteralHandler extends Handler {

    }

    @Override
    public void setDeviceInfo(UserInfo deviceInfo) {
        // A null device is ignored, which leaves any earlier info and header text in place.
        if (deviceInfo == null) {
            return;
        }

        mDeviceInfo = deviceInfo;
        // The avatar image resource is chosen by MatchUtil from the device type.
        mPhotoView.setImageResource(MatchUtil.getRobotIcon(mDeviceInfo.getType()));
        mDeviceAccountTv.setText(mDeviceInfo.getNickname());

        // TextUtils.isEmpty is true for both null and an empty remark, so either case shows the
        // no_remark text after the remark label.
        mDeviceRemarkTv.setText(getString(R.string.remark) + "" + (TextUtils.isEmpty(mDeviceInfo.getRemark()) ? getString(R.string.no_remark) : mDeviceInfo.getRemark()));
    }

    @Override
    public UserInfo getDeviceInfo() {
        // Null until the presenter calls setDeviceInfo with a non-null value.
        return mDeviceInfo;
    }

    @Override
    public void setBatteryInfo(int value) {
        // The presenter maps the level to an icon, while the text shows the raw value; for
        // example, 80 becomes "80%".
        mBatteryIv.setImageResource(mPresenter.getBatteryStatusImage(value));
        mBatteryIv.setVisibility(View.VISIBLE);
        mBatteryTv.setText(value + "%");
        mBatteryTv.setVisibility(View.VISIBLE);
    }

    @Override
    public void setContentItemList(ArrayList<CircleDetailItemBean> itemList) {
        // Only stores the rows; nothing is shown until notifyContentItem rebuilds mDataList. A
        // null list is ignored.
        if (itemList == null) {
            return;
        }
        LogUtils.e(null, "itemList.size=" + itemList.size());
        // Copies the elements into the existing list instead of keeping the caller's list, so
        // later adds or removes on the caller's list do not alter these rows.
        mItemList.clear();
        mItemList.addAll(itemList);
    }

    @Override
    public void notifyContentItem() {

        // Rebuilds the whole row list in the order the adapter expects. For example, 3 menu items
        // and 2 devices give 7 rows: three items, the title, two devices and the delete button.
        // With no devices it is 4 rows and no title.
        synchronized (this) {
            mDataList.clear();
            mDataList.addAll(mItemList);

            //如果外置设备列表不为空，则加上外置设备title
            if (mSmartDeviceList.size() != 0) {
                mDataList.add("smarttitle:" + getString(R.string.outter_device));
            }

            mDataList.addAll(mSmartDeviceList);
            // The delete button row is always last; the adapter treats any String that does not
            // start with "smarttitle:" as this row.
            mDataList.add("deletebtn");

            mItemAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public ArrayList<CircleDetailItemBean> getContentItemList() {
        // Returns the live list, not a copy, so a caller that changes it changes what the next
        // notifyContentItem shows.
        return mItemList;
    }

    @Override
    public void setSmartDeviceList(ArrayList<DeviceBean> deviceList) {
        // Null is ignored, which keeps the current devices.
        if (deviceList == null) {
            return;
        }
        mSmartDeviceList.clear();
        mSmartDeviceList.addAll(deviceList);
        // Unlike setContentItemList, this refreshes the rows right away.
        notifyContentItem();
    }

    @Override
    public ArrayList<DeviceBean> getSmartList() {
        return mSmartDeviceList;
    }

    @Override
    public void showDialog() {
        super.showDialog();
    }

    @Override
    public void dismissDialog() {
        super.dismissDialog();
    }

    @Override
    public void onLookErWeiMa() {
        DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_ZHINENGQUAN, DACode.FUNCTION_ZHINENGQUAN_CHAKANERWEIMA, this);
        mPresenter.lookErWeiMa();
    }

    @Override
    public void onLookContacts() {
        mPresenter.goDeviceContacts();
    }

    @Override
    public void onPermissionManage() {
        DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_ZHINENGQUAN, DACode.FUNCTION_ZHINENGQUAN_QUANXIANGUANLI, this);
        mPresenter.clickPermissionManage();
    }

    @Override
    public void onDeleteDevice() {
        DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_ZHINENGQUAN, DACode.FUNCTION_ZHINENGQUAN_SHANCHUSHEBEI, this);
        // The delete request targets the uid of the device shown in the header.
        mPresenter.showDeviceDeleteDialog(mDeviceInfo.getUid());
    }

    @Override
    public void setNewRemark(String newRemark) {
        // Only the header text changes here; mDeviceInfo keeps its old remark.
        mDeviceRemarkTv.setText(getString(R.string.remark) + newRemark);
    }

    @Override
    public void onRefresh() {
        LogUtils.e(null, "执行刷新 isRefreshing=" + mRefreshLayout.isRefreshing());
        mPresenter.onRefreshData();
    }

    @Override
    public PullRefreshLayout getFreshLayout() {
        return mRefreshLayout;
    }

    @Override
    public RecyclerView getSmartListView() {
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message from the shared handler, so a
        // delayed refresh cannot run after this screen is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        INTERAL_HANDLER.removeCallbacksAndMessages(null);
    }

    @Override
    public void notifySmartDelete(int position) {
        // position indexes mDataList, not mSmartDeviceList, so it counts the menu rows and the
        // title before the device.
        mDataList.remove(position);
        mItemAdapter.notifyItemRemoved(position);

        //如果删除到外置设备列表一个都不剩了
        int itemSize = mItemList.size();
        // Once no devices remain, a title, if present, sits right after the menu rows at index
        // mItemList.size(). For example, with 3 menu items and one device at index 4, removing the
        // device leaves three items, the title and the delete button, so index 3 holds the title
        // and it is removed too, leaving 4 rows.
        if (mSmartDeviceList.size() == 0 && mDataList.size() > itemSize) {
            Object titleStr = mDataList.get(itemSize);
            //标题
            if (titleStr != null && titleStr instanceof String
                    && ((String) titleStr).startsWith("smarttitle:")) {
                // remove(Object) deletes the first equal String, and the notify uses itemSize, the
                // index where that String was found.
                mDataList.remove(titleStr);
                mItemAdapter.notifyItemRemoved(itemSize);
            }
        }

    }

    @Override
    public void updateSmartRemark(int position, String text) {
        // Out-of-range positions, a null name and rows that are not devices are all ignored.
        if (position >= mDataList.size()) {
            return;
        }
        if (text == null) {
            return;
        }

        if (!(mDataList.get(position) instanceof DeviceBean)) {
            return;
        }
        ((DeviceBean) (mDataList.get(position))).setDevice_name(text);
        // The renamed DeviceBean is the same object held in mSmartDeviceList, so later rebuilds
        // keep the new name; only this row is redrawn.
        mItemAdapter.notifyItemChanged(position);
    }

    @Override
    public void onClickSmartDeviceItem(int position, DeviceBean deviceBean) {

    }

    @Override
    public void onLongClickSmartDeviceItem(int position, DeviceBean deviceBean) {
        // Hands the presenter the row's index in mDataList along with the device.
        mPresenter.doOperateOutterDevice(position, deviceBean);

    }

    @Override
    public int onGetScrollY() {
        return 0;
    }

    /**
     * Handles results delivered as local broadcasts; every action except the permission-transfer
     * one is expected to carry a JniResponse extra named "response".
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The permission-transfer action carries no response, so it is handled first and
            // returns before the response lookup.
            if ("com.qihan.cn.qlink_transfer_permission_success".equals(intent.getAction())) {
                LogUtils.e(null, "收到转移成功的广播");

                //收到转移成功的广播后延迟一点时间再刷新
                INTERAL_HANDLER.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        // The work runs later, when the screen may already be finishing or
                        // destroyed; in that case nothing is done.
                        if (mPresenter == null || isFinishing() || isDestroyed()) {
                            return;
                        }

                        mPresenter.judgeIsAdmin();
                    }
                }, 300);


                return;
            }
            JniResponse response = intent.getParcelableExtra("response");
            // Broadcasts without a response are dropped before any action is matched.
            if (response == null) {
                return;
            }

            // Actions are compared as the same strings registered in initReceiver, and each branch
            // with a body passes the response to one presenter handler.
            if (String.valueOf(29).equals(intent.getAction())) {

            } else if (String.valueOf(26).equals(intent.getAction())) {
                mPresenter.solveCmdRequestResult(response);
            } else if (String.valueOf(18).equals(intent.getAction())) {
                mPresenter.solveDeviceRemarkModify(response);
            } else if (String.valueOf(9).equals(intent.getAction())) {
                mPresenter.solveDeleteDevice(response);
            } else if (String.valueOf(52).equals(intent.getAction())) {
                mPresenter.solveIsAdmin(response);
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored before the request code is checked.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Only request code 102 is handled; its "result" string extra goes to the presenter, which
        // shows the dialog for adding an external device.
        if (requestCode == 102) {
            LogUtils.e(null, "result=" + data.getStringExtra("result"));
            mPresenter.showSmartDeviceAddDialog(data.getStringExtra("result"));
        }
    }


}
