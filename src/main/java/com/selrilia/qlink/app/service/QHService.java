/*
 * Runs a background service that hands app-local broadcasts and native-library callbacks from
 * NetApi to DataManager on RxJava schedulers, and fans out video frames to registered listeners.
 * onCreate runs in a fixed order: on Android 8.0 and later it first posts the foreground
 * notification, then registers the receivers, then gets DataManager, sets itself as the NetApi
 * callback target and starts a looping asset on a static MediaPlayer. Pending broadcast and
 * callback work shares one CompositeDisposable, which a logout broadcast clears. A system receiver
 * refreshes the connectivity flag, triggers auto-login on reconnect and re-requests login when the
 * screen turns on.
 */
package com.selrilia.qlink.app.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.main.MainActivity;
import com.selrilia.qlink.entity.Constant;
import com.selrilia.qlink.manager.BroadcastManager;
import com.selrilia.qlink.manager.DataManager;
import com.selrilia.qlink.util.DataStatisticsUtil;
import com.selrilia.qlink.util.LogUtils;
import com.veldevel.lib.util.Log;
import com.veldevel.lib.util.NetworkUtil;
import com.veldevel.net.NetApi;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.OnErrorNotImplementedException;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.reactivestreams.Subscription;

/**
 * The three listener interfaces are the hooks that initData registers with NetApi and the media
 * player, so native results, video frames and prepare events all arrive here.
 */
public class QHService extends Service implements NetApi.ShowVideoListener, NetApi.ShowRecvListener, MediaPlayer.OnPreparedListener {

    private static final String TAG = "QHService";

    private DataManager mDataManager;

    private NetApi mNetApi = NetApi.getInstance();
    /**
     * onBind returns this binder, so a client bound in the same process reaches the service
     * through getQhService and can register video listeners.
     */
    private final VideoBinder mBinder = new VideoBinder();
    /**
     * A plain ArrayList with no duplicate check, so a listener added twice gets each frame twice.
     */
    private List<VideoDataUpdateListener> mListenerList = new ArrayList<>();
    /**
     * Tracks in-flight handler work; clear() on logout disposes all of it, and the container stays
     * usable for later additions.
     */
    private final CompositeDisposable mDisposable = new CompositeDisposable();
    /**
     * Registered only with LocalBroadcastManager in initReceiver, so it sees only app-local
     * broadcasts whose actions are in that filter.
     */
    private BroadcastReceiver mServiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            if ("com.selrilia.lib.app.logout".equals(action)) {
                Log.i(TAG, "数据重置");
                mDisposable.clear();
            } else {
                // The empty Flowable emits nothing; the handler runs as a side effect of
                // subscribing, on the chosen scheduler. The download response goes to the main
                // thread and every other action goes to the io pool.
                Disposable disposable = Flowable.empty().doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        mDataManager.receiverHandler(context, intent);
                    }
                }).subscribeOn("com.selrilia.qlink.file.download.response".equals(action) ? AndroidSchedulers.mainThread() : Schedulers.io()).subscribe();
                mDisposable.add(disposable);
            }
        }
    };
    /*播放背景音乐*/
    public static MediaPlayer mediaPlayer = new MediaPlayer();

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate: 后台启动");

        // Runs first so that, on Android 8.0 and later, the service is in the foreground before
        // receivers and data are set up.
        showNotification();

        initReceiver();

        initData();

    }

    private void initReceiver() {
        // 业务广播注册
        IntentFilter filter = new IntentFilter();
        // 登录
        filter.addAction("com.selrilia.qlink.login.request");
        // 自动登录
        filter.addAction("com.selrilia.qlink.auto.login.request");
        // 文件下载
        filter.addAction("com.selrilia.qlink.file.download.request");
        filter.addAction("com.selrilia.qlink.file.download.response");
        // 文件上传
        filter.addAction("com.selrilia.qlink.file.upload.request");
        filter.addAction("com.selrilia.qlink.file.upload.response");
        // 发送消息
        filter.addAction("com.selrilia.qlink.send.message.request");
        filter.addAction("com.selrilia.qlink.resend.message.request");
        filter.addAction("com.selrilia.qlink.relay.send.message.request");
        // 获取用户信息
        filter.addAction("com.selrilia.qlink.get.user.info.request");
        filter.addAction("com.selrilia.qlink.get.user.info.response");
        // 添加好友
        filter.addAction("com.selrilia.qlink.add.friend.request");
        // 获取群信息
        filter.addAction("com.selrilia.qlink.get.group.info.request");
        filter.addAction("com.selrilia.qlink.get.group.info.response");
        // 获取好友列表
        filter.addAction("com.selrilia.qlink.get.friend.request");
        // 添加朋友
        filter.addAction("com.selrilia.qlink.add.be.friend.request");
        //扫码加群
        filter.addAction("com.selrilia.qlink.join.group.by.qrcode.request");
        //接收分享消息
        filter.addAction("com.selrilia.qlink.get.share.robot.request");
        LocalBroadcastManager.getInstance(this).registerReceiver(mServiceReceiver, filter);

        // 系统广播注册
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter1.addAction(Intent.ACTION_LOCALE_CHANGED);
        filter1.addAction(Intent.ACTION_USER_PRESENT);
        filter1.addAction(Intent.ACTION_SCREEN_ON);
        // The system actions need the context's own registerReceiver, because
        // LocalBroadcastManager delivers only broadcasts sent inside the app.
        registerReceiver(mSystemReceiver, filter1);
    }

    private void initData() {
        // DataManager is fetched before the NetApi listeners are set, because showRecv passes
        // every callback to it.
        mDataManager = DataManager.getInstance(this);
        // 初始化音视频相关回调
        mNetApi.setVideoListener(this);
        mNetApi.setrListener(this);
        // 自动初始化Lib
        mDataManager.autoInitLib();
        // 播放后台保活音乐
        AssetFileDescriptor fileDescriptor = null;
        try {
            fileDescriptor = getAssets().openFd("mute.mp3");
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // reset() puts the shared player back into its idle state, so setDataSource is allowed
            // even after an earlier use.
            if (mediaPlayer != null) {
                mediaPlayer.reset();
            }
            mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
                    fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            // MediaPlayer does not need the descriptor kept open once setDataSource returns, so it
            // is closed right away.
            fileDescriptor.close();
            mediaPlayer.setLooping(true);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            // Preparation finishes asynchronously, and onPrepared then starts playback.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // On any setup failure the asset descriptor is closed if it was opened, and the close
            // error is ignored.
            if (fileDescriptor != null) {
                try {
                    fileDescriptor.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private void startNotification() {
        Intent i = new Intent("tasker.notification");
        i.putExtra("type", "script_start");
        // Each PendingIntent uses its own request code (1, 2, 3), so the system keeps them apart
        // even though they share one Intent whose type extra changes between calls.
        PendingIntent start = PendingIntent.getBroadcast(this, 1, i, PendingIntent.FLAG_UPDATE_CURRENT);

        i.putExtra("type", "script_pause");
        PendingIntent pause = PendingIntent.getBroadcast(this, 2, i, PendingIntent.FLAG_UPDATE_CURRENT);

        i.putExtra("type", "script_restart");
        PendingIntent restart = PendingIntent.getBroadcast(this, 3, i, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent mainIntent = new Intent(this, MainActivity.class);
        // Request code 3 matches the restart broadcast, but activity and broadcast PendingIntents
        // are separate kinds, so they do not replace each other.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 3, mainIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Only showNotification calls this, and only on Android 8.0 and later, so the builder
        // branch below always runs.
        Notification notification = new Notification();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 支持8.0新特性
            String id = "com.selrilia.qlink";
            String name = id;
            // Low importance with lights, vibration and sound all turned off keeps the channel
            // silent.
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            mChannel.enableLights(false);
            mChannel.enableVibration(false);
            mChannel.setVibrationPattern(new long[]{0});
            mChannel.setSound(null, null);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE) ;
            mNotificationManager.createNotificationChannel(mChannel);
            Notification.Builder builder = new Notification.Builder(QHService.this, id).setContentIntent(contentIntent)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentText(getString(R.string.life_status_running));
            notification = builder.build();
        }
        // Assigning flags replaces the flags the builder set, making the notification ongoing and
        // not clearable by the user.
        notification.flags = Notification.FLAG_ONGOING_EVENT
                | Notification.FLAG_FOREGROUND_SERVICE | Notification.FLAG_NO_CLEAR;
        notification.icon = R.mipmap.ic_launcher;
        // The notification id must be non-zero for startForeground, hence 1.
        startForeground(1, notification);
    }

    private void showNotification() {
        // 只有8.0及以上需要
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startNotification();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // Starts the shared static player once prepareAsync in initData completes.
        mediaPlayer.start();
    }

    @Override
    public void showRecv(final int cmd, final int result, final Object obj, final long sessionID) {
        Flowable flowable = Flowable.empty().doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription subscription) throws Exception {
                mDataManager.recvHandler(cmd, result, obj, sessionID);
            }
        });

        // Every command in both lists goes to the one shared Schedulers.single() thread, so their
        // handlers run one at a time in arrival order. For example, cmd 80 queued after cmd 22
        // waits for it. Every other command gets its own new thread, so no order holds among them.
        switch (cmd) {
            case 22:
            case 23:
            case 24:
            case 104:
            case 106:
            case 107:
            case 118:
            case 119:
            case 132:
                flowable = flowable.subscribeOn(Schedulers.single());
                break;
            case 78:
            case 79:
            case 80:
            case 81:
            case 82:
            case 83:
            case 84:
            case 85:
            case 86:
            case 87:
                flowable = flowable.subscribeOn(Schedulers.single());
                break;
            default:
                flowable = flowable.subscribeOn(Schedulers.newThread());
                break;
        }
        // The subscriber removes itself from mDisposable when the work ends, so the container does
        // not keep growing, and it passes errors to the global RxJava error handler.
        DisposableSubscriber<Object> disposable = new DisposableSubscriber<Object>() {
            @Override
            public void onNext(Object o) {
            }

            @Override
            public void onError(Throwable t) {
                mDisposable.delete(this);
                RxJavaPlugins.onError(new OnErrorNotImplementedException(t));
            }

            @Override
            public void onComplete() {
                mDisposable.delete(this);
            }
        };
        // 加入消息管理器
        mDisposable.add(disposable);
        flowable.subscribe(disposable);

        // Runs on the calling thread right after scheduling, whatever the handler does; for
        // example, cmd 22 with result 3 records "cmd:22 error:3" under category 6.
        if (result != 0) DataStatisticsUtil.writeErrorToDB(6,String.format(Locale.getDefault(), "cmd:%d error:%d", cmd, result));
    }

    @Override
    public void showVideo(int handle, byte[] data, int len,
                          int width, int height, int sec, int type) {
        // Logs every frame at error level with its handle, size, dimensions and type.
        android.util.Log.e("videodata",
                "收到视频数据"
                + " handle=" + handle + ",len=" + len
                + ",width=" + width + ",height=" + height
                + ",sec=" + sec + ",type=" + type);

        // Null entries are skipped; each frame is delivered synchronously on the thread that calls
        // showVideo.
        for (VideoDataUpdateListener listener : mListenerList){
            if(listener != null)
                listener.receiveVideoData(handle, data, len, width, height, sec, type);
        }
    }
    /**
     * 保存回调
     *
     * @param listener 回调对象
     */
    public void setVideoDataUpdateListener(VideoDataUpdateListener listener) {
        // Logs the list size before the add.
        LogUtils.e(null, "ListenercurrentSize=" + mListenerList.size());
        mListenerList.add(listener);
    }

    /**
     * 移除回调
     *
     * @param listener 回调对象
     */
    public void removeVideoDataListener(VideoDataUpdateListener listener) {
        // Removes the first equal entry, and does nothing if the listener is not present.
        mListenerList.remove(listener);
    }
    /**
     * Implemented by consumers of decoded video frames; the arguments pass through from NetApi
     * unchanged.
     */
    public interface VideoDataUpdateListener {
        void receiveVideoData(int handle, byte[] data, int len, int width, int height, int sec, int type);
    }


    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy: 后台关闭");
        // 注销广播
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mServiceReceiver);
        unregisterReceiver(mSystemReceiver);
        // 释放资源
        mDataManager.close();
        // Stops and releases the player, then stores a fresh instance, so the static field holds
        // an idle player that a later initData can reset and reuse.
        if (null != mediaPlayer) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = new MediaPlayer();
        }
        super.onDestroy();
    }

    /**
     * 系统广播监听器
     */
    private  BroadcastReceiver mSystemReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // 网络状态改变广播
                Constant.IS_CONNECT = NetworkUtil.isConnected(QHService.this);
                Log.i(TAG, "网络状态=" + Constant.IS_CONNECT);
                // Only a connected state re-initialises the library and starts auto-login; a
                // disconnect just updates the flag.
                if (Constant.IS_CONNECT) {
                    // 触发自动登录
                    mDataManager.autoInitLib();
                    mDataManager.autoLogin();
                }
                // Sent on every connectivity change, whether connected or not.
                BroadcastManager.sendNetWorkStatus(context);
            } else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
                mDataManager.changeLanguage();
            } else if (Intent.ACTION_USER_PRESENT.equals(action) || Intent.ACTION_SCREEN_ON.equals(action)) {
                LogUtils.d(TAG, action + "->ACTION_USER_PRESENT  isInitLib:" + NetApi.getInstance().isInitLib() + "  isLogin:" + NetApi.getInstance().getLoginStatus());
                // 保活检查
                if (NetApi.getInstance().getLoginStatus() == 0 && Constant.UID != -1) {
                    BroadcastManager.sendAction(QHService.this, "com.selrilia.qlink.auto.login.request");
                }
            }
        }
    };

    /**
     * A Binder subclass whose only job is to return the enclosing service instance.
     */
    public class VideoBinder extends Binder {
        public QHService getQhService() {
            return QHService.this;
        }
    }
}
