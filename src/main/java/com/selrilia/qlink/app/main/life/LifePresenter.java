/*
 * Drives the smart-life screen for the chosen robot: it loads the locally stored robots, picks the
 * current one, builds the two app grids and the banner, and turns robot replies into icon states,
 * fragments and dialogs. Requests go out through setCmd and addTask, which send a command number
 * with the shared mParams map on a worker thread and report a nonzero send result to the view.
 * Replies come back through handlerResponse, which checks the sequence number and hands the
 * payload to doMsgReq by command type. Grid state lives in baseAppItemList and lifeAppItemList:
 * items start greyed with mark -1, doMsgReq switches them on when the robot reports the matching
 * package, and getData copies them into adapter rows. Background work runs on RxJava worker
 * threads added to the inherited mDisposable, with view updates on the main thread.
 */
package com.selrilia.qlink.app.main.life;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BasePresenter;
import com.selrilia.qlink.app.main.life.adapter.DataAdapter;
import com.selrilia.qlink.app.main.life.adapter.ImageData;
import com.selrilia.qlink.app.main.life.adapter.LifeGridViewAdapter;
import com.selrilia.qlink.app.main.life.devicefriends.DevFriendActivity;
import com.selrilia.qlink.app.main.life.hotapp.HotAppDetailActivity;
import com.selrilia.qlink.app.main.life.hotapp.HotAppFragment;
import com.selrilia.qlink.app.main.life.main.ILifeModel;
import com.selrilia.qlink.app.main.life.main.LifeModelImpl;
import com.selrilia.qlink.app.main.life.util.BasicAppParcel;
import com.selrilia.qlink.app.main.life.util.CustomDialogUtil;
import com.selrilia.qlink.app.main.life.util.DealJsonUtil;
import com.selrilia.qlink.app.main.life.util.TaskParams;
import com.selrilia.qlink.app.main.life.view.ILifeView;
import com.selrilia.qlink.app.main.life.ximalaya.XimalayaActivity;
import com.selrilia.qlink.app.main.me.smartforum.MySmartActivity;
import com.selrilia.qlink.entity.BannerPicBean;
import com.selrilia.qlink.entity.Constant;
import com.selrilia.qlink.entity.DACode;
import com.selrilia.qlink.entity.JniResponse;
import com.selrilia.qlink.entity.ServerAPi;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.manager.ErrorMsgManager;
import com.selrilia.qlink.manager.db.FriendDBManager;
import com.selrilia.qlink.util.DataStatisticsUtil;
import com.selrilia.qlink.util.GlideImageLoader;
import com.selrilia.qlink.util.LogUtils;
import com.selrilia.qlink.view.DeviceListDialog;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.lib.util.ToastUtil;
import com.veldevel.net.SettingParams;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.reactivestreams.Subscription;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Relies on members inherited from BasePresenter, not declared here: mDisposable for
 * subscriptions, mPreference for stored settings, and getSeq, getObject and removeKey for tracking
 * the sequence numbers of sent commands.
 */
public class LifePresenter extends BasePresenter{
    private static final String TAG = "-->LifePresenter";

    /**
     * Used both as a plain Context and, in clickRequest, cast to Activity, so grid launches only
     * work when the presenter is built with an Activity.
     */
    private Context mContext;
    private ILifeView mLifeView;

    /**
     * Banners now on screen. openPageView looks up a pager index here, and initIndicator replaces
     * the contents each time banners are shown.
     */
    private List<BannerPicBean.BannerListBean> bannerListBeens;
    private FriendDBManager mFriendDbManager;
    private ILifeModel mLifeModel;

    /**
     * 货架默认不在线
     */
    private boolean isOnline = false;
    /**
     * Set after the first 105008 reply triggers a resend in handlerResponse. Nothing in this class
     * clears it, so that resend happens at most once for each presenter.
     */
    private boolean justOnce = false;
    /**
     * Top-app rows fetched by getRecommandApps on a worker thread and read by doHotApps. It stays
     * null until that fetch assigns it.
     */
    private List<Map<String,String>> mRankList;
    /**
     * Scratch list reused by several doMsgReq branches for the parsed "list" array of the latest
     * reply, so its contents depend on which reply came last.
     */
    private List<Map<String,String>> mThreelist;

    /**
     * Parameters shared by every outgoing command. Callers clear and refill it right before
     * setCmd. The same map reference is handed to addTask and read there on a worker thread while
     * the main thread may already be clearing it for the next command.
     */
    private Map<String, Object> mParams = new ConcurrentHashMap<String, Object>();
    private LifeGridViewAdapter basicAppGridViewAdapter;
    private LifeGridViewAdapter smartLifeAppAdapter;

    /**
     * Adapter rows rebuilt from baseAppItemList by getBasicDataList. Each map holds "image" (a
     * drawable id) and "text", and doOnItemClick switches on that "image" id to decide what a tap
     * does.
     */
    private List<Map<String, Object>> basicDataList = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> lifeDataList = new ArrayList<Map<String, Object>>();
    /**
     * Robots from the local store. getRobotUid and onDataInit replace this list, and
     * getCurrentRobot and getCurrentRobotName search it by uid.
     */
    private List<UserInfo> robotList;
    /**
     * Uid of the robot whose banner request last got a reply. The banner observer's onNext sets
     * it, and an error resets it to 0.
     */
    private int currentRobotUid = 0;

    /**
     * Grid state for the basic apps, one item for each LifeConstant.icon entry in that order. The
     * list index links an item to icon, icon_unoper, iconName and basicAppList_1, so those arrays
     * must stay aligned.
     */
    private List<LifeAppItem> baseAppItemList = new ArrayList<LifeAppItem>();
    /**
     * Grid state for the life apps, indexed the same way as lifeAppsIcon, lifeAppsIconUnOperate,
     * lifeAppsIconName and basicAppList_2, which must stay aligned with each other.
     */
    private List<LifeAppItem> lifeAppItemList = new ArrayList<LifeAppItem>();
    /**
     * Launch data for each position of the basic grid, taken from the model. doOnItemClick reads
     * the Intent at the tapped position; lifeAppData plays the same role for the life grid.
     */
    private ArrayList<BasicAppParcel> basicAppData;
    private ArrayList<BasicAppParcel> lifeAppData;
    /**
     * Fragments attached for the recommended list (fl_recommand) and the installed list
     * (fl_installed). Each one is removed before its replacement is added, so repeated replies do
     * not stack fragments.
     */
    private HotAppFragment hotAppFragment, downloadAppFragment;
    /**
     * Name and package of the app last tapped in MyImageDataListener. The replies to the open,
     * close and current-app commands compare against or report these values.
     */
    private String clickAppName;
    private String clickAppPackageName;
    /**
     * Result and sequence of the last send in addTask. Both are fields, so a command outside
     * addTask's switch returns whatever ret held before (-1 until the first send).
     */
    private int ret = -1;
    private long seq = 0;

    /**
     * The model and database manager are created first because doInit's background work uses them.
     * loadData runs before doInit, so the grid item lists already hold greyed placeholders when
     * replies start updating them.
     */
    public LifePresenter(Context context, ILifeView iLifeView) {
        super(context);
        mContext = context;
        mLifeView = iLifeView;
        bannerListBeens = new ArrayList<>();
        mLifeModel = new LifeModelImpl(LifePresenter.this,mContext);
        mFriendDbManager = FriendDBManager.getInstance(mContext);
        loadData();
        doInit();
    }

    /**
     * Starts two independent background loads. Neither waits for the other, so the robot list and
     * the recommended apps can arrive in either order.
     */
    public void doInit() {
        getRobotUid();
        getRecommandApps();
    }

    /**
     * Rebuilds both placeholder lists from scratch. Every item starts with mark -1 and its greyed
     * icon, meaning not operable, until doMsgReq reports that the robot has the matching package.
     * The Nano branch overwrites static LifeConstant arrays, so every other reader of those arrays
     * sees the swap, not just this presenter.
     */
    public void loadData() {
        baseAppItemList.clear();
        lifeAppItemList.clear();
        if(Constant.isNanoVersion && !Constant.isKO) {
            LifeConstant.lifeAppsIcon = LifeConstant.NanoLifeAppsIcon;
            LifeConstant.lifeAppsIconUnOperate = LifeConstant.NanoLifeAppsIconUnOperate;
            LifeConstant.lifeAppsIconName = LifeConstant.NanoLifeAppsIconName;
            LifeConstant.basicAppList_2 = LifeConstant.NanoBasicAppList_2;
        }

        // The loop is bounded by icon.length, so icon_unoper and iconName need at least as many
        // entries. For example, three icons give three items at indices 0, 1 and 2.
        for(int i=0; i<LifeConstant.icon.length; i++){
            LifeAppItem dataItem = new LifeAppItem();
            //若货架基础应用未加载出来，显示成灰色不可操作的图标
            dataItem.setImageResId(LifeConstant.icon_unoper[i]);
            dataItem.setTextResId(LifeConstant.iconName[i]);
            dataItem.setItemMark(-1);
            baseAppItemList.add(dataItem);
        }

        for(int i=0; i<LifeConstant.lifeAppsIcon.length; i++){
            LifeAppItem dataItem = new LifeAppItem();
            //若货架第三方最大应用图标未加载出来，显示成灰色不可操作的图标
            dataItem.setImageResId(LifeConstant.lifeAppsIconUnOperate[i]);
            dataItem.setTextResId(LifeConstant.lifeAppsIconName[i]);
            dataItem.setItemMark(-1);
            lifeAppItemList.add(dataItem);
        }
    }

    /**
     * Reads the robot list on a new thread. On the main thread it wires up the screen only when at
     * least one robot exists: pager adapter, stored list, current-robot choice, device list,
     * grids, and finally the view's sendCmd. With no robots the view is left unchanged here;
     * onDataInit handles that layout.
     */
    private void getRobotUid() {
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                if (robotList !=null) robotList.clear();
                robotList = mLifeModel.getRobotList();
                return 0;
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                // The list may be null if the model returns none, which is why the log guards the
                // toString call.
                Log.i(TAG, "从本地数据库中读取到的机器人信息="+(robotList==null?null:robotList.toString()));
                if (robotList != null && robotList.size() != 0) {
                    setRobotImage(robotList);
                    setRobotList(robotList);
                    // Runs before the view's sendCmd at the end of this block, so
                    // LifeConstant.CURRENT_UID is already chosen when that command path reads it.
                    initRobotData(robotList);
                    mLifeView.setDeviceList(robotList);
                    getCurrentRobotName();
                    onVisible();
                    mLifeView.sendCmd();
                }
            }
        }));
    }

    /**
     * Picks the banner service base URL from the app-store value that AndroidUtil reports. Any
     * unlisted value, or a NameNotFoundException, keeps the default. Each candidate ends with a
     * slash, which Retrofit requires of a base URL.
     */
    public String getLifeBannerAddress(){
        String address = "http://oms.cloudhost.example:92/qlink/interface/";
        try {
            int appStore = AndroidUtil.getAppStore(mContext);
            if(appStore == 285606144){
                address = "http://203.0.113.10:22280/qlink/interface/";
            }else if(appStore == 285671680){
                address = "http://10.10.19.200/qlink/interface/";
            }
        } catch (PackageManager.NameNotFoundException e) {
            android.util.Log.i(TAG, "getCircleBannerAddress: NameNotFoundException");
            e.printStackTrace();
        }
        android.util.Log.i(TAG, "getCircleBannerAddress: "+address);
        return address;
    }

    /**
     * Fetches banners for the robot's device type. It returns without a request on Nano builds or
     * when uid has no row in the friend database. Each call builds a new Retrofit instance with
     * the RxJava2 adapter and the Gson converter. The request runs on the io scheduler and its
     * result is handled on the main thread.
     */
    public void initBanner(final int uid, String appId) {
        if (Constant.isNanoVersion) return;
        UserInfo userInfo = mFriendDbManager.queryByUid(uid);
        if (userInfo == null) return;
        Retrofit.Builder builder = new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(getLifeBannerAddress());
        try {
            Log.e("BANNER","initBanner->type:"+userInfo.getType());
            Retrofit retrofit = builder.build();
            mDisposable.add(retrofit.create(ServerAPi.class).getLifeBannerPicInfo(userInfo.getType(), appId)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<BannerPicBean>(){

                        @Override
                        public void onNext(BannerPicBean bean) {
                            // Recorded before the empty-data checks, so even a reply with no
                            // banners marks uid as current.
                            currentRobotUid = uid;
                            if (bean == null || bean.getData() == null)
                                return;
                            if (bean.getData().size() == 0)
                                return;
                            List<BannerPicBean.BannerListBean> banners = bean.getData();
                            Log.e("BANNER","banner list-->"+banners.get(0).toString());
                            // A changed list is shown at once, saved as the new cache, then shown
                            // again from the cache. An unchanged list is re-shown from the cache
                            // only when the container is hidden, for example after initIndicator
                            // received no image URLs.
                            boolean isSame = isLastBanner(banners);
                            //缓存曾经展示过的banner数据
                            if (!isSame) {
                                // new banner shows
                                showBanner(banners);
                                cacheBannerData(banners);
                                showCacheBanner();
                            } else if (mLifeView.getBannerContainer().getVisibility() == View.GONE) {
                                showCacheBanner();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed request clears the recorded uid and leaves any banners
                            // already on screen as they are.
                            currentRobotUid = 0;
                        }

                        @Override
                        public void onComplete() {

                        }
                    }));
        }catch (Exception e){
            // Failures while building the client or creating the service land here and are logged
            // instead of reaching the caller.
            currentRobotUid = 0;
            LogUtils.e(getClass().getSimpleName(), e.getMessage());
        }
    }

    /**
     * Returns true only when the cached JSON parses to a list of the same length whose entries
     * match the new ones position by position on image, description, type and URL. An empty cache,
     * a parse failure or a different count returns false. For example, a cached [A, B] against a
     * new [B, A] counts as a change because order is compared.
     */
    private boolean isLastBanner(List<BannerPicBean.BannerListBean> entrance) {
        SharedPreferencesUtil.getInstance().readSharedPreferences(mContext);
        String data = SharedPreferencesUtil.getInstance().getValue("banner_life_offline_data", "");
        if(TextUtils.isEmpty(data)){
            Log.e("BANNER","cache data null");
            return false;
        }
        List<BannerPicBean.BannerListBean> lastEntrance = null;
        try {
            Gson gson = new Gson();
            lastEntrance = gson.fromJson(data, new TypeToken<List<BannerPicBean.BannerListBean>>(){}.getType());
        }catch (Exception e){
            e.printStackTrace();
        }
        if(lastEntrance == null || lastEntrance.size() != entrance.size()){
            Log.e("BANNER","banner list null or size different");
            return false;
        }
        Log.e("BANNER","cache data-->"+lastEntrance.get(0).toString());
        for(int i = 0; i < lastEntrance.size(); i++){
            BannerPicBean.BannerListBean infoBean = lastEntrance.get(i);
            BannerPicBean.BannerListBean lastBean = entrance.get(i);
            // TextUtils.equals treats two nulls as equal, so a field missing from both entries is
            // not a change.
            if (    !TextUtils.equals(infoBean.getBanner_image(), lastBean.getBanner_image()) ||
                    !TextUtils.equals(infoBean.getDescrib(), lastBean.getDescrib())||
                    !TextUtils.equals(infoBean.getType(), lastBean.getType()) ||
                    !TextUtils.equals(infoBean.getUrl(), lastBean.getUrl())
                    ) {
                Log.e("BANNER","banner change");
                return false;
            }
        }
        return true;
    }

    /**
     * Redisplays whatever banner JSON is stored under the cache key. Nothing happens when no cache
     * exists, and a parse failure is printed and swallowed.
     */
    private void showCacheBanner() {
        SharedPreferencesUtil.getInstance().readSharedPreferences(mContext);
        String data = SharedPreferencesUtil.getInstance().getValue("banner_life_offline_data", "");
        if(TextUtils.isEmpty(data)){
            return;
        }
        List<BannerPicBean.BannerListBean> lastEntrance = null;
        try {
            Gson gson = new Gson();
            lastEntrance = gson.fromJson(data, new TypeToken<List<BannerPicBean.BannerListBean>>(){}.getType());
            showBanner(lastEntrance);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Synchronized on the presenter, so concurrent callers cannot interleave the clearing and
     * refilling of bannerListBeens done in initIndicator.
     */
    private synchronized void showBanner(List<BannerPicBean.BannerListBean> banners) {
        initIndicator(banners);
    }

    /**
     * Hands the image URLs to the banner viewer in list order and keeps the beans, so openPageView
     * can map a page index back to its type and URL. An empty banner list leaves the viewer
     * untouched and hides the container.
     */
    private  void initIndicator(List<BannerPicBean.BannerListBean> banners) {
        LogUtils.e(null, "PageCount=" + banners.size());
        final ArrayList<String> imageUrls = new ArrayList<>();
        for (BannerPicBean.BannerListBean info : banners) {
            imageUrls.add(info.getBanner_image());
        }
        if (!imageUrls.isEmpty()) {
            mLifeView.getBannerViewer().setImageLoader(new GlideImageLoader());
            mLifeView.getBannerViewer().setViewUrls(imageUrls);
        }
        bannerListBeens.clear();
        bannerListBeens.addAll(banners);
        mLifeView.getBannerContainer().setVisibility(imageUrls.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Indices at or past the end are ignored. The statistics record is written before the type
     * check, so a banner of any other type is counted but opens nothing. Web banners open the
     * in-app page with login false and an empty account. Video banners ask the system for any app
     * that plays mp4 at the URL.
     */
    public void openPageView(int index) {
        if (bannerListBeens == null || bannerListBeens.size() <= index)
            return;
        //统计-->货架-->Banner-->1804
        DataStatisticsUtil.writeFunctionToDB(7, 1804, mContext);
        BannerPicBean.BannerListBean bannerListBean = bannerListBeens.get(index);
        String type = bannerListBean.getType();
        String url = bannerListBean.getUrl();
        if ("web".equalsIgnoreCase(type)) {
            Intent intent = new Intent(mContext, MySmartActivity.class);
            intent.putExtra("url",url);
            intent.putExtra("login", false);
            intent.putExtra("account","");
            mContext.startActivity(intent);
        } else if ("video".equalsIgnoreCase(type)) {//视频
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            android.util.Log.v("URI:::::::::",uri.toString());
            intent.setDataAndType(uri, "video/mp4");
            mContext.startActivity(intent);
        }
    }

    /**
     * Overwrites the single cache entry with the whole list as JSON. isLastBanner and
     * showCacheBanner read the same key.
     */
    private void cacheBannerData(List<BannerPicBean.BannerListBean> banners) {
        SharedPreferencesUtil.getInstance().writeSharedPreferences(mContext);
        SharedPreferencesUtil.getInstance().putValue("banner_life_offline_data", new Gson().toJson(banners));
        SharedPreferencesUtil.getInstance().commit();
    }

    /**
     * Sends a command on a new thread. Only the listed command numbers reach LifeUtil.sendCmd,
     * with the current robot uid and a sequence from getSeq; a null params yields -1. A nonzero
     * result is turned into a message by ErrorMsgManager and reported on the main thread together
     * with stopRefresh. Zero means the command was sent, and its reply is handled later in
     * handlerResponse.
     */
    public void addTask(final TaskParams params, final Map<String, Object> params_) {
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer taskId) throws Exception {
                if (params == null) {
                    return -1;
                }
                int cmd = params.getCmd();
                switch (cmd) {
                    case 1050694:
                    case 1050695:
                    case 1050696:
                    case 1050697:
                    case 1050698:
                    case 1050699:
                        // The sequence from getSeq travels with the command. handlerResponse later
                        // drops replies whose sequence has no pending entry in getObject.
                        seq = getSeq(params);
                        ret = LifeUtil.sendCmd(params, LifeConstant.CURRENT_UID,seq, params_);
                        break;
                    case 1050721:// 判断当前前台应用包名
                        seq = getSeq(params);
                        ret = LifeUtil.sendCmd(params, LifeConstant.CURRENT_UID, seq, params_);
                        break;
                    default:
                        break;
                }
                return ret;
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                if (integer != 0){
                    mLifeView.onFailed(ErrorMsgManager.getString(mContext, integer));
                    mLifeView.stopRefresh();
                }
            }
        }));
    }

    /**
     * Chooses the current robot without touching the view: -9999 when there are no robots, the
     * saved choice when it is still in the list, otherwise the first robot. For example, a saved
     * uid 7 with robots [3, 5] selects 3.
     */
    public void setDefaultRobotUid() {
        int choosedRobotUid;
        if (robotList == null || robotList.isEmpty()) {
            LifeConstant.CURRENT_UID = -9999;
        } else {
            choosedRobotUid = SharedPreferencesUtil.getInstance().getValue("choosen_robot_uid", -9999);
            boolean choosedRobotExisted = false;
            for (UserInfo userInfo : robotList) {
                if (choosedRobotUid == userInfo.getUid()) {
                    choosedRobotExisted = true;
                    LifeConstant.CURRENT_UID = choosedRobotUid;
                }
            }
            if (!choosedRobotExisted) {
                LifeConstant.CURRENT_UID = robotList.get(0).getUid();
            }
        }

        android.util.Log.e("QHSDK", "robotUid:" + LifeConstant.CURRENT_UID);
    }

    /**
     * 初始化机器人信息
     */
    private void initRobotData(List<UserInfo> data) {
        // Precondition: data is non-empty, because the fallback reads data.get(0); getRobotUid
        // only calls this when the list has entries. A saved uid that matches sets the name
        // without writing preferences. Otherwise the first robot is chosen, named and saved as the
        // new choice; a saved -9999 with robots [3, 5] saves and selects 3.
        boolean bUid = false;
        int choosedRobotUid = mPreference.getValue("choosen_robot_uid", -9999);
        int len = data.size();
        for (int index = 0; index < len; index++) {
            if (data.get(index).getUid() == choosedRobotUid) {
                bUid = true;
                UserInfo info = null;
                if (bUid && data instanceof List<?> && len > 0) {
                    info = data.get(index);
                    if (info != null) {
                        String currRobotName = LifeUtil.checkName(info);
                        Log.i(TAG, "currRobotName: "+currRobotName);
                        setRobotName(currRobotName);
                    }
                    break;
                }
            }
        }

        if (!bUid) {
            choosedRobotUid = data.get(0).getUid();
            UserInfo info = data.get(0);
            if (info != null) {
                String currRobotName = LifeUtil.checkName(info);
                Log.i(TAG, "currRobotName: "+currRobotName);
                setRobotName(currRobotName);
                mPreference.writeSharedPreferences(mContext);
                mPreference.putValue("choosen_robot_uid", choosedRobotUid);
                mPreference.commit();
            }
        }
        // Both paths end by setting the global current uid, which setCmd checks before any command
        // is sent.
        LifeConstant.CURRENT_UID = choosedRobotUid;
        Log.e("QHSDK", "11robotUid:" + LifeConstant.CURRENT_UID);
    }

    /**
     * Finds the name of the robot whose uid equals LifeConstant.CURRENT_UID. It returns an empty
     * string when that uid is 0, the list is null or no robot matches. The loop does not stop at a
     * match, so with duplicate uids the last one wins.
     */
    public String getCurrentRobotName() {
        String name = "";
        int bindedRobotUid = LifeConstant.CURRENT_UID;
        if (bindedRobotUid != 0 && robotList != null) {
            for (int index = 0; index < robotList.size(); index++) {
                UserInfo info = robotList.get(index);
                if (info.getUid() == bindedRobotUid) {
                    name = LifeUtil.checkName(info);
                }
                if (name == null)
                    name = "";
            }
        }
        return name;
    }

    /**
     * Updates both the visible name label and the view's stored chosen name so the two stay in
     * step.
     */
    private void setRobotName(String name){
        mLifeView.getRobotName().setText(name);
        mLifeView.setChooseName(name);
    }

    /**
     * Pass-through to the model. onVisible uses this result and initRecentData2's as the launch
     * data for the basic and life grids.
     */
    public ArrayList<BasicAppParcel> initRecentData1(Activity activity){
        return mLifeModel.initRecentData1(activity);
    }
    public ArrayList<BasicAppParcel> initRecentData2(Activity activity){
        return mLifeModel.initRecentData2(activity);
    }

    public List<Map<String,Object>> getAllDataFromLocal() {
        return mLifeModel.getAllDataFromLocal();
    }

    /**
     * Parses the init-parameter reply on an io thread inside Flowable.empty's subscribe hook. On
     * success it stores did, account, type, token, device type and subtype under app_init_param_*
     * keys. A null param or malformed JSON stores nothing, and keys missing from the reply are
     * stored as empty strings because optString returns that for them.
     */
    public void initAppParams(final SettingParams param) {
        mDisposable.add(Flowable.empty()
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        if (param!=null){
                            String jsonParams = param.getParams();
                            try {
                                JSONObject json = new JSONObject(jsonParams);
                                // 日志中不输出token
                                JSONObject loggedJson = new JSONObject(jsonParams);
                                loggedJson.remove("token");
                                Log.i(TAG, "获取APP初始化参数："+loggedJson);
                                int result = json.optInt("result");
                                if(result == LifeConstant.CMD_RET_SUCCESS){
                                    String did = json.optString("did");
                                    String account = json.optString("account");
                                    String type = json.optString("type");
                                    String token = json.optString("token");
                                    String dev_type = json.optString("dev_type");
                                    String subtype = json.optString("subtype");
                                    mPreference.writeSharedPreferences(mContext);
                                    mPreference.putValue("app_init_param_did", did);
                                    mPreference.putValue("app_init_param_account", account);
                                    mPreference.putValue("app_init_param_type", type);
                                    mPreference.putValue("app_init_param_token", token);
                                    mPreference.putValue("app_init_param_device_type", dev_type);
                                    mPreference.putValue("app_init_param_subtype", subtype);
                                    mPreference.commit();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                    }
                }).subscribe());
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    private void setRobotList(List<UserInfo> data) {
        robotList = data;
    }

    /**
     * Fails fast with IllegalArgumentException on a null or empty list; getRobotUid only calls it
     * after checking for entries.
     */
    public void setRobotImage(List<UserInfo> data) {
        if (data == null || data.size() <= 0) {
            throw new IllegalArgumentException("the list is null!");
        }
        mLifeView.getCircleViewPager().setAdapter(data);
    }

    /**
     * Builds fresh adapters for whichever grids the view currently has: type 1 for basic apps and
     * type 2 for life apps, each with a transparent selector and the view's shared click listener.
     * Calling this again replaces the adapters. getBasicDataList and getLifeAppDataList push rows
     * into whichever adapter is current at the time.
     */
    public void onVisible() {
        if(mLifeView.getBasicApp() != null) {
            mLifeView.getBasicApp().setSelector(new ColorDrawable(Color.TRANSPARENT));
            basicAppGridViewAdapter =new LifeGridViewAdapter(mLifeView.getLifeActivity(),1);
            mLifeView.getBasicApp().setAdapter(basicAppGridViewAdapter);
            basicAppData = initRecentData1(mLifeView.getLifeActivity());
            android.util.Log.i(TAG, "basicAppData: "+basicAppData.toString());
            mLifeView.getBasicApp().setOnItemClickListener(mLifeView.getOnItemClickListener());
        }

        if(mLifeView.getLifeApp() != null) {
            mLifeView.getLifeApp().setSelector(new ColorDrawable(Color.TRANSPARENT));
            smartLifeAppAdapter = new LifeGridViewAdapter(mLifeView.getLifeActivity(),2);
            mLifeView.getLifeApp().setAdapter(smartLifeAppAdapter);
            lifeAppData = initRecentData2(mLifeView.getLifeActivity());
            mLifeView.getLifeApp().setOnItemClickListener(mLifeView.getOnItemClickListener());
        }
    }

    /**
     * Fetches the recommended-app list synchronously in the subscribe hook on a new thread, so
     * visibility changes are posted to the hot-app layout to run on the UI thread. A non-empty
     * list sends message 1001 to the view's handler and shows the section only in a Chinese
     * locale. An empty or null list hides it, and any exception is printed and leaves the section
     * as it was.
     */
    private void getRecommandApps() {
        mDisposable.add(Flowable.empty()
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        try {
                            // The language suffix is chosen on each call: &lang=zh in a Chinese
                            // locale, &lang=en otherwise.
                            android.util.Log.i("0512", "热门推荐url:" + LifeUtil.getMarketPath(mContext) + LifeConstant.APP_MARKET_INDEX_URL + (AndroidUtil.isChinese(mContext) ? "&lang=zh" : "&lang=en"));
                            mRankList = DealJsonUtil.getTopAppList(LifeUtil.getMarketPath(mContext)+LifeConstant.APP_MARKET_INDEX_URL+(AndroidUtil.isChinese(mContext)?"&lang=zh":"&lang=en"));
                            if (mRankList != null && mRankList.size() > 0) {
                                Message message = new Message();
                                message.what = 1001;
                                mLifeView.sendHandlerMsg(message);
                                mLifeView.getHotAppLayout().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (AndroidUtil.isChinese(mLifeView.getLifeActivity())) {
                                            mLifeView.getHotAppLayout().setVisibility(View.VISIBLE);
                                        } else {
                                            mLifeView.getHotAppLayout().setVisibility(View.GONE);
                                        }
                                    }
                                });
                            } else {
                                mLifeView.getHotAppLayout().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mLifeView.getHotAppLayout().setVisibility(View.GONE);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe());
    }

    /**
     * Maps a grid tap to an action using the icon id stored in the adapter row. An operable icon
     * records a statistic and launches its intent with the current robot attached. Its greyed twin
     * records the same statistic and shows a not-available message instead. The body runs on a new
     * thread because of subscribeOn, and icon ids not listed do nothing.
     */
    public void doOnItemClick(View view,final int position) {
        if (view.getId() == R.id.basic_app_adapter) {
            mDisposable.add(Flowable.empty()
                    .doOnSubscribe(new Consumer<Subscription>() {
                @Override
                public void accept(Subscription subscription) throws Exception {
                    // Skips the tap when the launch data is missing or when position equals its
                    // size.
                    if (basicAppData == null || basicAppData.size() == position) return;
                    Intent mIntent = basicAppData.get(position).getmIntent();
                    // position indexes both basicAppData and the adapter rows, so the two must
                    // list apps in the same order for the launched intent to match the tapped
                    // icon.
                    Map<String, Object> map = basicAppGridViewAdapter.getItem(position);
                    if (map != null){
                        Object mStrId = map.get("image");
                        if (null != mStrId) {
                            switch ((Integer) mStrId) {
                                case R.mipmap.schedule_icon:
                                    //统计-->货架-->日程-->1793
                                    DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_ZHISHENGHUO, DACode.FUNCTION_ZHISHENGHUO_RICHENG, mContext);
                                    clickRequest(mIntent);
                                    break;
                                case R.mipmap.schedule_unoperate_icon:
                                    //统计-->货架-->日程-->1793
                                    DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_ZHISHENGHUO, DACode.FUNCTION_ZHISHENGHUO_RICHENG, mContext);
                                    clickNoRequest();
                                    break;
                                case R.mipmap.save_icon:
                                    //统计-->货架-->记事本-->1795
                                    DataStatisticsUtil.writeFunctionToDB(7, 1795, mContext);
                                    clickRequest(mIntent);
                                    break;
                                case R.mipmap.save_unoperate_icon:
                                    //统计-->货架-->记事本-->1795
                                    DataStatisticsUtil.writeFunctionToDB(7, 1795, mContext);
                                    clickNoRequest();
                                    break;
                                case R.mipmap.laba_icon:
                                    //统计-->货架-->喇叭-->1794
                                    DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_ZHISHENGHUO, DACode.FUNCTION_ZHISHENGHUO_XIAOLABA, mContext);
                                    clickRequest(mIntent);
                                    break;
                                case R.mipmap.laba_unoperate_icon:
                                    //统计-->货架-->喇叭-->1794
                                    DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_ZHISHENGHUO, DACode.FUNCTION_ZHISHENGHUO_XIAOLABA, mContext);
                                    clickNoRequest();
                                    break;
                            }
                        }
                    }else {
                        android.util.Log.i(TAG, "map is null");
                    }
                }
            }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe());
        } else if (view.getId() == R.id.smart_life_app_adapter) {
            mDisposable.add(Flowable.empty()
                    .doOnSubscribe(new Consumer<Subscription>() {
                @Override
                public void accept(Subscription subscription) throws Exception {
                    // Same guard and row lookup as the basic grid, using lifeAppData and the life
                    // adapter.
                    if (lifeAppData == null || lifeAppData.size() == position) return;
                    Intent mIntent = lifeAppData.get(position).getmIntent();
                    Map<String, Object> map = smartLifeAppAdapter.getItem(position);
                    if (map != null){
                        Object mStrId = map.get("image");
                        if (null != mStrId) {
                            switch ((Integer) mStrId) {
                                case R.mipmap.film_icon:
                                    //统计-->货架-->影视-->1797
                                    DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_ZHISHENGHUO, DACode.FUNCTION_ZHISHENGHUO_DIANYING, mContext);
                                    clickRequest(mIntent);
                                    break;
                                case R.mipmap.film_unoperate_icon:
                                    //统计-->货架-->影视-->1797
                                    DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_ZHISHENGHUO, DACode.FUNCTION_ZHISHENGHUO_DIANYING, mContext);
                                    clickNoRequest();
                                    break;
                                case R.mipmap.music_icon:
                                    //统计-->货架-->音乐-->1798
                                    DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_ZHISHENGHUO, DACode.FUNCTION_ZHISHENGHUO_YINLE, mContext);
                                    clickRequest(mIntent);
                                    break;
                                case R.mipmap.music_unoperate_icon:
                                    //统计-->货架-->音乐-->1798
                                    DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_ZHISHENGHUO, DACode.FUNCTION_ZHISHENGHUO_YINLE, mContext);
                                    clickNoRequest();
                                    break;
                                case R.mipmap.dance_icon:
                                    //统计-->货架-->舞蹈-->1799
                                    DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_ZHISHENGHUO, DACode.FUNCTION_ZHISHENGHUO_WUDAO, mContext);
                                    clickRequest(mIntent);
                                    break;
                                case R.mipmap.dance_unoperate_icon:
                                    //统计-->货架-->舞蹈-->1799
                                    DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_ZHISHENGHUO, DACode.FUNCTION_ZHISHENGHUO_WUDAO, mContext);
                                    clickNoRequest();
                                    break;
                                case R.mipmap.projector_icon:
                                    //统计-->货架-->幻灯片-->1800
                                    DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_ZHISHENGHUO, DACode.FUNCTION_ZHISHENGHUO_TOUYINGYI, mContext);
                                    clickRequest(mIntent);
                                    break;
                                case R.mipmap.projector_unoperate_icon:
                                    //统计-->货架-->幻灯片-->1800
                                    DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_ZHISHENGHUO, DACode.FUNCTION_ZHISHENGHUO_TOUYINGYI, mContext);
                                    clickNoRequest();
                                    break;
                                case R.mipmap.duck_icon:
                                    //统计-->货架-->谁是卧底-->1801
                                    DataStatisticsUtil.writeFunctionToDB(7, 1801, mContext);
                                    clickRequest(mIntent);
                                    break;
                                case R.mipmap.duck_unoperate_icon:
                                    //统计-->货架-->谁是卧底-->1801
                                    DataStatisticsUtil.writeFunctionToDB(7, 1801, mContext);
                                    clickNoRequest();
                                    break;
                                case R.mipmap.cruise_icon:
                                    //统计-->货架-->巡航-->1802
                                    DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_ZHISHENGHUO, DACode.FUNCTION_ZHISHENGHUO_ZIYOUXINGZOU, mContext);
                                    clickRequest(mIntent);
                                    break;
                                case R.mipmap.cruise_unoperate_icon:
                                    //统计-->货架-->巡航-->1802
                                    DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_ZHISHENGHUO, DACode.FUNCTION_ZHISHENGHUO_ZIYOUXINGZOU, mContext);
                                    clickNoRequest();
                                    break;
                                case R.mipmap.charge_icon:
                                    //统计-->货架-->充电-->1803
                                    DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_ZHISHENGHUO, DACode.FUNCTION_ZHISHENGHUO_CHONGDIAN, mContext);
                                    clickRequest(mIntent);
                                    break;
                                case R.mipmap.charge_unoperate_icon:
                                    //统计-->货架-->充电-->1803
                                    DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_ZHISHENGHUO, DACode.FUNCTION_ZHISHENGHUO_CHONGDIAN, mContext);
                                    clickNoRequest();
                                    break;
                                case R.mipmap.contact_icon:
                                    //统计-->货架-->联系人-->1796
                                    DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_ZHISHENGHUO, DACode.FUNCTION_ZHISHENGHUO_SHEBEIHAOYOU, mContext);
                                    // Contacts do not use the model's intent. They open
                                    // DevFriendActivity, which still receives the robot extras
                                    // that clickRequest adds.
                                    Intent intent = new Intent(mContext, DevFriendActivity.class);
                                    clickRequest(intent);
                                    break;
                                case R.mipmap.contact_unoperate_icon:
                                    //统计-->货架-->联系人-->1796
                                    DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_ZHISHENGHUO, DACode.FUNCTION_ZHISHENGHUO_SHEBEIHAOYOU, mContext);
                                    clickNoRequest();
                                    break;
                                case R.mipmap.reception_icon:
                                    //统计-->货架-->接待-->1809
                                    DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_ZHISHENGHUO, DACode.FUNCTION_ZHISHENGHUO_QIANTAIJIEDAI, mContext);
                                    clickRequest(mIntent);
                                    break;
                                case R.mipmap.unreception_icon:
                                    //统计-->货架-->接待-->1809
                                    DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_ZHISHENGHUO, DACode.FUNCTION_ZHISHENGHUO_QIANTAIJIEDAI, mContext);
                                    clickNoRequest();
                                    break;
                            }
                        }
                    }
                }
            }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe());
        }
    }

    /**
     * Sends message 9502721 to the view's handler with text chosen by isOnline. Online means the
     * feature is not open on the robot; offline means the device is offline.
     */
    private void clickNoRequest() {
        Message message = new Message();
        message.what = 9502721;
        message.obj = mContext.getString(isOnline() ?
                R.string.smartlife_function_not_open : R.string.current_device_offline);
        mLifeView.sendHandlerMsg(message);
    }

    /**
     * Attaches the current robot as "deviceinfo" (null when none matches) and its name as
     * "robot_name", then starts the intent. mContext must be an Activity because of the cast.
     */
    private void clickRequest(Intent intent) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("deviceinfo", getCurrentRobot());
        bundle.putString("robot_name", getCurrentRobotName());
        intent.putExtras(bundle);
        ((Activity) mContext).startActivity(intent);
    }

    /**
     * Returns the first robot whose uid equals LifeConstant.CURRENT_UID, or null. When a robot
     * matches it also sets LifeConstant.CURRENT_ROBOT_TYPE, so callers such as clickRequest
     * refresh that global as they read.
     */
    public UserInfo getCurrentRobot() {
        UserInfo currentRobot = null;
        int bindedRobotUid = LifeConstant.CURRENT_UID;
        if (bindedRobotUid != 0 && robotList != null) {
            for (int index = 0; index < robotList.size(); index++) {
                UserInfo info = robotList.get(index);
                if (info.getUid() == bindedRobotUid) {
                    currentRobot = info;
                    LifeConstant.CURRENT_ROBOT_TYPE = info.getType();
                    break;
                }
            }
        }
        return currentRobot;
    }

    /**
     * Life rows are pushed before basic rows. Both read the item lists that doMsgReq has just
     * updated.
     */
    private void getData() {
        getLifeAppDataList();
        getBasicDataList();
    }

    /*初始化第三方App.*/
    public List<Map<String, Object>> getLifeAppDataList(){
        // Turns each life item into a row map with its current icon id and resolved label. It
        // pushes the rows to the life adapter when one exists and returns the same reused list.
        // Labels are resolved through the view's activity, so that activity must be available
        // here.
        if(lifeDataList != null){
            lifeDataList.clear();
        }
        if(lifeAppItemList != null) {
            for(int index = 0;index < lifeAppItemList.size(); index++){
                LifeAppItem lifeAppItem = lifeAppItemList.get(index);
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("image", lifeAppItem.getImageResId());
                map.put("text", LifePresenter.this.mLifeView.getLifeActivity().getString(lifeAppItem.getTextResId()));
                lifeDataList.add(map);
            }
        }

        if (smartLifeAppAdapter != null) {
            smartLifeAppAdapter.setData(lifeDataList);
            smartLifeAppAdapter.notifyDataSetChanged();
        }
        return lifeDataList;
    }

    /*初始化基础应用.*/
    private List<Map<String, Object>> getBasicDataList() {
        // Same conversion for the basic items, with labels resolved through mContext instead of
        // the view's activity.
        if (basicDataList != null) {
            basicDataList.clear();
        }
        if (baseAppItemList != null) {
            for (int index = 0; index < baseAppItemList.size(); index++) {
                LifeAppItem basicAppItem = baseAppItemList.get(index);
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("image", basicAppItem.getImageResId());
                map.put("text", mContext.getString(basicAppItem.getTextResId()));
                basicDataList.add(map);
            }
        }
        if (basicAppGridViewAdapter != null) {
            basicAppGridViewAdapter.setData(basicDataList);
            basicAppGridViewAdapter.notifyDataSetChanged();
        }
        return basicDataList;
    }

    /**
     * 获取第三方应用--监听
     */
    private void onGetThirdPartApps() {
        // Requests the first page of ten entries of the robot's third-party apps; the reply
        // arrives as command 1050695. It is skipped on Nano builds and when the robot list is
        // empty, and robotList must be non-null here.
        if (Constant.isNanoVersion) return;
        if (robotList.size() > 0) {
            mParams.clear();
            mParams.put("page", 1);
            mParams.put("page_size", 10);
            setCmd(1050695);
        }
    }

    /**
     * Requests the robot's installed, controllable apps (first page, ten entries). The reply
     * drives the grid icon states in doMsgReq.
     */
    public void onGetLocalApps() {
        if (robotList.size() > 0) {
            mParams.clear();
            mParams.put("page", 1);
            mParams.put("page_size", 10);
            setCmd(1050694);
        }
    }

    /**
     * Dispatches a reply by its command type. Any non-null reply first marks the robot online, so
     * later taps on greyed icons show the not-open message rather than the offline one. The
     * argument is cast to SettingParams, so any other type throws ClassCastException.
     */
    public void doMsgReq(Object time) {
        if (time == null) return;
        setOnline(true);
        SettingParams params = (SettingParams) time;
        switch (params.getType()) {
            case 1050694: // 当前已安装并有权限控制的APP列表
                if (params != null){
                    String jsonParams = params.getParams();
                    android.util.Log.i(TAG, "本地已经安装并有权限控制APP列表："+jsonParams);
                    // A two-character payload, such as "{}", is taken as the signal to enable
                    // every icon in both grids.
                    if (jsonParams.length()==2) {
                        for (int currentPage = 0; currentPage < baseAppItemList.size(); currentPage++) {
                            LifeAppItem basicAppItem = baseAppItemList.get(currentPage);
                            basicAppItem.setItemMark(currentPage);
                            basicAppItem.setImageResId(LifeConstant.icon[currentPage]);
                        }
                        for (int currentPage = 0; currentPage < lifeAppItemList.size(); currentPage++) {
                            LifeAppItem basicAppItem = lifeAppItemList.get(currentPage);
                            basicAppItem.setItemMark(currentPage);
                            basicAppItem.setImageResId(LifeConstant.lifeAppsIcon[currentPage]);
                        }
                    }else {
                        try {
                            JSONObject json = new JSONObject(jsonParams);
                            int result = json.optInt("result");
                            if (result == LifeConstant.CMD_RET_SUCCESS) {
                                // Each basic item starts greyed and is enabled only when some
                                // entry's "package" equals basicAppList_1 at the same index. For
                                // example, if the reply lists the package at index 1, item 1 gets
                                // mark 1 and its normal icon; items with no match keep -1.
                                mThreelist = DealJsonUtil.getJSONObject(json.toString(),"list","getBasicApps");
                                for (int currentPage = 0; currentPage < baseAppItemList.size(); currentPage++) {
                                    LifeAppItem basicAppItem = baseAppItemList.get(currentPage);
                                    // 基础应用初始状态都设置未可操作状态
                                    basicAppItem.setItemMark(-1);
                                    basicAppItem.setImageResId(LifeConstant.icon_unoper[currentPage]);
                                    for (int j = 0; j < mThreelist.size(); j++) {
                                        String packages = mThreelist.get(j).get("package");
                                        if (packages.equals(LifeConstant.basicAppList_1[currentPage])) {
                                            // 如果是基础应用，则根据包名返回表示APP是否可以操作的映射标识
                                            basicAppItem.setItemMark(currentPage);
                                            // 如果是基础应用，则根据包名设置图标
                                            basicAppItem.setImageResId(LifeConstant.icon[currentPage]);
                                            break;
                                        }
                                    }
                                }


                                // Same matching for the life grid against basicAppList_2, which
                                // the Nano branch of loadData may have replaced.
                                for (int currentPage = 0; currentPage < lifeAppItemList.size(); currentPage++) {
                                    LifeAppItem basicAppItem = lifeAppItemList.get(currentPage);
                                    // 第三方应用初始状态都设置未可操作状态
                                    basicAppItem.setItemMark(-1);
                                    basicAppItem.setImageResId(LifeConstant.lifeAppsIconUnOperate[currentPage]);
                                    for (int j = 0; j < mThreelist.size(); j++) {
                                        String packages = mThreelist.get(j).get("package");
                                        if (packages.equals(LifeConstant.basicAppList_2[currentPage])) {
                                            // 如果是第三方应用，则根据包名返回表示APP是否可以操作的映射标识
                                            basicAppItem.setItemMark(currentPage);
                                            // 如果是第三方应用，则根据包名设置图标
                                            basicAppItem.setImageResId(LifeConstant.lifeAppsIcon[currentPage]);
                                            break;
                                        }
                                    }
                                }
                            }else if(result == -2 || result == -7) {// 失败（包含跳转）
                                //获取基本应用数据失败--基础应用图标显示成灰色不可操作的图标
                                for (int currentPage = 0; currentPage < baseAppItemList.size(); currentPage++) {
                                    LifeAppItem basicAppItem = baseAppItemList.get(currentPage);
                                    basicAppItem.setItemMark(-1);
                                    basicAppItem.setImageResId(LifeConstant.icon_unoper[currentPage]);
                                }
                                //获取第三方最大应用数据失败--第三方最大图标显示成灰色不可操作的图标
                                for (int currentPage = 0; currentPage < lifeAppItemList.size(); currentPage++) {
                                    LifeAppItem basicAppItem = lifeAppItemList.get(currentPage);
                                    basicAppItem.setItemMark(-1);
                                    basicAppItem.setImageResId(LifeConstant.lifeAppsIconUnOperate[currentPage]);
                                }
                            }else if (result == -1){//兜底方案
                                //基础应用图标显示应用图标
                                for (int currentPage = 0; currentPage < baseAppItemList.size(); currentPage++) {
                                    LifeAppItem basicAppItem = baseAppItemList.get(currentPage);
                                    basicAppItem.setItemMark(currentPage);
                                    basicAppItem.setImageResId(LifeConstant.icon[currentPage]);
                                }
                                //第三方最大应用图标显示应用图标
                                for (int currentPage = 0; currentPage < lifeAppItemList.size(); currentPage++) {
                                    LifeAppItem basicAppItem = lifeAppItemList.get(currentPage);
                                    basicAppItem.setItemMark(currentPage);
                                    basicAppItem.setImageResId(LifeConstant.lifeAppsIcon[currentPage]);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }else {
                    //基础应用图标显示应用图标
                    for (int currentPage = 0; currentPage < baseAppItemList.size(); currentPage++) {
                        LifeAppItem basicAppItem = baseAppItemList.get(currentPage);
                        basicAppItem.setItemMark(currentPage);
                        basicAppItem.setImageResId(LifeConstant.icon[currentPage]);
                    }
                    //第三方最大应用图标显示应用图标
                    for (int currentPage = 0; currentPage < lifeAppItemList.size(); currentPage++) {
                        LifeAppItem basicAppItem = lifeAppItemList.get(currentPage);
                        basicAppItem.setItemMark(currentPage);
                        basicAppItem.setImageResId(LifeConstant.lifeAppsIcon[currentPage]);
                    }
                }
                // Pushes the updated icons to both adapters, then chains the third-party app
                // request, so that request starts only after the local-app reply.
                getData();
                // 请求第三方数据
                onGetThirdPartApps();
                break;
            case 1050695: // 第三方已经安装并有权限控制的APP列表
                if (params != null){
                    String jsonParams = params.getParams();
                    android.util.Log.i(TAG, "第三方已经安装并有权限控制APP列表："+jsonParams);
                    try {
                        JSONObject json = new JSONObject(jsonParams);
                        int result = json.optInt("result");
                        if (result == LifeConstant.CMD_RET_SUCCESS) {
                            // A successful, non-empty list becomes installed-app tiles of type
                            // 1003 and replaces the fragment in fl_installed.
                            // commitAllowingStateLoss lets the transaction run even after the
                            // activity has saved its state. An empty list hides the install
                            // layout, and a failure result changes nothing.
                            mThreelist = DealJsonUtil.getJSONObject(json.toString(),"list","getThirdPartAppDatas");
                            if (mThreelist != null && mThreelist.size() > 0) {
                            android.util.Log.i(TAG, "第三方已经安装并有权限控制APP列表list.size："+mThreelist.size());
                            ArrayList<ImageData> dataList = new ArrayList<ImageData>();
                            for (int i = 0; i < mThreelist.size(); i++) {
                                        dataList.add(new
                                            ImageData(mThreelist.get(i).get("appPackage"),
                                            mThreelist.get(i).get("appName"),
                                            mThreelist.get(i).get("appImgUrl"),
                                            1003));
                            }
                            if(downloadAppFragment!=null){
                                mLifeView.getLifeActivity().getFragmentManager().beginTransaction().remove(downloadAppFragment).commitAllowingStateLoss();
                            }

                            DataAdapter adapter = new DataAdapter(
                                    mLifeView.getLifeActivity(),
                                    dataList,
                                    R.layout.hot_app_item,
                                    R.id.imageView,
                                    R.id.textView,
                                    R.mipmap.smartlife_bg_1,mLifeView.getLifeActivity().getResources());
                                downloadAppFragment = new HotAppFragment().newInstance(dataList);
                                downloadAppFragment.setAdapter(adapter);
                                downloadAppFragment.setOnClickListener(new MyImageDataListener());
                                mLifeView.getLifeActivity().getFragmentManager().beginTransaction()
                                    .add(R.id.fl_installed, downloadAppFragment)
                                    .commitAllowingStateLoss();
                                if (mLifeView.getInstallLayout() != null)
                                    mLifeView.getInstallLayout().setVisibility(View.VISIBLE);
                            } else {
                                if (mLifeView.getInstallLayout() != null)
                                    mLifeView.getInstallLayout().setVisibility(View.GONE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1050696://打开机器人第三方应用
                if (params != null){
                    String jsonParams = params.getParams();
                    android.util.Log.i(TAG, "打开机器人端app-->"+jsonParams);
                    try {
                        JSONObject json = new JSONObject(jsonParams);
                        int result = json.optInt("result",-1);
                        // Only success is reported, as a toast ending with the last tapped app
                        // name; a failure is silent here. The close branch below behaves the same
                        // way.
                        if(result == LifeConstant.CMD_RET_SUCCESS){
                            ToastUtil.show(mContext,mContext.getString(R.string.smartlife_open_app_success)+clickAppName);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1050697://关闭机器人第三方应用
                if (params != null){
                    String jsonParams = params.getParams();
                    android.util.Log.i(TAG, "关闭机器人端app-->"+jsonParams);
                    try {
                        JSONObject json = new JSONObject(jsonParams);
                        int result = json.optInt("result",-1);
                        if(result == LifeConstant.CMD_RET_SUCCESS){
                            ToastUtil.show(mContext,mContext.getString(R.string.smartlife_close_app_success)+clickAppName);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1050698://多个APP在应用市场启动或者 获取当前机器人打开的APP
                if (params != null) {
                    String jsonParams = params.getParams();
                    android.util.Log.i(TAG, "获取当前机器人打开的app-->"+jsonParams);
                    try {
                        JSONObject json = new JSONObject(jsonParams);
                        int result = json.optInt("result",-1);
                        if (result == LifeConstant.CMD_RET_SUCCESS) {
                            mThreelist = DealJsonUtil.getJSONObject(json.toString(),"list","getCurrentOpenApps");
                            if (mThreelist != null && mThreelist.size() > 0) {
                                // Compares the first open app the robot reports with the tapped
                                // package. If they are equal, the user is offered to close it;
                                // otherwise, to open the tapped one. Both paths send their command
                                // only after the dialog's confirm button.
                                String packageName = mThreelist.get(0).get("appPackage");
                                if (packageName!=null) {
                                    if (packageName.equals(clickAppPackageName)){
                                        android.util.Log.i(TAG, "已经打开则关闭");
                                        String[] selButtonTitles = new String[] {mContext.getString(R.string.OK)};
                                        CustomDialogUtil.showAlertView(mContext,0,mContext.getString(R.string.Hint),mContext.getString(R.string.smartlife_close_app),mContext.getString(R.string.Cancel),selButtonTitles, new CustomDialogUtil.OnAlertViewClickListener() {
                                            @Override
                                            public void confirm(String text) {
                                                closeAppCmd();
                                            }

                                            @Override
                                            public void cancel() {
                                            }
                                        });
                                    }else {
                                        android.util.Log.i("TAG", "还未打开则执行打开操作");
                                        String[] selButtonTitles = new String[] {mContext.getString(R.string.OK)};
                                        CustomDialogUtil.showAlertView(mContext,0,mContext.getString(R.string.Hint),mContext.getString(R.string.smartlife_open_app),mContext.getString(R.string.Cancel),selButtonTitles, new CustomDialogUtil.OnAlertViewClickListener() {
                                            @Override
                                            public void confirm(String text) {
                                                openAppCmd();
                                            }

                                            @Override
                                            public void cancel() {

                                            }
                                        });
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1050721:///判断当前前台应用包名
                if (params != null) {
                    whichAppOpen(params);
                }
                break;
            // Unlike the other branches, this one calls initAppParams, which does its own null
            // check and runs on an io thread.
            case 1050699:///获取APP初始化参数
                initAppParams(params);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the progress dialog and sends the open command with the tapped package. Without a
     * package it only shows an error toast.
     */
    private void openAppCmd() {
        mParams.clear();
        if (clickAppPackageName != null) {
            mLifeView.showLifeDialog();
            mParams.clear();
            mParams.put("package", clickAppPackageName);
            setCmd(1050696);//启动应用市场应用
        }else {
            ToastUtil.show(mContext, mContext.getString(R.string.open_packagename_exception));
        }
    }

    /**
     * Close counterpart of openAppCmd; it sends the same package parameter but shows no progress
     * dialog.
     */
    private void closeAppCmd() {
        mParams.clear();
        if (clickAppPackageName != null){
            mParams.clear();
            mParams.put("package", clickAppPackageName);
            setCmd(1050697);//关闭应用市场应用
        }else {
            ToastUtil.show(mContext,mContext.getString(R.string.close_packagename_exception));
        }
    }

    /**
     * 获取现在最top的Activity
     */
    private void whichAppOpen(SettingParams time) {
        // Reports which app is in the robot's foreground. A package whose third dot-separated part
        // is "launcher", such as a.b.launcher, shows the status with no name. Any other package,
        // or an empty one, shows the reply's name. A failure result hides the status with the
        // unsupported text.
        if (time == null) return;
        try {
            String jsonParams = time.getParams();
            JSONObject json = new JSONObject(jsonParams);
            int result = json.optInt("result",-1);
            String pkg = json.optString("package");
            String name = json.optString("name");
            if (result == LifeConstant.CMD_RET_SUCCESS) {
                if (!TextUtils.isEmpty(pkg)) {
                    String[] split = pkg.trim().split("\\.");
                    if (split.length > 2 && !TextUtils.isEmpty(split[2]) && split[2].equals("launcher")) {
                        mLifeView.setStatusVisible(true,null);
                        return;
                    }
                }
                mLifeView.setStatusVisible(true,name);
            } else {
                mLifeView.setStatusVisible(false,mContext.getString(R.string.life_status_unsupport));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns every icon to its greyed, mark -1 state, hides the installed-app section, then
     * re-reads the robots and refreshes the layout through onDataInit. handlerResponse calls it
     * after each failed reply.
     */
    public void onResetStatus() {
        for (int currentPage = 0; currentPage < baseAppItemList.size(); currentPage++) {
            LifeAppItem basicAppItem = baseAppItemList.get(currentPage);
            basicAppItem.setItemMark(-1);
            basicAppItem.setImageResId(LifeConstant.icon_unoper[currentPage]);
        }
        for (int currentPage = 0; currentPage < lifeAppItemList.size(); currentPage++) {
            LifeAppItem basicAppItem = lifeAppItemList.get(currentPage);
            basicAppItem.setItemMark(-1);
            basicAppItem.setImageResId(LifeConstant.lifeAppsIconUnOperate[currentPage]);
        }
        if (mLifeView.getInstallLayout() != null)
            mLifeView.getInstallLayout().setVisibility(View.GONE);
        onDataInit();
    }

    /**
     * UI界面在显示机器人不同数目的情况下优化
     */
    public void onDataInit() {
        // Reads the robot list synchronously on the caller's thread and replaces robotList. With
        // robots, it refills the adapters, shows the robot and app sections and hides the
        // add-robot layout. With none it does the reverse and resets the pager. On Nano non-KO
        // builds the basic-app layout stays hidden whatever the count.
        robotList = mLifeModel.getRobotList();
        int size = 0;
        if (robotList != null) {
            size = robotList.size();
        }
        if (size > 0) {
            getLifeAppDataList();
            getBasicDataList();
            if(mLifeView.getRobotSlider() != null) mLifeView.getRobotSlider().setVisibility(View.VISIBLE);
            if(mLifeView.getBasicApp() != null) mLifeView.getBasicApp().setVisibility(View.VISIBLE);
            if(mLifeView.getLifeApp() != null) mLifeView.getLifeApp().setVisibility(View.VISIBLE);
            if(mLifeView.getRobotInfo() != null) mLifeView.getRobotInfo().setVisibility(View.VISIBLE);
            if(mLifeView.getRobotPageLayout() != null) mLifeView.getRobotPageLayout().setVisibility(View.VISIBLE);
            if(mLifeView.getRobotAddLayout() != null) mLifeView.getRobotAddLayout().setVisibility(View.GONE);
        } else {
            if(mLifeView.getRobotSlider() != null) mLifeView.getRobotSlider().setVisibility(View.GONE);
            if(mLifeView.getBasicApp() != null) mLifeView.getBasicApp().setVisibility(View.GONE);
            if(mLifeView.getLifeApp() != null) mLifeView.getLifeApp().setVisibility(View.GONE);
            if(mLifeView.getRobotInfo() != null) mLifeView.getRobotInfo().setVisibility(View.GONE);
            if(mLifeView.getRobotPageLayout() != null) mLifeView.getRobotPageLayout().setVisibility(View.GONE);
            if(mLifeView.getRobotAddLayout() != null) mLifeView.getRobotAddLayout().setVisibility(View.VISIBLE);
            mLifeView.resetViewPager();
        }
        if(mLifeView.getBaseAppLayout() != null) mLifeView.getBaseAppLayout().setVisibility(size > 0 ? View.VISIBLE : View.GONE);
        if(mLifeView.getLifeAppLayout() != null) mLifeView.getLifeAppLayout().setVisibility(size > 0 ? View.VISIBLE : View.GONE);
        if(mLifeView.getStatusLayout() != null) mLifeView.getStatusLayout().setVisibility(size > 0 ? View.VISIBLE : View.GONE);
        if(Constant.isNanoVersion && !Constant.isKO) {
            if(mLifeView.getBaseAppLayout() != null) mLifeView.getBaseAppLayout().setVisibility(View.GONE);
        }

    }

    /**
     * Creates the device dialog once and keeps it in the view. Every call then marks the saved
     * robot uid as chosen, or -9999 when none is saved.
     */
    public void initDeviceDialog() {
        if (mLifeView.getDeviceDialog() == null) {
            mLifeView.setDeviceDialog(new DeviceListDialog(mContext));
            mLifeView.getDeviceDialog().doInit(mLifeView.getOnclickListener(), mLifeView.getDeviceItemClickListener(), true);
        }
        // 标记当前选中的设备uid
        int choosedRobotUid = mPreference.getValue("choosen_robot_uid", -9999);
        mLifeView.getDeviceDialog().setChoosenDeviceUid(choosedRobotUid);
    }

    /**
     * Builds recommended tiles of type 1004 from mRankList, which getRecommandApps must already
     * have filled. It swaps them into fl_recommand after removing any earlier fragment, and
     * appName is passed to ImageData twice.
     */
    public void doHotApps(){
        ArrayList<ImageData> dataList = new ArrayList<ImageData>();
        for (int i = 0; i < mRankList.size(); i++) {
            Map<String, String> appInfo = mRankList.get(i);
            dataList.add(new ImageData(appInfo.get("appPackage"),
                    appInfo.get("appName"),
                    appInfo.get("appLogoUrl"),
                    appInfo.get("appSize"),
                    appInfo.get("appName"),
                    appInfo.get("appVersion"),
                    appInfo.get("appBrief"),
                    appInfo.get("downloadCount"),
                    appInfo.get("appAverage"),1004));
        }

        if(hotAppFragment != null && mLifeView.getLifeActivity() != null) {
            mLifeView.getLifeActivity().getFragmentManager().beginTransaction().remove(hotAppFragment).commitAllowingStateLoss();
        }

        DataAdapter adapter = new DataAdapter(
                mLifeView.getLifeActivity(),
                dataList,
                R.layout.hot_app_item,
                R.id.imageView,
                R.id.textView,
                R.mipmap.smartlife_bg_1,mLifeView.getLifeActivity().getResources());
        hotAppFragment = new HotAppFragment().newInstance(dataList);
        hotAppFragment.setAdapter(adapter);
        hotAppFragment.setOnClickListener(new MyImageDataListener());

        mLifeView.getLifeActivity().getFragmentManager().beginTransaction()
                .add(R.id.fl_recommand, hotAppFragment)
                .commitAllowingStateLoss();
    }

    /**
     * Handles taps on installed (1003) and recommended (1004) tiles and does nothing without a
     * network. The tapped package and name are saved for the reply handlers. Installed tiles open
     * a dedicated activity for the package held in a LifeConstant constant; others ask the robot
     * for its open app (1050698), whose reply leads to the open or close dialog. Recommended tiles
     * open the detail screen only when at least one robot is known.
     */
    public class MyImageDataListener implements DataAdapter.OnClickListener<ImageData> {
        @Override
        public void onClicks(ImageData data) {
            if(!LifeUtil.getNetworkStatus(mContext)){
                ToastUtil.show(mContext, mContext.getString(R.string.network_error));
                return;
            }
            if(data != null){
                int type = data.getType();
                clickAppPackageName = data.getPackageName();
                clickAppName = data.getAppName();
                if(type ==  1003){
                    //统计-->历史应用-->已安装应用-->1805
                    DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_ZHISHENGHUO, DACode.FUNCTION_ZHISHENGHUO_YIXIAZAIYINGYONG, mContext);
                    if (data != null && data.getPackageName().equals(LifeConstant.XIMALAYA)) {
                        mContext.startActivity(new Intent(mContext, XimalayaActivity.class));
                    } else {
                        mLifeView.showLifeDialog();
                        mParams.clear();
                        setCmd(1050698);//获取当前机器人启动的应用
                    }
                }
                if(type == 1004){
                    //统计-->线上应用-->1806
                    DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_ZHISHENGHUO, DACode.FUNCTION_ZHISHENGHUO_REMENTUIJIAN, mContext);
                    if (null != robotList && robotList.size() > 0) {
                        Bundle data1 = new Bundle();
                        data1.putString("package",data.getPackageName());
                        data1.putString("name",data.getAppName());
                        data1.putString("appLogoUrl",data.getThumbnailUrl());
                        data1.putString("size",data.getSize());
                        data1.putString("type",data.getType() + "");
                        data1.putString("version",data.getVersion());
                        data1.putString("brief",data.getBrief());
                        data1.putString("downloadCount",data.getDownloadCount());
                        data1.putString("average",data.getAverage());
                        Intent intent = new Intent(mLifeView.getLifeActivity(), HotAppDetailActivity.class);
                        intent.putExtra("mydata", data1);
                        mLifeView.getLifeActivity().startActivity(intent);
                    }else {
                        ToastUtil.show(mContext, mContext.getString(R.string.smartlife_robot_num_status));
                    }
                }
            }
        }
    }

    /**
     * The dialog must exist before queryDeviceList's callback can update it. show runs right away,
     * so the list may refresh after the dialog is already visible.
     */
    public void showDeviceDialog() {
        initDeviceDialog();
        queryDeviceList();
        mLifeView.getDeviceDialog().show();
    }

    /**
     * Asks for the robot's foreground app with empty parameters; whichAppOpen handles the reply.
     */
    public void queryRobotAppStatus() {
        mParams.clear();
        setCmd(1050721);
    }

    /**
     * Loads all robots from the friend database on a new thread and gives them to the view and,
     * when it exists, to the dialog. The cast requires queryAllRobot to return an ArrayList.
     */
    public void queryDeviceList() {
        mDisposable.add(Flowable.just(1).map(new Function<Integer, ArrayList<UserInfo>>() {
            @Override
            public ArrayList<UserInfo> apply(Integer integer) throws Exception {
                return (ArrayList<UserInfo>) mFriendDbManager.queryAllRobot(mContext);
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<UserInfo>>() {
                    @Override
                    public void accept(ArrayList<UserInfo> userInfos) throws Exception {
                        mLifeView.setDeviceList(userInfos);
                        if (mLifeView.getDeviceDialog() != null)
                            mLifeView.getDeviceDialog().updateDeviceRecyclerView(userInfos);
                    }
                }));
    }

    public void dismissDeviceDialog() {
        if (mLifeView.getDeviceDialog() != null)
            mLifeView.getDeviceDialog().dismiss();
    }

    /**
     * Handles a robot reply. A null reply, or one whose sequence has no pending entry, only ends
     * the loading state. Otherwise the entry is removed, so a duplicate reply is ignored. Result 0
     * goes to doMsgReq, and the first 105008 only asks the view to resend. Other errors show a
     * message, and 105012 also marks the robot offline. The grids are then reset to greyed and the
     * status is hidden.
     */
    public void handlerResponse(JniResponse response) {
        if (response == null) {
            mLifeView.onSuccess();
            return;
        }

        Object obj = getObject(response.getSeq());
        if (obj == null) {
            mLifeView.onSuccess();
            return;
        } else
            removeKey(response.getSeq());
        if (response.getResult() == 0) {
            mLifeView.onSuccess();
            doMsgReq(response.getObj());
        } else {
            if(response.getResult() == 105008 && !justOnce){
                mLifeView.sendCmd();
                justOnce = true;
                return;
            }
            mLifeView.onFailed(ErrorMsgManager.getString(mContext, response.getResult()));
            if(response.getResult() == 105012 ){
                setOnline(false);
            }
            onResetStatus();
            mLifeView.setStatusVisible(false,null);
        }
    }

    /**
     * A non-positive current uid, such as the -9999 set when there are no robots, ends the loading
     * state instead of sending anything. Otherwise the command goes out with the shared mParams as
     * the caller filled it.
     */
    private void setCmd(int cmd) {
        if (LifeConstant.CURRENT_UID <= 0) {
            mLifeView.onSuccess();
            return;
        }
        TaskParams params = new TaskParams();
        params.setCmd(cmd);
        addTask(params, mParams);
    }
}
