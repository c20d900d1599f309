/*
 * A device detail screen in circle management that shows one device's avatar, nickname, remark and
 * battery, a list of title/value rows, and a list of attached smart devices. The activity acts as
 * a passive view: initData creates CircleDetailPresenter, hands it the launching intent, and the
 * presenter pushes data back through the ICircleDetailView setters. User actions such as taps,
 * pull-to-refresh, long presses and the scan result are forwarded to the presenter, mostly after a
 * statistics event has been recorded. Both lists are owned here and shared with their adapters by
 * reference, so updates clear and refill them before notifying. Results of remote operations
 * arrive as local broadcasts keyed by action strings and are routed to the matching presenter
 * handler, and onDestroy removes the receiver and any pending handler posts.
 */
package com.selrilia.qlink.app.main.circle.detail;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.app.main.me.mydevices.devicedetail.SmartDeviceRecycleAdapter;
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

import java.util.ArrayList;

/**
 *圈组管理 设备详情界面
 */
public class CircleDeviceDetailActivity extends BaseActivity implements ICircleDetailView, View.OnClickListener, CircleDetailContentItemAdapter.onContentItemClickListener, PullRefreshLayout.OnRefreshListener, XLinearLayout.OnScrollChangeListener, SmartDeviceRecycleAdapter.SmartDeviceListListener {

    /**
     * Created in initData; the delayed task in the broadcast receiver checks it for null, while
     * every other caller assumes it already exists.
     */
    private CircleDetailPresenter mPresenter;
    private CircleImageView mPhotoView;
    private TextView mDeviceAccountTv;
    private ImageView mBatteryIv;
    private TextView mBatteryTv;
    private RecyclerView mItemRecycleView;
    private CircleDetailContentItemAdapter mItemAdapter;
    private ArrayList<CircleDetailItemBean> mItemList;
    private TextView mDeviceRemarkTv;
    private ImageView mModifyRemarkIv;
    /**
     * Set only by setDeviceInfo with a non-null value; the remark and delete taps read it, so they
     * rely on the presenter having supplied a device first.
     */
    private UserInfo mDeviceInfo;
    private Button mDeleteDeviceBtn;
    private RecyclerView mSmartListView;
    private SmartDeviceRecycleAdapter mSmartDeviceAdapter;
    /**
     * Backing list for mSmartDeviceAdapter, also exposed through getSmartList so the presenter can
     * read or change it directly.
     */
    private ArrayList<DeviceBean> mSmartDeviceList;
    private TextView mSmartTitle;

    private PullRefreshLayout mRefreshLayout;

    private XLinearLayout mRefreshContent;
    private ScrollView mScrollView;
    private ImageView mAddSmartDevice;

    @Override
    public void show(String msg) {
        super.showMsg(msg);
    }

    /**
     * Only looks up views; initListener and initData attach listeners and adapters to these
     * references, so they need this method to have run first.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_circle_device_detail);
        mItemRecycleView = (RecyclerView)findViewById(R.id.item_recycleview_id);
        mPhotoView = (CircleImageView)findViewById(R.id.imageview_id);
        mBatteryIv = (ImageView)findViewById(R.id.battery_image);
        mBatteryTv = (TextView)findViewById(R.id.battery_text);
        mDeviceAccountTv = (TextView)findViewById(R.id.device_account);
        mDeviceRemarkTv = (TextView)findViewById(R.id.device_remark);
        mModifyRemarkIv = (ImageView)findViewById(R.id.modify_remark);
        mSmartListView = (RecyclerView)findViewById(R.id.smart_device_listview);
        mSmartTitle = (TextView)findViewById(R.id.smart_device_title);
        mDeleteDeviceBtn = (Button)findViewById(R.id.delete_device_btn);
        mRefreshLayout = (PullRefreshLayout)findViewById(R.id.refresh_layout);
        mAddSmartDevice = (ImageView)findViewById(R.id.header_add_iv);
        mRefreshContent = (XLinearLayout)findViewById(R.id.refresh_content);
        mScrollView = (ScrollView)findViewById(R.id.scroll_view_id);
    }

    @Override
    protected void initListener() {
        mModifyRemarkIv.setOnClickListener(this);
        mDeleteDeviceBtn.setOnClickListener(this);
        mRefreshLayout.setOnRefreshListener(this);
        mAddSmartDevice.setOnClickListener(this);
        mRefreshContent.setScrollChangeListener(this);
    }

    /**
     * Registered with LocalBroadcastManager, so only intents sent through it in this process reach
     * mReceiver. The numbered actions are registered as their decimal strings, which is also how
     * onReceive compares them.
     */
    @Override
    protected void initReceiver() {
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(String.valueOf(29));
        mIntentFilter.addAction(String.valueOf(26));
        mIntentFilter.addAction(String.valueOf(18));
        mIntentFilter.addAction(String.valueOf(9));
        mIntentFilter.addAction(String.valueOf(52));

        mIntentFilter.addAction("com.qihan.cn.qlink_transfer_permission_success");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, mIntentFilter);
    }

    /**
     * The adapters are built around the empty lists created here before the presenter is created
     * and given the intent, so any data the presenter pushes back during doInit lands in lists and
     * adapters that already exist.
     */
    @Override
    protected void initData(Bundle bundle) {
        setTitleText(getString(R.string.device_detail));
        mItemRecycleView.setLayoutManager(new LinearLayoutManager(this));
        mItemList = new ArrayList<>();
        mItemAdapter =  new CircleDetailContentItemAdapter(this,mItemList);
        mItemAdapter.setLookErWeiMaListener(this);
        mItemRecycleView.setAdapter(mItemAdapter);

        mSmartDeviceList = new ArrayList<>();
        mSmartDeviceAdapter = new SmartDeviceRecycleAdapter(mSmartDeviceList,this);
        mSmartDeviceAdapter.setIsDeviceDetail(false);
        mSmartDeviceAdapter.setListener(this);
        mSmartListView.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is turned off so this list moves with the outer ScrollView instead of
        // scrolling on its own.
        mSmartListView.setNestedScrollingEnabled(false);
        mSmartListView.setAdapter(mSmartDeviceAdapter);

        mPresenter = new CircleDetailPresenter(this,this);
        mPresenter.doInit(getIntent());
        setCanCancelToast(true);
    }

    @Override
    protected void saveData(Bundle bundle) {

    }

    @Override
    public void onClick(View v) {
        // Each handled tap first records a statistics event for the circle page, then hands the
        // action to the presenter; any other view id is ignored.
        switch (v.getId()){
            case R.id.modify_remark:
                DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_ZHINENGQUAN, DACode.FUNCTION_ZHINENGQUAN_XIUGAIBEIZHU, CircleDeviceDetailActivity.this);
                // The remark dialog is opened with the current remark as its starting text; the
                // remaining arguments are constants for this device remark case.
                mPresenter.showModifyDialog(mDeviceInfo.getRemark(),true,null,0,false,-1);
                break;
            case R.id.delete_device_btn:
                DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_ZHINENGQUAN, DACode.FUNCTION_ZHINENGQUAN_SHANCHUSHEBEI, CircleDeviceDetailActivity.this);
                // Delete device
                mPresenter.showDeviceDeleteDialog(mDeviceInfo.getUid());
                break;
            case R.id.header_add_iv:
                DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_ZHINENGQUAN, DACode.FUNCTION_ZHINENGQUAN_TIANJIAWAISHE, CircleDeviceDetailActivity.this);
                //添加智能设备
                mPresenter.addSmartDeviceByQRCode();
                break;
            default:
                break;
        }
    }

    @Override
    public void setDeviceInfo(UserInfo deviceInfo) {
        if (deviceInfo == null){
            return;
        }
        // A null device is ignored, so the previously shown device stays on screen.
        mDeviceInfo = deviceInfo;
        mPhotoView.setImageResource(MatchUtil.getRobotIcon(mDeviceInfo.getType()));
        mDeviceAccountTv.setText(mDeviceInfo.getNickname());
        // TextUtils.isEmpty treats both null and "" as empty, and either case shows the no_remark
        // placeholder after the remark label.
        mDeviceRemarkTv.setText(getString(R.string.remark)+""+(TextUtils.isEmpty(mDeviceInfo.getRemark())?getString(R.string.no_remark):mDeviceInfo.getRemark()));
    }

    @Override
    public UserInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    @Override
    public void setBatteryInfo(int batteryLevel) {
        // The presenter picks the icon for the level, and the text shows the raw number; for
        // example, a level of 75 displays "75%".
        mBatteryIv.setImageResource(mPresenter.getBatteryStatusImage(batteryLevel));
        mBatteryIv.setVisibility(View.VISIBLE);
        mBatteryTv.setText(batteryLevel+"%");
        mBatteryTv.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(int position,String title) {
        if("ItemLayout".equals(title)){

        }
    }

    @Override
    public void onItemLongClick(int position) {
        // A long press passes the position, with null as the second argument, to the presenter's
        // smart device operation.
        mPresenter.doOperateOutterDevice(position,null);
    }

    @Override
    public void setContentItemList(ArrayList<CircleDetailItemBean> itemList) {
        // A null list is ignored. Otherwise the contents are replaced in place, because the
        // adapter holds this same list object.
        if(itemList == null){
            return;
        }
        LogUtils.e(null,"itemList.size="+itemList.size());
        mItemList.clear();
        mItemList.addAll(itemList);
        mItemAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLookErWeiMa() {
        DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_ZHINENGQUAN, DACode.FUNCTION_ZHINENGQUAN_CHAKANERWEIMA, CircleDeviceDetailActivity.this);
        mPresenter.lookErWeiMa();
    }

    @Override
    public void onLookContacts() {
        mPresenter.goDeviceContacts();
    }

    @Override
    public void notifySmartDelete(int position) {
        // This only runs the removal animation. The item must already be gone from
        // mSmartDeviceList, because the title visibility below reads the list's size.
        mSmartDeviceAdapter.notifyItemRemoved(position);
        //智能设备标题
        mSmartTitle.setVisibility(mSmartDeviceList.size() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // INTERAL_HANDLER is static, so removeCallbacksAndMessages(null) clears every pending post
        // on it, including a delayed admin check that has not run yet.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        INTERAL_HANDLER.removeCallbacksAndMessages(null);
    }

    @Override
    public void notifyContentItem() {
        mItemAdapter.notifyDataSetChanged();
    }

    @Override
    public ArrayList<CircleDetailItemBean> getContentItemList() {
        return mItemList;
    }

    @Override
    public void setSmartDeviceList(ArrayList<DeviceBean> smartDeviceList) {
        // A null list is ignored. Otherwise the title is hidden for an empty list and shown for
        // any other size; for example, 0 devices hides it and 3 shows it.
        if (smartDeviceList == null ){
            return;
        }
        int deviceSize = smartDeviceList.size();
        LogUtils.e(null,"deviceSize="+deviceSize);
        //标题是否显示
        mSmartTitle.setVisibility(deviceSize == 0 ? View.GONE : View.VISIBLE);
        mSmartDeviceList.clear();
        mSmartDeviceList.addAll(smartDeviceList);
        mSmartDeviceAdapter.notifyDataSetChanged();
    }

    @Override
    public RecyclerView getSmartListView() {
        return mSmartListView;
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
    public void setNewRemark(String remark) {
        // Sets the label followed directly by the given remark, with no no_remark placeholder as
        // setDeviceInfo uses.
        mDeviceRemarkTv.setText(getString(R.string.remark)+remark);
    }

    @Override
    public void onRefresh() {
        LogUtils.e(null,"执行刷新 isRefreshing="+mRefreshLayout.isRefreshing());
        mPresenter.onRefreshData();
    }

    @Override
    public PullRefreshLayout getFreshLayout() {
        return mRefreshLayout;
    }

    @Override
    public void onPermissionManage() {
        DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_ZHINENGQUAN, DACode.FUNCTION_ZHINENGQUAN_QUANXIANGUANLI, CircleDeviceDetailActivity.this);
        mPresenter.clickPermissionManage();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 102 is handled, by passing the "result" string extra to
        // the presenter's smart device add dialog; any other result or request code does nothing.
        switch (resultCode)
        {
            case RESULT_OK:
                if (requestCode == 102)
                {
                    LogUtils.e(null,"result="+data.getStringExtra("result"));
                    mPresenter.showSmartDeviceAddDialog(data.getStringExtra("result"));
                    break;
                }else {
                    break;
                }
            default:
                break;
        }
    }

    @Override
    public int onGetScrollY() {
        return mScrollView.getScrollY();
    }

    @Override
    public void updateSmartRemark(int mPosition,String remarkName) {
        // A position at or past the end of the list, or a null name, is ignored; for example, with
        // 3 devices, position 3 returns without change.
        if (mPosition >= mSmartDeviceList.size() || remarkName == null ){
            return;
        }
        mSmartDeviceList.get(mPosition).setDevice_name(remarkName);
        mSmartDeviceAdapter.notifyItemChanged(mPosition);
    }

    /**
     * In this file, its only job is to delay the admin recheck after a permission transfer
     * broadcast.
     */
    public static final InteralHandler INTERAL_HANDLER = new InteralHandler();
    private static class InteralHandler extends Handler {

    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The permission transfer action is handled before the response extra is read. It
            // schedules judgeIsAdmin after 300 ms, and the runnable returns early if the presenter
            // is missing or the activity is finishing or destroyed by then.
            if("com.qihan.cn.qlink_transfer_permission_success".equals(intent.getAction())){
                LogUtils.e(null,"收到转移成功的广播");
                INTERAL_HANDLER.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if ( mPresenter == null || isFinishing() || isDestroyed()){
                            return;
                        }
                        mPresenter.judgeIsAdmin();
                    }
                },300);
                return;
            }
            // Every other action needs a JniResponse under the "response" key; without one, the
            // broadcast is dropped.
            JniResponse jniResponse = intent.getParcelableExtra("response");
            if (jniResponse == null) {
                return;
            }
            // Action 29 is registered but has no handling. Each of the other actions goes to
            // exactly one presenter handler.
            if(String.valueOf(29).equals(intent.getAction())){
                // 不做处理
            }else if(String.valueOf(26).equals(intent.getAction())){
                //智能设备操作执行后的返回
                mPresenter.solveCmdRequestResult(jniResponse);
            }else if(String.valueOf(18).equals(intent.getAction())){
                //修改备注返回
                mPresenter.solveDeviceRemarkModify(jniResponse);
            }else if(String.valueOf(9).equals(intent.getAction())){
                //删除返回
                mPresenter.solveDeleteDevice(jniResponse);
            }else if(String.valueOf(52).equals(intent.getAction())){
                //是否是管理员返回
                mPresenter.solveIsAdmin(jniResponse);
            }
        }
    };

}
