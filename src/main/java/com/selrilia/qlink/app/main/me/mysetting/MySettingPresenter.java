/*
 * Runs the settings screen: it fills an IMySettingView, reads and writes preferences, and runs
 * logout, the update check and the APK download. Each background job is a Flowable that does its
 * work on a new thread, hands the result to a main-thread consumer, and is added to mDisposable
 * from BasePresenter. The update path runs fetchUpdateInfo, then solveUpdateInfo, then
 * saveLatestVersion and showUpdateDialog, then a permission check, then startDownLoadApk.
 * showUpdateDialog stores the download link in mDownLink, so it must run before any download
 * starts. The server version saved under "server_version_code" is what initVersionUpdateInfo reads
 * on a later doInit to show the new-version mark without a network call.
 */
package com.selrilia.qlink.app.main.me.mysetting;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BasePresenter;
import com.selrilia.qlink.app.common.account.bind.BindPhoneActivity;
import com.selrilia.qlink.app.common.account.bind.BoundActivity;
import com.selrilia.qlink.app.common.account.login.LoginActivity;
import com.selrilia.qlink.app.main.me.mysetting.aboutqlink.AboutQlinkActivity;
import com.selrilia.qlink.entity.Constant;
import com.selrilia.qlink.entity.ServerAPi;
import com.selrilia.qlink.entity.UpdateInfoBean;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.manager.BroadcastManager;
import com.selrilia.qlink.manager.ErrorMsgManager;
import com.selrilia.qlink.manager.NotificationManager;
import com.selrilia.qlink.manager.db.FriendDBManager;
import com.selrilia.qlink.util.AndroidRomUtil;
import com.selrilia.qlink.util.CommonUtil;
import com.selrilia.qlink.util.LogUtils;
import com.selrilia.qlink.util.PermissionRequestUtil;
import com.selrilia.qlink.view.RemindDialog;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.net.NetApi;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Date;
import java.util.List;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Implements PermissionRequestListener so PermissionRequestUtil can report the result of the
 * storage request back through onPermissionReqResult.
 */
public class MySettingPresenter extends BasePresenter implements PermissionRequestUtil.PermissionRequestListener {

    private IMySettingView mSettingView;
    private FriendDBManager mFriendManager;
    /**
     * Built on the first showLogoutDialog call and reused afterwards, so its listener is attached
     * only once.
     */
    private RemindDialog mExitDialog;

    /**
     * Overwritten on every showUpdateDialog call and then shown in the dialog's update_log view.
     */
    private String mUpdateLog;
    //下载链接
    private String mDownLink;


    /**
     * Created once; its click listeners read mDownLink and do not capture parameters, so a later
     * check with a new link still downloads the new link.
     */
    private Dialog mUpdateDialog;

    /**
     * Passed with the storage permission request and matched in onPermissionReqResult to start the
     * pending download.
     */
    public static final int CODE_MYSETTING_PERMISSION_REQUEST = 1002;


    public MySettingPresenter(Context context, IMySettingView settingView) {
        super(context);
        mSettingView = settingView;
        mFriendManager = FriendDBManager.getInstance(context);
    }

    /**
     * Sets the title, the video switch state and the new-version mark; all three only read
     * preferences, and none of them contacts the server.
     */
    public void doInit() {
        initTitleView();
        initOpenState();
        initVersionUpdateInfo();
    }


    /**
     * Compares the last server version saved by saveLatestVersion with the installed version name
     * and emits 1 when shouldUpdate says an update is due, otherwise 0.
     */
    private void initVersionUpdateInfo() {
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                // Every preference access here opens the store with readSharedPreferences before
                // getValue; writes use writeSharedPreferences, putValue and then commit.
                SharedPreferencesUtil.getInstance().readSharedPreferences(mContext);
                //获取服务器已经保存的最新版本号
                String lastestVersion = SharedPreferencesUtil.getInstance().getValue("server_version_code", "");
                //获取本地APP版本号
                String current = AndroidUtil.getAppVersionName(mContext);
                LogUtils.e(null, "current =" + current + "，lastestVersion=" + lastestVersion);
                //已保存的服务器版本需要更新时显示新版本标记
                if (AndroidUtil.shouldUpdate(lastestVersion, current)) {
                    return 1;
                }
                return 0;
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    // Runs on the main thread and maps 1 to VISIBLE and anything else to
                    // INVISIBLE, which hides the mark but keeps its layout space.
                    @Override
                    public void accept(Integer integer) throws Exception {
                        //判断是否有更新信息
                        mSettingView.getNewVersionImage().setVisibility(integer == 1 ? View.VISIBLE : View.INVISIBLE);
                    }
                }));
    }


    /**
     * Loads the logged-in user from the friend database off the main thread, then gives the view
     * the user and a bound flag that is true when the phone number is non-empty.
     */
    public void getLoginUser() {
        //开启异步线程执行从数据库中读取用户信息操作
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, UserInfo>() {
                    @Override
                    public UserInfo apply(Integer integer) throws Exception {
                        UserInfo currentUser = mFriendManager.queryByUid(CommonUtil.getUid(mContext));
                        // RxJava 2 does not allow map to return null, so a missing row becomes a
                        // blank UserInfo with uid -9999 instead.
                        if (null == currentUser) {
                            currentUser = new UserInfo();
                            currentUser.setUid(-9999);
                        }
                        return currentUser;
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserInfo>() {
                    @Override
                    public void accept(UserInfo currentUser) throws Exception {
                        LogUtils.i(null, "从本地数据库中读取到的用户信息=" + currentUser.toString());
                        mSettingView.setCurrentUser(currentUser);
                        // This flag is what bindPhone later receives as hasBind.
                        mSettingView.setBindInfo(!TextUtils.isEmpty(currentUser.getTel()));
                    }
                }));
    }

    private void initTitleView() {
        mSettingView.getTitleTv().setText(mContext.getString(R.string.settings));
        mSettingView.getTitleTv().setVisibility(View.VISIBLE);
    }

    /*
    显示退出登录提示弹出框
     */
    public void showLogoutDialog() {
        // Built lazily on the first call; later calls only show the same dialog again.
        if (null == mExitDialog) {
            mExitDialog = new RemindDialog(mContext);
            mExitDialog.setDialogMessage(mContext.getString(R.string.confirm_exit));
            mExitDialog.setSureClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is closed first, so it is not left on screen when logoutSuccess
                    // opens the login screen.
                    mExitDialog.dismiss();
                    doLogout();
                }
            });
        }
        mExitDialog.show();
    }


    /**
     * Calls NetApi.onLogout on a new thread and handles the returned error code on the main
     * thread; only 0 counts as success.
     */
    private void doLogout() {
        //开启线程执行登出操作
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        return NetApi.getInstance().onLogout();
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer errcode) throws Exception {
                        // On a nonzero code the message joins logout_failed with ErrorMsgManager's
                        // text for that code, for example "<logout_failed>：<text for code>".
                        if (errcode == 0) {
                            //不接收推送
                            AndroidRomUtil.unPush(mContext);
                            //跳转到登录界面，并重启本机所有界面
                            logoutSuccess();
                            //删除本界面所有通知
                            NotificationManager.dismissAllNotification(mContext);
                        } else {
                            //登出失败
                            mSettingView.show(mContext.getString(R.string.logout_failed) + "：" + ErrorMsgManager.getString(mContext, errcode));
                        }
                    }
                }));
    }


    /**
     * Clears the global login state, stops NetApi's login, resets the stored credentials, opens
     * LoginActivity and broadcasts the logout action.
     */
    private void logoutSuccess() {
        // Both globals are zeroed before LoginActivity starts, so code reading Constant after this
        // sees a logged-out state.
        Constant.UID = 0;
        Constant.LOGIN_STATE = 0;
        NetApi.getInstance().stopLogin();
        SharedPreferencesUtil spUtil = SharedPreferencesUtil.getInstance();
        spUtil.writeSharedPreferences(mContext);
        // The stored uid, password and access_server_time are reset in one commit.
        spUtil.putValue("uid", 0);
        spUtil.putValue("password", "");
        spUtil.putValue("access_server_time", 0L);
        spUtil.commit();
        LoginActivity.startActivity(mContext);
        // Receivers registered for this action string are told about the logout after the login
        // screen has been started.
        BroadcastManager.sendAction(mContext, "com.selrilia.lib.app.logout");
    }


    /**
     * The key is scoped to the user id, for example uid 42 reads "video_auto_play_42"; when no
     * value is stored it defaults to true, so the switch shows as on.
     */
    public void initOpenState() {
        SharedPreferencesUtil.getInstance().readSharedPreferences(mContext);
        boolean flag = SharedPreferencesUtil.getInstance().getValue("video_auto_play_" + CommonUtil.getUid(mContext), true);
        //显示当前开启状态
        mSettingView.getOpenVideoBtn().setImageResource(flag ? R.mipmap.switch_on_controls : R.mipmap.switch_off_controls);
    }

    /*
    切换开启状态
     */
    public void setOpenState(boolean flag) {
        //设置开启标志
        mSettingView.setOpenFlag(flag);
        //显示当前开启状态
        mSettingView.getOpenVideoBtn().setImageResource(flag ? R.mipmap.switch_on_controls : R.mipmap.switch_off_controls);
        //保存当前开启状态
        SharedPreferencesUtil.getInstance().writeSharedPreferences(mContext);
        // Uses the same uid-scoped key as initOpenState, so each account keeps its own setting.
        SharedPreferencesUtil.getInstance().putValue("video_auto_play_" + CommonUtil.getUid(mContext), flag);
        SharedPreferencesUtil.getInstance().commit();
    }

    public void aboutQlink() {
        Intent intent = new Intent(mContext, AboutQlinkActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * A bound account opens BoundActivity with the phone number of the view's current user; an
     * unbound one opens BindPhoneActivity.
     */
    public void bindPhone(boolean hasBind) {
        if (hasBind) {
            BoundActivity.startActivity(mContext, mSettingView.getCurrentUser().getTel());
        } else {
            BindPhoneActivity.startActivity(mContext);
        }
    }


    /*
    显示更新界面
     */
    public void showUpdateDialog(String downLink, String newVersion, String updateLog) {
        // Both values are kept in fields because the listeners below are attached only when the
        // dialog is first built.
        mDownLink = downLink;
        mUpdateLog = updateLog;
        // The first call builds the dialog and its listeners; later calls only refresh the log
        // text before showing it.
        if (null == mUpdateDialog) {
            mUpdateDialog = new Dialog(mContext, R.style.alertView);
            mUpdateDialog.setContentView(R.layout.activity_updatedialog);

            mUpdateDialog.findViewById(R.id.cancel_id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mUpdateDialog.dismiss();
                }
            });

            mUpdateDialog.findViewById(R.id.update_now_id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mUpdateDialog.dismiss();
                    // If the check returns true the download starts at once; otherwise
                    // onPermissionReqResult starts it when a grant for
                    // CODE_MYSETTING_PERMISSION_REQUEST arrives.
                    if (PermissionRequestUtil.judgePermissionOver23(mContext, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, CODE_MYSETTING_PERMISSION_REQUEST)) {
                        startDownLoadApk();
                    }

                }
            });

            // Tapping outside the dialog or pressing back closes it without downloading.
            mUpdateDialog.setCanceledOnTouchOutside(true);
            mUpdateDialog.setCancelable(true);
        }
        ((TextView) mUpdateDialog.findViewById(R.id.update_log)).setText(mUpdateLog);
        mUpdateDialog.show();
    }


    /**
     * Deletes any earlier APK in the public Downloads folder on a new thread, then queues a
     * DownloadManager request for mDownLink to the same path; if app_name is "Demo" that path is
     * Downloads/Demo.apk.
     */
    public void startDownLoadApk() {
        final String DOWNLOAD_NAME = mContext.getString(R.string.app_name);
        //开启线程，执行删除文件操作
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        try {
                            String fileName = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + DOWNLOAD_NAME + ".apk";
                            File file = new File(fileName);
                            // Removes an earlier file at exactly the path the request below writes
                            // to; any exception is ignored, so the download is still queued.
                            if (null != file && file.exists()) {
                                LogUtils.e(null, "下载文件已存在，要执行删除");
                                file.delete();
                            }
                        } catch (Exception e) {

                        }
                        // The value is never read; it only triggers the main-thread consumer once
                        // the deletion step ends.
                        return 0;
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mDownLink));
                        request.setAllowedOverRoaming(true);
                        // The MIME type comes from the link's file extension, so a link ending in
                        // ".apk" gets the APK package type.
                        String mimeString = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(mDownLink));
                        request.setMimeType(mimeString);
                        //设置文件存放路径
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, DOWNLOAD_NAME + ".apk");

                        DownloadManager dManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
                        // 将下载请求放入队列
                        try {
                            // If enqueue throws, start_download_fail is shown and nothing is
                            // queued.
                            dManager.enqueue(request);
                        } catch (Exception e) {
                            mSettingView.show(mContext.getString(R.string.start_download_fail));

                        }
                    }
                }));
    }

    /*
     检查更新
     */
    public void checkUpdate() {
        // A manual check; it always fetches from the server, whatever update_check_time holds.
        fetchUpdateInfo();
    }


    /**
     * Builds a new Retrofit client on each call; the RxJava 2 adapter lets ServerAPi return
     * reactive types, and Gson parses the JSON into UpdateInfoBean.
     */
    private ServerAPi createQlinkService() {
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl("http://update.example:22280/")
                .build();

        return retrofit.create(ServerAPi.class);
    }

    /**
     * 从服务器上获取更新信息
     */
    public void fetchUpdateInfo() {
        // A numeric date that includes the year, formatted for the device locale; solveUpdateInfo
        // stores it as update_check_time.
        String todayStr = DateUtils.formatDateTime(mContext, new Date().getTime(), DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_YEAR);
        LogUtils.e(null, "todayStr=" + todayStr);
        // Shows a progress dialog that onNext and onError both dismiss.
        mSettingView.showDialog();
        // Asks for Android records in "zh" when AndroidUtil.isChinese is true and "en" otherwise;
        // the request runs on the io scheduler and the results arrive on the main thread.
        mDisposable.add(createQlinkService().getRxUpdateInfo("Android", AndroidUtil.isChinese(mContext) ? "zh" : "en", "qlink")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<UpdateInfoBean>() {


                    @Override
                    public void onError(Throwable e) {
                        mSettingView.dismissDialog();
                        mSettingView.show(mContext.getString(R.string.network_error));
                    }

                    @Override
                    public void onNext(UpdateInfoBean updateInfoBean) {
                        mSettingView.dismissDialog();
                        solveUpdateInfo(todayStr, updateInfoBean);
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    /**
     * Uses only the first record of the list; with a null or empty list the version, link and log
     * stay empty strings, and that empty version is still saved and compared.
     */
    private void solveUpdateInfo(String todayStr, UpdateInfoBean updateInfoBean) {
        List<UpdateInfoBean.RecordListBean> recordListBeans = updateInfoBean.getRecordList();
        String updateLog = "";
        String downLoadLink = "";
        String serverVersion = "";
        if (null != recordListBeans && recordListBeans.size() > 0) {
            //服务器上的android版本号
            serverVersion = recordListBeans.get(0).getVersion();
            downLoadLink = recordListBeans.get(0).getApk();
            updateLog = recordListBeans.get(0).getDescrib();
            LogUtils.e(null, "updateInfoBean=" + updateInfoBean + ",updateLog=" + updateLog + ",serverVersion[0]=" + serverVersion + ",downLoadLink[0]=" + downLoadLink + ",");
        }
        //保存服务器最新版本号
        saveLatestVersion(serverVersion);
        //获取本地APP版本号
        String currentVersion = AndroidUtil.getAppVersionName(mContext);
        //如果服务器的最新版本号大于当前版本号
        if (AndroidUtil.shouldUpdate(serverVersion, currentVersion)) {
            //显示图标小红点
            mSettingView.getNewVersionImage().setVisibility(View.VISIBLE);
            //保存要进行更新版本信息
            SharedPreferencesUtil.getInstance().writeSharedPreferences(mContext);
            // A due update sets should_update to true and opens the update dialog with the first
            // record's link and log.
            SharedPreferencesUtil.getInstance().putValue("should_update", true);
            SharedPreferencesUtil.getInstance().commit();
            //显示新版本信息提示框
            showUpdateDialog(downLoadLink, serverVersion, updateLog);

        } else {
            //其他不符合条件的，都是无更新信息
            mSettingView.getNewVersionImage().setVisibility(View.INVISIBLE);
            //更新检查结果保存到文件中
            SharedPreferencesUtil.getInstance().writeSharedPreferences(mContext);
            // Any other result sets should_update to false, hides the mark and shows
            // current_newest_version.
            SharedPreferencesUtil.getInstance().putValue("should_update", false);
            SharedPreferencesUtil.getInstance().commit();
            mSettingView.show(mContext.getString(R.string.current_newest_version));

        }
        //更新最新更新时间
        SharedPreferencesUtil.getInstance().writeSharedPreferences(mContext);
        // Runs in both branches, so every successful response records today's date; a network
        // error records nothing.
        SharedPreferencesUtil.getInstance().putValue("update_check_time", todayStr);
        SharedPreferencesUtil.getInstance().commit();
    }

    /*
       保存服务器上的最新版本
        */
    private void saveLatestVersion(String version) {
        // Overwrites the saved server version on each successful check; initVersionUpdateInfo
        // reads it on the next doInit.
        SharedPreferencesUtil.getInstance().writeSharedPreferences(mContext);
        SharedPreferencesUtil.getInstance().putValue("server_version_code", version);
        SharedPreferencesUtil.getInstance().commit();
    }


    /**
     * Passes the request code and grant results to PermissionRequestUtil, which reports back to
     * this presenter through onPermissionReqResult.
     */
    public void solvePermissionRequest(int requstCode, int[] grantResults) {
        PermissionRequestUtil.solvePermissionRequest(this, requstCode, grantResults);
    }


    @Override
    public void onPermissionReqResult(int requstCode, boolean granted) {

        // Only the download request code is handled; any other code is ignored.
        switch (requstCode) {
            case CODE_MYSETTING_PERMISSION_REQUEST:
                if (granted) {
                    LogUtils.e(null, "开始下载");
                    startDownLoadApk();
                } else {
                    // If the grant is refused, permission_is_deny is shown and no download is
                    // queued.
                    mSettingView.show(mContext.getString(R.string.permission_is_deny));
                }
                break;
            default:
                break;
        }
    }
}
