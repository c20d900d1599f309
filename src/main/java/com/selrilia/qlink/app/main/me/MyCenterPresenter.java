/*
 * Drives the "me" page: it builds the menu from parallel arrays in Constant, and it loads the
 * logged-in user, friend count and device count from FriendDBManager on background threads. Each
 * result is handed to IMyCenterView on the main thread. Every async job is added to the inherited
 * mDisposable. A menu click either attaches the last-chosen robot as "device_info" before starting
 * the target activity, or, for the MPS entry, first requests a token through MPSManager and starts
 * the activity only when a non-empty token comes back. A granted CODE_MYCENTER_PERMISSION result
 * reloads the avatar.
 */
package com.selrilia.qlink.app.main.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BasePresenter;
import com.selrilia.qlink.app.common.account.login.LoginActivity;
import com.selrilia.qlink.app.main.me.mps.MPSManager;
import com.selrilia.qlink.app.main.me.mps.util.MPSUtils;
import com.selrilia.qlink.app.main.me.mydevices.MyDeviceActivity;
import com.selrilia.qlink.app.main.me.myfriends.MyFriendsActivity;
import com.selrilia.qlink.app.main.me.myinfo.MyInfoActivity;
import com.selrilia.qlink.entity.Constant;
import com.selrilia.qlink.entity.DACode;
import com.selrilia.qlink.entity.MenuItem;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.manager.NewBitmapManager;
import com.selrilia.qlink.manager.db.FriendDBManager;
import com.selrilia.qlink.util.CommonUtil;
import com.selrilia.qlink.util.DataStatisticsUtil;
import com.selrilia.qlink.util.LogUtils;
import com.selrilia.qlink.util.PermissionRequestUtil;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.net.NetApi;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.reactivestreams.Subscription;

/**
 * Description: 我的页面
 */
public class MyCenterPresenter extends BasePresenter implements PermissionRequestUtil.PermissionRequestListener {
    /**
     * 我的界面请求权限code
     */
    public static final int CODE_MYCENTER_PERMISSION = 0x2329;
    /**
     * 我的界面view层接口
     */
    private IMyCenterView mMyCenterView;
    /**
     * 数据库管理
     */
    private FriendDBManager mFriendDbManager;
    /**
     * Singleton that supplies the MPS server address, performs the token request and stores the
     * returned token.
     */
    private MPSManager mMPSManager;//我的功能
    /**
     * Written on the worker thread in initToken and read in its completion callback on the main
     * thread; only the first row is inspected, for "token" or "errorCode".
     */
    private List<Map<String,Object>> mTokenList;
    /**
     * mContext is set by the super constructor, so super must run before
     * FriendDBManager.getInstance(mContext) is called.
     */
    public MyCenterPresenter(Context context, IMyCenterView MyCenterView) {
        super(context);
        mMyCenterView = MyCenterView;
        mFriendDbManager = FriendDBManager.getInstance(mContext);
        mMPSManager = MPSManager.getInstance(context);
    }

    /**
     * 初始化数据
     */
    public void doInit() {
        LogUtils.e(null,"initData");
        // Only the menu is built here; user, friend and device data are loaded by reloadData
        // instead.
        initMenuItem();
    }

    /**
     * 刷新界面数据
     */
    public void reloadData(){
        // The three loads run on separate threads, so the view can receive their results in any
        // order.
        getLoginUser();
        getFriendsNum();
        getDevicesNum();
    }

    /**
     * 初始化菜单项信息
     */
    public void initMenuItem() {
        ArrayList<MenuItem> list = new ArrayList<>();
        // The menu arrays are parallel, so index i in each describes one entry; the name resource
        // id becomes the item id, which clickmenuItem later uses to map back to the index.
        for (int i = 0; i < Constant.MYCENTER_MENU_NAME.length; i++) {
            MenuItem item = new MenuItem();
            item.id = Constant.MYCENTER_MENU_NAME[i];
            item.menuLogo = Constant.MYCENTER_MENU_IMAGE[i];
            item.menuName = mContext.getString(Constant.MYCENTER_MENU_NAME[i]);
            if (Constant.isNanoVersion && item.menuLogo == R.mipmap.member_center) {
                // 此判断用于控制是否显示会员中心
                continue;
            }
            // In isKO builds the forum entry is dropped, matched by its name resource rather than
            // its image.
            if (Constant.isKO && Constant.MYCENTER_MENU_NAME[i] == R.string.mycenter_my_forum) {
                continue;
            }
            list.add(item);
        }
        // 设置菜单列表
        mMyCenterView.setMenuList(list);
    }

    /**
     * 获取登录用户信息
     */
    public void getLoginUser() {
        // Flowable.just(1) carries a dummy item only so that the map body, a database query, runs
        // on a new thread; the result is delivered on the main thread.
        mDisposable.add(Flowable.just(1).map(new Function<Integer, UserInfo>() {
            @Override
            public UserInfo apply(Integer integer) throws Exception {
                UserInfo info = mFriendDbManager.queryByUid(CommonUtil.getUid(mContext),mContext);
                // When the database has no row for the current uid, a UserInfo holding only the
                // uid is returned so the view still gets a value, and a profile fetch is requested
                // through NetApi.
                if(info == null) {
                    info = new UserInfo();
                    info.setUid(CommonUtil.getUid(mContext));
                    LogUtils.e(null,"找不到用户"+CommonUtil.getUid(mContext));
                    NetApi.getInstance().onGetMyBaseInfo();
                }
                return info;
            }
        }).subscribeOn(Schedulers.newThread())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Consumer<UserInfo>() {
            @Override
            public void accept(UserInfo info) throws Exception {
                mMyCenterView.setUserInfo(info);
            }
        }));
    }

    /**
     * 获取用户的好友数
     */
    private void getFriendsNum(){
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                // The boolean selects the count: true here for friends, false in getDevicesNum for
                // devices.
                return mFriendDbManager.getCount(true);
            }
        }).subscribeOn(Schedulers.newThread())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Consumer<Integer>() {
              @Override
              public void accept(Integer integer) throws Exception {
                  LogUtils.i(null,"从本地数据库中读取到的好友数="+integer);
                  // The count is converted to text with + "" so that setText gets a string rather
                  // than an int.
                  mMyCenterView.getFriendNumTv().setText(integer + "");
              }
          }));
    }

    /**
     * 获取用户的设备数
     */
    private void getDevicesNum() {
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                return mFriendDbManager.getCount(false);
            }
        }).subscribeOn(Schedulers.newThread())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                LogUtils.i(null,"从本地数据库中读取到的设备数="+integer);
                mMyCenterView.getDeviceNumTv().setText(integer + "");
            }
        }));
    }

    /**
     * 获取当前选中的设备信息
     * @param intent 跳转信息
     */
    private void getCurrentDeviceInfo(Intent intent) {
        mDisposable.add(Flowable.just(1).map(new Function<Integer, UserInfo>() {
            @Override
            public UserInfo apply(Integer integer) throws Exception {
                //取上一次用户选中的设备
                SharedPreferencesUtil.getInstance().readSharedPreferences(mContext);
                // -9999 is the default when no robot was ever chosen, and it is also the uid of
                // the placeholder returned when the database holds no robots.
                int lastDeviceCode = SharedPreferencesUtil.getInstance().getValue("choosen_robot_uid", -9999);
                List<UserInfo> list = mFriendDbManager.queryAllRobot(mContext);
                if(list != null && list.size() != 0) {
                    int position = 0;
                    int size = list.size();
                    // Example: a saved uid of 42 with robots [7, 42, 9] gives position 1; if 42 is
                    // absent, position stays 0 and the first robot is used.
                    for(int i = 0; i < size; i++) {
                        if(lastDeviceCode == list.get(i).getUid()) {
                            position = i;
                            break;
                        }
                    }
                    return list.get(position);
                }
                UserInfo info = new UserInfo();
                info.setUid(-9999);
                return info;
            }
        }).subscribeOn(Schedulers.newThread())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Consumer<UserInfo>() {
            @Override
            public void accept(UserInfo info) throws Exception {
                // Runs on the main thread: the chosen device, or the -9999 placeholder, is
                // attached as "device_info" before the prepared intent is started.
                Bundle bundle = new Bundle();
                bundle.putParcelable("device_info", info);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        }));
    }

    /**
     * 获取用户头像
     * @param uid
     * @param avatarid
     */
    public void loadUserPhoto(int uid, long avatarid) {
        //检查设备是否含有存储设备，如果没有，返回
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // Without mounted external storage the avatar is not loaded and last_avatar_id is left
            // unchanged.
            LogUtils.e(null, "设备外存储未挂载");
            return;
        }
        SharedPreferencesUtil.getInstance().readSharedPreferences(mContext);
        long lastAvatarId = SharedPreferencesUtil.getInstance().getValue("last_avatar_id", -999L);
        // Tags the photo view under image_cache_key with the MyCenterFragment class name before
        // handing it to the loader.
        mMyCenterView.getPhotoView().setTag(R.id.image_cache_key, MyCenterFragment.class.getName());
        // The last argument is true only when the avatar id differs from the saved one. Example:
        // saved 5 and new 6 gives true, then 6 is stored, so a later call with 6 passes false.
        NewBitmapManager.loadBitmapForAvatar(mContext,uid, avatarid, R.mipmap.avatar_default_icon, mMyCenterView.getPhotoView(), lastAvatarId != avatarid);
        if (lastAvatarId != avatarid) {
            // SharedPreferencesUtil needs writeSharedPreferences before putValue, and commit
            // afterwards to persist the value.
            SharedPreferencesUtil.getInstance().writeSharedPreferences(mContext);
            SharedPreferencesUtil.getInstance().putValue("last_avatar_id", avatarid);
            SharedPreferencesUtil.getInstance().commit();
        }
    }

    /**
     *运行时权限请求
     * @param requestCode
     * @param grantResults
     */
    public void solvePermissionRequest(int requestCode, int[] grantResults) {
        // Delegates to PermissionRequestUtil, which reports the outcome back through
        // onPermissionReqResult on this presenter.
        PermissionRequestUtil.solvePermissionRequest(this, requestCode,
                grantResults);
    }

    /**
     * 权限请求回调
     * @param requestCode
     * @param isPermit
     */
    @Override
    public void onPermissionReqResult(int requestCode, boolean isPermit) {
        switch (requestCode) {
            case CODE_MYCENTER_PERMISSION:
                if (isPermit) {
                    // Reloads the avatar for the user currently held by the view.
                    loadUserPhoto(mMyCenterView.getUserInfo().getUid(), mMyCenterView.getUserInfo().getAvatarId());
                } else {
                    mMyCenterView.show(mContext.getString(R.string.permission_is_deny));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 设置用户昵称
     */
    public void setUserNickName() {
        mMyCenterView.getNickNameTv().setText(mMyCenterView.getUserInfo().getNickname());
    }

    /**
     * 菜单项点击事件
     * @param position   点击的位置
     * @param menuItemHolder  菜单项holder
     */
    public synchronized void clickmenuItem(int position, Object menuItemHolder) {
        if (menuItemHolder == null) {
            return;
        }
        MenuItem item = (MenuItem) menuItemHolder;
        //按菜单id找到该项在菜单配置中的位置
        for(int i = 0; i < Constant.MYCENTER_MENU_NAME.length; i++){
            // The shown list can skip entries (member center in nano builds, the forum in KO
            // builds), so the list position can differ from the config index. The id is matched to
            // find the real index: with one earlier entry skipped, list position 2 is index 3. If
            // nothing matches, the passed position is kept.
            if(item.id == Constant.MYCENTER_MENU_NAME[i]) {
                position = i;
            }
        }
        // Records the click under the "me" page code before any navigation.
        DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_WODE,
                Constant.MYCENTER_MENU_FUNCTION_CODE[position], mContext);
        // The target class is taken from the same parallel index as the function code.
        final Intent intent = new Intent(mContext, Constant.MYCENTER_MENU_TARGET[position]);
        switch (item.id) {
            case R.string.mycenter_my_forum://我的论坛
                intent.putExtra("title", mContext.getString(R.string.smart_forum));
                clickSmartForum(intent);
                break;
            case R.string.center_mps_string://添加mps服务
                // Returns early, so no device_info is attached: the MPS activity is started by
                // initToken, and only after a token is obtained.
                initToken(intent);
                return;
            default:
                break;
        }
        // The forum entry, with its url extras already set, and every other entry continue through
        // the device lookup, which starts the activity.
        getCurrentDeviceInfo(intent);
    }

    /**
     * 获取论坛服务器地址
     */
    public String getSmartForumServerIP() {
        // Default address. A matching app-store value from getAppStore replaces it, and
        // isNanoVersion overrides both. If getAppStore throws, the nano check is skipped and the
        // default is returned.
        String serverUrl = "http://bbs-zh.forum.example:88/";
        try {
            switch (AndroidUtil.getAppStore(mContext)) {
                case 151388416:
                    serverUrl = "http://203.0.113.10:29283/";
                    break;
                case 151453952:
                    serverUrl = "http://10.10.19.200/bbs/";
                    break;
                default:
                    break;
            }
            if (Constant.isNanoVersion) {
                serverUrl = "http://bbs-en.forum.example:88/";
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.i("BasePresenter", "getSmartForumServerIP: NameNotFoundException");
            e.printStackTrace();
        }
        Log.i("BasePresenter", "getSmartForumServerIP: "+serverUrl);
        return serverUrl;
    }

    /**
     * 点击我的论坛
     * @param intent  跳转信息
     */
    private void clickSmartForum(Intent intent) {
        final StringBuilder url = new StringBuilder(getSmartForumServerIP());
        // "zh" is used only when the device is Chinese and the build is not nano; any other case
        // gets "?language=en".
        url.append("?language=").append((!AndroidUtil.isChinese(mContext) || Constant.isNanoVersion) ? "en" : "zh");
        intent.putExtra("url", url.toString());
        // Together with the url, a login flag and the view's account are passed to the target
        // activity.
        intent.putExtra("login", true);
        intent.putExtra("account", mMyCenterView.getUserInfo().getAccount());
    }

    /**
     * 跳转个人信息界面
     */
    public void goMyInfo() {
        // Without a user who has an account, the data is reloaded instead of opening the page, so
        // a later tap can succeed once loading finishes.
        if(mMyCenterView.getUserInfo() == null || TextUtils.isEmpty(mMyCenterView.getUserInfo().getAccount())) {
            reloadData();
        }else {
            Intent intent = new Intent(mContext, MyInfoActivity.class);
            Bundle data = new Bundle();
            data.putParcelable("userinfo", mMyCenterView.getUserInfo());
            intent.putExtras(data);
            mContext.startActivity(intent);
        }
    }

    /**
     * 跳转我得好友界面
     */
    public void goMyFriends() {
        Intent intent = new Intent(mContext, MyFriendsActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * 跳转我的设备界面
     */
    public void goMyDevices() {
        Intent intent = new Intent(mContext, MyDeviceActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * 退出登录
     */
    public void goLogin() {
        // mContext must be an Activity here, since it is cast and finished right after
        // LoginActivity is started.
        mMyCenterView.show(mContext.getString(R.string.please_relogin));
        Intent intent = new Intent(mContext, LoginActivity.class);
        mContext.startActivity(intent);
        ((Activity) mContext).finish();
    }

    //初始化token信息
    public void initToken(final Intent intent) {
        // The dialog is shown before the request; it is hidden only in the no-result and exception
        // paths below.
        mMyCenterView.showDialog();
        // Flowable.empty emits nothing, so the token request runs as a side effect of
        // subscription. subscribeOn sits below doOnSubscribe, so the request runs on a new thread,
        // and the completion hooks run on the main thread.
        mDisposable.add(Flowable.empty().doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription subscription) throws Exception {
                Map<String, String> map = new HashMap<>();
                map.put("grant_type", "authorization_code");
                //user_name	用户名	body	用户账号		必须	string	通用用户名		无		无
                String account = "";
                mPreference.readSharedPreferences(mContext);
                // user_name starts as the "user" preference and is replaced by the database
                // account when a row exists for the current uid.
                account = mPreference.getValue("user", "");
                map.put("user_name", account);//用户名
                UserInfo userInfo=mFriendDbManager.queryByUid(CommonUtil.getUid(mContext));
                if(userInfo!=null){
                    map.put("user_name", userInfo.getAccount());//用户名
                }
                //password	用户密码	body	md5后的用户密码		必须	string	通用密码		无		无
                String password=mPreference.getValue("password", "");
                // The password is sent as the 32-character MD5 of the stored "password" preference
                // bytes, never as plain text.
                map.put("password", MPSUtils.getByteMD5_32(password.getBytes()));
                Log.i("BasePresenter", "获取Token时传递的参数user_name:account");
                if (!map.isEmpty()) {
                    String data = new JSONObject(map).toString();
                    mTokenList =  mMPSManager.getJsonData(mMPSManager.getMPSServerIP() + "/api/v1/qlink/admin/authorize/token", data, 8);
                }
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).doOnComplete(new Action() {
            @Override
            public void run() throws Exception {
                // onSuccess fires as soon as the request completes, before the result is checked.
                mMyCenterView.onSuccess();
                if (mTokenList != null && mTokenList.size() > 0) {
                    // Only the first row decides the outcome: a non-empty token is saved and the
                    // prepared intent is started; otherwise its errorCode is mapped to a message.
                    if (!TextUtils.isEmpty((String) mTokenList.get(0).get("token"))) {
                        Log.i("BasePresenter", "run: mTokenList:" + mTokenList.size());
                        mMPSManager.saveMpsToken((String) mTokenList.get(0).get("token"));//赋值token
                        mContext.startActivity(intent);
                    }else {
                        // The code is cast to int; 400, 401, 500 and 300 each show their own
                        // message, and any other code shows nothing.
                        int error = (int) mTokenList.get(0).get("errorCode");
                        switch (error) {
                            case 400:
                                mMyCenterView.onFailed(mContext.getString(R.string.no_permission));
                                break;
                            case 401:
                                mMyCenterView.onFailed(mContext.getString(R.string.mps_username_or_pwd_error));
                                break;
                            case 500:
                                mMyCenterView.onFailed(mContext.getString(R.string.mps_get_token_mps_server_error));
                                break;
                            case 300:
                                mMyCenterView.onFailed(mContext.getString(R.string.mps_get_token_out_of_data));
                                break;
                            default:
                                break;
                        }
                    }
                }else {
                    // A null or empty list means no rows came back, which is reported as the
                    // server not being found.
                    mMyCenterView.hideDialog();
                    mMyCenterView.onFailed(mContext.getString(R.string.mps_not_find_server));
                }
            }
        }).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // An exception thrown by the request on the worker thread ends up here.
                mMyCenterView.hideDialog();
                mMyCenterView.onFailed("初始化token信息异常");
                Log.i("BasePresenter", "accept: "+throwable.getMessage());
            }
        }).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
            }
        }));
    }
}
