/*
 * Shows one device's horn list and its playback controls, and hands every user action and every
 * incoming result to a HornLibraryPreseneter created in initData. The presenter reaches the
 * widgets and the message handler through the IHornLibraryView getters and send methods, while
 * this fragment only forwards clicks, pull-to-refresh, load-more, broadcasts and handler messages
 * to it. Broadcast responses for one action are routed to the presenter's handleResponse. The
 * presenter's timer runs only between onResume and onPause, and onDestroyView unregisters the
 * receiver, drops pending handler work and closes the presenter.
 */
package com.selrilia.qlink.app.main.life.trumpet;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseFragment;
import com.selrilia.qlink.app.main.life.LifeConstant;
import com.selrilia.qlink.app.main.life.trumpet.view.IHornLibraryView;
import com.selrilia.qlink.entity.DACode;
import com.selrilia.qlink.entity.JniResponse;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.util.DataStatisticsUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;

/**
 * 任务播放界面
 */
public class HornLibraryFragment extends BaseFragment implements View.OnClickListener, IHornLibraryView {
    private ImageView imgMode, imgPre, imgPlay, imgNext, imgDetail;
    private Button btnAddHorn;
    private LinearLayout btnLayout, playLayout;
    private RelativeLayout mNullHornListLayout;
    private TextView tvTaskName, tvNull;
    private ImageView imgNull;

    private PullRefreshLayout refreshLayout;
    private XRecyclerView hornList;
    private HornLibraryPreseneter mPreseneter;
    private UserInfo mDeviceInfo;
    private Context mContext;
    /**
     * Set false in onResume and true in onPause, and exposed through isPaused so callers can tell
     * whether the screen is in the foreground.
     */
    private boolean mIsPaused = false;

    @Override
    public boolean showToast() {
        // Reports true only while the fragment is currently visible.
        return super.isVisible();
    }

    @Override
    protected void readData(Bundle b) {

    }

    @Override
    protected void saveData(Bundle b) {

    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        // Passing false for attachToRoot leaves attaching the returned view to the fragment
        // machinery.
        View view = inflater.inflate(R.layout.fragment_horn_library, container, false);
        tvTaskName = (TextView) view.findViewById(R.id.tv_horn_task_name);
        imgMode = (ImageView) view.findViewById(R.id.play_mode);
        imgPre = (ImageView) view.findViewById(R.id.play_pre);
        imgPlay = (ImageView) view.findViewById(R.id.iv_horn_task_play);
        imgNext = (ImageView) view.findViewById(R.id.play_next);
        imgDetail = (ImageView) view.findViewById(R.id.curr_play_detail);
        refreshLayout = (PullRefreshLayout) view.findViewById(R.id.refresh_horn);
        hornList = (XRecyclerView) view.findViewById(R.id.horn_list);
        btnAddHorn = (Button) view.findViewById(R.id.add_new_horn);
        btnLayout = (LinearLayout) view.findViewById(R.id.ll_button);
        playLayout = (LinearLayout) view.findViewById(R.id.play_layout);
        mNullHornListLayout = (RelativeLayout) view.findViewById(R.id.horn_list_null);
        imgNull = (ImageView) view.findViewById(R.id.no_image);
        tvNull = (TextView) view.findViewById(R.id.text_null);
        // Cached here because the receiver registration, its removal in onDestroyView and the
        // statistics calls all use this same context.
        mContext = getContext();
        return view;
    }

    @Override
    protected void initListener() {
        imgMode.setOnClickListener(this);
        imgPre.setOnClickListener(this);
        imgPlay.setOnClickListener(this);
        imgNext.setOnClickListener(this);
        imgDetail.setOnClickListener(this);
        btnAddHorn.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(mRefreshListener);
        refreshLayout.setOnLoadListener(mLoadMoreListener);
        hornList.addOnScrollListener(mScrollerListener);
    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        // The action is the decimal string of 26, and onReceive compares against the same string,
        // so both places must change together.
        filter.addAction(String.valueOf(26));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    protected void initData() {
        // Returns at once when setUserInfo has not been called yet; otherwise it shows the
        // empty-list placeholder until the presenter reports data.
        setHornBackground(false);
        // The presenter must exist before the listeners, receiver, onResume or handler use it,
        // because those paths call it without a null check.
        mPreseneter = new HornLibraryPreseneter(getContext(), this);
    }

    @Override
    public void onSuccess() {
        // Indicators are stopped first, so the base handling runs with the dialog already
        // dismissed.
        onFinishRequest();
        super.onSuccess();
    }

    @Override
    public void onFailed(String msg) {
        onFinishRequest();
        super.onFailed(msg);
    }


    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // Read before the action check and passed on unchanged, so the presenter receives null
            // when the intent carries no "response" extra.
            JniResponse response = intent.getParcelableExtra("response");

            if (String.valueOf(26).equals(action)) {
                mPreseneter.handleResponse(response);
            }

        }
    };

    private PullRefreshLayout.OnRefreshListener mRefreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Pull-to-refresh reloads through the presenter, which must later end in onSuccess or
            // onFailed to stop the indicator.
            mPreseneter.doRefresh();
        }
    };
    private PullRefreshLayout.OnLoadListener mLoadMoreListener = new PullRefreshLayout.OnLoadListener() {
        @Override
        public void onLoad() {
            // Load-more likewise relies on onFinishRequest to stop the loading indicator.
            mPreseneter.doLoadMore();
        }
    };

    private RecyclerView.OnScrollListener mScrollerListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    /**
     * Fetched lazily on the first onResume and reused after that.
     */
    private SharedPreferencesUtil mSharedPreferencesUtil;


    @Override
    public void onResume() {
        super.onResume();
        mIsPaused = false;
        if (mSharedPreferencesUtil == null)
            mSharedPreferencesUtil = SharedPreferencesUtil.getInstance();
        // Preferences are re-read on every resume, so a flag written while this screen was hidden
        // is seen.
        mSharedPreferencesUtil.readSharedPreferences(mContext);
        Log.e("YHW", "need update..." + mSharedPreferencesUtil.getValue
                ("checkIfUpdate", false));
        // Example: when another screen stores checkIfUpdate=true, the next resume refreshes once,
        // then writes false and commits, so later resumes do not refresh again.
        if (mSharedPreferencesUtil.getValue("checkIfUpdate", false)) {
            mPreseneter.doRefresh();
            mSharedPreferencesUtil.writeSharedPreferences(getActivity());
            mSharedPreferencesUtil.putValue("checkIfUpdate", false);
            mSharedPreferencesUtil.commit();
        }
        // Started on every resume and balanced by stopTimer in onPause.
        mPreseneter.startTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsPaused = true;
        // The null check covers a pause that arrives before initData has created the presenter.
        if (mPreseneter != null) mPreseneter.stopTimer();
    }

    @Override
    public boolean isPaused() {
        return mIsPaused;
    }

    /**
     * Built with the no-argument constructor, so it is tied to the looper of the thread that
     * constructs the fragment; every message goes to the presenter's handlMsg.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mPreseneter.handlMsg(msg);
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Uses the same cached context and receiver instance as the registration in initReceiver.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver);
        // Passing null removes every pending message and runnable, including debounced messages
        // and delayed dialog dismissals, before the handler reference is cleared.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        if (mPreseneter != null)
            mPreseneter.close();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_new_horn:
                // A CURRENT_UID of -1 means no device is selected, so the user gets a toast
                // instead.
                if (LifeConstant.CURRENT_UID == -1) {
                    showToast(getString(R.string.no_device));
                    break;
                }
                break;
            case R.id.play_mode:
                // Each playback command first shows the progress dialog, which the presenter's
                // result later closes; the detail case below opens none.
                openDialog();
                mPreseneter.changeMode();
                DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_XIAOLABA, DACode.FUNCTION_XIAOLABA_QIEHUANXUNHUANMOSHI, mContext);
                break;
            case R.id.play_pre:
                openDialog();
                mPreseneter.doPrevious();
                DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_XIAOLABA, DACode.FUNCTION_XIAOLABA_SHANGYIGE, mContext);
                break;
            case R.id.iv_horn_task_play:
                openDialog();
                mPreseneter.doPlay();
                DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_XIAOLABA, DACode.FUNCTION_XIAOLABA_BOFANG_ZANTING, mContext);
                break;
            case R.id.play_next:
                openDialog();
                mPreseneter.doNext();
                DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_XIAOLABA, DACode.FUNCTION_XIAOLABA_XIAYIGE, mContext);
                break;
            case R.id.curr_play_detail:
                mPreseneter.doPlayDetail();
                DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_XIAOLABA, DACode.FUNCTION_XIAOLABA_CHAKANXIAOLABAXIANGQING, mContext);
                break;
        }
    }

    @Override
    public void setHornBackground(boolean show) {
        // With no device info the placeholder is left untouched, so setUserInfo has to run before
        // any call that should change it.
        if (mDeviceInfo == null) return;
        if (!show) {
            String type = mDeviceInfo.getType();
            int resId;
            // Example: a type "x_be" selects the b image, while "x_a", null or an empty string
            // falls back to the a image.
            if (!TextUtils.isEmpty(type) && (type.endsWith("_b") || type.endsWith("_be") || type.endsWith
                    ("_d") || type.endsWith("_de"))) {
                resId = R.mipmap.b_no_horn;
            } else {
                resId = R.mipmap.a_no_horn;
            }
            mNullHornListLayout.setVisibility(View.VISIBLE);
            imgNull.setImageResource(resId);
            tvNull.setText(R.string.no_horn);
        } else {
            mNullHornListLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void setUserInfo(UserInfo deviceInfo) {
        this.mDeviceInfo = deviceInfo;
    }

    @Override
    public XRecyclerView getHornList() {
        return hornList;
    }

    @Override
    public void openDialog() {
        showDialog();
    }

    @Override
    public void closeDialog() {
        dismissDialog();
    }

    @Override
    public void onFinishRequest() {
        dismissDialog();
        // Ends both the pull-to-refresh and load-more animations, whichever of them is running.
        refreshLayout.stopRefreshAndLoad();
    }

    @Override
    public LinearLayout getBtnLayout() {
        return btnLayout;
    }

    @Override
    public LinearLayout getPlayLayout() {
        return playLayout;
    }

    @Override
    public TextView getTaskName() {
        return tvTaskName;
    }

    @Override
    public Activity getHornActivity() {
        return getActivity();
    }

    @Override
    public PullRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    @Override
    public ImageView getPlayMode() {
        return imgMode;
    }

    @Override
    public ImageView getPlayNext() {
        return imgNext;
    }

    @Override
    public ImageView getPlayPre() {
        return imgPre;
    }

    @Override
    public ImageView getPlayDetail() {
        return imgDetail;
    }

    @Override
    public ImageView getPlayImg() {
        return imgPlay;
    }

    @Override
    public void sendEmptyhandler(int flag, int delay) {
        // The message is queued after delay milliseconds with no earlier copy removed, so repeated
        // calls all get delivered.
        handler.sendEmptyMessageDelayed(flag, delay);
    }

    @Override
    public void sendHandlerDelay(Message msg) {
        // Debounces by what: three calls with the same what within 500 ms leave only the last
        // message, delivered 500 ms after that last call.
        handler.removeMessages(msg.what);
        handler.sendMessageDelayed(msg, 500);
    }

    @Override
    public void setPlayerElementEnable(boolean enable) {
        // The play button is left out, so it stays usable while the other controls are disabled.
        imgMode.setEnabled(enable);
        imgPre.setEnabled(enable);
        imgNext.setEnabled(enable);
        imgDetail.setEnabled(enable);
    }

    @Override
    public void delayCloseDialog(int delay) {
        // The delayed runnable runs on the fragment handler, so onDestroyView cancels it if it is
        // still pending.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
            }
        }, delay);
    }

    @Override
    public ImageView getNullImg() {
        return imgNull;
    }

    @Override
    public TextView getNullTv() {
        return tvNull;
    }
}
