/*
 * Activity for one device's detail screen: it binds views, sets listeners, registers a local
 * broadcast receiver, then builds the connected-device list and adapter before creating the
 * presenter and passing it the launching intent. Clicks, long presses and broadcast replies are
 * forwarded to MyDeviceDetailPresenter, which pushes data back through the IMyDeviceDetailView
 * methods. mSmartDeviceList is the one list object shared with the adapter, so it is refilled in
 * place and never reassigned.
 */
package com.selrilia.qlink.app.main.me.mydevices.devicedetail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.entity.DeviceBean;
import com.selrilia.qlink.entity.JniResponse;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.util.LogUtils;
import com.selrilia.qlink.view.LengthLimitTextWatcher;
import com.veldevel.lib.view.CircleImageView;

import java.util.ArrayList;

public class MyDeviceDetailActivity extends BaseActivity implements IMyDeviceDetailView, View.OnClickListener, SmartDeviceRecycleAdapter.SmartDeviceListListener {

    /**
     * Request code 500, used by MyDevicePresenter.goDeviceDetail when starting this screen for a
     * result.
     */
    public static final int DETAIL_REQUEST_CODE = 500;

    private TextView mTitleView;
    private RecyclerView mSmartDeviceRecycleView;
    private View mHeadView;
    private CircleImageView mPhotoImage;
    private TextView mNickName;
    private MyDeviceDetailPresenter mPresenter;
    private UserInfo mDevice;
    private TextView mSaveBtn;
    private LinearLayout mModifyLayout;
    private TextView mModifyBtn;
    private TextView mSmartDeviceTitle;
    /**
     * Same instance given to the adapter; replacing it would leave the adapter showing a stale
     * list.
     */
    private ArrayList<DeviceBean> mSmartDeviceList;
    private SmartDeviceRecycleAdapter mAdapter;
    private EditText mRemarkEt;

    /**
     * 广播接收者：处理外联设备列表及备注修改结果
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without a "response" parcelable are ignored.
            JniResponse response = intent.getParcelableExtra("response");
            if (response == null) {
                return;
            }
            // Only the actions String.valueOf(26) and String.valueOf(18) are registered; each is
            // routed to its own presenter handler and any other action does nothing.
            if (String.valueOf(26).equals(intent.getAction())) {
                mPresenter.solveSmartDeviceResult(response);
            } else if (String.valueOf(18).equals(intent.getAction())) {
                mPresenter.solveDeviceRemarkModify(response);
            }

        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.activity_devicedetail);
        mModifyBtn = (TextView) findViewById(R.id.modify_btn);
        mPhotoImage = (CircleImageView) findViewById(R.id.imageview_id);
        mNickName = (TextView) findViewById(R.id.device_name);
        mHeadView = findViewById(R.id.header_view);
        mTitleView = (TextView) mHeadView.findViewById(R.id.header_title_tv);
        mSaveBtn = (TextView) mHeadView.findViewById(R.id.save_btn);
        mRemarkEt = (EditText) findViewById(R.id.remark_et);
        mSmartDeviceRecycleView = (RecyclerView) findViewById(R.id.smart_device_listview);
        mSmartDeviceTitle = (TextView) findViewById(R.id.smart_device_title);
        mModifyLayout = (LinearLayout) findViewById(R.id.modify_linear_layout);
    }

    @Override
    protected void initListener() {
        mModifyBtn.setOnClickListener(this);
        mHeadView.findViewById(R.id.header_back_iv).setOnClickListener(this);
        mSaveBtn.setOnClickListener(this);
        // The remark field is limited by LengthLimitTextWatcher with a limit of 20.
        mRemarkEt.addTextChangedListener(new LengthLimitTextWatcher(mRemarkEt, 20));
    }

    @Override
    protected void initReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(String.valueOf(26));
        intentFilter.addAction(String.valueOf(18));
        // Local registration means only in-process broadcasts arrive; onDestroy unregisters this
        // same receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mSmartDeviceList = new ArrayList<>();
        // The adapter is given mSmartDeviceList itself, so later changes to that list show after a
        // notify call.
        mAdapter = new SmartDeviceRecycleAdapter(mSmartDeviceList, this);
        mAdapter.setIsDeviceDetail(true);
        mAdapter.setListener(this);
        mSmartDeviceRecycleView.setLayoutManager(new LinearLayoutManager(this));
        mSmartDeviceRecycleView.setAdapter(mAdapter);
        // Created only after the list and adapter exist, since view callbacks such as
        // setSmartDeviceList and setModifyMode dereference them.
        mPresenter = new MyDeviceDetailPresenter(this, this);
        mPresenter.doInit(getIntent());
    }


    @Override
    public void show(String msg) {
        super.showMsg(msg);
    }

    @Override
    public TextView getTitleTv() {
        return mTitleView;
    }

    @Override
    public CircleImageView getPhotoView() {
        return mPhotoImage;
    }

    @Override
    public TextView getNickNameView() {
        return mNickName;
    }

    @Override
    public void onClick(View v) {
        // Only the back, modify and save ids act; any other id is ignored.
        switch (v.getId()) {
            case R.id.header_back_iv:
                mPresenter.doBack(this);
                break;
            case R.id.modify_btn:
                mPresenter.showSaveBtn();
                break;
            case R.id.save_btn:
                mPresenter.saveRemark();
                break;
        }
    }

    @Override
    public LinearLayout getModifyLayout() {
        return mModifyLayout;
    }

    @Override
    public void setDevice(UserInfo device) {
        mDevice = device;
    }

    @Override
    public UserInfo getDevice() {
        return mDevice;
    }

    @Override
    public TextView getSaveBtn() {
        return mSaveBtn;
    }

    @Override
    public EditText getRemarkEt() {
        return mRemarkEt;
    }

    /**
     * Nothing is written to outState.
     */
    @Override
    protected void saveData(Bundle outState) {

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
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    /**
     * Plain taps are ignored; only long presses act.
     */
    @Override
    public void onItemClick(int position, String address) {

    }

    @Override
    public void onItemLongClick(int position) {
        // Requires mDevice to have been set through setDevice; passes the owning uid, the tapped
        // bean and its position so the presenter can remove it and call notifyDelete.
        mPresenter.showDeviceDeleteDialog(mDevice.getUid(), mSmartDeviceList.get(position), position);
    }

    @Override
    public void setSmartDeviceList(ArrayList<DeviceBean> list) {
        // A null list is ignored and the current rows stay.
        if (list == null) {
            return;
        }
        int size = list.size();
        LogUtils.e(null, "外联设备个数=" + size);
        // The section title hides when the new list is empty, for example size 0 gives GONE and
        // size 3 gives VISIBLE.
        mSmartDeviceTitle.setVisibility(size == 0 ? View.GONE : View.VISIBLE);
        // Cleared and refilled in place so the adapter keeps its reference to the same list.
        mSmartDeviceList.clear();
        mSmartDeviceList.addAll(list);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyDelete(int position) {
        // Only notifies the adapter; the caller removes the item from mSmartDeviceList first. The
        // title hides when the last item goes, e.g. size 1 to 0.
        mAdapter.notifyItemRemoved(position);
        mSmartDeviceTitle.setVisibility(mSmartDeviceList.size() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setModifyMode(boolean modifyMode) {
        // Every row is redrawn so each one picks up the new mode.
        mAdapter.setModifyMode(modifyMode);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public ArrayList<DeviceBean> getSmartDeviceList() {
        return mSmartDeviceList;
    }


    @Override
    public void removeOriginObj(DeviceBean deviceBean) {
        // The removal from the adapter's origin list is done by the presenter, not here.
        mPresenter.removeObjWhenDelete(mAdapter.getmOriginList(), deviceBean);
    }


    @Override
    public ArrayList<DeviceBean> getOriginDataList() {
        // Comes from the adapter's getmOriginList, a separate accessor from getSmartDeviceList.
        return mAdapter.getmOriginList();
    }
}
