/*
 * Drives the app market screen. On construction it shows the banner entries saved in shared
 * preferences, then fetches fresh ones through Retrofit and RxJava, hands their links to the
 * view's banner, and saves them back as JSON under the same key. A banner click opens
 * MySmartActivity with the link of the tapped entry. loadListData reads the market index off the
 * main thread and passes it to the view. Every subscription is added to the inherited mDisposable.
 */
package com.selrilia.qlink.app.main.life.Market;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.selrilia.qlink.app.base.BasePresenter;
import com.selrilia.qlink.app.main.life.LifeConstant;
import com.selrilia.qlink.app.main.life.LifeUtil;
import com.selrilia.qlink.app.main.life.Market.view.IAppMarketView;
import com.selrilia.qlink.app.main.life.util.DealJsonUtil;
import com.selrilia.qlink.app.main.me.smartforum.MySmartActivity;
import com.selrilia.qlink.entity.BannerPicBean;
import com.selrilia.qlink.entity.ServerAPi;
import com.selrilia.qlink.util.GlideImageLoader;
import com.selrilia.qlink.util.LogUtils;
import com.veldevel.lib.util.SharedPreferencesUtil;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AppMarketPresenter extends BasePresenter {
    private Context mContext;
    private IAppMarketView mView;
    /**
     * Filled by the cached banners and by a non-empty network response; openPageView indexes into it.
     */
    private List<BannerPicBean.BannerListBean> bannerList = new ArrayList<>();

    public AppMarketPresenter(Context mContext, IAppMarketView iAppMarketView) {
        super(mContext);
        this.mContext = mContext;
        this.mView = iAppMarketView;
        mPreference = SharedPreferencesUtil.getInstance();
        doInit();
    }

    private void doInit() {
        // Cached data goes first so the banner has content while the request is pending; a later
        // non-empty response replaces it.
        showCacheBanner();//展示离线缓存数据
        initBanner();//网络加载banner
    }

    private void initBanner() {
        Retrofit.Builder builder = new Retrofit.Builder().addCallAdapterFactory(RxJava2CallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create()).baseUrl("http://appmarket.example:22280/market/");
        // The query arguments are fixed. The call runs on the io scheduler and delivers on the
        // main thread, so onNext may touch views.
        mDisposable.add(builder.build().create(ServerAPi.class).getBannerPicInfo(8, "demo_vendor", "demo_user", "demo_user", "device", 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<BannerPicBean>() {
                    @Override
                    public void onNext(BannerPicBean bannerPicBean) {
                        if (bannerPicBean != null && bannerPicBean.getBannerList() != null) {
                            // An empty list leaves whatever is on screen, such as the cached
                            // banner, and is not cached, so it never overwrites saved offline
                            // data.
                            if (bannerPicBean.getBannerList().size() == 0) return;
                            bannerList = bannerPicBean.getBannerList();
                            showBanner(bannerList);
                            cacheBannerData(bannerList);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    private void showCacheBanner() {
        mPreference.readSharedPreferences(mContext);
        // This key must match the one written in cacheBannerData.
        String cache_data = SharedPreferencesUtil.getInstance().getValue("banner_market_offline_data", "");
        // When no cache exists yet, as on first launch, nothing is shown until the network
        // answers.
        if (TextUtils.isEmpty(cache_data)) return;
        // Malformed JSON makes Gson throw; the exception is only printed and the banner stays as
        // it was.
        try {
            showBanner(bannerList = new Gson().fromJson(cache_data, new TypeToken<List<BannerPicBean.BannerListBean>>() {
            }.getType()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized on the presenter because it is reached both from the constructor and from the
     * network callback.
     */
    private synchronized void showBanner(List<BannerPicBean.BannerListBean> dataList) {
        initIndicator(dataList);
    }

    private void initIndicator(List<BannerPicBean.BannerListBean> dataList) {
        LogUtils.e(null, "PageCount=" + dataList.size());
        ArrayList<String> urls = new ArrayList<>();
        for (BannerPicBean.BannerListBean bean : dataList) {
            urls.add(bean.getLink());
        }
        // Each entry contributes only its link to the banner; an empty list leaves the banner view
        // untouched.
        if (!urls.isEmpty()) {
            mView.getBannerView().setImageLoader(new GlideImageLoader());
            mView.getBannerView().setViewUrls(urls);
        }
    }

    private void cacheBannerData(List<BannerPicBean.BannerListBean> bannerList) {
        mPreference.writeSharedPreferences(mContext);
        // Serializes the whole list so the next start can rebuild it with the TypeToken in
        // showCacheBanner.
        mPreference.putValue("banner_market_offline_data", new Gson().toJson(bannerList));
        mPreference.commit();
    }

    /**
     * position must be a valid index into bannerList. The link is passed as url, with login false
     * and an empty account.
     */
    public void openPageView(int position) {
        Intent intent = new Intent(mContext, MySmartActivity.class);
        intent.putExtra("url", bannerList.get(position).getLink());
        intent.putExtra("login", false);
        intent.putExtra("account", "");
        mContext.startActivity(intent);
    }

    public void loadListData() {
        // just(1) only starts the chain. The map step does the DealJsonUtil read on a new thread,
        // and the result reaches the view on the main thread.
        mDisposable.add(Flowable.just(1).map(new Function<Integer, List<Map<String, String>>>() {
            @Override
            public List<Map<String, String>> apply(@io.reactivex.annotations.NonNull Integer integer) throws Exception {
                return DealJsonUtil.getJSONObject(LifeUtil.getMarketPath(mContext) + LifeConstant.APP_MARKET_INDEX_URL);
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Map<String, String>>>() {
            @Override
            public void accept(@io.reactivex.annotations.NonNull List<Map<String, String>> maps) throws Exception {
                mView.setListData(maps);
            }
        }));
    }

}
