/*
 * Shows a device's friend list in a paged, letter-indexed RecyclerView and passes the chosen
 * friend to DeviceFriendsPresenter. initData builds the adapter and asks the presenter to read the
 * launch intent, passing this activity as both context and view. The IDeviceFriendsView methods
 * below let the presenter read and replace the lists, record size, mode and search state. Local
 * broadcasts under actions "29" and "34" carry a JniResponse that is handed to the presenter, and
 * a transfer-success broadcast closes the screen. Search input is debounced for 500 ms on a static
 * handler before the presenter filters.
 */
package com.selrilia.qlink.app.main.me.mypermission.permissiontransfer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.app.base.BaseAdapter;
import com.selrilia.qlink.entity.JniResponse;
import com.selrilia.qlink.entity.ReloadMoreListener;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.entity.WrapLinearLayoutManager;
import com.selrilia.qlink.util.CommonUtil;
import com.selrilia.qlink.util.LogUtils;
import com.veldevel.lib.util.KeyboardUtil;
import com.veldevel.lib.view.IndexView;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class DeviceFriendsActivity extends BaseActivity implements IDeviceFriendsView, ReloadMoreListener, TextWatcher, View.OnClickListener {
    private XRecyclerView mRecyclerView;
    private WrapLinearLayoutManager mManager;
    /**
     * The list the adapter renders, passed to it by reference, so it is changed in place with
     * clear/addAll and never reassigned; it may end with the "footer" marker string.
     */
    private List<Object> mDataList;
    /**
     * The last full list given to setDataList, without the footer marker; changeDataList leaves it
     * untouched, so it keeps the complete set while a search result is shown.
     */
    private List<Object> mTempList;
    private DeviceFriendsAdapter mAdapter;
    private DeviceFriendsPresenter mPresenter;
    private int mDeviceId;
    private IndexView mIndexView;
    /**
     * Total number of records, set by the presenter; a value above 15 makes setDataList append the
     * load-more footer.
     */
    private int mRecordSize = 0;
    private int mCurrentPosition = 0;
    /**
     * When true, item taps are logged but never forwarded to the presenter.
     */
    private boolean mJustLook = false;
    private EditText mSearchEt;
    private LinearLayout mSearchLayout;
    private TextView mSearchCancel;
    private boolean mSearchMode = false;//是否是搜索模式

    @Override
    public void show(String msg) {
        super.showMsg(msg);
    }


    @Override
    protected void initView() {
        setContentView(R.layout.activity_devicefriend);
        mRecyclerView = (XRecyclerView) findViewById(R.id.friend_refresh_rv);
        mIndexView = (IndexView) findViewById(R.id.friend_letter_v);
        mSearchEt = (EditText) findViewById(R.id.search_device);
        mSearchLayout = (LinearLayout) findViewById(R.id.search_layout);
        mSearchCancel = (TextView) findViewById(R.id.search_cancel);
    }

    @Override
    protected void initData(Bundle bundle) {
        mDataList = new ArrayList<>();
        mTempList = new ArrayList<>();
        mManager = new WrapLinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mManager);
        mAdapter = new DeviceFriendsAdapter(mDataList);
        mAdapter.setReLoadMoreListener(this);
        mAdapter.setOnItemClickListener(mItemClickListener);
        mAdapter.setCacheKey(DeviceFriendsActivity.class.getName());
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLoad(true);
        mRecyclerView.setRefresh(false);
        mPresenter = new DeviceFriendsPresenter(this, this);
        mPresenter.doInit(getIntent());
    }

    @Override
    protected void initListener() {
        mRecyclerView.addOnScrollListener(mScrollListener);
        mIndexView.setOnLetterTouchChangeListener(mLetterListener);
        mSearchEt.addTextChangedListener(this);
        mSearchCancel.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
        IntentFilter filter2 = new IntentFilter();
        // The numeric actions are registered as strings, and mDeviceFriendReceiver compares them
        // the same way with String.valueOf.
        filter2.addAction(String.valueOf(29));
        filter2.addAction(String.valueOf(34));
        filter2.addAction("com.qihan.cn.qlink_transfer_permission_success");
        // Registered only with LocalBroadcastManager, so only in-process broadcasts arrive;
        // onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mDeviceFriendReceiver, filter2);
    }

    @Override
    public void notifyDataByPosition(int position) {
        if (mAdapter != null) {
            mAdapter.notifyItemChanged(position);
        }
    }

    @Override
    public void notifyData() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private static class InteralHandler extends Handler{}

    /**
     * Static, so it is shared by every instance; onDestroy clears all of its pending callbacks,
     * not just this activity's.
     */
    public static final InteralHandler INTERAL_HANDLER = new InteralHandler();

    private BaseAdapter.OnItemClickListener<Object> mItemClickListener = new BaseAdapter.OnItemClickListener<Object>() {
        @Override
        public void onItemClick(View view, int position, Object data) {
            // Logging runs before the mJustLook check, so taps are logged in every mode.
            LogUtils.e(null, "clickItem=" + ((UserInfo) mDataList.get(position)).getAccount());
            if (mJustLook) {//当前仅仅是查看
                return;
            }
            mPresenter.onItemclick((UserInfo) mDataList.get(position));
        }
    };

    private IndexView.OnLetterTouchChangeListener mLetterListener = new IndexView.OnLetterTouchChangeListener() {
        @Override
        public void onLetterTouch(String letter) {
            if (mAdapter != null && mManager != null) {
                // StringToPosition returns 0 for an empty letter and -1 when no friend matches.
                int position = mAdapter.StringToPosition(letter);
                if (position < 0) {//没有找到
                    return;
                }
                mManager.scrollToPositionWithOffset(position, 0);
                mManager.setStackFromEnd(true);
            }
        }
    };

    private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Prevents Glide.with from being called on an activity that is finishing or already
            // destroyed.
            if(isFinishing() || isDestroyed()){
                return;
            }
            // Avatar loads pause while the list is dragged or settling and resume once it is idle.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                Glide.with(DeviceFriendsActivity.this).resumeRequests();
            } else {
                Glide.with(DeviceFriendsActivity.this).pauseRequests();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    private BroadcastReceiver mDeviceFriendReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The success action is checked first and returns, so its intent never reaches the
            // JniResponse parsing below.
            if ("com.qihan.cn.qlink_transfer_permission_success".equals(intent.getAction())) {
                LogUtils.e(null, "收到转移成功的广播");
                finish();
                return;
            }
            // Both numeric actions read the payload under the key "response"; it is passed on
            // without a null check.
            JniResponse response = intent.getParcelableExtra("response");
            if (String.valueOf(29).equals(action)) {//设备好友id列表
                mPresenter.solveDeviceFriendId(response);
            } else if (String.valueOf(34).equals(action)) {//设备好友信息列表
                LogUtils.e(null, "response=" + response);
                mPresenter.solveDeviceFriendInfo(response);
            }
        }
    };

    @Override
    public void onDestroy() {
        // The receiver is unregistered first, so no broadcast reaches the presenter while the rest
        // of teardown runs; the cache key matches the one given to the adapter.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mDeviceFriendReceiver);
        CommonUtil.removeCache(DeviceFriendsActivity.class.getName());
        //移除所有消息
        INTERAL_HANDLER.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public TextView getTitleTv() {
        return super.getTitleView();
    }

    @Override
    public void setDeviceId(int deviceId) {
        this.mDeviceId = deviceId;
    }

    @Override
    public int getDeviceId() {
        return mDeviceId;
    }

    @Override
    public void setDataList(List<Object> dataList) {
        // A null or empty result leaves the current rows and views as they are, so an empty reply
        // never clears the screen.
        if (dataList == null || dataList.size() == 0) {
            return;
        }
        // The old row count is kept for the remove/insert notifications and the scroll below.
        int size = mDataList.size();
        mDataList.clear();
        mDataList.addAll(dataList);
        mTempList.clear();
        mTempList.addAll(dataList);

        // The search bar is only ever made visible here, once at least 15 friends are loaded.
        if (mTempList.size() >= 15) {//不少于15个显示搜索框
            mSearchLayout.setVisibility(View.VISIBLE);
        }

        // Example: record size 40 with 20 friends loaded gives 21 rows, the last being the
        // "footer" string that the adapter types as the footer because setShowFooter is true.
        if (mRecordSize > 15) {//有更多可加载的记录
            mDataList.add("footer");
            mAdapter.setShowFooter(true);
        }
        mAdapter.notifyItemRangeRemoved(0, size);
        mAdapter.notifyItemRangeInserted(0, mDataList.size());
        // Example: 16 old rows (15 friends plus footer) replaced by 31 scrolls to index 16,
        // keeping the view near the boundary between old and new friends.
        if (size < mDataList.size()) {
            mRecyclerView.scrollToPosition(size);
        }
    }

    @Override
    public List<Object> getDataList() {
        return mDataList;
    }

    @Override
    public void onReloadMore() {
        LogUtils.e(null, "加载更多");
        mPresenter.loadMore();
    }

    @Override
    public void setRecordSize(int recordSize) {
        this.mRecordSize = recordSize;
    }

    @Override
    public void setCurrentPosition(int currentPosition) {
        this.mCurrentPosition = currentPosition;
    }

    @Override
    public int getRecordSize() {
        return mRecordSize;
    }

    @Override
    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    @Override
    public DeviceFriendsAdapter getmAdapter() {
        return mAdapter;
    }

    @Override
    public void setMode(boolean justLook) {
        mJustLook = justLook;
    }

    /**
     * 显示对话框
     */
    @Override
    public void showDialog() {
        super.showDialog();
    }

    /**
     * 关闭对话框
     */
    @Override
    public void dismissDialog() {
        super.dismissDialog();
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Each edit cancels the pending search and schedules a new one, so typing "abc" quickly
        // runs a single search 500 ms after the last key.
        INTERAL_HANDLER.removeCallbacks(mSearchRunnable);
        INTERAL_HANDLER.postDelayed(mSearchRunnable, 500);
        if (editable != null) {
            // The cancel button is shown only when the text has non-space characters; a lone " "
            // hides it.
            mSearchCancel.setVisibility(TextUtils.isEmpty(editable.toString().replace(" ", "")) ? View.INVISIBLE : View.VISIBLE);
        }

    }


    @Override
    public void notifySearchData() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public List<Object> getTempList() {
        return mTempList;
    }

    @Override
    public EditText getSearchEt() {
        return mSearchEt;
    }

    @Override
    public void changeDataList(List<Object> searchList) {
        // A null result is ignored; this only swaps the shown rows and does not notify the
        // adapter, which notifySearchData does.
        if (searchList == null) {
            return;
        }
        mDataList.clear();
        mDataList.addAll(searchList);
    }

    private Runnable mSearchRunnable = new Runnable() {
        @Override
        public void run() {
            // The delayed run can arrive after the activity has finished, so it is dropped then.
            if(isFinishing() || isDestroyed()){
                return;
            }
            mPresenter.whenToggleSearch();
        }
    };

    @Override
    public boolean isSearchMode() {
        return mSearchMode;
    }

    @Override
    public void setSearchMode(boolean searchMode) {
        mSearchMode = searchMode;
        // The footer is hidden in search mode, so a filtered list's last row is typed normally and
        // binding it never triggers load-more.
        mAdapter.setShowFooter(!searchMode);
    }

    @Override
    public void onClick(View v) {
        // Cancel only hides the keyboard; it leaves the search text as it is.
        if (v.getId() == R.id.search_cancel) {
            KeyboardUtil.hideSoftInput(this);
        }
    }

    @Override
    protected void saveData(Bundle outState) {

    }
}
