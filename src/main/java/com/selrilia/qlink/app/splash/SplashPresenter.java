/*
 * Runs the startup sequence for the splash screen. It seeds robot messages into the database on a
 * background thread. It refreshes welcome-picture metadata on a new thread, then waits three
 * seconds. On the main thread it migrates old chat data once and opens the main or login screen
 * from the stored credentials. Permission results come back through PermissionRequestUtil into
 * onPermissionReqResult, where a grant for code 1002 starts init.
 */
package com.selrilia.qlink.app.splash;

import android.content.Context;
import android.text.TextUtils;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BasePresenter;
import com.selrilia.qlink.app.base.IBaseView;
import com.selrilia.qlink.app.common.account.login.LoginActivity;
import com.selrilia.qlink.app.main.MainActivity;
import com.selrilia.qlink.entity.Constant;
import com.selrilia.qlink.entity.RobotSmsBean;
import com.selrilia.qlink.manager.db.DevFriendDbManger;
import com.selrilia.qlink.manager.model.SplashImp;
import com.selrilia.qlink.manager.model.biz.ISplash;
import com.selrilia.qlink.util.AndroidRomUtil;
import com.selrilia.qlink.util.FileUtil;
import com.selrilia.qlink.util.HttpUtil;
import com.selrilia.qlink.util.PermissionRequestUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.lib.util.SharedPreferencesUtil;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.reactivestreams.Subscription;

/**
 * 启动界面控制层
 */
public class SplashPresenter extends BasePresenter implements PermissionRequestUtil.PermissionRequestListener {

    private static final String TAG = "SplashPresenter";

    private IBaseView mIBaseView;//View
    private ISplash mISplash;//操作
    private SharedPreferencesUtil sharedPreferencesUtil;

    private DevFriendDbManger mDbManager;//数据库管理

    /**
     * This constructor leaves the view, splash model, database manager and preferences unset. Only
     * the two-argument constructor sets them, and init needs them.
     */
    public SplashPresenter(Context context) {
        super(context);
    }

    public SplashPresenter(Context context, IBaseView iBaseView) {
        this(context);
        mIBaseView = iBaseView;
        mISplash = new SplashImp(context);
        mDbManager = DevFriendDbManger.getInstance(mContext);
        sharedPreferencesUtil = SharedPreferencesUtil.getInstance();
    }

    /**
     * Returns true and skips the network when the last recorded check is under 24 hours
     * (86,400,000 ms) old. Otherwise it fetches the config and returns false. The check time is
     * saved only when the response is enabled with a usable start name, so other responses are
     * fetched again on the next launch.
     */
    private boolean downloadWelcome() {
        sharedPreferencesUtil.readSharedPreferences(mContext);
        long checkDate = sharedPreferencesUtil.getValue("welcome_check_date", 0L);
        if (System.currentTimeMillis() - checkDate < 24 * 60 * 60 * 1000) {
            return true;
        }
        String json = HttpUtil.getStringByHttp("http://www.welcome-host.example/app_welcome.php?type=qlink&size=1242X2208");
        // Parsing is tried only for a body starting with '{'. Any exception is printed and nothing
        // is committed.
        if (json != null && json.startsWith("{")) {
            try {
                JSONObject object = new JSONObject(json);
                int enabled = object.optInt("enabled");
                String imageUrl = object.optString("url");
                String start = object.optString("start");
                String end = object.optString("end");
                // Opens the preference editor that the putValue calls below write into, which
                // commit then saves.
                sharedPreferencesUtil.writeSharedPreferences(mContext);
                if (enabled == 1 && isPlainName(start)) {
                    String path = FileUtil.getWelcomPage(mContext, start);
                    File file = new File(path);
                    // When the file for this start value is missing, the other files in its folder
                    // are removed first and the new image is downloaded. An existing file is
                    // reused without downloading.
                    if (!file.exists()) {
                        // 删除之前旧的启动页文件
                        deleteFile(file.getParentFile());
                        HttpUtil.downLoadFileByHttp(imageUrl, path, 0L);
                        sharedPreferencesUtil.putValue("welcome_url", imageUrl);
                    }
                    sharedPreferencesUtil.putValue("welcome_check_date", System.currentTimeMillis());
                }
                // These values are saved even when the picture is disabled, so SplashActivity
                // stops showing an earlier image.
                sharedPreferencesUtil.putValue("welcome_start", start);
                sharedPreferencesUtil.putValue("welcome_end", end);
                sharedPreferencesUtil.putValue("welcome_enabled", enabled);
                sharedPreferencesUtil.commit();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    /**
     * The start value becomes a file name, so empty, ".", "..", slashes, backslashes and NUL are
     * rejected. For example, "a/b" fails.
     */
    private static boolean isPlainName(String name) {
        return !TextUtils.isEmpty(name) && !".".equals(name) && !"..".equals(name)
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
    }

    // 删除指定文件夹下的所有文件
    private void deleteFile(File file) {
        // Removes children depth-first before the directory itself, since a directory that still
        // holds files cannot be deleted.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                deleteFile(files[i]);
            }
            file.delete();
        } else if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Each title and content resource pair is matched by index i, which also becomes the message
     * id. shutdown lets the queued task finish and then ends the thread.
     */
    private void insertRobotSms() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<RobotSmsBean> robotSmsBeans = new ArrayList<RobotSmsBean>();
                for (int i = 0; i < Constant.ROBOT_SMS_INITTITLE.length; i++) {
                    robotSmsBeans.add(new RobotSmsBean(i, mContext.getString(Constant.ROBOT_SMS_INITTITLE[i]), mContext.getString(Constant.ROBOT_SMS_INITCONTENT[i])));
                }
                mDbManager.initRobotSms(robotSmsBeans);
            }
        });
        executor.shutdown();
    }

    /**
     * 进行相关的初始化
     */
    public void init() {
        insertRobotSms();
        // subscribeOn runs doOnSubscribe on a new thread, keeping network and file work off the
        // main thread. The three-second delay starts after that work returns, so a slow download
        // makes the splash last longer. Adding the subscription to mDisposable tracks it with the
        // presenter's other subscriptions.
        mDisposable.add(Flowable.timer(3, TimeUnit.SECONDS)
                //初始化各类
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        downloadWelcome();
                        initIfly();
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        //判断是否已经登录并有其存在
                        mPreference.readSharedPreferences(mContext);
                        String user = mPreference.getValue("user", "");
                        String password = mPreference.getValue("password", "");

                        //新旧版本聊天记录数据格式迁移
                        if(mPreference.getValue("first_launch",true) && mISplash.oldToNewForChat()){
                            mPreference.writeSharedPreferences(mContext);
                            mPreference.putValue("first_launch",false);
                            mPreference.commit();
                        }

                        // The main screen opens only when both user and password are non-empty and
                        // Constant.UID is positive. Otherwise the login screen opens.
                        if (!TextUtils.isEmpty(user) && !TextUtils.isEmpty(password) && Constant.UID > 0) {
                            //跳转主界面
                            MainActivity.startActivity(mContext);
                        } else {
                            LoginActivity.startActivity(mContext);
                        }
                        //退出界面
                        mIBaseView.onSuccess();
                    }
                }).subscribe());
    }

    /**
     * 初始化讯飞的sdk.待定
     */
    private void initIfly() {
        // 设置你申请的应用appid
        StringBuffer param = new StringBuffer();
        // Parameters are joined as comma-separated key=value pairs.
        param.append("appid=" + "IFLY_APP_ID_PLACEHOLDER");
        param.append(",lib_name=" + "msc_qihan_1063");
        param.append(",");

        //自动本地优先
        param.append("engine_mode" + "=" + "auto");
    }

    @Override
    public void close() {
        // unPush runs before the base class closes.
        AndroidRomUtil.unPush(mContext);
        super.close();
    }


    //动态权限请求结果处理
    public void solvePermissionRequest(int requestCode, int[] grantResults) {
        // Passes this presenter as the listener, so the utility calls back into
        // onPermissionReqResult.
        PermissionRequestUtil.solvePermissionRequest(this, requestCode, grantResults);
    }


    @Override
    public void onPermissionReqResult(int requestCode, boolean granted) {
        switch (requestCode) {
            // Code 1002 matches the request made in SplashActivity.initData.
            case 1002:
                //权限允许
                if (granted) {
                    init();
                    Log.e(null,"开始下载");
                } else {//有权限被拒绝
                    mIBaseView.onFailed(mContext.getString(R.string.permission_is_deny));
                    // After a denial, onSuccess closes the splash without opening any other
                    // screen.
                    mIBaseView.onSuccess();
                }
                break;

            default:
                break;
        }
    }
}
