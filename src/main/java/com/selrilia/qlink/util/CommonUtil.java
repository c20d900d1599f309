/*
 * Static helpers for the app's UI and session handling: building a group title from its members,
 * finding the current user id in memory or in SharedPreferences, showing the bind-phone and update
 * dialogs, checking for a newer release at most once a day, enqueueing the APK download through
 * the system DownloadManager, posting version statistics on a background thread, clearing login
 * state, and mapping device types to icons. The update check starts in fetchUpdateInfo, whose
 * network result reaches solveUpdateInfo on the main thread. That method records the day and may
 * broadcast the new version through BroadcastManager. Shared state is the Constant fields, the
 * preference keys "uid", "account", "update_check_time" and "server_version_code", and the static
 * downloadHandler.
 */
package com.selrilia.qlink.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.selrilia.qlink.QHApplication;
import com.selrilia.qlink.R;
import com.selrilia.qlink.app.common.account.bind.BindPhoneActivity;
import com.selrilia.qlink.entity.Constant;
import com.selrilia.qlink.entity.ServerAPi;
import com.selrilia.qlink.entity.UpdateInfoBean;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.manager.BroadcastManager;
import com.selrilia.qlink.manager.NotificationManager;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.CacheUtil;
import com.veldevel.lib.util.NetworkUtil;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.net.NetApi;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 通用工具
 */
public final class CommonUtil {

    /**
     * The private constructor keeps this class of static members from being instantiated.
     */
    private CommonUtil() {

    }

    /**
     * 根据用户名生成群组名
     * @param list 用户列表
     * @return 群组名称
     */
    public static String getGroupNameByUsers(List<UserInfo> list) {
        // A null or empty list gets the fixed default title rather than an empty string.
        if (list == null || list.isEmpty()) {
            return "群聊";
        }
        StringBuilder sb = new StringBuilder();
        // The loop runs from the last entry to the first, so names come out in reverse order. For
        // example, members A, B and the current user give "B、A".
        for (int i = list.size() - 1; i >= 0; i--) {
            UserInfo info = list.get(i);
            // Entries whose uid equals Constant.UID are skipped. If every entry is the current
            // user, the result is an empty string, not the default title.
            if (info.getUid() == Constant.UID) {
                continue;//过滤自己
            }
            // The remark takes precedence; the nickname is used only when the remark is null or
            // empty.
            String name = info.getRemark();
            if (TextUtils.isEmpty(name)) {
                name = info.getNickname();
            }
            // The separator is added only once the builder already has text. Checking the builder
            // rather than the loop index keeps skipped entries from producing a leading separator.
            if (!TextUtils.isEmpty(sb.toString())) {
                sb.append("、");
            }
            sb.append(name);
        }
        return sb.toString();
    }

    /**
     * 获取当前用户user id
     * @param context 上下文
     * @return user id
     */
    public static int getUid(Context context) {
        // The in-memory Constant.UID is preferred; any value of zero or less falls back to the
        // stored "uid", which defaults to 0 when absent.
        int uid = Constant.UID;
        if (uid <= 0) {
            //当前内存中没有数据，从SharedPreferences中获取
            SharedPreferencesUtil.getInstance().readSharedPreferences(context);
            uid = SharedPreferencesUtil.getInstance().getValue("uid", 0);
        }
        return uid;
    }

    /**
     * 创建并展示绑定手机提示框
     */
    public static void createBindDialog(final Context context) {
        // The layout is inflated with no parent because AndroidUtil.createDialog takes it as the
        // dialog's content.
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_bind, null);
        Button buttonCancel = (Button) layout.findViewById(R.id.cancel);
        Button buttonOK = (Button) layout.findViewById(R.id.ok);

        TextView info1 = (TextView) layout.findViewById(R.id.info1);
        info1.setText(context.getString(R.string.safe_update));
        // Each info line is hidden when its string resource is empty, so a blank resource leaves
        // no gap in the dialog.
        info1.setVisibility(TextUtils.isEmpty(context.getString(R.string.safe_update)) ? View.GONE : View.VISIBLE);
        TextView info2 = (TextView) layout.findViewById(R.id.info2);
        info2.setText(context.getString(R.string.safe_detail));
        info2.setVisibility(TextUtils.isEmpty(context.getString(R.string.safe_detail)) ? View.GONE : View.VISIBLE);

        // The context is cast to Activity, so callers must pass an Activity; any other context
        // throws ClassCastException here.
        final Dialog finalDialog = AndroidUtil.createDialog((Activity) context, layout);
        // The back key cannot close the dialog; only the two buttons dismiss it.
        finalDialog.setCancelable(false);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finalDialog != null && finalDialog.isShowing()) {
                    finalDialog.dismiss();
                }
            }
        });
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK dismisses the dialog first and then opens BindPhoneActivity with the same
                // context.
                if (finalDialog != null && finalDialog.isShowing()) {
                    finalDialog.dismiss();
                }
                //绑定手机
                BindPhoneActivity.startActivity(context);
            }
        });
        finalDialog.show();
    }

    /**
     * 获取更新信息并弹出窗口
     */
    public static void fetchUpdateInfo(final Context context) {
        // The catch is needed because AndroidUtil.getAppStore can throw NameNotFoundException.
        // When it does, the update check goes ahead as if the store did not match.
        try {
            //指定应用商店不做检查更新操作
            if (AndroidUtil.getAppStore(context) == 17236224) {
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Today's date is formatted numerically with the year, in the device's date format. This
        // string is the once-per-day key compared with "update_check_time".
        final String today = DateUtils.formatDateTime(context, new Date().getTime(), DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NUMERIC_DATE);
        LogUtils.e(null,"todayStr="+today);
        //每天只检查一次
        SharedPreferencesUtil.getInstance().readSharedPreferences(context);
        // The stored date is written only in solveUpdateInfo after a successful response, so a
        // check that fails is retried on the next call the same day.
        if (today.equals(SharedPreferencesUtil.getInstance().getValue("update_check_time", ""))) {
            return;
        }

        // A new Retrofit client is built on each call. The RxJava2 adapter and Gson converter let
        // ServerAPi return an Observable of a parsed UpdateInfoBean.
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl("http://update.example:22280/")
                .build();
        CompositeDisposable mCompositeDisposable = new CompositeDisposable();
        // The request sends "Android", "zh" when AndroidUtil.isChinese is true or "en" otherwise,
        // and the product key. The call runs on the io scheduler and results arrive on the main
        // thread.
        mCompositeDisposable.add(retrofit.create(ServerAPi.class)
                .getRxUpdateInfo("Android", AndroidUtil.isChinese(context) ? "zh" : "en", "qlink")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<UpdateInfoBean>() {
                    @Override
                    public void onNext(UpdateInfoBean updateInfoBean) {
                        solveUpdateInfo(context,today,updateInfoBean);
                    }

                    // Errors are dropped without saving anything, which keeps the daily check open
                    // for another try.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }
    /**
     * Today's check is marked done before the payload is read, so an empty record list still
     * counts as checked. Only the first record is used: its version is compared with the installed
     * version name by AndroidUtil.shouldUpdate. When an update is needed, its description and APK
     * link are broadcast through BroadcastManager.checkNewVersionBack.
     */
    private static void solveUpdateInfo(Context context,String todayTime,UpdateInfoBean bean){
        String newVersioinName = "";
        SharedPreferencesUtil.getInstance().writeSharedPreferences(context);
        SharedPreferencesUtil.getInstance().putValue("update_check_time",todayTime);
        SharedPreferencesUtil.getInstance().commit();
        List<UpdateInfoBean.RecordListBean> records=bean.getRecordList();
        // Index 0 is treated as the latest release; the other records are ignored.
        if (records != null && records.size() > 0) {//获取需要升级的版本信息
            //当前新版本名称，有新版本时需要提示升级
            newVersioinName = records.get(0).getVersion();//更新信息中的服务器版本名称
            LogUtils.e(null,"serverVersion="+newVersioinName);
        }
        if (!TextUtils.isEmpty(newVersioinName)) {//新的版本名称不为空
            if (AndroidUtil.shouldUpdate(newVersioinName,AndroidUtil.getAppVersionName(context))) {//需要更新
                BroadcastManager.checkNewVersionBack(context, newVersioinName, records.get(0).getDescrib(), records.get(0).getApk());
            }
            // server_version_code is saved whenever the server gave a non-empty version, whether
            // or not an update was needed.
            SharedPreferencesUtil.getInstance().writeSharedPreferences(context);
            SharedPreferencesUtil.getInstance().putValue("server_version_code", newVersioinName);
            SharedPreferencesUtil.getInstance().commit();
        }
    }
    /**
     * Shows the update log in a dialog with the alertView style. "Update now" dismisses the dialog
     * and passes the link to BroadcastManager.downloadNewVersion using the application context,
     * not the caller's. Touching outside the dialog does not close it. Every time the dialog is
     * shown, version statistics are uploaded.
     */
    public static void showUpdateDialog(final Context context, final String downLink, String versionName, String updateLog) {

        final Dialog mUpdateDialog = new Dialog(context, R.style.alertView);
        mUpdateDialog.setContentView(R.layout.activity_updatedialog);

        TextView updateLogView = (TextView) mUpdateDialog.findViewById(R.id.update_log);
        updateLogView.setText(updateLog);

        //cancel and update now
        mUpdateDialog.findViewById(R.id.cancel_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mUpdateDialog.dismiss();
            }
        });
        mUpdateDialog.findViewById(R.id.update_now_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mUpdateDialog.dismiss();
                //共通接口
                BroadcastManager.downloadNewVersion(QHApplication.getApplication(), downLink);
            }
        });
        mUpdateDialog.setCanceledOnTouchOutside(false);
        mUpdateDialog.show();
        //统计
        uploadAppVersionInfo(context);
    }

    /**
     * 统计
     * @param context 上下文
     */
    public static void uploadAppVersionInfo(final Context context) {
        // Nothing is sent when the device is offline.
        if (!NetworkUtil.isConnected(context)) {
            return;
        }
        JSONArray jsonArray = new JSONArray();
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("qlinkv", String.valueOf(packInfo.versionName));
            dataMap.put("system", "Android " + Build.VERSION.RELEASE);
            // The time is in epoch milliseconds at the moment the record is built.
            dataMap.put("time", System.currentTimeMillis());
            JSONObject jsonObject = new JSONObject(dataMap);
            // JSON数据
            jsonArray.put(0, jsonObject);

            // 提交的数据
            final Map<String, Object> mParams = new HashMap<>();
            // Constant.UID is read directly, without the preferences fallback that getUid uses.
            mParams.put("uid", Constant.UID);
            mParams.put("data", jsonArray);

            // 提交的类型
            mParams.put("type", 2);

            // The POST runs on a plain background thread so the network call stays off the
            // caller's thread. Its result is not reported back.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    DataStatisticsUtil.submitPostData(DataStatisticsUtil.getUploadServerUrl(context), mParams, "utf-8");
                }
            }).start();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 开始下载apk文件
    static public long downloadHandler;

    /**
     * Deletes any earlier "<app name>.apk" in the public Downloads folder, then enqueues a
     * DownloadManager request that writes to that same name. A null or empty URL returns at once.
     * The request id is kept in the static downloadHandler so the next call can remove the
     * previous download first.
     */
    public static void startDownLoadApk(String url) {

        if(TextUtils.isEmpty(url)){
            return ;
        }
        String appName = QHApplication.getApplication().getString(R.string.app_name);
        try {
            // Any failure while deleting the old file is swallowed, and the download is still
            // enqueued.
            File destFileDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            String destFileName = appName + ".apk";
            String destPath = destFileDir + "/" + destFileName;
            File file = new File(destPath);
            if (file != null) {
                if (file.exists()) {
                    LogUtils.e(null, "下载文件已存在，要执行删除");
                    file.delete();
                }
            }
        } catch (Exception e) {

        }

        if (url != null) {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setAllowedOverRoaming(true);

            // The MIME type comes from the URL's extension. For example, a URL ending in ".apk"
            // maps to the Android package type; a URL with no known extension gives null.
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
            request.setMimeType(type);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, appName + ".apk");
            DownloadManager downloadManager = (DownloadManager) QHApplication.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
            try {
                // Zero means nothing has been enqueued in this process. Otherwise the earlier
                // download is removed so that only one is tracked.
                if (downloadHandler != 0) {
                    downloadManager.remove(downloadHandler);		//清除已下载的内容，重新下载
                }
                downloadHandler = downloadManager.enqueue(request);
            } catch (Exception e) {
                // A failed enqueue is logged and reported with a short toast rather than thrown.
                LogUtils.e(null, "download enqueue failed: " + e);
                Toast.makeText(QHApplication.getApplication(), R.string.start_download_fail, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Removes every ImageView whose image_cache_key tag equals key from each set in CacheUtil's
     * view map. Removal goes through the iterator so the set can be changed while it is walked.
     * Sets left empty stay in the map. key must not be null because key.equals is called on it.
     */
    public static void removeCache(String key) {
        Map<Object, Set<ImageView>> map = CacheUtil.getInstance().mViewMap;
        if (map == null || map.size() == 0) {
            return;
        }
        //循环遍历消息列表 删除对应的标识
        for (Map.Entry<Object, Set<ImageView>> entry : map.entrySet()) {
            Set<ImageView> imageViews = entry.getValue();
            Iterator<ImageView> views = imageViews.iterator();
            while (views.hasNext()) {
                ImageView imageView = views.next();
                if (imageView == null) {
                    continue;
                }
                if (key.equals(imageView.getTag(R.id.image_cache_key))) {
                    views.remove();
                }
            }
        }
    }

    /**
     * Clears the in-memory login fields, stops the NetApi login before logging out, and zeroes the
     * stored uid and account. It then dismisses all notifications and tells the video-call screen
     * to close. Afterwards getUid returns 0, because both memory and preferences hold zero.
     */
    public static void resetLoginState() {
        Constant.UID = 0;
        Constant.ACCOUNT = "";
        Constant.AUTO_LOGIN = false;//登出后跳转到登录界面，设置不自动登录
        Constant.LOGIN_STATE = 8;//登出后重置网络连接状态
        NetApi.getInstance().stopLogin();//登出前停止登录并注销回调
        NetApi.getInstance().onLogout();
        SharedPreferencesUtil.getInstance().writeSharedPreferences(QHApplication.getApplication());
        SharedPreferencesUtil.getInstance().putValue("uid", 0);
        SharedPreferencesUtil.getInstance().putValue("account", "");
        SharedPreferencesUtil.getInstance().commit();

        //退出登录时，移除相关的所有消息通知
        NotificationManager.dismissAllNotification(QHApplication.getApplication());

        //当账号退出时，通知关闭视频通话界面
        LocalBroadcastManager.getInstance(QHApplication.getApplication()).sendBroadcast(new Intent("com.selrilia.video.close"));
    }

    /**
     * 获取智能设备类型对应图片资源ID
     *
     * @param type  设备类型
     * @param style 子型号：设备类型为智能设备时有效
     * @return 图片资源ID
     */
    public static int getTypeImage(int type, int style) {
        int imageResId;
        // The style is used only for type 2. Any type or style not listed falls back to the
        // unknown icon. For example, type 2 with style 6 gives the bulb. Type 9 shares the
        // receptacle icon with type 2 style 5, and type 1026 shares the door-sensor icon with type
        // 2 style 8.
        switch (type) {
            case 0:
                imageResId = R.mipmap.ic_smartdevice_pad;
                break;
            case 2:
                // Styles 0, 3, 4 and anything above 8 all resolve to the unknown icon.
                switch (style) {
                    case 0:
                        imageResId = R.mipmap.ic_smartdevice_unkown;
                        break;
                    case 1:
                        imageResId = R.mipmap.ic_smartdevice_charge;
                        break;
                    case 2:
                        imageResId = R.mipmap.ic_smartdevice_remote;
                        break;
                    case 5:
                        imageResId = R.mipmap.ic_smartdevice_receptacle;
                        break;
                    case 6:
                        imageResId = R.mipmap.ic_smartdevice_bulb;
                        break;
                    case 7:
                        imageResId = R.mipmap.ic_smartdevice_curtain;
                        break;
                    case 8:
                        imageResId = R.mipmap.ic_smartdevice_doorsensor;
                        break;
                    default:
                        imageResId = R.mipmap.ic_smartdevice_unkown;
                        break;
                }
                break;
            case 9:
                imageResId = R.mipmap.ic_smartdevice_receptacle;
                break;
            case 1026:
                imageResId = R.mipmap.ic_smartdevice_doorsensor;
                break;
            default:
                imageResId = R.mipmap.ic_smartdevice_unkown;
                break;
        }
        return imageResId;
    }
}
