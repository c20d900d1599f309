/*
 * Drives the screen for closing a user's account: it masks the stored phone or email for display,
 * asks the server for a verification code, and then submits the close-account request with that
 * code and the password. Each network call runs in a Flowable on a new thread, and its result is
 * handled on the main thread through the ISecurityView callbacks. The disposables are collected in
 * mDisposable. On success the local preferences, the database rows for the user and the per-user
 * capture and video folders are wiped. After that, the reason passed in through the intent is
 * uploaded to an MPS server, and a final dialog sends the app-wide finish broadcast.
 */
package com.selrilia.qlink.app.main.me.myinfo.closeaccount;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BasePresenter;
import com.selrilia.qlink.app.main.life.util.CustomDialogUtil;
import com.selrilia.qlink.entity.Constant;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.manager.BroadcastManager;
import com.selrilia.qlink.manager.ErrorMsgManager;
import com.selrilia.qlink.manager.db.ChatDBManager;
import com.selrilia.qlink.manager.db.FriendDBManager;
import com.selrilia.qlink.manager.db.SessionDBManager;
import com.selrilia.qlink.util.CommonUtil;
import com.selrilia.qlink.util.Util;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.StringUtil;
import com.veldevel.net.CloseAccount;
import com.veldevel.net.CloseAccountIdentify;
import com.veldevel.net.NetApi;
import com.veldevel.net.ServerInfo;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Locale;

public class SecurityPresenter extends BasePresenter {
    private Context mContext;
    private ISecurityView securityView;
    private FriendDBManager mFriendManager;
    private ChatDBManager mChatDBManager;
    private SessionDBManager mSessionDBManager;
    //判断账号是否是手机号
    private boolean isPhone = true;
    /**
     * Reason text taken from the launching intent's "params" extra in onInit, later uploaded
     * unchanged by tellServerReason; stays empty if the intent had no extras.
     */
    private String params = "";

    public SecurityPresenter(Context context, ISecurityView securityView) {
        super(context);
        this.mContext = context;
        this.securityView = securityView;
        mFriendManager = FriendDBManager.getInstance(context);
        mChatDBManager = ChatDBManager.getInstance(context);
        mSessionDBManager = SessionDBManager.getInstance(context);
    }

    public void onInit(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            params = bundle.getString("params");
        }
        UserInfo userInfo = mFriendManager.queryAllByUid(Constant.UID);
        if (userInfo != null) {
            String account = userInfo.getEmail();
            String str = userInfo.getTel();
            TextView tv = securityView.getTelView();
            if (tv != null) {
                int index;
                if (TextUtils.isEmpty(str)) {
                    str = account;
                    isPhone = false;
                    if (TextUtils.isEmpty(str)) return;
                    index = str.indexOf("@") - 1;
                } else {
                    index = str.length();
                }
                index -= 4;
                index = Math.min(Math.max(index, 3), str.length());
                int start = Math.max(index - 3, 0);
                // Only the segment ending at index is replaced, as plain text.
                str = str.substring(0, start) + "***" + str.substring(index);
                tv.setText(str);
            }
        }
    }

    public String getTel() {
        UserInfo userInfo = mFriendManager.queryAllByUid(Constant.UID);
        if (userInfo != null) {
            userInfo.getEmail();
            return userInfo.getTel();
        }
        return null;
    }

    /**
     * Disables the send button and shows loading before the request so it cannot be sent twice;
     * the button is re-enabled only on failure, while on success the view's timer takes over.
     */
    public void getCodeIdentify() {
        securityView.setButtonEnable(false);
        securityView.showLoadding();
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                mPreference.readSharedPreferences(mContext);
                String account = mPreference.getValue("user", "");
                mPreference.getValue("password", "");
                String accountType;
                // Account type is derived from the saved "user" value: an email gives "mail", a
                // string of digits once "+" signs are stripped (e.g. "12345") gives "tel", and
                // anything else gives "qlink_id".
                if (StringUtil.checkEmail(account)) {
                    accountType = "mail";
                } else if (StringUtil.checkNumber(account.replaceAll("\\+", ""))) {
                    accountType = "tel";
                    final String tel = getTel();
                    // For phone accounts the stored profile number replaces the login string when
                    // it carries a leading "+", so the server receives the international form.
                    if (tel != null && tel.startsWith("+")) {
                        account = tel;
                    }
                } else {
                    accountType = "qlink_id";
                }
                CloseAccountIdentify identify = new CloseAccountIdentify();
                identify.setAccount(account);
                identify.setAccountType(accountType);
                return NetApi.getInstance().getCloseAccountIdentify(identify);
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer code) throws Exception {
                securityView.dismissLoadding();
                // Result codes 0, 1 and 2 are all treated as the code having been sent; any other
                // code is turned into a message by ErrorMsgManager.
                if (code == 0 || code == 1 || code == 2) {
                    securityView.startTimer();
                } else {
                    securityView.showMsg(ErrorMsgManager.getString(mContext, code));
                    securityView.closeTimer();
                    securityView.setButtonEnable(true);
                }
            }
        }));

    }

    /**
     * Posts the reason string from params as the request body to the account-deletion history
     * endpoint on the MPS server; only a non-200 status is reported to the user, and the outcome
     * does not change the flow.
     */
    public void tellServerReason() {
        mDisposable.add(Flowable.just(params).map(new Function<String, Util.HttpResult>() {
            @Override
            public Util.HttpResult apply(String reason) throws Exception {
                mPreference.readSharedPreferences(mContext);

                String ip = getMPSServerIP();
                String url = ip + "/api/v1/ct/upload/addAccountDelHistory";

                return Util.httpPost2(url, reason);
            }

        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Util.HttpResult>() {
            @Override
            public void accept(Util.HttpResult httpResult) throws Exception {
                Log.i("BasePresenter", "HttpResult  code:" + httpResult.getStatusCode() + " result:" + httpResult.getResult());
                if (httpResult.getStatusCode() != 200) {
                    securityView.showMsg(R.string.error_msg_410010);
                }
            }
        }));

    }

    public String getMPSServerIP() {
        String addr = "http://10.10.19.201:85";
        try {
            int channel = AndroidUtil.getAppStore(mContext);
            if (channel == 151388416) {
                addr = "http://203.0.113.10:29285";
            } else if (channel == 151453952) {
                addr = "http://10.10.19.201:85";
            } else {
                addr = "http://10.10.19.201:85";
            }
            ServerInfo serverInfo = NetApi.getInstance().getServerInfo();
            if (serverInfo != null) {
                String ip = serverInfo.getMpsServer();
                int port = serverInfo.getMpsServerPort();
                if (!TextUtils.isEmpty(ip) && port != 0) {
                    addr = String.format(Locale.US, "http://%s:%d", ip, port);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.i("BasePresenter", "getMPSServerIP: NameNotFoundException");
            e.printStackTrace();
        }

        Log.i("BasePresenter", "getMPSServerIP: " + addr);
        return addr;
    }

    /**
     * Shows a single-button alert that the user cannot dismiss by other means. The action runs in
     * the cancel callback: with needFinish it broadcasts the app finish action, otherwise it
     * re-enables the logout button that onLogout disabled.
     */
    public void showDialog(String string, final boolean needFinish) {
        CustomDialogUtil.showAlertView(mContext, 0, "", string, mContext.getString(R.string.OK), null, new CustomDialogUtil.OnAlertViewClickListener() {
            @Override
            public void confirm(String text) {
            }

            @Override
            public void cancel() {
                if (needFinish) {
                    BroadcastManager.sendAction(mContext, "com.selrilia.lib.app.finish");
                } else {
                    securityView.setLogoutEnable(true);
                }
            }
        }).setCancelable(false);
    }

    /**
     * Keeps the logout button enabled only while the password has at least 6 characters and a code
     * has been entered; onLogout repeats the same test before it sends anything.
     */
    public void checkInput() {
        //check input
        String password = securityView.getPassword();
        String code = securityView.getCode();
        if (TextUtils.isEmpty(password) || password.length() < 6 || TextUtils.isEmpty(code)) {
            securityView.setLogoutEnable(false);
        } else {
            securityView.setLogoutEnable(true);
        }
    }

    /**
     * Submits the close-account request with the typed code and password. The account type is
     * derived as in getCodeIdentify. On code 0, clearData runs on the background thread before the
     * result reaches the main thread.
     */
    public void onLogout() {
        String password = securityView.getPassword();
        String code = securityView.getCode();
        if (TextUtils.isEmpty(password) || password.length() < 6 || TextUtils.isEmpty(code))
            return;
        securityView.setLogoutEnable(false);
        securityView.showLoadding();
        //请求异步
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                int code;
                String account = mPreference.getValue("user", "");
                String accountType;
                if (StringUtil.checkEmail(account)) {
                    accountType = "mail";
                } else if (StringUtil.checkNumber(account.replaceAll("\\+", ""))) {
                    accountType = "tel";
                    final String tel = getTel();
                    if (tel != null && tel.startsWith("+")) {
                        account = tel;
                    }
                } else {
                    accountType = "qlink_id";
                }
                CloseAccount reason = new CloseAccount();
                reason.setAccount(account);
                reason.setAccountType(accountType);
                reason.setIdentify(securityView.getCode());
                reason.setPassword(securityView.getPassword());
                code = NetApi.getInstance().closeAccount(reason);
                if (code == 0) {
                    clearData();
                }
                return code;
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer code) throws Exception {
                securityView.dismissLoadding();
                // Codes 0 to 2 count as success: the reason is uploaded and the dialog finishes
                // the app when dismissed. Other codes show the error and let the user retry.
                if (code == 0 || code == 1 || code == 2) {
                    // 上传原因后退出跳转界面
                    tellServerReason();
                    String string = "Your account is already closed.";
                    showDialog(string, true);
                } else {
                    //失败提示
                    String str = ErrorMsgManager.getString(mContext, code);
                    showDialog(str, false);
                }
            }
        }));

    }

    /**
     * Erases the local traces of the closed account in three steps: preference values, the friend,
     * chat and session tables, and the capture and video folders. A failure while deleting folders
     * is only logged, so the preferences and database are still cleared.
     */
    private void clearData() {
        //usr pwd 置空
        mPreference.writeSharedPreferences(mContext);
        mPreference.putValue("user", "");
        mPreference.putValue("password", "");
        mPreference.putValue("uid", 0);
        mPreference.commit();

        //清空 chat session badge
        mFriendManager.clearAboutMe();
        mChatDBManager.clearAboutMe();
        mSessionDBManager.clearAboutMe();

        //清除存储 设备的视频
        try {
            // getScreenShotPath creates each folder if it is missing, so DeleteFolder always finds
            // something to remove.
            String[] paths = new String[]{getScreenShotPath("capture"), getScreenShotPath("video")};
            for (String str : paths) {
                DeleteFolder(str);
            }
        } catch (Exception e) {
            com.veldevel.lib.util.Log.i("BasePresenter", e.getMessage());
        }

    }

    /**
     * Countdown for the resend button. Each tick disables it and shows the remaining whole
     * seconds, e.g. 59999 ms shows "(59s)". On finish it restores the regain text and enables it
     * again. A null button makes both callbacks do nothing.
     */
    public static class SmsCodeTimer extends CountDownTimer {
        Button button;

        public SmsCodeTimer(long millisInFuture, long countDownInterval, Button button) {
            super(millisInFuture, countDownInterval);
            this.button = button;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (button != null) {
                button.setEnabled(false);
                button.setText(String.format(Locale.getDefault(), "(%ds)", millisUntilFinished / 1000));
            }
        }

        @Override
        public void onFinish() {
            if (button != null) {
                button.setText(R.string.qh_regain);
                button.setEnabled(true);
            }
        }
    }

    // 删除文件或文件夹
    public boolean DeleteFolder(String filePath) {
        // Returns false for a path that does not exist; otherwise it sends the path to deleteFile
        // or deleteDirectory depending on what it points to.
        File file = new File(filePath);
        if (!file.exists()) {
            return false;
        } else {
            if (file.isFile()) {
                // 如果是文件则直接删除
                return deleteFile(filePath);
            } else {
                // 如果为文件夹,递归调用
                return deleteDirectory(filePath);
            }
        }
    }// end of deleteFolder

    /**
     * 描述：删除某个指定的文件.
     *
     * @param filePath 文件路径
     * @return true：删除成功 false: 文件不存在或删除失败
     */
    public boolean deleteFile(String filePath) {
        boolean flag = false;
        File file = new File(filePath);
        // Returns false when the path is missing or is a directory.
        if (file.isFile() && file.exists()) {
            file.delete();
            flag = true;
        }
        return flag;
    }// end of deleteFile

    /**
     * 描述：删除某个指定的文件夹及下面的所有子文件和子文件夹.
     *
     * @param dirPath 文件夹路径
     * @return true：删除成功 false: 文件夹不存在或删除失败
     */
    public boolean deleteDirectory(String dirPath) {
        // A trailing separator is added before the File is built, and child paths come from
        // getAbsolutePath, so each recursive call receives a full path.
        if (!dirPath.endsWith(File.separator)) {
            dirPath += File.separator;
        }
        File dir = new File(dirPath);
        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dir.exists() || !dir.isDirectory()) {
            return false;
        }
        boolean flag = true;

        // 获取该文件夹下所有的文件和文件夹
        File[] files = dir.listFiles();
        // listFiles returns null when the directory cannot be read; this is reported as a failure
        // rather than deleting the directory blindly.
        if (files == null) {
            return false;
        }
        // 如果目录中有文件，则删除文件
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            } // 删除子目录，递归调用
            else {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            }
        }
        if (!flag) {
            return false;
        }
        // 删除当前目录
        if (dir.delete()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds files/qhlink/<uid>/<screen> under the app's private files directory, using the uid
     * from CommonUtil. Any missing directories are created before the path string is returned.
     */
    private String getScreenShotPath(String screen) {
        StringBuilder sb = new StringBuilder("");
        sb.append(mContext.getApplicationContext().getFilesDir() + "/qhlink/");
        sb.append(CommonUtil.getUid(mContext));
        sb.append("/" + screen);
        File file = new File(sb.toString());
        if (!file.exists()) {
            file.mkdirs();
        }
        return sb.toString();
    }
}
