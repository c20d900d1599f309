/*
 * Shows the user's stored robot devices in a list under an image banner, and passes every load,
 * click and navigation action to a CirclePresenter. initView binds the widgets. initData builds
 * the adapter over mDataList and creates the presenter, whose doInit puts the cached banner on
 * screen. onResume, and onHiddenChanged when the fragment is shown again, call initDataList, which
 * queries the database off the main thread and calls back into setDataList. setDataList fills the
 * list or shows the empty panel, then asks the presenter for fresh banners. Because mPresenter is
 * created only in initData, every callback that uses it depends on initData having run first.
 */
package com.selrilia.qlink.app.main.circle;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseFragment;
import com.selrilia.qlink.app.main.life.LifeConstant;
import com.selrilia.qlink.app.main.life.trumpet.util.SmallHornOperationUtil;
import com.selrilia.qlink.app.main.me.mydevices.DeviceListAdapter;
import com.selrilia.qlink.entity.DACode;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.util.DataStatisticsUtil;
import com.selrilia.qlink.util.LogUtils;
import com.selrilia.qlink.view.BannerLayout;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;

import java.util.ArrayList;

/**
 * 精灵圈
 */
public class CircleFragment extends BaseFragment implements ICircleView, View.OnClickListener, DeviceListAdapter.OnDeviceItemclickListener,BannerLayout.OnBannerItemClickListener,PullRefreshLayout.OnRefreshListener
{
    //  InternalHandler
    public static final InternalHandler INTERNAL_HANDLER = new InternalHandler();

    private ImageView mAddView;
    private PullRefreshLayout mRefreshLayout;
    private XRecyclerView mDeviceListView;
    private BannerLayout mBannerPager;
    private DeviceListAdapter mAdapter;
    private CirclePresenter mPresenter;
    /**
     * mNullTv, mNullImg and mNullLayout make up the empty-state panel that setDataList shows
     * instead of the device list when no robots are stored; the getters below hand them to the
     * presenter.
     */
    private TextView mRobotListText,mNullTv;

    //私有数据
    private ArrayList<UserInfo> mDataList;
    private ImageView mNullImg;
    private RelativeLayout mNullLayout;

    @Override
    public void show(String text) {
        super.showMsg(text);
    }

    @Override
    protected void readData(Bundle bundle) {

    }

    @Override
    protected void saveData(Bundle bundle) {

    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.fragment_circle, container, false);
        mAddView = (ImageView) root.findViewById(R.id.header_add_iv);
        mRefreshLayout = (PullRefreshLayout) root.findViewById(R.id.refresh_layout);
        mDeviceListView = (XRecyclerView) root.findViewById(R.id.device_list_view);
        mBannerPager=(BannerLayout)root.findViewById(R.id.banner_page_id);
        mRobotListText=(TextView)root.findViewById(R.id.robot_list_text);

        mNullTv= (TextView) root.findViewById(R.id.text_null);
        mNullImg= (ImageView) root.findViewById(R.id.no_image);
        mNullLayout=(RelativeLayout)root.findViewById(R.id.horn_list_null);

        mDeviceListView.setRefresh(false);//手势下拉刷新禁用
        mDeviceListView.setLoad(false);//手势上拉刷新禁用
        return root;
    }

    @Override
    protected void initListener() {
        mAddView.setOnClickListener(this);
        mBannerPager.setOnBannerItemClickListener(this);
        mRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void initReceiver() {

    }

    @Override
    protected void initData() {
        setTitleText(getString(R.string.circle_title));
        mDataList = new ArrayList<>();
        // setDataList refreshes by clearing and refilling this same list object and then notifying
        // the adapter, so mDataList must not be reassigned once it is handed over here.
        mAdapter = new DeviceListAdapter(getContext(), mDataList,true);
        mAdapter.setClickListener(this);
        mAdapter.setItemHasMarginLeft(false);//为设备列表的items取消左边距
        mDeviceListView.setLayoutManager(new LinearLayoutManager(getContext()));
        mDeviceListView.setAdapter(mAdapter);
        // The presenter is built only after the adapter and list exist, because doInit may already
        // draw cached banners into mBannerPager through getViewPager.
        mPresenter = new CirclePresenter(getContext(), this);
        mPresenter.doInit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_add_iv:
                // Each click handler records a statistics event first and only then delegates to
                // the presenter, so the event is logged even if the action that follows fails.
                DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_ZHINENGQUAN,DACode.FUNCTION_ZHINENGQUAN_TIANJIASHEBEI,getContext());
                mPresenter.addDeviceByQRCode();
                break;
        }
    }

    @Override
    public void notifyData() {

    }

    /**
     * Banner clicks arrive here; position indexes the presenter's bannerLists, which holds banners
     * in carousel order, and out-of-range positions are ignored there.
     */
    @Override
    public void onItemClick(int position) {
        DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_ZHINENGQUAN, DACode.FUNCTION_ZHINENGQUAN_GUANGGAOLAN, getContext());
        mPresenter.openPageView(position);
    }

    @Override
    public void setDataList(ArrayList<UserInfo> deviceInfoList) {
        Log.i(TAG,"setDataList------------");
        // The first branch handles a non-empty list; the else branch covers both null and empty
        // input, so the size checks inside this branch always see at least one item.
        if (deviceInfoList != null && !deviceInfoList.isEmpty()) {
            mRobotListText.setVisibility(deviceInfoList.size() == 0 ? View.GONE : View.VISIBLE);
            mDeviceListView.setVisibility(deviceInfoList.size() == 0 ? View.GONE : View.VISIBLE);
            mNullLayout.setVisibility(View.GONE);
            mDeviceListView.setVisibility(View.VISIBLE);
            mDataList.clear();
            mDataList.addAll(deviceInfoList);
            mAdapter.notifyDataSetChanged();
            // The banner request uses the first robot's uid, and the language is "zh" when the
            // device is set to Chinese and "en" otherwise.
            if (mDataList != null && !mDataList.isEmpty())
                mPresenter.initBanner(mDataList.get(0).getUid(), (AndroidUtil.isChinese(getContext())) ? "zh" : "en");
        } else {
            // Even with no robots, banners are still requested, with uid 0, before the empty panel
            // replaces the list; the icon comes from SmallHornOperationUtil with argument 2 and
            // the current robot type.
            mPresenter.initBanner(0, (AndroidUtil.isChinese(getContext())) ? "zh" : "en");
            mNullLayout.setVisibility(View.VISIBLE);
            mDeviceListView.setVisibility(View.GONE);
            mNullImg.setImageResource(SmallHornOperationUtil.getRobotDataIconWhenIsNull(2, LifeConstant.CURRENT_ROBOT_TYPE));
            mNullTv.setText(getActivity().getString(R.string.data_is_null));
        }
    }

    @Override
    public void onClickDeviceItem(int position) {
        DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_ZHINENGQUAN, DACode.FUNCTION_ZHINENGQUAN_SHEBEIXIANGQING, getContext());
        // position must fall within mDataList; the adapter and this list are filled together in
        // setDataList, which keeps the indexes in step.
        LogUtils.e(null, "mDataList.get(position)=" + mDataList.get(position).toString());
        mPresenter.goDeviceDetail(mDataList.get(position));
    }

    @Override
    public void onLongClickDeviceItem(int position) {

    }



    @Override
    public BannerLayout getViewPager() {
        return mBannerPager;
    }

    /**
     * The handler is static, so every instance of this fragment shares the one object created when
     * the class loads.
     */
    @Override
    public Handler getHandler() {
        return INTERNAL_HANDLER;
    }

    @Override
    public DeviceListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public ImageView getNullImg() {
        return mNullImg;
    }

    @Override
    public TextView getNullTv() {
        return mNullTv;
    }

    @Override
    public RelativeLayout getNullLayout() {
        return mNullLayout;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment becomes visible again the robot list is reloaded, so devices
        // added elsewhere show up without a restart.
        if (!hidden) {
            mPresenter.initDataList();
        }else {
            System.gc();
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public PullRefreshLayout getFreshLayout() {
        return mRefreshLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also reloads, so resuming while visible triggers its own database query,
        // separate from the one in onHiddenChanged.
        mPresenter.initDataList();
    }

    /**
     * 内部Handler
     */
    private static class InternalHandler extends Handler {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message on the shared static handler,
        // including any queued by other instances of this fragment.
        INTERNAL_HANDLER.removeCallbacksAndMessages(null);
    }

    @Override
    public ListView getListView() {
        // Always returns null: the devices are shown in an XRecyclerView, not a ListView, so
        // callers must go through getAdapter instead.
        return null;
    }
}
