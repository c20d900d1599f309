/*
 * Loads the robot list from the local database, fetches and caches the banner, and opens the pages
 * reached from banners and devices. doInit shows the banner saved in preferences under
 * "banner_offline_data", so something appears offline. initDataList reads robots on a new thread
 * and hands them to the view on the main thread; the view then calls initBanner. initBanner picks
 * the banner set from the type of the robot saved by saveDefaultDeviceUid, requests it through
 * Retrofit, and redraws and re-caches only when the reply differs from the cache. bannerLists
 * mirrors what is on screen so that openPageView can turn a click position into a link. doInit
 * must run before any banner is shown, because it creates that list.
 */
package com.selrilia.qlink.app.main.circle;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.selrilia.qlink.app.base.BasePresenter;
import com.selrilia.qlink.app.common.qrcode.DecoderActivity;
import com.selrilia.qlink.app.main.circle.detail.CircleDeviceDetailActivity;
import com.selrilia.qlink.app.main.circle.detail.lowversion.CircleDetailLowversionActivity;
import com.selrilia.qlink.app.main.me.smartforum.MySmartActivity;
import com.selrilia.qlink.entity.BannerPicBean;
import com.selrilia.qlink.entity.Constant;
import com.selrilia.qlink.entity.ServerAPi;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.manager.db.FriendDBManager;
import com.selrilia.qlink.util.GlideImageLoader;
import com.selrilia.qlink.util.LogUtils;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.SharedPreferencesUtil;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 精灵圈Presenter类
 */
public class CirclePresenter extends BasePresenter {

    private ICircleView mICircleView;
    private FriendDBManager mFriendManager;

    /**
     * Holds the banners currently displayed, in carousel order, so click positions map directly to
     * entries; it is null until doInit runs.
     */
    private List<BannerPicBean.BannerListBean> bannerLists;
    /**
     * Set from the saved chosen uid on each initBanner call and reset to -1 when the banner
     * request fails.
     */
    private int currentRobotUid=-1;

    public CirclePresenter(Context context, ICircleView circleView) {
        super(context);
        mICircleView = circleView;
        mFriendManager = FriendDBManager.getInstance(mContext);
    }

    /**
     * 初始化轮播图
     */
    public void doInit() {
        bannerLists = new ArrayList<>();
        // The cached banner is drawn right away, before any network reply, so the carousel has
        // content when there is no connection.
        showCacheBanner();
    }

    /**
     * 展示缓存的banner信息，无网络的情况下，也能够显示
     */
    private void showCacheBanner() {
        SharedPreferencesUtil.getInstance().readSharedPreferences(mContext);//读取sp文件中缓存的banner信息
        String bannerList = SharedPreferencesUtil.getInstance().getValue("banner_offline_data", "");
        // With nothing cached this returns early; a parse failure is printed and swallowed, which
        // leaves the banner as it was.
        if (TextUtils.isEmpty(bannerList)) return;
        try {
            List<BannerPicBean.BannerListBean> list1 = new Gson().fromJson(bannerList, new TypeToken<List<BannerPicBean.BannerListBean>>() {
            }.getType());
            showBanner(list1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开链接页面
     *
     * @param position
     */
    public void openPageView(int position) {
        if(Constant.isKO)return;//KO版本不打开Banner
        // The null check covers clicks that arrive before doInit has created the list.
        if (bannerLists == null) return;
        // Positions past the end are ignored. The type is compared without regard to case, so
        // "WEB" opens the in-app page with login false and an empty account, "video" hands the URL
        // to an external viewer as video/mp4, and any other type does nothing.
        if (bannerLists.size() > position) {
            BannerPicBean.BannerListBean bannerBean = bannerLists.get(position);
            String bannerType = bannerBean.getType();
            String bannerUrl = bannerBean.getUrl();
            if("web".equalsIgnoreCase(bannerType)){
                Intent webIntent = new Intent(mContext, MySmartActivity.class);
                webIntent.putExtra("url", bannerUrl);
                webIntent.putExtra("login", false);
                webIntent.putExtra("account", "");
                mContext.startActivity(webIntent);
            }else if("video".equalsIgnoreCase(bannerType)){
                Uri uri = Uri.parse(bannerUrl);
                Intent mintent = new Intent(Intent.ACTION_VIEW);
                Log.v("URI:::::::::",uri.toString());
                mintent.setDataAndType(uri, "video/mp4");
                mContext.startActivity(mintent);
            }
        }

    }

    /**
     * 从本地获取机器人列表数据
     */
    public void initDataList() {
        // Flowable.just(1) only triggers one emission, and the integer is ignored. The query runs
        // on a new thread for each call and the result comes back on the main thread; the
        // subscription is kept in mDisposable.
        mDisposable.add(Flowable.just(1).map(new Function<Integer, ArrayList<UserInfo>>() {
            @Override
            public ArrayList<UserInfo> apply(Integer integer) throws Exception {
                return (ArrayList<UserInfo>) mFriendManager.queryAllRobot(mContext);
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ArrayList<UserInfo>>() {
            @Override
            public void accept(ArrayList<UserInfo> deviceInfoList) throws Exception {
                // This locks the presenter, the same monitor that the synchronized showBanner
                // uses, so a list update and a banner redraw never run at the same time.
                synchronized (CirclePresenter.this) {
                    mICircleView.setDataList(deviceInfoList);
                }
            }
        }));
    }


    /**
     * 跳转到设备详情页面，低版本系统使用低版本的详情页
     *
     * @param userInfo
     */
    public void goDeviceDetail(final UserInfo userInfo) {
        // The uid is saved before navigating because initBanner later reads "choosen_robot_uid" to
        // decide which robot type's banners to fetch.
        saveDefaultDeviceUid(userInfo.getUid());
        Intent intent = new Intent(mContext,
                Build.VERSION.SDK_INT > 20 ? CircleDeviceDetailActivity.class : CircleDetailLowversionActivity.class);
        Bundle bundle = new Bundle();
        // The whole UserInfo travels as a Parcelable under the "deviceinfo" key.
        bundle.putParcelable("deviceinfo", userInfo);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    /**
     * 保存选中的机器人uid
     */
    public void saveDefaultDeviceUid(int uid) {
        // This uses the util's write sequence of opening for writing, putting the value and then
        // committing, the same order cacheBannerData uses.
        SharedPreferencesUtil.getInstance().writeSharedPreferences(mContext);
        SharedPreferencesUtil.getInstance().putValue("choosen_robot_uid", uid);
        SharedPreferencesUtil.getInstance().commit();
    }

    /**
     * 内容填充
     *
     */
    private void initIndicator(List<BannerPicBean.BannerListBean> data) {
        ArrayList<String> viewUrls = new ArrayList<>();
        LogUtils.e(null, "PageCount=" + data.size());
        // bannerLists is replaced before the images are set, so that click positions match the new
        // order.
        bannerLists.clear();
        bannerLists.addAll(data);
        for (int i = 0; i < data.size(); i++) {
            viewUrls.add(data.get(i).getBanner_image());
        }
        // The carousel is only updated when at least one image exists. Empty data clears
        // bannerLists but leaves the previous images on screen, and clicks on them are then
        // ignored.
        if(!viewUrls.isEmpty()){
            mICircleView.getViewPager().setImageLoader(new GlideImageLoader());
            mICircleView.getViewPager().setViewUrls(viewUrls);
        }
    }


    /**
     * 获得开发地址
     */
    public String getCircleBannerAddress() {
        String address = "http://oms.banner.example:92/qlink/interface/";
        try {
            // Two specific getAppStore values select other base addresses. Any other value, or a
            // NameNotFoundException, keeps the first address.
            int appStore = AndroidUtil.getAppStore(mContext);
            if(appStore==151388416){
                address = "http://203.0.113.10:22280/qlink/interface/";
            }else if(appStore==151453952){
                address = "http://10.10.19.200/qlink/interface/";
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.i("BasePresenter","getCircleBannerAddress: NameNotFoundException");
            e.printStackTrace();
        }
        Log.i("BasePresenter","getCircleBannerAddress: "+address);
        return address;
    }



    /**
     * 获取轮播图
     */
    public void initBanner(int uid, String lang) {
        com.veldevel.lib.util.Log.i("BasePresenter","initBanner------------");
        // The robot that selects the banner set is the one last saved by saveDefaultDeviceUid,
        // read from preferences; -1 means none was saved.
        mPreference.readSharedPreferences(mContext);//读取选中的机器人uid
        this.currentRobotUid=mPreference.getValue("choosen_robot_uid",-1);
        int currentRobotUid=this.currentRobotUid;

        com.veldevel.lib.util.Log.i("BasePresenter","currentRobotUid------------"+this.currentRobotUid);

        String typename="default";
        UserInfo userInfo = mFriendManager.queryByUid(currentRobotUid);
        com.veldevel.lib.util.Log.i("BasePresenter","userInfo------------"+userInfo);
        // When no stored robot matches the uid, typename stays "default", and that type is sent to
        // the server.
        if(userInfo!=null){
            typename=userInfo.getType();
        }
        Log.i("BasePresenter","initBanner->type:" + typename);
        // A new Retrofit client is built on every call, with the RxJava2 call adapter and the Gson
        // converter, against the address returned by getCircleBannerAddress.
        Retrofit.Builder builder = new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(getCircleBannerAddress());
        try {
            mDisposable.add(builder.build().create(ServerAPi.class).getCircleBannerPicInfo(typename, lang)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<BannerPicBean>() {
                        @Override
                        public void onNext(BannerPicBean bannerInfoBean) {
                            Log.i("BasePresenter","bannerInfoBean:" + bannerInfoBean);
                            // A null reply, null data or an empty list is ignored, which keeps
                            // whatever banner is already shown.
                            if(bannerInfoBean==null||bannerInfoBean.getData()==null)return;
                            if(bannerInfoBean.getData().size()==0)return;
                            List<BannerPicBean.BannerListBean> bannerList= bannerInfoBean.getData();
                            Log.i("BasePresenter","bannerList:" + bannerList);
                            // Only a reply that differs from the cache is drawn and stored;
                            // showCacheBanner then re-reads the JSON just written and draws it
                            // once more.
                            if(!isLastBanner(bannerList)){//如果最新的banner信息跟之前的banner信息一样的话，之前的直接显示就可以了
                                showBanner(bannerList);//显示banner信息
                                cacheBannerData(bannerList);//缓存banner信息
                                showCacheBanner();
                            }

                        }

                        @Override
                        public void onError(Throwable t) {
                            // On failure the banner on screen is left unchanged, and
                            // currentRobotUid drops back to -1.
                            CirclePresenter.this.currentRobotUid=-1;
                            LogUtils.e(getClass().getSimpleName(), t.getMessage());
                        }

                        @Override
                        public void onComplete() {

                        }
                    }));
        } catch (Exception e) {
            LogUtils.e(getClass().getSimpleName(), e.getMessage());
        }
    }

    /**
     * 判断服务端返回的banner信息是否跟之前的一致
     * @return
     */
    private boolean isLastBanner(List<BannerPicBean.BannerListBean> bannerList){
        SharedPreferencesUtil.getInstance().readSharedPreferences(mContext);
        String bannerData = SharedPreferencesUtil.getInstance().getValue("banner_offline_data", "");
        // An empty cache counts as different, so the first successful reply is always shown and
        // cached.
        if(TextUtils.isEmpty(bannerData)) return false;
        List<BannerPicBean.BannerListBean> bannerList1=null;
        try {
            bannerList1 = new Gson().fromJson(bannerData, new TypeToken<List<BannerPicBean.BannerListBean>>() {}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean isSame=true;//默认是一样的
        // A parse failure or a length mismatch counts as different. For example, a cached list of
        // 3 against a reply of 4 returns false without comparing any items.
        if(bannerList1==null||bannerList1.size()!=bannerList.size())return false;
        for (int i = 0; i < bannerList1.size(); i++) {
            BannerPicBean.BannerListBean bannerLocalBean = bannerList1.get(i);
            BannerPicBean.BannerListBean bannerCurrentBean = bannerList.get(i);
            String banners1= bannerLocalBean.getBanner_image();
            String describ1= bannerLocalBean.getDescrib();
            String type1=bannerLocalBean.getType();
            String url1=bannerLocalBean.getUrl();
            String banners2= bannerCurrentBean.getBanner_image();
            String describ2= bannerCurrentBean.getDescrib();
            String type2=bannerCurrentBean.getType();
            String url2=bannerCurrentBean.getUrl();
            // Items are compared in order on image, description, type and URL using
            // TextUtils.equals, under which two nulls are equal; the first mismatch ends the loop
            // with false.
            if(!TextUtils.equals(banners1, banners2)){
                isSame=false;
                break;
            }
            if(!TextUtils.equals(describ1, describ2)){
                isSame=false;
                break;
            }
            if(!TextUtils.equals(type1, type2)){
                isSame=false;
                break;
            }
            if(!TextUtils.equals(url1, url2)){
                isSame=false;
                break;
            }
        }
        return isSame;
    }

    /**
     * 显示「精灵圈」的Banner值
     */
    private synchronized void showBanner(List<BannerPicBean.BannerListBean> data){
        // Synchronized so it shares a monitor with the list callback in initDataList.
        initIndicator(data);
    }

    /**
     * 缓存「精灵圈」Banner的内容
     */
    private void cacheBannerData(List<BannerPicBean.BannerListBean> data){
        SharedPreferencesUtil.getInstance().writeSharedPreferences(mContext);
        // The list is stored as JSON under "banner_offline_data", the key that showCacheBanner and
        // isLastBanner read.
        SharedPreferencesUtil.getInstance().putValue("banner_offline_data", new Gson().toJson(data));
        SharedPreferencesUtil.getInstance().commit();
    }

    /**
     * 调用「添加设备」的界面
     */
    public void addDeviceByQRCode() {
        // Adding a device starts with a QR code scan in DecoderActivity.
        DecoderActivity.startActivity(mContext);
    }



    /**
     * 执行下拉刷新操作
     */
    public void doRefreshDevice() {

    }



}
