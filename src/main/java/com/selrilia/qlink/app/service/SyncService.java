/*
 * Hosts a sync adapter that the system binds to through onBind. Each sync run notifies
 * AccountProvider's URI, reads the saved uid from shared preferences and, when NetApi reports
 * login status 0 and a uid is saved, sends the auto-login broadcast twice, two seconds apart. One
 * adapter per process is kept in a static field and created lazily under a lock. A static helper
 * checks whether a service with a given class name is running.
 */
package com.selrilia.qlink.app.service;

import android.accounts.Account;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.selrilia.qlink.entity.Constant;
import com.selrilia.qlink.manager.BroadcastManager;
import com.veldevel.lib.util.Log;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.net.NetApi;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

// define the service
public class SyncService extends Service {

    /**
     * Static, so every SyncService instance in the process shares the one adapter.
     */
    private static SyncAdapter sSyncAdapter = null;

    /**
     * Guards the lazy creation in createAdapter, which both onCreate and onBind call.
     */
    private static final Object sSyncAdapterLock = new Object();

    private String TAG = "SyncService";
    /**
     * Created on the thread that constructs the service, so posted runnables run on that thread's
     * looper.
     */
    Handler handler = new Handler();


    /**
     * A non-static inner class, so it uses the service's TAG, handler and application context.
     */
    class SyncAdapter extends AbstractThreadedSyncAdapter{
        public SyncAdapter(Context context, boolean autoInitialize) {
            super(context, autoInitialize);
        }

        @Override
        public void onPerformSync(Account account, Bundle extras,
                                  String authority, ContentProviderClient provider,
                                  SyncResult syncResult) {
            Log.i(TAG,"SyncAdapter->onPerformSync"+" 数据同步");
            // The null observer notifies all observers of the URI, and false keeps this change
            // from requesting another network sync.
            getContext().getContentResolver().notifyChange(AccountProvider.CONTENT_URI,null,false);

            Date dt = new Date();
            // Formats the hour and minute as "HH-MM"; for example, 9:05 gives "09-05".
            String iCurrentTime = String.format(Locale.CANADA,"%02d-%02d", dt.getHours(), dt.getMinutes());
            String login_phone;
            int uid;
            int status = NetApi.getInstance().getLoginStatus();
            Log.i(TAG,"SyncAdapter->login->status:"+status);
            SharedPreferencesUtil preferences = SharedPreferencesUtil.getInstance();
            // Nothing happens after this point when no preferences instance exists.
            if (preferences != null) {
                preferences.readSharedPreferences(getApplicationContext());
                login_phone = preferences.getValue("user", "");
                // Defaults to 0 when no uid is saved, and 0 blocks the login request below.
                uid = preferences.getValue("uid", 0);
                Log.i(TAG,"SyncAdapter->login->status:"+status+" uid:"+uid);
                if (status == 0 && uid != 0 ) {
                    if (status == 0) {
                        Log.i("LoginNetManager","SyncAdapter->isServiceRunning->status:"+"starting");
                        Constant.AUTO_LOGIN =true;
                        BroadcastManager.sendAction(getApplicationContext(),"com.selrilia.qlink.auto.login.request");

                        // Sends the same request again 2000 ms later on the handler's thread.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("LoginNetManager","SyncAdapter->isServiceRunning->status:"+"starting");
                                Constant.AUTO_LOGIN =true;
                                BroadcastManager.sendAction(getApplicationContext(),"com.selrilia.qlink.auto.login.request");
                            }
                        },2*1000);
                        Log.i(TAG,"SyncAdapter->isServiceRunning->status:"+"starting");
                    }
                }
            }
        }
    }

    private void createAdapter() {
        synchronized (sSyncAdapterLock) {
            if(sSyncAdapter == null){
                Log.d(TAG,"SyncAdapter->createAdapter ");
                // Built with the application context, and autoInitialize set to true.
                sSyncAdapter = new SyncAdapter(getApplicationContext(),true);
            }
        }
    }

    @Override
    public void onCreate() {
        Log.d(TAG,"SyncAdapter->onCreate ");
        createAdapter();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG,"SyncAdapter->onBind ");
        createAdapter();
        // createAdapter runs again here so the shared adapter exists even when onBind arrives
        // first.
        return sSyncAdapter.getSyncAdapterBinder();
    }


    /**
     * 判断服务进程是否已启动
     * @param context 上下文
     * @param fullClassName 完整类名
     * @return boolean 进程是否运行
     */
    public static boolean isServiceRunning(Context context, String fullClassName) {
        // Null or empty names return false without querying ActivityManager.
        if ("".equals(fullClassName) || fullClassName == null) {
            return false;
        } else {
            ActivityManager manager = (ActivityManager) context.
                    getSystemService(Context.ACTIVITY_SERVICE);
            // Only the first 30 running services are checked.
            ArrayList<RunningServiceInfo> runningTaskInfos = (ArrayList<RunningServiceInfo>) manager.
                    getRunningServices(30);

            for (int i = 0; i < runningTaskInfos.size(); i++) {
                // Compares the exact class name of each running service with the given name.
                if (runningTaskInfos.get(i).service.getClassName().
                        toString().equals(fullClassName)) {
                    return true;
                }
            }
            return false;
        }
    }
}
