/*
 * Lists the albums of the category given by the categoryId extra, fetched through
 * CommonRequest.getAlbums 20 at a time. Each page's albums become maps appended to mAlbums, which
 * backs the adapter. A scroll that stops with the last row in view asks for the next page, and
 * mLoading and mHasMore keep requests one at a time and end them after a short or empty page.
 * Tapping an album opens XimalayaDetailActivity with that map's fields as extras.
 */
package com.selrilia.qlink.app.main.life.ximalaya.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.app.main.life.LifeUtil;
import com.selrilia.qlink.app.main.life.adapter.XimalayaMoreAdapter;
import com.selrilia.qlink.app.main.life.ximalaya.detail.XimalayaDetailActivity;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All albums of one Ximalaya category (extra categoryId), a page at a time as the list is scrolled
 * to its end; an album opens its tracks.
 */
public class XimalayaMoreActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Used as the request's count and also as the size that marks a page as full.
     */
    private static final int PAGE_SIZE = 20;
    private ListView mListView;
    private List<HashMap<String, Object>> mAlbums = new ArrayList<>();
    private XimalayaMoreAdapter mAdapter;
    private String mCategoryId;
    /**
     * Pages received so far; a request asks for mPage + 1, so the first request asks for page 1.
     */
    private int mPage = 0;
    /**
     * True from sending a request until its callback; a second request is refused meanwhile.
     */
    private boolean mLoading;
    /**
     * Becomes false after an empty page or one with fewer than PAGE_SIZE albums, and then no
     * further requests are sent.
     */
    private boolean mHasMore = true;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_ximalaya_more);
        mListView = (ListView) findViewById(R.id.ximalaya_more_list);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.header_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Idle with the last row visible, for example row 19 of 20, asks for more; with an
                // empty list, size - 1 is -1, so any idle scroll asks.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= mAlbums.size() - 1) {
                    loadPage();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    protected void initReceiver() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.ximalaya);
        mCategoryId = getIntent().getStringExtra("categoryId");
        LifeUtil.getCommonRequest(this, PAGE_SIZE);
        mAdapter = new XimalayaMoreAdapter(mAlbums, this);
        mListView.setAdapter(mAdapter);
        // The first answer dismisses the dialog, and so does a failed network check.
        showDialog();
        loadPage();
    }

    private void loadPage() {
        if (mLoading || !mHasMore) {
            return;
        }
        // Without a network connection nothing is sent and mLoading stays false, so the next idle
        // scroll at the end tries again.
        if (!LifeUtil.getNetworkStatus(this)) {
            dismissDialog();
            showToast(getString(R.string.network_error));
            return;
        }
        mLoading = true;
        Map<String, String> map = new HashMap<>();
        map.put("category_id", mCategoryId);
        map.put("count", String.valueOf(PAGE_SIZE));
        map.put("page", String.valueOf(mPage + 1));
        CommonRequest.getAlbums(map, new IDataCallBack<AlbumList>() {
            @Override
            public void onSuccess(AlbumList albumList) {
                mLoading = false;
                dismissDialog();
                List<Album> albums = albumList == null ? null : albumList.getAlbums();
                // A null list or an empty one is taken as the end, and mPage stays as it was.
                if (albums == null || albums.isEmpty()) {
                    mHasMore = false;
                    return;
                }
                mPage++;
                // Only a full page can be followed by another; for example, 13 albums end the
                // paging.
                mHasMore = albums.size() >= PAGE_SIZE;
                for (Album album : albums) {
                    HashMap<String, Object> item = new HashMap<>();
                    // The id is stored as a String because the detail screen reads it with
                    // getStringExtra.
                    item.put("albumId", String.valueOf(album.getId()));
                    item.put("albumTitle", album.getAlbumTitle());
                    item.put("albumInfo", album.getAlbumIntro());
                    item.put("albumTag", album.getAlbumTags());
                    item.put("albumImg", album.getCoverUrlLarge());
                    mAlbums.add(item);
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int code, String message) {
                // An error keeps mPage and mHasMore, so the next idle scroll at the end asks for
                // the same page again.
                mLoading = false;
                dismissDialog();
                showToast(getString(R.string.get_data_error));
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Map<String, Object> item = mAlbums.get(position);
        Intent intent = new Intent(this, XimalayaDetailActivity.class);
        // An album without an introduction passes its title as albumInfo.
        intent.putExtra("albumInfo", item.get("albumInfo") == null ? (String) item.get("albumTitle") : (String) item.get("albumInfo"));
        intent.putExtra("albumName", (String) item.get("albumTitle"));
        intent.putExtra("albumImg", (String) item.get("albumImg"));
        intent.putExtra("albumId", (String) item.get("albumId"));
        intent.putExtra("albumTag", (String) item.get("albumTag"));
        startActivity(intent);
    }

    @Override
    protected void saveData(Bundle outState) {
    }
}
