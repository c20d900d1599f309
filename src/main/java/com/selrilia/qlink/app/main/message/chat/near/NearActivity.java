/*
 * Lists nearby people with pull-to-refresh and lets the user chat with them, clear a chat or send
 * a friend request. Once location permission is granted, refresh asks NearPresenter for the list.
 * Replies arrive as local broadcasts and are routed by action to the matching presenter handler,
 * which pushes results back through setAdapter and notifyData. The presenter is told of onStop and
 * is closed in onDestroy after the receiver is removed.
 */
package com.selrilia.qlink.app.main.message.chat.near;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.app.base.BaseAdapter;
import com.selrilia.qlink.app.dialog.CustomDialogFragment;
import com.selrilia.qlink.app.main.message.chat.ChatActivity;
import com.selrilia.qlink.entity.JniResponse;
import com.selrilia.qlink.entity.Near;
import com.selrilia.qlink.entity.UserInfo;
import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;

import java.util.List;

/**
 * 附近的人
 */
public class NearActivity extends BaseActivity implements INearView {
    private static final String TAG = "NearActivity";

    /**
     * 上传GPS信息、获取附近的人列表的回复
     */
    public static final int CMD_UPLOAD_GPS = 116;
    /**
     * Both numbers, as strings, are broadcast actions the receiver listens for.
     */
    public static final int CMD_NEARBY_LIST = 117;
    private static final int REQUEST_PERMISSION_LOCATION = 1;

    private PullRefreshLayout mRefreshLayout;
    private XRecyclerView mRecyclerView;
    private NearAdapter mAdapter;
    private NearPresenter mPresenter;

    /**
     * The uid is stored under the room_id key.
     */
    public static Intent getNewIntent(Context context, int uid, int roomType) {
        Intent intent = new Intent(context, NearActivity.class);
        intent.putExtra("room_id", uid);
        intent.putExtra("room_type", roomType);
        return intent;
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_near);
        mRefreshLayout = (PullRefreshLayout) findViewById(R.id.near_refresh_layout);
        mRecyclerView = (XRecyclerView) findViewById(R.id.near_rv);
    }

    @Override
    protected void initListener() {
        mRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(String.valueOf(CMD_UPLOAD_GPS));
        filter.addAction(String.valueOf(CMD_NEARBY_LIST));
        filter.addAction("com.selrilia.qlink.get.user.info.response");
        filter.addAction("com.selrilia.qlink.add.be.friend.response");
        filter.addAction("com.selrilia.qlink.notice.update");
        LocalBroadcastManager.getInstance(this).registerReceiver(mNearReceiver, filter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.qh_nearby);
        mRecyclerView.setLoad(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mPresenter = new NearPresenter(this, this);
        // Without fine location the list is not fetched yet; onRequestPermissionsResult starts it
        // once access is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION_LOCATION);
        } else {
            refresh();
        }
    }

    private void refresh() {
        // Location being switched off only produces a hint; the refresh is still sent.
        if (!mPresenter.isOPen(this)) {
            showMsg(R.string.qh_open_location);
        }
        mPresenter.onRefresh(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // One permission is requested, so grantResults[0] is its answer. An empty array, as after
        // a cancelled prompt, counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            refresh();
        } else {
            onFailed(R.string.qh_no_location_permission);
        }
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    public void setAdapter(List<Near> list) {
        // Any list that arrives ends the refresh spinner. The adapter and its three listeners are
        // built on the first list only; later lists replace its data.
        mRefreshLayout.stopRefreshAndLoad();
        if (mAdapter == null) {
            mAdapter = new NearAdapter(this, list);
            mAdapter.setOnItemClickListener(mItemListener);
            mAdapter.setOnLongItemClickListener(mLongItemListener);
            mAdapter.setOnAddBeFriendListener(mAddListener);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setList(list);
        }
    }

    @Override
    public void notifyData() {
        // Before the first list arrives there is no adapter, so a redraw request is ignored.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Failures also end the refresh spinner before the base handler reports them.
     */
    @Override
    public void onFailed(String msg) {
        mRefreshLayout.stopRefreshAndLoad();
        super.onFailed(msg);
    }

    /**
     * Tapping a row opens a chat with that person's user info.
     */
    private BaseAdapter.OnItemClickListener<Near> mItemListener = new BaseAdapter.OnItemClickListener<Near>() {
        @Override
        public void onItemClick(View view, int position, Near near) {
            if (near != null) {
                ChatActivity.startActivity(NearActivity.this, near.getUserInfo(), 7);
            }
        }
    };

    private BaseAdapter.OnLongItemClickListener<Near> mLongItemListener = new BaseAdapter.OnLongItemClickListener<Near>() {
        @Override
        public boolean onLongItemClick(View view, int position, final Near near) {
            // Clearing needs confirmation, and the list is fetched again only when delete reports
            // true.
            CustomDialogFragment.Builder(getString(R.string.qh_clean_chat_), new CustomDialogFragment.DialogListener() {
                @Override
                public void onConfirm(View view) {
                    if (mPresenter.delete(near.getUid())) {
                        // 重新取列表：保留的行会留着已删的最后一条
                        mPresenter.onRefresh(false);
                    }
                }

                @Override
                public void onCancel(View view) {
                }
            }).showDialog(getSupportFragmentManager());
            return true;
        }
    };

    /**
     * Friend requests go to the presenter with the row position. The reply comes back as the
     * add.be.friend broadcast handled below.
     */
    private NearAdapter.OnAddBeFriendListener mAddListener = new NearAdapter.OnAddBeFriendListener() {
        @Override
        public void onAdd(View view, int position, UserInfo userInfo) {
            mPresenter.addBeFriendRequest(position, userInfo);
        }
    };

    private BroadcastReceiver mNearReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the two command actions carry a JniResponse, and they are dropped when it is
            // missing. The other actions read plain extras, with -1 as the default result and 0 as
            // the default seq.
            JniResponse response = intent.getParcelableExtra("response");
            if (String.valueOf(CMD_UPLOAD_GPS).equals(action) && response != null) {
                mPresenter.updateGPSInfoResponse(response.getResult(), response.getObj(), response.getSeq());
            } else if (String.valueOf(CMD_NEARBY_LIST).equals(action) && response != null) {
                mPresenter.queryNearbyListResponse(response.getResult(), response.getObj(), response.getSeq());
            } else if ("com.selrilia.qlink.get.user.info.response".equals(action)) {
                List<UserInfo> list = intent.getParcelableArrayListExtra("list");
                // getParcelableArrayListExtra returns null when the extra is absent, so the
                // presenter may receive a null list.
                mPresenter.getUserInfoResponse(intent.getIntExtra("result", -1), list, intent.getLongExtra("seq", 0));
            } else if ("com.selrilia.qlink.add.be.friend.response".equals(action)) {
                mPresenter.addBeFriendResponse(intent.getIntExtra("result", -1), intent.getLongExtra("seq", 0));
            } else if ("com.selrilia.qlink.notice.update".equals(action)) {
                // The notice update that ChatDetailPresenter broadcasts after clearing a chat
                // arrives here and is passed to warpChatData.
                mPresenter.warpChatData();
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        // The presenter is told each time the screen stops.
        mPresenter.onStop();
    }

    @Override
    protected void onDestroy() {
        // The receiver is removed before the presenter is closed, so no broadcast reaches a closed
        // presenter.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNearReceiver);
        mPresenter.close();
        super.onDestroy();
    }
}
