/*
 * Drives the main screen's session and housekeeping work: it reacts to auto-login results either
 * by starting the post-login data requests or by clearing the stored login and showing a dialog
 * that leads to a login screen, and it holds the update download until storage permission is
 * granted. Dialogs are shown through the support FragmentManager of whatever activity the
 * application reports as current, so they are skipped when that activity is absent or is not a
 * FragmentActivity. Presenter fields (the last download link, the old-app tip flag, the bind
 * dialog flag) stop repeated calls from repeating a dialog. Database lookups and the SmartConfig
 * run go through RxJava on a new thread. Their results come back on the main thread to the views,
 * and each subscription is kept in mDisposable.
 */
package com.selrilia.qlink.app.main;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.selrilia.qlink.BaseApplication;
import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BasePresenter;
import com.selrilia.qlink.app.base.IBaseView;
import com.selrilia.qlink.app.common.account.auth.AuthLoginActivity;
import com.selrilia.qlink.app.common.account.login.LoginActivity;
import com.selrilia.qlink.app.dialog.CustomDialogFragment;
import com.selrilia.qlink.app.main.robot.newrobot.RobotMainActivity;
import com.selrilia.qlink.entity.Constant;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.manager.BroadcastManager;
import com.selrilia.qlink.manager.db.FriendDBManager;
import com.selrilia.qlink.util.AndroidRomUtil;
import com.selrilia.qlink.util.CommonUtil;
import com.selrilia.qlink.util.DataStatisticsUtil;
import com.selrilia.qlink.util.LogUtils;
import com.selrilia.qlink.util.PermissionRequestUtil;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.lib.util.NetworkUtil;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.net.NetApi;
import com.zenneza.smartconfig.task.Result;
import com.zenneza.smartconfig.task.SmartConfigTask;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class MainPresenter extends BasePresenter implements PermissionRequestUtil.PermissionRequestListener {
    private static final String TAG = "MainPresenter";
    /**
     * Seconds in a minute
     */
    public static final long SECONDS_PER_MINUTE = 60L;

    /**
     * Sync interval in minutes
     */
    public static final long SYNC_INTERVAL_IN_MINUTES = 60L;

    /**
     * Sync interval in seconds
     */
    public static final long SYNC_INTERVAL = SYNC_INTERVAL_IN_MINUTES * SECONDS_PER_MINUTE;

    /**
     * Account type that sysncAccount looks up and creates accounts under; it is also passed as the
     * sync authority.
     */
    public static final String ACCOUNT_TYPE = "com.selrilia.qlink";
    private AccountManager mAccountManager;
    private IBaseView mIBaseView;
    private IMainActivityView mMainView;
    private FriendDBManager mFriendManager;
    /**
     * Set by the first checkOldApp call that gets past the FragmentManager check, so the old-app
     * tip is tried at most once per presenter, even when the old package turns out not to be
     * installed.
     */
    private boolean isShowOldTip = false;
    /**
     * Last link passed to checkVersionBack; it stops duplicate update dialogs and is the URL
     * onPermissionReqResult downloads once storage permission is granted.
     */
    private String donwloadLink = null;
    /**
     * Becomes true only once the bind dialog has actually been created, so showBindDialog keeps
     * checking until it finds a user with no phone number.
     */
    private boolean isShowBindDialog = false;


    /**
     * mContext is later cast to Activity in getSupperFragmentManager, so the context passed here
     * must be an Activity whose application is a BaseApplication.
     */
    public MainPresenter(Context context, IBaseView iBaseView, IMainActivityView mainView) {
        super(context);
        mIBaseView = iBaseView;
        mMainView = mainView;
        mFriendManager = FriendDBManager.getInstance(context);
    }

    /**
     * check version update
     *
     * @param context
     * @param version
     */
    public synchronized void checkVersionBack(Context context, String version, String message, String downloadLink) {
        // A repeat call with the same link, e.g. two version replies carrying the same URL,
        // returns without a second dialog; a different link replaces the stored one and shows the
        // dialog again.
        if (donwloadLink != null && donwloadLink.equals(downloadLink)) {
            return;
        }
        donwloadLink = downloadLink;
        CommonUtil.showUpdateDialog(context, downloadLink, version, message);
    }

    /**
     * @param requestCode  Requested serial number
     * @param grantResults Authorized results
     */
    public void solvePermissionRequest(int requestCode, int[] grantResults) {
        // PermissionRequestUtil reads the results and calls back onPermissionReqResult on this
        // presenter.
        PermissionRequestUtil.solvePermissionRequest(this, requestCode, grantResults);
    }

    @Override
    public void onPermissionReqResult(int requestCode, boolean execute) {
        switch (requestCode) {
            // 1002 is the request code downloadNewVersion passes when it asks for the storage
            // permissions.
            case 1002:
                if (execute) {//The read and write permission has been agreed to
                    //start download
                    LogUtils.e(null, "开始下载");
                    // Downloads the link stored by checkVersionBack, not the URL given to
                    // downloadNewVersion, so checkVersionBack must have run first.
                    CommonUtil.startDownLoadApk(donwloadLink);
                } else {//The read and write permissions were rejected
                    mIBaseView.onFailed(mContext.getString(R.string.permission_is_deny));
                }
                break;
        }
    }

    public void downloadNewVersion(Context context, String downloadUrl) {
        String permissionResult[] = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

        // When this returns false the download is not started here and is left to
        // onPermissionReqResult under code 1002.
        boolean isPermissionOver = PermissionRequestUtil.judgePermissionOver23(context, permissionResult,
                1002);
        if (isPermissionOver) {
            CommonUtil.startDownLoadApk(downloadUrl);
        }
    }

    public void updateApnsResponse(Context context, int result) {
        // Only a non-zero result leads to sending the stored push token again.
        if (0 != result) {
            SharedPreferencesUtil preferencesUtil = SharedPreferencesUtil.getInstance();
            preferencesUtil.readSharedPreferences(context);
            final String pushToken = preferencesUtil.getValue("push_token", "");
            // Skips a missing token as well as one stored as the text "null".
            if (!TextUtils.isEmpty(pushToken) && !"null".equals(pushToken)) {
                int resultReq = NetApi.getInstance().setAPNS(pushToken, AndroidUtil.getSEQ());
                // Only a non-zero return code from setAPNS is broadcast back as an APNS response.
                if (0 != resultReq) {
                    BroadcastManager.setAPNSResponse(mContext, resultReq);
                }
            }
        }
    }

    /**
     * be prompted to sign in
     */
    private void showAuthLogin() {
        Log.i(TAG, "showAuthLogin");

        FragmentManager fragmentManager = getSupperFragmentManager();
        // Without a usable FragmentManager the method returns before touching the login state, so
        // no logout happens unless the dialog can be shown.
        if (fragmentManager == null) return;


        // Resets the shared login globals to the same logged-out values showErrorLogin uses, then
        // tells NetApi to log out.
        Constant.UID = 0;
        Constant.AUTO_LOGIN = false;
        Constant.LOGIN_STATE = 8;
        NetApi.getInstance().onLogout();
        // exit clean account
        mPreference.writeSharedPreferences(mContext);
        // Only the uid is cleared here; the saved password is kept, unlike in showErrorLogin.
        mPreference.putValue("uid", 0);
        mPreference.commit();
        // close any ongoing video
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.selrilia.video.close"));
        // sign Prompt dialog box
        CustomDialogFragment.Builder(mContext.getString(R.string.qh_login_by_auth_code), new CustomDialogFragment.DialogListener() {
            @Override
            public void onConfirm(View view) {
                // Confirm broadcasts the logout action and then opens the auth-code login screen;
                // cancel broadcasts the finish action instead.
                BroadcastManager.sendAction(mContext, "com.selrilia.lib.app.logout");
                AuthLoginActivity.startActivity(mContext);

            }

            @Override
            public void onCancel(View view) {
                BroadcastManager.sendAction(mContext, "com.selrilia.lib.app.finish");
            }
        }).showDialog(fragmentManager);
    }

    /**
     * 检查老版本app是否安装
     */
    public void checkOldApp() {
        FragmentManager fragmentManager = getSupperFragmentManager();
        if (fragmentManager == null) return;
        // Checked after the FragmentManager lookup, so a call made while no fragment activity is
        // current does not use up the one-time tip.
        if (isShowOldTip) return;

        isShowOldTip = true;

        final String packageName = "com.selrilia.home";
        Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);

        // getLaunchIntentForPackage returns null when that package is not installed or has no
        // launcher activity, and then no tip is shown.
        if (intent == null) return;

        CustomDialogFragment.Builder(mContext.getString(R.string.qh_old_app_uninstall_tip), new CustomDialogFragment.DialogListener() {
            @Override
            public void onConfirm(View view) {
                Uri packageURI = Uri.parse("package:" + packageName);
                // ACTION_DELETE with a package: URI opens the system uninstall screen for that
                // package.
                Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                if (uninstallIntent != null) {
                    mContext.startActivity(uninstallIntent);
                }
            }

            @Override
            public void onCancel(View view) {

            }
        }).showDialog(fragmentManager);
    }

    public void showAllowPCLoginPage(int result, long seq) {
        // Only a zero result opens the PC login page; any other result is ignored.
        if (result == 0) {
            PCLoginActivity.startActivity(mContext);
        }
    }

    /**
     * Logs the user out and shows the given message
     *
     * @param content tips
     */
    public void showErrorLogin(String content) {
        FragmentManager fragmentManager = getSupperFragmentManager();
        if (fragmentManager == null) return;

        // Same logout sequence as showAuthLogin, except that the saved password is also cleared
        // and confirm leads to LoginActivity.
        Constant.UID = 0;
        Constant.AUTO_LOGIN = false;
        Constant.LOGIN_STATE = 8;
        NetApi.getInstance().onLogout();
        // exit clean account
        mPreference.writeSharedPreferences(mContext);
        mPreference.putValue("password", "");
        mPreference.putValue("uid", 0);
        mPreference.commit();
        // close any ongoing video
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.selrilia.video.close"));


        CustomDialogFragment.Builder(content, new CustomDialogFragment.DialogListener() {
            @Override
            public void onConfirm(View view) {
                BroadcastManager.sendAction(mContext, "com.selrilia.lib.app.logout");
                LoginActivity.startActivity(mContext);

            }

            @Override
            public void onCancel(View view) {
                BroadcastManager.sendAction(mContext, "com.selrilia.lib.app.finish");
            }
        }).showDialog(fragmentManager);
    }

    /**
     * Access to higher version of FragmentManager
     *
     * @return FragmentManager
     */
    private FragmentManager getSupperFragmentManager() {
        // Casts mContext to Activity and its application to BaseApplication; any other kind of
        // context throws ClassCastException here.
        Application application = ((Activity) mContext).getApplication();
        // Dialogs go to the activity the application reports as current, which need not be
        // mContext.
        Activity activity = ((BaseApplication) application).getCurrentActivity();
        if (activity == null) return null;

        FragmentManager fm = null;
        // A plain Activity has no support FragmentManager, so null is returned and callers skip
        // their dialog.
        if (activity instanceof FragmentActivity) {
            fm = ((FragmentActivity) activity).getSupportFragmentManager();
        }
        return fm;
    }

    /**
     * Request automatic login
     *
     * @param isFirst The first time you ask
     */
    public void autoLoginRequest(boolean isFirst) {
        Log.i(TAG, "autoLoginRequest,isFirst=" + isFirst + ",isLogin=" + (Constant.LOGIN_STATE == 2));

        // LOGIN_STATE 2 is the value logged here as logged in; any other state sends the
        // auto-login request broadcast.
        if (Constant.LOGIN_STATE != 2) {
            BroadcastManager.sendAction(mContext, "com.selrilia.qlink.auto.login.request");
        } else if (isFirst) {
            autoLoginResponse(0);
        }
    }

    /**
     * Opens the robot main page if any robot has been added
     */
    public void gotoRobotMain() {
        // The progress dialog is dismissed in the subscriber, so it stays up until the robot query
        // finishes.
        mMainView.showDialog();
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer flag) throws Exception {
                List<UserInfo> userInfos = mFriendManager.queryAllRobot(mContext);
                // Turns the query into a flag: 1 when there is no robot (a null or empty list), 0
                // otherwise.
                if (userInfos == null || userInfos.size() == 0) {
                    flag = 1;
                } else {
                    flag = 0;
                }
                return flag;
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer flag) throws Exception {
                mMainView.dismissDialog();
                // Flag 1 shows the add-robot hint; flag 0 opens RobotMainActivity.
                if (flag == 1) {
                    mIBaseView.showMsg(mContext.getString(R.string.add_robot_first));
                } else {
                    //go to the robot main page
                    Intent intent = new Intent(mContext, RobotMainActivity.class);
                    mContext.startActivity(intent);
                }
            }
        }));
    }

    public void autoLoginResponse(int result) {
        Log.i(TAG, "autoLoginResponse,result=" + result);

        // Results that arrive after the presenter is finishing are dropped.
        if (isFinishing()) return;

        // Codes are checked in order: 0 starts the data requests, 201016 asks for an auth-code
        // login, the four listed codes clear the password and show the invalid-password message,
        // and anything else reports a failure with an empty message.
        if (result == 0) {//log in successfully
            initDataRequest();
        } else if (result == 201016) {// two step login
            showAuthLogin();
        } else if (result == 201006
                || result == 201001
                || result == 201076
                || result == -1) {
            showErrorLogin(mContext.getString(R.string.qh_password_invalid));
        } else {
            // login fails
            mIBaseView.onFailed("");
        }
    }

    public void initDataRequest() {
        Log.i(TAG, "initDataRequest");
        // The seq passed with the friends request is the one initDateResponse later looks up with
        // containKey.
        long seq = getSeq();
        //init push
        AndroidRomUtil.onInitPush(mContext);
        //Get friends
        BroadcastManager.getFriendsRequest(mContext, seq);
        if (!Constant.isNanoVersion) {
            boolean isKO = Constant.isKO;
        }
        //get offline data
        NetApi.getInstance().getOfflineMsg();
        //upload event
        DataStatisticsUtil.uploadEvent(mContext);
        //You need to bind your phone number
        showBindDialog();
    }


    /**
     * Initialize data return processing
     *
     * @param result return result code
     */
    public boolean initDateResponse(int result, long seq) {
        Log.i(TAG, "initDateResponse,result=" + result + ",seq=" + seq);

        if (isFinishing()) return false;

        // Returns true only for a seq the presenter still holds, and removes it, so a duplicate
        // reply with the same seq returns false.
        if (containKey(seq)) {
            Log.i(TAG, "initDateResponse, result=" + result + ",seq=" + seq);
            removeKey(seq);
            return true;
        }
        return false;
    }


    /**
     * Displays binding phone dialog box
     */
    public void showBindDialog() {
        // Locking on the presenter stops two concurrent calls from both seeing the flag unset and
        // creating two dialogs.
        synchronized (this) {
            if (isShowBindDialog) {
                return;
            }
            UserInfo userInfo = mFriendManager.queryByUid(Constant.UID);
            // A missing user record leaves the flag false, so a later call checks again; a user
            // with an empty phone number gets the dialog.
            if (userInfo != null && TextUtils.isEmpty(userInfo.getTel())) {
                CommonUtil.createBindDialog(mContext);
                isShowBindDialog = true;
            }
        }
    }

    // Synchronize the App account number to the phone account
    public void sysncAccount() {
        // Nano builds skip account sync altogether.
        if (Constant.isNanoVersion) return;
        mAccountManager = (AccountManager) mContext.getSystemService(Context.ACCOUNT_SERVICE);
        // If there is an account in my app, no additional operations will be performed
        if (mAccountManager.getAccountsByType(ACCOUNT_TYPE).length > 0) {
            return;
        }
        try {
            String accountName = mContext.getString(R.string.app_name);
            Account account = new Account(accountName, ACCOUNT_TYPE);
            // The account is added with no password and no extras.
            mAccountManager.addAccountExplicitly(account, null, null);
            Bundle bundle = new Bundle();
            // Marks the account syncable for the authority named by ACCOUNT_TYPE, turns on
            // automatic sync, and schedules a periodic sync every 120 seconds with an empty extras
            // bundle.
            ContentResolver.setIsSyncable(account, ACCOUNT_TYPE, 1);
            ContentResolver.setSyncAutomatically(account, ACCOUNT_TYPE, true);
            ContentResolver.addPeriodicSync(account, ACCOUNT_TYPE, bundle, 120L);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }
    }

    public interface OnUnreadCountCallback {
        void callback(int unreadCodunt);
    }


    public void onTestNetwork() {
        // Without a connected Wi-Fi BSSID there is nothing to configure, so the method returns at
        // once.
        final String bssid = NetworkUtil.getConnectedWifiMacAddress(mContext);
        if (bssid == null) return;
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Result>() {
            @Override
            public Result apply(Integer integer) throws Exception {
                Log.e(TAG, "DaBao " + bssid);
                // The SmartConfig task runs blocking through executeForResult on the new thread,
                // with "DaBao", the BSSID read above and a fixed string.
                SmartConfigTask smartConfigTask = new SmartConfigTask("DaBao", bssid, "<wifi-password>", mContext, false);
                return smartConfigTask.executeForResult();
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Result>() {
            @Override
            public void accept(Result result) throws Exception {

                // The success or failure text is logged and shown to the user on the main thread.
                Log.e(TAG, result.isSuccess() ? "操作成功" : "操作失败");
                mIBaseView.showMsg(result.isSuccess() ? "操作成功" : "操作失败");
            }
        }));

    }
}
