/*
 * Searches local friends and chat records as the user types, and opens the chosen result in a
 * chat. Each text change cancels the previous search and starts a new one on a background thread.
 * Friend results come first and chat records follow, and the adapter's list is replaced on the
 * main thread. The intent's type bitmask picks which sources are searched. A click opens a
 * friend's one-to-one chat, or a record's room with that record's date.
 */
package com.selrilia.qlink.app.main.message.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.app.base.BaseAdapter;
import com.selrilia.qlink.app.main.message.chat.ChatActivity;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.entity.chat.BaseChat;
import com.selrilia.qlink.manager.model.SearchImp;
import com.selrilia.qlink.manager.model.biz.ISearch;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地搜索好友和聊天记录
 */
public class SearchActivity extends BaseActivity {
    private static final String TAG = "SearchActivity";

    /**
     * 搜索范围（可组合）：1 好友，2 聊天记录
     */
    public static final int TYPE_FRIEND = 1;
    /**
     * TYPE_FRIEND and TYPE_CHAT are separate bits, so OR-ing them gives 3 for both sources.
     */
    public static final int TYPE_CHAT = 2;

    private EditText mSearchEt;
    private RecyclerView mRecyclerView;
    private SearchAdapter mAdapter;
    private ISearch mISearch;
    /**
     * Holds only the latest search. It is disposed when a new search starts or the screen is
     * destroyed.
     */
    private Disposable mDisposable;
    /**
     * Bitmask of TYPE_FRIEND and TYPE_CHAT.
     */
    private int mType;

    public static void startActivity(Context context, int type) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_search);
        mSearchEt = (EditText) findViewById(R.id.search_et);
        mRecyclerView = (RecyclerView) findViewById(R.id.search_rv);
    }

    @Override
    protected void initListener() {
        mSearchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, deletions included, so clearing the box empties the list.
                search(s.toString().trim());
            }
        });
    }

    @Override
    protected void initReceiver() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A missing extra means both sources: 1 | 2 = 3.
        mType = getIntent().getIntExtra("type", TYPE_FRIEND | TYPE_CHAT);
        mISearch = new SearchImp(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Starts empty; nothing is shown until the first text change.
        mAdapter = new SearchAdapter(new ArrayList<Object>());
        mAdapter.setOnItemClickListener(mItemListener);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void search(final String key) {
        // Disposing the previous subscription drops its pending result, so a slow older search
        // cannot overwrite a newer one. For example, typing "ab" discards the "a" result if it is
        // still running.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        // map runs on a new thread, and the result is set on the main thread.
        mDisposable = Flowable.just(key)
                .map(new Function<String, List<Object>>() {
                    @Override
                    public List<Object> apply(String key) throws Exception {
                        List<Object> list = new ArrayList<>();
                        // A blank key, which covers whitespace-only input since it was trimmed,
                        // returns an empty list instead of querying.
                        if (key.isEmpty()) {
                            return list;
                        }
                        // With mType 3 both blocks run; with 2 only chat records are searched.
                        if ((mType & TYPE_FRIEND) != 0) {
                            List<UserInfo> friends = mISearch.getListByFriend(key, 0);
                            // A null result from either source is skipped.
                            if (friends != null) {
                                list.addAll(friends);
                            }
                        }
                        if ((mType & TYPE_CHAT) != 0) {
                            List<BaseChat> chats = mISearch.getListByChat(key, 0);
                            if (chats != null) {
                                list.addAll(chats);
                            }
                        }
                        return list;
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Object>>() {
                    @Override
                    public void accept(List<Object> list) throws Exception {
                        mAdapter.setList(list);
                    }
                });
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    private BaseAdapter.OnItemClickListener<Object> mItemListener = new BaseAdapter.OnItemClickListener<Object>() {
        @Override
        public void onItemClick(View view, int position, Object item) {
            // The item's class decides the target. A friend opens room type 1 keyed by uid.
            if (item instanceof UserInfo) {
                ChatActivity.startActivity(SearchActivity.this, ((UserInfo) item).getUid(), 1);
            } else if (item instanceof BaseChat) {
                BaseChat chat = (BaseChat) item;
                // A chat record opens its own room and type, and also passes the record's date.
                ChatActivity.startActivity(SearchActivity.this, chat.getRoomId(), chat.getRoomType(), chat.getDate());
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Stops a pending search from delivering to a destroyed screen.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        super.onDestroy();
    }
}
