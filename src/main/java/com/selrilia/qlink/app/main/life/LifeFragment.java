/*
 * Runs the robot "life" home screen: a pager of bound robots, a banner, app grids, pull-to-refresh
 * and a robot-picker dialog. initView binds the views and creates a LifePresenter, which drives
 * loading and reads the views back through the ILifeView getters below. Reloads go reloadData →
 * sendCmd → presenter calls for banner, app list, local apps and app status, and each finishes
 * through stopRefresh. The chosen robot lives in the static LifeConstant.CURRENT_UID and is saved
 * to preferences whenever the pager or the dialog changes it. Broadcasts and handler messages
 * reach the presenter on the main thread.
 */
package com.selrilia.qlink.app.main.life;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseFragment;
import com.selrilia.qlink.app.common.qrcode.DecoderActivity;
import com.selrilia.qlink.app.main.life.Market.AppMarketActivity;
import com.selrilia.qlink.app.main.life.moreinstalled.InstalledMoreActivity;
import com.selrilia.qlink.app.main.life.util.TaskParams;
import com.selrilia.qlink.app.main.life.view.CircleViewPager;
import com.selrilia.qlink.app.main.life.view.ILifeView;
import com.selrilia.qlink.app.main.life.view.LifeAppGridView;
import com.selrilia.qlink.app.main.life.view.LifeScrollView;
import com.selrilia.qlink.app.main.life.view.RefreshScrollView;
import com.selrilia.qlink.app.main.me.mydevices.DeviceListAdapter;
import com.selrilia.qlink.entity.Constant;
import com.selrilia.qlink.entity.DACode;
import com.selrilia.qlink.entity.JniResponse;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.util.DataStatisticsUtil;
import com.selrilia.qlink.util.LogUtils;
import com.selrilia.qlink.view.BannerLayout;
import com.selrilia.qlink.view.DeviceListDialog;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description : life app首页
 */
public class LifeFragment extends BaseFragment implements View.OnClickListener, ILifeView, ViewPager.OnPageChangeListener,
        AdapterView.OnItemClickListener, LifeScrollView.OnPullListener, BannerLayout.OnBannerItemClickListener, DeviceListAdapter.OnDeviceItemclickListener {

    private static final String TAG = "-->LifeFragment";
    private Button btnAddDevice;
    private Button marketBtn;
    //切换robot按钮
    private ImageView imgCharge;
    //显示robot名字
    private TextView robotName;
    private CircleViewPager circleViewPager;
    //加载robot图片的viewPager
    private ViewPager viewpager;
    //加载app了解更多
    private TextView installMore;
    private FrameLayout appLayout;
    private LinearLayout loginLayout;
    private LinearLayout lifeLayout;
    /**
     * Extra arguments for the presenter task queued by setCmd; sendCmd clears it before each query
     * so no key from an earlier request is carried over.
     */
    private Map<String, Object> mParams = new HashMap<String, Object>();
    /**
     * True while a pull has passed the 80-progress threshold in onPull and the title shows the
     * pick-a-robot prompt.
     */
    private boolean isFull = false;//判断是否要切换robot
    private boolean isLoading = false;
    /**
     * Set once a pull reaches the threshold and kept until release, so the release can trigger one
     * reload even after the pull eased back below 80.
     */
    private boolean needLoad = false;
    /**
     * True only between onRefresh and stopRefresh; sendCmd reads it to skip the blocking dialog,
     * since the pull animation already shows progress.
     */
    private boolean refreshing = false;//下拉刷新动画

    private LifePresenter mPresenter;
    private GridView basicApp;
    private LifeAppGridView lifeApp;
    private RefreshScrollView mRefreshLayout;

    private LinearLayout mBannerLayout;
    private BannerLayout mBannerPager;
    private LinearLayout mBaseAppLayout;
    private LinearLayout mLifeAppLayout;
    private LinearLayout mInstalledLayout;
    private LinearLayout hotAppLayout;

    private LinearLayout robotSlider;//机器人切换页面
    private RelativeLayout robotInfo;//机器人信息
    private LinearLayout robotPageLayout;//机器人切换页面的主体
    private LinearLayout robotAddLayout;//切换页面的添加机器人的按钮
    private TextView statusTv;//机器人状态提示
    private ImageView statusIv;
    private LinearLayout statusLayout;//机器人状态显示父布局
    /**
     * Display name of the selected robot, restored into robotName whenever a pull ends or falls
     * below the threshold.
     */
    private String chooseName = "";
    private LifeScrollView lifeScrollView;//下拉刷新布局
    private DeviceListDialog mDeviceDialog;
    private RecyclerView mDeviceListView;
    private DeviceListAdapter mDeviceAdapter;
    /**
     * Created in initData and later shared with the device dialog's adapter; setDeviceList refills
     * this same instance instead of replacing it.
     */
    private List<UserInfo> mDeviceList;
    private SharedPreferencesUtil preferences;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_life, container, false);

        //绑定robot名字
        robotName = (TextView) view.findViewById(R.id.robot_name);
        //绑定加载app
        installMore = (TextView) view.findViewById(R.id.installed_findmore);
        //绑定添加按钮
        btnAddDevice = (Button) view.findViewById(R.id.btn_add_robot);
        //绑定应用市场
        marketBtn = (Button) view.findViewById(R.id.tv_app_market_btn);
        //绑定切换按钮
        imgCharge = (ImageView) view.findViewById(R.id.chage_robot);
        //绑定viewpage
        viewpager = (ViewPager) view.findViewById(R.id.viewpager);
        circleViewPager = (CircleViewPager) view.findViewById(R.id.circle_viewpage);
        //绑定底部gridview
        basicApp = (GridView) view.findViewById(R.id.basic_app);
        lifeApp = (LifeAppGridView) view.findViewById(R.id.life_app);
        //下拉刷新
        mRefreshLayout = (RefreshScrollView) view.findViewById(R.id.life_scroll);
        //机器人状态
        statusTv = (TextView) view.findViewById(R.id.status_tv);
        statusIv = (ImageView) view.findViewById(R.id.status_iv);
        statusLayout = (LinearLayout) view.findViewById(R.id.ll_basic_status);

        robotSlider = (LinearLayout) view.findViewById(R.id.ll_robot_slider);
        robotInfo = (RelativeLayout) view.findViewById(R.id.info_body);
        robotPageLayout = (LinearLayout) view.findViewById(R.id.robot_page);
        robotAddLayout = (LinearLayout) view.findViewById(R.id.robot_status_bar);

        mInstalledLayout = (LinearLayout) view.findViewById(R.id.ll_already_installed);
        mBannerPager = (BannerLayout) view.findViewById(R.id.banner_page_id);
        mBannerLayout = (LinearLayout) view.findViewById(R.id.ll_life_banner);
        mBaseAppLayout = (LinearLayout) view.findViewById(R.id.ll_basic_app_show_1);
        mLifeAppLayout = (LinearLayout) view.findViewById(R.id.ll_life_apps);

        lifeLayout = (LinearLayout) view.findViewById(R.id.app_body);
        lifeLayout.requestFocus();

        hotAppLayout = (LinearLayout) view.findViewById(R.id.hotAPP);

        // The presenter gets this fragment as its ILifeView, so every later presenter call assumes
        // initView has already bound the views it fetches through the getters.
        mPresenter = new LifePresenter(getContext(), this);
        preferences = SharedPreferencesUtil.getInstance();
        return view;
    }


    @Override
    protected void initListener() {
        //添加切换按钮监听
        imgCharge.setOnClickListener(this);
        //添加viewpage监听
        viewpager.addOnPageChangeListener(this);
        //添加加载app监听
        installMore.setOnClickListener(this);
        marketBtn.setOnClickListener(this);
        //添加底部添加robot监听
        btnAddDevice.setOnClickListener(this);
        //添加banner点击监听
        mBannerPager.setOnBannerItemClickListener(this);
        //刷新监听
        mRefreshLayout.setOnRefreshScrollViewListener(mRefreshListener);
    }


    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.selrilia.qlink.login.response");
        filter.addAction("com.selrilia.user.update");
        filter.addAction("com.selrilia.qlink.friend.update");
        filter.addAction("com.veldevel.relogin_update");
        // Besides the named actions, the robot-message channel is registered under the string
        // "26"; onReceive hands those responses straight to the presenter.
        filter.addAction(String.valueOf(26));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mFriendReceiver, filter);
    }

    @Override
    protected void initData() {
        // Must exist before setDeviceListView or setDeviceList run, since both use this list
        // without a null check.
        mDeviceList = new ArrayList<>();
        setTitleText(setTitle());
        imgCharge.setVisibility(View.VISIBLE);
        // Starts the presenter's first load; the device list and app data come back through
        // setDeviceList, sendCmd and the getters.
        mPresenter.onDataInit();

    }

    @Override
    public BannerLayout getBannerViewer() {
        return mBannerPager;
    }

    @Override
    public LinearLayout getBannerContainer() {
        return mBannerLayout;
    }

    public String setTitle() {
        return getString(R.string.qh_main_tab_life);
    }

    @Override
    protected void readData(Bundle savedInstanceState) {
    }

    @Override
    protected void saveData(Bundle outState) {
    }


    //加载好友信息的广播
    private BroadcastReceiver mFriendReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Read for every action but used only by the robot-message branch.
            JniResponse response = intent.getParcelableExtra("response");
            if ("com.selrilia.user.update".equals(action)) {
                Message message = handler.obtainMessage();
                message.what = 2;
                // Removing the pending message before re-posting debounces bursts: three user
                // updates 30 ms apart yield one onDataInit, 100 ms after the last.
                handler.removeMessages(2);
                handler.sendMessageDelayed(message, 100);
            } else if (String.valueOf(26).equals(action)) {
                // 处理来自机器人的消息
                mPresenter.handlerResponse(response);
            } else if ("com.selrilia.qlink.friend.update".equals(action)) {
                reloadViewPager();
            } else if ("com.selrilia.qlink.login.response".equals(action)) {
                // A missing "result" extra reads as -1, so only an explicit 0 (success) triggers a reload.
                int result = intent.getIntExtra("result", -1);
                if (result == 0) {
                    reloadData();
                }
            }
        }
    };

    /**
     * Routes deferred work to the presenter on the main thread by message code; codes not listed
     * below are dropped.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    mPresenter.onDataInit();
                    break;
                case 1001:
                    mPresenter.doHotApps();
                    break;
                case 26:
                    mPresenter.doMsgReq(msg);
                    break;
                case 9502721:
                    // Assumes the sender put a non-null text in msg.obj.
                    LifeFragment.this.showToast(msg.obj.toString());
                    break;
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mFriendReceiver);
        // Pending messages are dropped before the presenter closes, so a delayed onDataInit from a
        // user-update broadcast cannot reach a closed presenter.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        if (mPresenter != null) {
            mPresenter.close();
        }
    }

    @Override
    public void onSuccess() {
        stopRefresh();
        super.onSuccess();
    }

    @Override
    public void onFailed(String failure) {
        stopRefresh();
        super.onFailed(failure);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chage_robot://切换robot
                mPresenter.showDeviceDialog();
                break;
            case R.id.installed_findmore://点击加载app，进入app界面加载
                DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_ZHISHENGHUO, DACode.FUNCTION_ZHISHENGHUO_YIXIAZAIYINGYONG, getContext());
                Bundle bundle = new Bundle();
                bundle.putString("robot_name", mPresenter.getCurrentRobotName());
                LifeUtil.StartActivity(getActivity(), InstalledMoreActivity.class, bundle);
                break;
            case R.id.tv_app_market_btn:
                DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_ZHISHENGHUO, DACode.FUNCTION_ZHISHENGHUO_YINGYONGSHICHANG, getContext());
                // The market opens only for a Chinese locale; other locales get an explanatory
                // toast.
                if (AndroidUtil.isChinese(getActivity())) {
                    startActivity(new Intent(getActivity(), AppMarketActivity.class));
                } else {
                    showToast(getString(R.string.market_info1));
                }
                break;
            case R.id.btn_add_robot://添加robot
                DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_ZHISHENGHUO, DACode.FUNCTION_ZHISHENGHUO_TIANJIAJIQIREN, getContext());
                // The scan result returns to the hosting activity with request code 0x04, not to
                // this fragment.
                DecoderActivity.startActivityForResult(getActivity(), 0x04);
                break;
            // This id is not wired in initListener; it reaches this switch only when another
            // component registers this fragment, such as through getOnclickListener.
            case R.id.cancel_image:
                mPresenter.dismissDeviceDialog();
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //切换APP主页
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.i(TAG, "hidden; " + hidden);
        // Hidden only requests a collection; on show the robot pager and device list are rebuilt
        // and the update check runs at once.
        if (hidden) {
            System.gc();
        } else {
            resetViewPager();
            initCheckUpdateLayout();
        }
    }

    /**
     * 检测更新
     */
    private void initCheckUpdateLayout() {
        Message message = handler.obtainMessage();
        message.what = 2;
        // Cancels any debounced update check still waiting so exactly one onDataInit runs now.
        handler.removeMessages(2);
        handler.sendMessage(message);
    }

    /**
     * 加载页面登陆中
     */
    private void pageLogin() {
        LinearLayout login = loginLayout;
        LinearLayout life = lifeLayout;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Guards against a pager that shows more pages than the loaded device list holds.
        if (mDeviceList == null || position >= mDeviceList.size()) {
            return;
        }
        int robotUid = mDeviceList.get(position).getUid();
        Log.i(TAG, "robotUid; " + robotUid);
        // Swiping back to the robot that is already current does nothing, so no save and no reload
        // happen.
        if (LifeConstant.CURRENT_UID != robotUid) {
            LifeConstant.CURRENT_UID = robotUid;
            // Saves the choice under "choosen_robot_uid" so the same robot can be selected again
            // later.
            preferences.writeSharedPreferences(getContext());
            preferences.putValue("choosen_robot_uid", robotUid);
            preferences.commit();
            chooseName = LifeUtil.checkName(mDeviceList.get(position));
            robotName.setText(chooseName);
            reloadData();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without network a tap only shows an error; taps from the device list grid are left to
        // the dialog's own handler.
        if (!LifeUtil.getNetworkStatus(getContext())) {
            showMsg(R.string.network_error);
            return;
        }
        if (parent.getId() != R.id.device_list_id) {
            mPresenter.doOnItemClick(view, position);
        }
    }


    //下拉滑动回调
    @Override
    public void onPull(int progress, int action) {
        // Negative progress is ignored. At 80 or more the title switches to the pick-a-robot
        // prompt and the switch icon hides; below 80 both return to the chosen robot.
        if (isLoading || progress < 0) return;
        robotName.setText(getString(R.string.chose_one_robot));
        imgCharge.setVisibility(View.GONE);
        if (progress >= 80) {
            // Only the first move past 80 shows the robot slider; later moves above the threshold
            // leave it alone.
            if (!isFull) {
                isFull = true;
                needLoad = true;
                lifeScrollView.showTop();
            }
        } else {
            robotName.setText(chooseName);
            imgCharge.setVisibility(View.VISIBLE);
            isFull = false;
        }
        // On release, unless the pull is still full and the scroll view still reports itself down,
        // the slider hides and the title resets. Example: pull to 85 (needLoad set), ease back to
        // 50 and let go: isFull is false, so the slider hides and one reload runs.
        if (MotionEvent.ACTION_UP == action && (!isFull || !lifeScrollView.isDown())) {
            LogUtils.e(null, "action:" + action + "progress:" + progress + " isFull:" + isFull + " down:" + lifeScrollView.isDown());
            lifeScrollView.smoothHide();
            isFull = false;
            robotName.setText(chooseName);
            imgCharge.setVisibility(View.VISIBLE);
            // isFull was cleared just above, so this hinges on needLoad alone; it is reset so the
            // next release does not reload again.
            if (!isFull && needLoad) {
                reloadData();
                needLoad = false;
            }
        }
    }

    /**
     * 发送指令获取机器人APP信息
     */
    @Override
    public void sendCmd() {
        if (mDeviceList == null && Constant.UID <= 0) {
            dismissDialog();
            stopRefresh();
            Log.e("LDM", "robot list is empty`1");
            return;
        }
        // An empty device list ends the request at once, closing both the progress dialog and any
        // pull animation, since there is no robot to query.
        if (mDeviceList.size() == 0) {
            dismissDialog();
            stopRefresh();
            Log.e("LDM", "robot list is empty 2");
            return;
        }
        // A user pull already shows its own animation, so the modal dialog is only for loads the
        // user did not start by pulling.
        if (!refreshing) {
            showDialog();
        }
        if (mDeviceList.size() > 0) {
            // 获取机器人banner
            if (mPresenter != null) {
                // The banner is fetched for the current robot, with the language code "zh" for a
                // Chinese locale and "en" for every other.
                mPresenter.initBanner(LifeConstant.CURRENT_UID, AndroidUtil.isChinese(getContext()) ? "zh" : "en");
            }
            /**
             * 查询Apps
             */
            mParams.clear();
            // 获取所有app
            setCmd(1050699);
            // 获取本地app
            mPresenter.onGetLocalApps();
            // 查询机器人app状态
            mPresenter.queryRobotAppStatus();
        }
    }

    /**
     * Wraps the command code in a TaskParams and queues it on the presenter together with the
     * shared mParams map.
     */
    private void setCmd(int cmd) {
        TaskParams tasks = new TaskParams();
        tasks.setCmd(cmd);
        mPresenter.addTask(tasks, mParams);
    }

    /**
     * Reloads only with network and at least one robot; otherwise it just ends a running pull
     * animation.
     */
    private void reloadData() {
        if (LifeUtil.getNetworkStatus(getActivity())) {
            if (mDeviceList.size() >= 1) {
                sendCmd();
            } else {
                stopRefresh();
            }
        } else if (isAdded()) {
            stopRefresh();
            showToast(getString(R.string.refresh_error));
        }
    }

    @Override
    public Activity getLifeActivity() {
        return getActivity();
    }

    @Override
    public TextView getRobotName() {
        return robotName;
    }

    @Override
    public void setChooseName(String mChooseName) {
        chooseName = mChooseName;
    }

    @Override
    public void setDeviceDialog(DeviceListDialog dialog) {
        this.mDeviceDialog = dialog;
    }

    @Override
    public DeviceListDialog getDeviceDialog() {
        return mDeviceDialog;
    }

    @Override
    public void setDeviceListView(RecyclerView listView) {
        mDeviceListView = listView;
        // The adapter gets the fragment's own list and this fragment as click target, so
        // setDeviceList updates and onClickDeviceItem positions use the same data.
        mDeviceAdapter = new DeviceListAdapter(getContext(), mDeviceList, true);
        mDeviceAdapter.setClickListener(this);
        mDeviceListView.setAdapter(mDeviceAdapter);
    }

    @Override
    public void setDeviceList(List<UserInfo> userList) {
        // A null or empty result keeps the previous robots instead of clearing the dialog.
        if (userList == null || userList.size() == 0) {
            return;
        }
        mDeviceList.clear();
        mDeviceList.addAll(userList);
        if (mDeviceAdapter != null) {
            // Tells the adapter which robot is current before the redraw so that entry is marked.
            mDeviceAdapter.setCurrentDeviceId(LifeConstant.CURRENT_UID);
            mDeviceAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void resetViewPager() {
        reloadViewPager();
    }

    /**
     * 加载robot页面
     */
    private void reloadViewPager() {
        if (mPresenter == null || mRefreshLayout == null) {
            return;
        }
        mPresenter.doInit();
        mPresenter.initDeviceDialog();
        mPresenter.queryDeviceList();
    }

    @Override
    public GridView getBasicApp() {
        return basicApp;
    }

    @Override
    public LifeAppGridView getLifeApp() {
        return lifeApp;
    }

    @Override
    public LinearLayout getRobotSlider() {
        return robotSlider;
    }

    @Override
    public RelativeLayout getRobotInfo() {
        return robotInfo;
    }

    @Override
    public LinearLayout getRobotPageLayout() {
        return robotPageLayout;
    }

    @Override
    public LinearLayout getRobotAddLayout() {
        return robotAddLayout;
    }

    @Override
    public LinearLayout getBaseAppLayout() {
        return mBaseAppLayout;
    }

    @Override
    public LinearLayout getLifeAppLayout() {
        return mLifeAppLayout;
    }

    @Override
    public LinearLayout getHotAppLayout() {
        return hotAppLayout;
    }

    @Override
    public LinearLayout getInstallLayout() {
        return mInstalledLayout;
    }

    @Override
    public CircleViewPager getCircleViewPager() {
        return circleViewPager;
    }

    @Override
    public void sendHandlerMsg(Message msg) {
        // Lets the presenter queue work for the handler cases above.
        handler.sendMessage(msg);
    }

    @Override
    public void showLifeDialog() {
        showDialog();
    }

    @Override
    public LinearLayout getStatusLayout() {
        return statusLayout;
    }

    @Override
    public void onItemClick(int position) {
        // Banner taps are passed on by position for the presenter to open.
        mPresenter.openPageView(position);
    }

    /**
     * Unlike onPageSelected, picking a robot in the dialog always saves and reloads, even when it
     * is already current. It also moves the pager to that page and closes the dialog.
     */
    @Override
    public void onClickDeviceItem(int position) {
        UserInfo userInfo = mDeviceList.get(position);
        LifeConstant.CURRENT_UID = userInfo.getUid();
        preferences.writeSharedPreferences(getContext());
        preferences.putValue("choosen_robot_uid", userInfo.getUid());
        preferences.commit();
        chooseName = LifeUtil.checkName(userInfo);
        robotName.setText(chooseName);
        mPresenter.dismissDeviceDialog();
        circleViewPager.setCurrentPage(position);
        reloadData();
    }

    @Override
    public void onLongClickDeviceItem(int position) {

    }

    @Override
    public void stopRefresh() {
        // Runs only while a pull-to-refresh is active, so the many calls from onSuccess, onFailed
        // and sendCmd after an ordinary load do nothing.
        if (mRefreshLayout != null && refreshing) {
            mRefreshLayout.onLoadComplete();
            refreshing = false;
        }
    }

    @Override
    public void setStatusVisible(boolean visible, String text) {
        // Visible with no text shows the normal status; visible with text shows it as the running
        // app's name between the current and running labels. Hidden shows the text or the offline
        // notice.
        if (visible) {
            if (TextUtils.isEmpty(text)) {
                statusTv.setText(getString(R.string.life_status_normal));
            } else {
                statusTv.setText(getString(R.string.life_status_current) + text + getString(R.string.life_status_running));
            }
        } else {
            statusTv.setText(TextUtils.isEmpty(text) ? getString(R.string.current_device_offline) : text);
        }
    }

    /**
     * This getter and the two after it hand this fragment to the presenter as listener, so
     * callbacks on views it builds land in the methods above.
     */
    @Override
    public DeviceListAdapter.OnDeviceItemclickListener getDeviceItemClickListener() {
        return this;
    }

    @Override
    public AdapterView.OnItemClickListener getOnItemClickListener() {
        return this;
    }

    @Override
    public View.OnClickListener getOnclickListener() {
        return this;
    }

    private RefreshScrollView.OnRefreshScrollViewListener mRefreshListener = new RefreshScrollView.OnRefreshScrollViewListener() {
        @Override
        public void onRefresh() {
            // Must be set before reloadData, so sendCmd skips the modal dialog and stopRefresh
            // later completes the animation.
            refreshing = true;
            reloadData();
        }

        @Override
        public void onProgress(int progress) {
            // The pull area's background switches from the background color to the title color
            // once progress reaches 100.
            mRefreshLayout.setBackgroundColor(getResources().getColor(progress < 100 ? R.color.colorBackground : R.color.colorTitle));
        }
    };
}
