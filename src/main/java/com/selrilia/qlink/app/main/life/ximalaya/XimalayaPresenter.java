/*
 * Loads recommended categories and their albums through the opensdk CommonRequest and feeds them
 * to a three-column grid. The constructor builds the adapter over listItem and calls getData. When
 * online, getData fetches the category list on a new thread and requests four albums for each of
 * categories 2, 3, 4 and 12. Each getList response appends its albums to listItem and re-sorts a
 * complete batch of 16 by orderNum. When scrolling reaches the end, onSrcolled fetches categories
 * 6, 9, 15 and 22, guarded by isLoading; once the last visible position reaches 32 it switches the
 * adapter with setLayout instead.
 */
package com.selrilia.qlink.app.main.life.ximalaya;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BasePresenter;
import com.selrilia.qlink.app.main.life.LifeUtil;
import com.selrilia.qlink.app.main.life.adapter.XimalayaRecycleViewAdapter;
import com.veldevel.lib.util.ToastUtil;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.category.HumanRecommendCategory;
import com.ximalaya.ting.android.opensdk.model.category.HumanRecommendCategoryList;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.reactivestreams.Subscription;

public class XimalayaPresenter extends BasePresenter {
    private Context mContext;
    /**
     * One map per album, keyed albumId, albumTitle, orderNum and so on; cleared by refreshPage and
     * filled only by getList.
     */
    private List<Map<String, Object>> listItem;
    private XimalayaRecycleViewAdapter mAdapter;
    private GridLayoutManager layoutManager;
    private IXimalayaView mXimalayaView;
    private String categoryName = "";
    /**
     * Eight title string resource ids handed to the adapter.
     */
    private int[] categorys;
    /**
     * Counts how often scrolling hit the end at position 32 or later; it is only incremented and
     * survives refreshPage.
     */
    private int TOAST_COUNT = 0;
    /**
     * Set when a load-more request starts or the end layout is applied, so onSrcolled fires
     * loadMoreData at most once until refreshPage or loadMoreData's onError clears it.
     */
    private boolean isLoading = false;

    public XimalayaPresenter(Context context, IXimalayaView mXimalayaView) {
        super(context);
        this.mContext = context;
        this.mXimalayaView = mXimalayaView;

        categorys = new int[]{R.string.keeper_listen_novel, R.string.keeper_talkshow_1, R.string.keeper_amuesment, R.string
                .keeper_music_1, R.string.keeper_history_1, R.string.keeper_boardcast_1, R.string.keeper_kid_story_1, R.string
                .keeper_travel_1};
        listItem = new ArrayList<>();
        // Runs immediately, so the view must already hold its XRecyclerView when this presenter is
        // built.
        initData();

    }

    private void initData() {
        // The dialog is closed by a getList callback, by getAdapterData's onError, or by getData's
        // offline branch.
        mXimalayaView.showXimaDialog();
        layoutManager = new GridLayoutManager(mContext, 3);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                // Every fourth position counting from 0 spans all three columns, and the three
                // after it share one row: positions 0 and 4 are full width, while 1, 2 and 3 form
                // a row.
                return (position % 4 == 0) ? 3 : 1;
            }
        });
        mXimalayaView.getRecycleView().setLayoutManager(layoutManager);
        mXimalayaView.getRecycleView().setHasFixedSize(true);
        mXimalayaView.getRecycleView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        mAdapter = new XimalayaRecycleViewAdapter(mContext, listItem, categorys);

        mXimalayaView.getRecycleView().setAdapter(mAdapter);

        getData();
    }

    /**
     * 获取第一个界面的数据
     */
    public void getData() {
        // Flowable.empty emits nothing and completes at once, so the chain runs getAdapterData in
        // doOnSubscribe on the new thread, then the completion check on the main thread. The
        // subscription is kept in the inherited mDisposable.
        mDisposable.add(Flowable.empty()
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription s) throws Exception {
                        if (LifeUtil.getNetworkStatus(mContext)) {
                            getAdapterData();
                        }
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Only the offline case closes the dialog here; when online it stays open
                        // until a getList or error callback closes it.
                        if (!LifeUtil.getNetworkStatus(mContext)) {
                            mXimalayaView.closeXimaDialog();
                            ToastUtil.show(mContext, mContext.getString(R.string.network_error));
                        }
                    }
                })
                .subscribe());
    }

    /**
     * 加载更多数据
     */

    private void loadMoreData() {
        Map<String, String> map = new HashMap<>();
        map.put("sort", "asc");
        // Fetches the whole category list again in ascending order and keeps only ids 6, 9, 15 and
        // 22, giving the second batch of up to 16 albums.
        CommonRequest.getRecommendCategory(map, new IDataCallBack<HumanRecommendCategoryList>() {

            @Override
            public void onSuccess(HumanRecommendCategoryList humanRecommendCategoryList) {
                for (HumanRecommendCategory category : humanRecommendCategoryList.getCategories()) {
                    long categoryId = category.getCategoryId();
                    if (categoryId == 6 || categoryId == 9
                            || categoryId == 15 || categoryId == 22
                            ) {
                        getList(category);
                    }
                }
            }

            @Override
            public void onError(int i, String s) {
                // Clearing isLoading on failure lets the next scroll to the end try again;
                // onSuccess leaves it set.
                isLoading = false;
                ToastUtil.show(mContext, mContext.getString(R.string.network_error));
            }
        });
    }

    /**
     * 获取第一个界面数据
     */
    private void getAdapterData() {
        Map<String, String> map = new HashMap<>();
        map.put("sort", "asc");
        CommonRequest.getRecommendCategory(map, new IDataCallBack<HumanRecommendCategoryList>() {

            @Override
            public void onSuccess(HumanRecommendCategoryList humanRecommendCategoryList) {
                for (HumanRecommendCategory category : humanRecommendCategoryList.getCategories()) {
                    long categoryId = category.getCategoryId();
                    // Four categories with four albums each make the first batch of 16 items.
                    if (categoryId == 2 || categoryId == 3
                            || categoryId == 4 || categoryId == 12
                            ) {
                        getList(category);
                    }
                }
            }

            @Override
            public void onError(int i, String s) {
                mXimalayaView.closeXimaDialog();

                // Error code 1009 starts getData again; any other code only closes the dialog and,
                // when offline, shows a toast.
                if (i == 1009) {
                    getData();
                }
                if (!LifeUtil.getNetworkStatus(mContext)) {
                    ToastUtil.show(mContext, mContext.getString(R.string.network_error));
                }
            }
        });
    }


    /**
     * 重试
     */
    public void refreshPage() {
        // Rebuilds the layout manager and adapter before reloading. isLoading is reset; TOAST_COUNT
        // keeps its value.
        listItem.clear();
        isLoading = false;
        initData();
    }

    public void getList(final HumanRecommendCategory category) {
        // categoryName holds whichever category was requested last; each getList call overwrites
        // it.
        categoryName = category.getCategoryName();
        Map<String, String> map = new HashMap<String, String>();
        map.put("category_id", category.getCategoryId() + "");

        // Asks for only the first page of four albums per category. After sorting, each category
        // fills one full-width cell plus one row of three in the span lookup.
        map.put("count", String.valueOf(4));
        map.put("page", "1");
        CommonRequest.getAlbums(map, new IDataCallBack<AlbumList>() {

            @Override
            public void onSuccess(AlbumList albumList) {
                // Closes the dialog on the first successful response, even while other categories
                // are still loading.
                mXimalayaView.closeXimaDialog();
                for (int i = 0; i < albumList.getAlbums().size(); i++) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("albumId", albumList.getAlbums().get(i).getId());
                    map.put("albumIntro", albumList.getAlbums().get(i).getAlbumIntro());
                    map.put("albumTitle", albumList.getAlbums().get(i).getAlbumTitle());
                    map.put("categoryId", albumList.getCategoryId());
                    map.put("albumTag", albumList.getAlbums().get(i).getAlbumTags());
                    // orderNum is the sort key used below; categoryId comes from the album list,
                    // while categoryName comes from the requested category.
                    map.put("orderNum", category.getOrderNum());
                    map.put("categoryName", category.getCategoryName());
                    map.put("albumURL", albumList.getAlbums().get(i).getCoverUrlLarge());
                    listItem.add(map);
                }
                // Sorts only when the list holds exactly 16 or 32 items, after a full batch. If a
                // category returns fewer than four albums, the count misses these marks and the
                // list stays in arrival order; the adapter is notified after every response.
                if (listItem.size() % 16 == 0 && listItem.size() <= 32) {
                    int datalenth = listItem.size();

                    if (datalenth == 16) {
                        // Collections.sort is stable, so albums keep their server order within a
                        // category while categories follow ascending orderNum. For example,
                        // responses arriving with orderNums 3, 1, 4, 2 end as 1, 2, 3, 4, four
                        // items each.
                        Collections.sort(listItem, new Comparator<Map<String, Object>>() {
                            @Override
                            public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                                int order1 = (Integer) o1.get("orderNum");
                                int order2 = (Integer) o2.get("orderNum");
                                if (order1 > order2) {
                                    return 1;
                                } else if (order1 == order2) {
                                    return 0;
                                } else {
                                    return -1;
                                }
                            }
                        });

                    }

                    if (datalenth == 32) {

                        // Only positions 16 to 31 are sorted, so the first batch stays where it
                        // was; the sorted copy is then written back over the same slots.
                        List<Map<String, Object>> listchange = new ArrayList<Map<String, Object>>();
                        for (int i = 16; i < 32; i++) {
                            listchange.add(listItem.get(i));
                        }

                        if (listchange.size() == 16) {
                            Collections.sort(listchange, new Comparator<Map<String, Object>>() {
                                @Override
                                public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                                    int order1 = (Integer) o1.get("orderNum");
                                    int order2 = (Integer) o2.get("orderNum");
                                    if (order1 > order2) {
                                        return 1;
                                    } else if (order1 == order2) {
                                        return 0;
                                    } else {
                                        return -1;
                                    }
                                }
                            });
                        }
                        for (int j = 0; j < 16; j++) {
                            Map<String, Object> mMap = listchange.get(j);
                            listItem.set(j + 16, mMap);
                        }
                    }
                }
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                    mAdapter.notifyItemRemoved(mAdapter.getItemCount());
                }
            }

            @Override
            public void onError(int i, String s) {
                mXimalayaView.closeXimaDialog();
            }
        });
    }


    public void onSrcolled() {
        // When offline, every scroll event shows a toast and returns without loading anything.
        if (!LifeUtil.getNetworkStatus(mContext)) {
            ToastUtil.show(mContext, mContext.getString(R.string.network_error));
            mAdapter.notifyItemRemoved(mAdapter.getItemCount());
            return;
        }
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        int totalItemCount = layoutManager.getItemCount();
        // True only when the last item is on screen; with 16 items, that means position 15 is
        // visible.
        if (lastVisibleItemPosition + 1 == totalItemCount) {
            // From position 32 on, no request is made: the adapter switches layout through
            // setLayout and isLoading blocks loadMoreData. With 33 items, for example, showing
            // position 32 takes this branch.
            if (lastVisibleItemPosition >= (2 * 16)) {
                TOAST_COUNT++;
                mAdapter.setLayout();
                isLoading = true;
            } else {
                // isLoading stops repeated scroll events at the end from firing loadMoreData more
                // than once.
                if (!isLoading) {
                    loadMoreData();
                    isLoading = true;

                }
            }
        }
    }


}
