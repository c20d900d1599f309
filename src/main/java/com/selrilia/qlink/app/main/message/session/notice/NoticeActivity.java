/*
 * Screen that lists friend-verification notices. On start it creates a NoticePresenter and asks it
 * to query, and the presenter delivers the results back through setAdapter on the main thread.
 * Tapping a row's state label opens a dialog, and the accept or refuse choice goes to the
 * presenter's answer. Local broadcasts for notice or friend updates trigger a fresh query.
 * onDestroy unregisters the receiver before it closes the presenter.
 */
package com.selrilia.qlink.app.main.message.session.notice;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.app.base.BaseAdapter;
import com.selrilia.qlink.entity.Notice;

import java.util.List;

/**
 * 新的朋友（好友验证消息）
 */
public class NoticeActivity extends BaseActivity implements INoticeView {
    private static final String TAG = "NoticeActivity";

    private RecyclerView mRecyclerView;
    private NoticeAdapter mAdapter;
    private NoticePresenter mPresenter;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_notice);
        mRecyclerView = (RecyclerView) findViewById(R.id.notice_rv);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        // The presenter sends this action itself after marking notices read, so each query that
        // finds an unread notice leads to one more query through this receiver.
        filter.addAction("com.selrilia.qlink.notice.update");
        filter.addAction("com.selrilia.qlink.friend.update");
        LocalBroadcastManager.getInstance(this).registerReceiver(mNoticeReceiver, filter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.qh_new_friend);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The activity acts as both the context and the view, so results come back into
        // setAdapter.
        mPresenter = new NoticePresenter(this, this);
        mPresenter.query();
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    public void setAdapter(List<Notice> list) {
        // The first result builds the adapter and wires up the click listener. Later results only
        // swap the list, so the same adapter stays on the RecyclerView.
        if (mAdapter == null) {
            mAdapter = new NoticeAdapter(list);
            mAdapter.setOnItemClickListener(mItemListener);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setList(list);
        }
    }

    /**
     * Field initialisers run when the activity is constructed, so this listener already exists
     * when setAdapter first attaches it.
     */
    private BaseAdapter.OnItemClickListener<Notice> mItemListener = new BaseAdapter.OnItemClickListener<Notice>() {
        @Override
        public void onItemClick(View view, int position, final Notice notice) {
            // The dialog keeps the clicked notice. Accept sends 1 to the presenter and refuse
            // sends 2.
            new AlertDialog.Builder(NoticeActivity.this)
                    .setTitle(notice.getTitle())
                    .setMessage(notice.getDesc())
                    .setPositiveButton(R.string.qh_accept, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mPresenter.answer(notice, NoticePresenter.ANSWER_ACCEPT);
                        }
                    })
                    .setNegativeButton(R.string.qh_refuse, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mPresenter.answer(notice, NoticePresenter.ANSWER_REFUSE);
                        }
                    }).show();
        }
    };

    private BroadcastReceiver mNoticeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mPresenter.query();
        }
    };

    @Override
    protected void onDestroy() {
        // Unregistering first means no broadcast can reach query after the presenter has been
        // closed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNoticeReceiver);
        mPresenter.close();
        super.onDestroy();
    }
}
