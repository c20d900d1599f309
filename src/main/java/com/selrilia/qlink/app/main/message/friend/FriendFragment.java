/*
 * Builds the contacts list as two fixed entries, for search and new friends, followed by the
 * stored friends. query loads the friends off the main thread and hands the combined list to
 * setAdapter on the main thread, disposing any earlier load so only the latest result lands.
 * Broadcasts for friend changes and for the friend list fetched after login rerun query. Item
 * clicks tell entries apart by type: a UserInfo opens its details, and the two marker strings open
 * search or notices.
 */
package com.selrilia.qlink.app.main.message.friend;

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
import com.selrilia.qlink.app.main.me.mypermission.permissiontransfer.DeviceFriendsAdapter;
import com.selrilia.qlink.app.main.message.friend.detail.FriendDetailActivity;
import com.selrilia.qlink.app.main.message.search.SearchActivity;
import com.selrilia.qlink.app.main.message.session.notice.NoticeActivity;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.manager.model.FriendImp;
import com.selrilia.qlink.manager.model.biz.IFriend;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人：搜索、新的朋友、好友列表
 */
public class FriendFragment extends BaseFragment {
    private static final String TAG = "FriendFragment";

    private RecyclerView mRecyclerView;
    /**
     * Created on the first load and given this class's name as its cache key.
     */
    private DeviceFriendsAdapter mAdapter;
    private IFriend mIFriend;
    /**
     * Subscription of the latest load, disposed before each new one and on destroy.
     */
    private Disposable mDisposable;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_friend, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.friend_rv);
        return view;
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter("com.selrilia.qlink.friend.update");
        // 登录后取回好友列表时也刷新
        filter.addAction("com.selrilia.qlink.get.friend.response");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mFriendReceiver, filter);
    }

    @Override
    protected void initData() {
        mIFriend = new FriendImp(getContext());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        query();
    }

    private void query() {
        // Cancels an unfinished load so a slower earlier query cannot overwrite newer data.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        // just(1) only triggers the map, whose value is unused; the query runs on a new thread and
        // the result is delivered on the main thread, where setAdapter touches views.
        mDisposable = Flowable.just(1)
                .map(new Function<Integer, List<Object>>() {
                    @Override
                    public List<Object> apply(Integer integer) throws Exception {
                        List<Object> list = new ArrayList<>();
                        // Marker strings at positions 0 and 1; the click listener matches them
                        // with equals, so both places must use the same text.
                        list.add("search");
                        list.add("new_friend");
                        List<UserInfo> friends = mIFriend.query();
                        // A null result from the store leaves just the two markers.
                        if (friends != null) {
                            list.addAll(friends);
                        }
                        return list;
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Object>>() {
                    @Override
                    public void accept(List<Object> list) throws Exception {
                        setAdapter(list);
                    }
                });
    }

    private void setAdapter(List<Object> list) {
        // The first result creates the adapter; later ones replace its list.
        if (mAdapter == null) {
            mAdapter = new DeviceFriendsAdapter(list);
            mAdapter.setCacheKey(FriendFragment.class.getName());
            mAdapter.setOnItemClickListener(mItemListener);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setList(list);
        }
    }

    @Override
    protected void readData(Bundle bundle) {

    }

    @Override
    protected void saveData(Bundle bundle) {

    }

    private BaseAdapter.OnItemClickListener<Object> mItemListener = new BaseAdapter.OnItemClickListener<Object>() {
        @Override
        public void onItemClick(View view, int position, Object item) {
            if (item instanceof UserInfo) {
                FriendDetailActivity.startActivity(getContext(), (UserInfo) item);
            } else if ("search".equals(item)) {
                SearchActivity.startActivity(getContext(), 3);
            } else if ("new_friend".equals(item)) {
                startActivity(new Intent(getContext(), NoticeActivity.class));
            }
        }
    };

    private BroadcastReceiver mFriendReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any matching broadcast reloads the whole list.
            query();
        }
    };

    @Override
    public void onDestroy() {
        // Receiver removed and any running load cancelled before the fragment is destroyed.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mFriendReceiver);
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        super.onDestroy();
    }
}
