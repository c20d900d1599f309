/*
 * Shows the friends read from the local friend database, with an index bar that scrolls to the
 * first friend under a touched letter. The read runs on a new thread and its result is applied on
 * the main thread by refilling the list the adapter already holds, then showing the empty view
 * when nothing came back. A local broadcast on "com.selrilia.qlink.friend.update" runs the same
 * query again, and a newer query disposes the one before it. The receiver and any pending query
 * are released in onDestroy.
 */
package com.selrilia.qlink.app.main.me.myfriends;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.app.main.me.myfriends.frienddetail.MyFriendDetailActivity;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.manager.db.FriendDBManager;
import com.veldevel.lib.view.IndexView;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

/**
 * My friends (people, not robots) by letter, with a letter index. A tap opens the friend's
 * detail. The list is read again whenever the friends change.
 */
public class MyFriendsActivity extends BaseActivity implements MyFriendsAdapter.onItemClickListener {

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mManager;
    private IndexView mIndexView;
    private View mNullLayout;
    /**
     * The adapter keeps this same list object, so query clears and refills it in place rather than
     * replacing it.
     */
    private ArrayList<UserInfo> mFriendList = new ArrayList<>();
    private MyFriendsAdapter mAdapter;
    /**
     * Holds only the latest query; earlier ones are disposed before a new one starts.
     */
    private Disposable mDisposable;

    private BroadcastReceiver mFriendReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            query();
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.activity_myfriends);
        mRecyclerView = (RecyclerView) findViewById(R.id.friend_list_rv);
        mIndexView = (IndexView) findViewById(R.id.friend_letter_v);
        mNullLayout = findViewById(R.id.friend_null_tv);
    }

    @Override
    protected void initListener() {
        mIndexView.setOnLetterTouchChangeListener(new IndexView.OnLetterTouchChangeListener() {
            @Override
            public void onLetterTouch(String letter) {
                // A negative position means no friend is filed under that letter, and the list
                // stays where it is.
                int position = mAdapter.StringToPosition(letter);
                if (position >= 0) {
                    // Offset 0 puts the first friend of that letter at the top of the list.
                    mManager.scrollToPositionWithOffset(position, 0);
                }
            }
        });
    }

    @Override
    protected void initReceiver() {
        LocalBroadcastManager.getInstance(this).registerReceiver(mFriendReceiver,
                new IntentFilter("com.selrilia.qlink.friend.update"));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.my_friends);
        mManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mManager);
        mAdapter = new MyFriendsAdapter(this, mFriendList);
        mAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
        query();
    }

    private void query() {
        // Disposing the running read keeps an older result from landing after a newer one when
        // broadcasts come quickly.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        // The emitted 1 only starts the chain; its value is not used.
        mDisposable = Flowable.just(1).map(new Function<Integer, ArrayList<UserInfo>>() {
            @Override
            public ArrayList<UserInfo> apply(Integer integer) throws Exception {
                // The database result is copied into a new list so the main thread works on its
                // own list.
                return new ArrayList<>(FriendDBManager.getInstance(MyFriendsActivity.this).queryFriend(true));
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<UserInfo>>() {
                    @Override
                    public void accept(ArrayList<UserInfo> list) throws Exception {
                        mFriendList.clear();
                        mFriendList.addAll(list);
                        // The whole list is rebound because the rows are replaced wholesale.
                        mAdapter.notifyDataSetChanged();
                        mNullLayout.setVisibility(mFriendList.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(this, MyFriendDetailActivity.class);
        Bundle bundle = new Bundle();
        // The position indexes mFriendList directly, which is valid because the adapter shows this
        // same list.
        bundle.putParcelable("userinfo", mFriendList.get(position));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onItemLongClick(int position) {
    }

    @Override
    protected void saveData(Bundle outState) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops broadcasts from starting queries on a destroyed activity, and
        // disposing drops a read still in flight.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFriendReceiver);
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }
}
