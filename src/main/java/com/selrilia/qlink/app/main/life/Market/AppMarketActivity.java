/*
 * Shows the app market in one list that switches between two adapters: the category index, filled
 * through setListData, and the apps of one chosen category, loaded in loadApps. The adapter the
 * list holds is the only mode state. Item clicks and back read it to decide whether to open a
 * category, open an app's detail or return to the categories. Banner taps go to the presenter by
 * position, and onDestroy clears pending loads before closing the presenter.
 */
package com.selrilia.qlink.app.main.life.Market;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.app.main.life.LifeUtil;
import com.selrilia.qlink.app.main.life.Market.adapter.AppListAdapter;
import com.selrilia.qlink.app.main.life.Market.adapter.AppMarketIndexAdapter;
import com.selrilia.qlink.app.main.life.Market.view.IAppMarketView;
import com.selrilia.qlink.app.main.life.hotapp.HotAppDetailActivity;
import com.selrilia.qlink.app.main.life.util.DealJsonUtil;
import com.selrilia.qlink.view.BannerLayout;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

/**
 * App market: banners and the app categories; a category shows its apps in the same list, and an
 * app opens its detail. Back from a category returns to the categories.
 */
public class AppMarketActivity extends BaseActivity implements IAppMarketView, View.OnClickListener,
        AdapterView.OnItemClickListener, BannerLayout.OnBannerItemClickListener {
    private BannerLayout mBanner;
    private ListView mListView;
    private ImageView mBackImg;
    private AppMarketPresenter mPresenter;
    private AppMarketIndexAdapter mIndexAdapter;
    private AppListAdapter mAppListAdapter;
    /**
     * Apps of the open category, kept in step with mAppListAdapter's rows so a tapped position
     * picks the same app; it is assigned before that adapter is first put on the list.
     */
    private List<Map<String, String>> mApps;
    /**
     * Holds the category loads so onDestroy can drop them before a late result reaches this
     * activity's views.
     */
    private CompositeDisposable mDisposable = new CompositeDisposable();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_app_market);
        mBanner = (BannerLayout) findViewById(R.id.banner_market);
        mListView = (ListView) findViewById(R.id.market_list);
        mBackImg = (ImageView) findViewById(R.id.header_back_iv);
    }

    @Override
    protected void initListener() {
        mBackImg.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        mBanner.setOnBannerItemClickListener(this);
    }

    @Override
    protected void initReceiver() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.app_market);
        mIndexAdapter = new AppMarketIndexAdapter(this);
        mAppListAdapter = new AppListAdapter(this);
        // The list starts in category mode with the index adapter.
        mListView.setAdapter(mIndexAdapter);
        mPresenter = new AppMarketPresenter(this, this);
        // The dialog stays up until setListData delivers the categories.
        showDialog();
        mPresenter.loadListData();
    }

    @Override
    public BannerLayout getBannerView() {
        return mBanner;
    }

    @Override
    public void setListData(List<Map<String, String>> list) {
        dismissDialog();
        mIndexAdapter.setData(list);
        mIndexAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter on the list tells the mode: the index adapter means the tapped row is a
        // category.
        if (mListView.getAdapter() == mIndexAdapter) {
            String typeName = ((Map<String, String>) mIndexAdapter.getItem(position)).get("appTypeName");
            // The tap is recorded before the network check, so it is counted even when offline.
            AppMarketUtil.recordEventByAppTypeName(this, typeName);
            if (!LifeUtil.getNetworkStatus(this)) {
                showToast(getString(R.string.network_error));
                return;
            }
            // Asks for page 1 of the category; an empty url from AppMarketUtil makes loadApps
            // change nothing.
            loadApps(AppMarketUtil.getUrlByAppTypeName(this, typeName, 1), typeName);
        } else {
            // Reads from mApps, which holds the same list given to mAppListAdapter in loadApps.
            Map<String, String> app = mApps.get(position);
            Bundle data = new Bundle();
            data.putString("package", app.get("appPackage"));
            data.putString("name", app.get("appName"));
            data.putString("appLogoUrl", app.get("appLogoUrl"));
            data.putString("size", app.get("appSize"));
            // The detail screen gets all fields in one bundle under the "mydata" extra, with
            // "type" fixed to "1004".
            data.putString("type", "1004");
            data.putString("version", app.get("appVersion"));
            data.putString("brief", app.get("appBrief"));
            data.putString("downloadCount", app.get("downloadCount"));
            data.putString("average", app.get("appAverage"));
            Intent intent = new Intent(this, HotAppDetailActivity.class);
            intent.putExtra("mydata", data);
            startActivity(intent);
        }
    }

    private void loadApps(final String url, final String typeName) {
        // Returning before showDialog means no dialog is left up with no result to dismiss it.
        if (url.isEmpty()) {
            return;
        }
        showDialog();
        // The url is turned into the app list on a new thread, and the result is applied on the
        // main thread because it changes the views.
        mDisposable.add(Flowable.just(url).map(new Function<String, List<Map<String, String>>>() {
            @Override
            public List<Map<String, String>> apply(String s) throws Exception {
                return DealJsonUtil.getTopAppList(s);
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Map<String, String>>>() {
                    @Override
                    public void accept(List<Map<String, String>> apps) throws Exception {
                        dismissDialog();
                        // mApps is set before the adapter swap, so the rows the user can tap
                        // always match it.
                        mApps = apps;
                        mAppListAdapter.setData(apps);
                        mListView.setAdapter(mAppListAdapter);
                        // The title becomes the category name; onBackPressed restores the market
                        // title.
                        setTitleText(typeName);
                    }
                }));
    }

    @Override
    public void onItemClick(int position) {
        // Only the banner position is passed; the presenter decides what it opens.
        mPresenter.openPageView(position);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.header_back_iv) {
            // The header arrow goes through onBackPressed, so it also steps back from a category
            // first.
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // In category mode back returns to the index adapter instead of leaving; that adapter kept
        // its data, so the categories are not reloaded.
        if (mListView.getAdapter() == mAppListAdapter) {
            mListView.setAdapter(mIndexAdapter);
            setTitleText(R.string.app_market);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void saveData(Bundle outState) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes pending loads so their results do not reach the destroyed activity's views.
        mDisposable.clear();
        if (mPresenter != null) {
            // Guarded because mPresenter is only set in initData.
            mPresenter.close();
        }
    }
}
