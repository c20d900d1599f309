/*
 * Chat screen for a question-and-answer session, acting as the passive view for ZhiyinPresenter.
 * Refresh, load-more, the FAQ button, the send button, answer-item clicks and state taps are all
 * forwarded to the presenter. The presenter calls back through the IZhiyinView methods to read the
 * input and replace, extend or refresh the list. Each incoming message broadcast is split into
 * single chats for the presenter, and on destroy the presenter is closed before the receiver is
 * removed.
 */
package com.selrilia.qlink.app.main.message.chat.zhiyin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.EditText;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.app.main.message.chat.NewChatAdapter;
import com.selrilia.qlink.entity.ZhiyinResult;
import com.selrilia.qlink.entity.chat.BaseChat;
import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 知音：机器人使用问题问答
 */
public class ZhiyinActivity extends BaseActivity implements IZhiyinView, View.OnClickListener {
    private static final String TAG = "ZhiyinActivity";

    private PullRefreshLayout mRefreshLayout;
    private XRecyclerView mRecyclerView;
    private EditText mContentEt;
    /**
     * Created on the first setAdapter call and null until the presenter delivers a list.
     */
    private NewChatAdapter mAdapter;
    private ZhiyinPresenter mPresenter;

    private int mRoomId;
    private int mRoomType;

    /**
     * Builds the launch intent only; the caller starts it.
     */
    public static Intent getNewIntent(Context context, int roomId, int roomType) {
        Intent intent = new Intent(context, ZhiyinActivity.class);
        intent.putExtra("room_id", roomId);
        intent.putExtra("room_type", roomType);
        return intent;
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_zhiyin);
        mRefreshLayout = (PullRefreshLayout) findViewById(R.id.zhiyin_refresh_layout);
        mRecyclerView = (XRecyclerView) findViewById(R.id.zhiyin_rv);
        mContentEt = (EditText) findViewById(R.id.zhiyin_content_et);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.zhiyin_faq_tv).setOnClickListener(this);
        findViewById(R.id.zhiyin_send_iv).setOnClickListener(this);
        mRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPresenter.onRefresh();
            }
        });
        mRefreshLayout.setOnLoadListener(new PullRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                mPresenter.onLoad();
            }
        });
    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter("com.selrilia.qlink.send.message.response");
        LocalBroadcastManager.getInstance(this).registerReceiver(mZhiyinReceiver, filter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.qh_zhiyin_session);
        mRoomId = getIntent().getIntExtra("room_id", -3);
        // These defaults apply when the intent lacks the extras, as when the screen is launched
        // without getNewIntent.
        mRoomType = getIntent().getIntExtra("room_type", 6);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The presenter is built after the layout manager is set, so its first list lands in a
        // list that can lay out rows.
        mPresenter = new ZhiyinPresenter(this, this);
        mPresenter.initData(-1);
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.zhiyin_faq_tv:
                mPresenter.faq();
                break;
            case R.id.zhiyin_send_iv:
                mPresenter.sendText();
                break;
        }
    }

    @Override
    public int getRoomId() {
        return mRoomId;
    }

    @Override
    public int getRoomType() {
        return mRoomType;
    }

    @Override
    public String getContent() {
        return mContentEt.getText().toString();
    }

    @Override
    public void setContent(String content) {
        // Null becomes an empty string so the cursor placement below gets a valid length of 0.
        if (content == null) {
            content = "";
        }
        mContentEt.setText(content);
        // Puts the cursor at the end, so "abc" places it at 3.
        mContentEt.setSelection(content.length());
    }

    @Override
    public List<BaseChat> getList() {
        // Null before the first list arrives.
        return mAdapter != null ? mAdapter.getList() : null;
    }

    @Override
    public void setAdapter(List<BaseChat> list, boolean moveToLast) {
        // Ends any refresh or load spinner whether or not the data changes.
        mRefreshLayout.stopRefreshAndLoad();
        if (list == null) {
            list = new ArrayList<>();
        }
        // The first call builds the adapter and wires its listeners; later calls swap the list in.
        if (mAdapter == null) {
            mAdapter = new NewChatAdapter(this, list, mRoomType);
            mAdapter.setOnZhiyinItemClickListener(mZhiyinItemListener);
            mAdapter.setOnStateClickListener(mStateListener);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setList(list);
        }
        if (moveToLast) {
            // Scrolls to the last index, so 5 items scroll to position 4.
            mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
        }
    }

    @Override
    public void addAdapter(List<BaseChat> list, boolean atTop) {
        mRefreshLayout.stopRefreshAndLoad();
        // Before any adapter exists, the batch becomes the whole list without scrolling.
        if (mAdapter == null) {
            setAdapter(list, false);
            return;
        }
        if (list == null || list.isEmpty()) {
            return;
        }
        // Inserts at 0 for older history above, or after the adapter's current count for newer
        // items; with 3 items, 2 appended items land at indexes 3 and 4.
        mAdapter.getList().addAll(atTop ? 0 : mAdapter.getCount(), list);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyDataByPosition(int position) {
        if (mAdapter != null) {
            mAdapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onFailed(String msg) {
        // Stops the spinners so a failed refresh or load does not leave them running.
        mRefreshLayout.stopRefreshAndLoad();
        super.onFailed(msg);
    }

    private NewChatAdapter.OnZhiyinItemClickListener mZhiyinItemListener = new NewChatAdapter.OnZhiyinItemClickListener() {
        @Override
        public void onItemClick(View view, ZhiyinResult data) {
            mPresenter.showZhiyinItem(data);
        }
    };

    private NewChatAdapter.OnStateClickListener mStateListener = new NewChatAdapter.OnStateClickListener() {
        @Override
        public void onState(View view, BaseChat chat) {
            // Only chats in state 3 are resent; taps on any other state do nothing.
            if (chat.getState() == 3) {
                mPresenter.resend(chat);
            }
        }
    };

    private BroadcastReceiver mZhiyinReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the chat list extra is ignored.
            ArrayList<BaseChat> list = intent.getParcelableArrayListExtra("base_chat");
            if (list != null) {
                for (BaseChat chat : list) {
                    mPresenter.recvMessage(chat);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Presenter closed before the receiver is removed and the screen destroyed.
        mPresenter.close();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mZhiyinReceiver);
        super.onDestroy();
    }
}
