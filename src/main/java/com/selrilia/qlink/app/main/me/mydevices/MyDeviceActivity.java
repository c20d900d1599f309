/*
 * Lists the user's own robots, with MyDevicePresenter filling the list through setDeviceList and
 * handling taps and the delete dialog. The list object is created once and shared with
 * DeviceListAdapter, so setDeviceList refills it in place before notifying. A local broadcast
 * receiver, registered in initReceiver and removed in onDestroy, hands deletion answers with
 * action "9" to the presenter. Returning from the detail screen reloads the list.
 */
package com.selrilia.qlink.app.main.me.mydevices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.app.main.me.mydevices.devicedetail.MyDeviceDetailActivity;
import com.selrilia.qlink.entity.JniResponse;
import com.selrilia.qlink.entity.UserInfo;

import java.util.ArrayList;

/**
 * My own robots. A tap opens the robot's detail, a long press offers to delete it; the answer of
 * a deletion comes as cmd 9.
 */
public class MyDeviceActivity extends BaseActivity implements IMyDeviceView, DeviceListAdapter.OnDeviceItemclickListener {

    private RecyclerView mRecyclerView;
    private View mNullLayout;
    /**
     * Shared with mAdapter; it is only ever cleared and refilled, never replaced, so the adapter
     * keeps seeing the current rows.
     */
    private ArrayList<UserInfo> mDeviceList = new ArrayList<>();
    private DeviceListAdapter mAdapter;
    private MyDevicePresenter mPresenter;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            JniResponse response = intent.getParcelableExtra("response");
            // A broadcast without a response has nothing to hand on, so it is dropped.
            if (response == null) {
                return;
            }
            // The action holds the cmd number as text, the same string the filter in initReceiver
            // registers.
            if (String.valueOf(9).equals(intent.getAction())) {
                mPresenter.solveDeleteDevice(response);
            }
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.activity_mydevice);
        mRecyclerView = (RecyclerView) findViewById(R.id.device_list_rv);
        mNullLayout = findViewById(R.id.device_null_tv);
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(String.valueOf(9));
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // showChoose is false here, so no row ever shows a check mark on this screen.
        mAdapter = new DeviceListAdapter(this, mDeviceList, false);
        mAdapter.setClickListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is attached before the presenter loads anything, so setDeviceList always has
        // an adapter to notify.
        mRecyclerView.setAdapter(mAdapter);
        mPresenter = new MyDevicePresenter(this, this);
        mPresenter.doInit();
        mPresenter.initDataList();
    }

    @Override
    protected void saveData(Bundle outState) {
    }

    @Override
    public void show(String msg) {
        super.showMsg(msg);
    }

    @Override
    public TextView getTitleTv() {
        return getTitleView();
    }

    @Override
    public void setDeviceList(ArrayList<UserInfo> deviceList) {
        mDeviceList.clear();
        // A null list simply empties the screen.
        if (deviceList != null) {
            mDeviceList.addAll(deviceList);
        }
        mAdapter.notifyDataSetChanged();
        // The empty-state view shows exactly when no robot is left after the refill.
        mNullLayout.setVisibility(mDeviceList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClickDeviceItem(int position) {
        // The position comes from the adapter, which reads this same list object, so it indexes
        // mDeviceList directly.
        mPresenter.goDeviceDetail(mDeviceList.get(position));
    }

    @Override
    public void onLongClickDeviceItem(int position) {
        mPresenter.showDeviceDeleteDialog(mDeviceList.get(position).getUid());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The remark may have changed on the detail screen.
        if (requestCode == MyDeviceDetailActivity.DETAIL_REQUEST_CODE) {
            mPresenter.initDataList();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is removed before the presenter closes, so no late deletion answer reaches
        // a closed presenter.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        mPresenter.close();
    }
}
