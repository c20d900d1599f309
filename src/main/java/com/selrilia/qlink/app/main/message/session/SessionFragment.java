/*
 * Shows the session list and opens the matching screen when a row is tapped. SessionPresenter
 * builds the rows off the main thread and hands them to setAdapter. setAdapter creates the adapter
 * once and afterwards only swaps its list. Notice, friend and chat-info update broadcasts each
 * trigger a full requery. The receiver is unregistered and the presenter closed on destroy.
 */
package com.selrilia.qlink.app.main.message.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseAdapter;
import com.selrilia.qlink.app.base.BaseFragment;
import com.selrilia.qlink.app.main.message.chat.ChatActivity;
import com.selrilia.qlink.app.main.message.chat.near.NearActivity;
import com.selrilia.qlink.app.main.message.chat.zhiyin.ZhiyinActivity;
import com.selrilia.qlink.app.main.message.session.notice.NoticeActivity;

import java.util.List;

/**
 * 会话列表，按房间类型打开对应界面
 */
public class SessionFragment extends BaseFragment implements ISessionView {
    private static final String TAG = "SessionFragment";

    private RecyclerView mRecyclerView;
    private SessionAdapter mAdapter;
    private SessionPresenter mPresenter;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_session, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.session_rv);
        return view;
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        // Each of these actions reloads the whole list; the intent's contents are not read.
        filter.addAction("com.selrilia.qlink.notice.update");
        filter.addAction("com.selrilia.qlink.friend.update");
        filter.addAction("com.selrilia.qlink.chat.info.update");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mSessionReceiver, filter);
    }

    @Override
    protected void initData() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mPresenter = new SessionPresenter(getContext(), this);
        mPresenter.query();
    }

    @Override
    protected void readData(Bundle bundle) {

    }

    @Override
    protected void saveData(Bundle bundle) {

    }

    @Override
    public void setAdapter(List<SessionAdapter.Item> list) {
        // The first delivery creates the adapter and attaches the click listener; later deliveries
        // reuse it through setList.
        if (mAdapter == null) {
            mAdapter = new SessionAdapter(list);
            mAdapter.setOnItemClickListener(mItemListener);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setList(list);
        }
    }

    private BaseAdapter.OnItemClickListener<SessionAdapter.Item> mItemListener = new BaseAdapter.OnItemClickListener<SessionAdapter.Item>() {
        @Override
        public void onItemClick(View view, int position, SessionAdapter.Item item) {
            // Room id and type come from the stored Session, not from the displayed text.
            int roomId = item.session.getRoomId();
            int roomType = item.session.getRoomType();
            Context context = getContext();
            // Types 1, 2 and 5 share the chat screen, 4 opens notices, and 6 and 7 open their own
            // screens. Any other type does nothing.
            switch (roomType) {
                case 1:
                case 2:
                case 5:
                    ChatActivity.startActivity(context, roomId, roomType);
                    break;
                case 4:
                    // The notices screen is started without a room id.
                    startActivity(new Intent(context, NoticeActivity.class));
                    break;
                case 6:
                    startActivity(ZhiyinActivity.getNewIntent(context, roomId, roomType));
                    break;
                case 7:
                    startActivity(NearActivity.getNewIntent(context, roomId, roomType));
                    break;
            }
        }
    };

    private BroadcastReceiver mSessionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mPresenter.query();
        }
    };

    @Override
    public void onDestroy() {
        // Unregistering before close keeps late broadcasts from calling query on a closed
        // presenter.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mSessionReceiver);
        mPresenter.close();
        super.onDestroy();
    }
}
