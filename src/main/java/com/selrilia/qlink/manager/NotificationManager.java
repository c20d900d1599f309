/*
 * Posts and clears the app's status-bar notifications and plays a short sound and vibration alert.
 * showChatNotification and showVideoNotification each pick the screen to open and pass it to
 * showNotification. That method uses the given id three times: as the PendingIntent request code,
 * as the notification id and, on Android O and later, as the channel id. Chat notifications use
 * the sender's uid, so a new message from the same user replaces the earlier one. The video
 * notification uses NOTIFICATION_LIVE_ID and is made ongoing.
 */
package com.selrilia.qlink.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.main.message.chat.ChatActivity;
import com.selrilia.qlink.app.main.message.chat.near.NearActivity;
import com.selrilia.qlink.app.main.message.chat.video.VideoActivity;
import com.selrilia.qlink.app.main.message.chat.zhiyin.ZhiyinActivity;
import com.selrilia.qlink.app.main.message.session.notice.NoticeActivity;

public class NotificationManager {
    /**
     * Id of the single ongoing video notification. It is negative, so it cannot clash with a chat
     * notification keyed by a positive uid.
     */
    public static final int NOTIFICATION_LIVE_ID = -1;
    /**
     * Time of the last alert that startAlarm actually played. It starts at 0, so the first call
     * always plays.
     */
    private static long mLastNotifyTime;

    private static void showNotification(Context context, int id, String ticker, String msg, Intent intent) {
        android.app.NotificationManager notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // FLAG_UPDATE_CURRENT with the id as request code means a repeat notification for the same
        // id reuses its PendingIntent and takes the new intent's extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = String.valueOf(id);
            // Creates one channel per id, named after the ticker. On Android O and later, the
            // channel's importance, lights and vibration decide how the notification behaves.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, ticker, android.app.NotificationManager.IMPORTANCE_HIGH);
            //通知的LED灯
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            //通知的标记
            notificationChannel.setShowBadge(true);
            //通知时的震动
            notificationChannel.enableVibration(true);
            //锁屏时的显示
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);

            notification = new Notification.Builder(context, channelId)
                    .setContentIntent(contentIntent)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(ticker)
                    .setContentText(msg)
                    .build();
        } else {
            Notification.Builder notificationBuilder = new Notification.Builder(context)
                    .setTicker(ticker)
                    .setSmallIcon(R.mipmap.ic_launcher);
            notificationBuilder.setContentIntent(contentIntent);
            notificationBuilder.setContentText(msg);
            notificationBuilder.setPriority(Notification.PRIORITY_MAX);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setTicker(ticker);
            notificationBuilder.setContentTitle(ticker);

            notification = notificationBuilder.build();
        }

        // For normal notifications, plain assignment replaces the builder's flags with auto-cancel
        // plus lights, and the defaults end up as DEFAULT_ALL. The live notification instead ORs
        // in FLAG_ONGOING_EVENT, keeping the builder's flags, so the user cannot swipe it away
        // while video runs.
        if (id != NOTIFICATION_LIVE_ID) {
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;

            notification.defaults = Notification.DEFAULT_LIGHTS;

            notification.defaults |= Notification.DEFAULT_SOUND;

            notification.defaults |= Notification.DEFAULT_VIBRATE;

            notification.defaults |= Notification.DEFAULT_ALL;

            notification.ledARGB = Color.BLUE;

            notification.ledOnMS = 3000;
        } else {
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
        }

        notificationManager.notify(id, notification);
    }

    /**
     * Only message types 1, 2, 4, 5, 6 and 7 map to a screen. Any other type leaves intent null,
     * and no notification is shown.
     */
    public static void showChatNotification(Context context, int uid, int msgType, String title, String content) {
        Intent intent = null;
        switch (msgType) {
            case 1:
            case 2:
            case 5:
                intent = ChatActivity.getNewIntent(context, uid, msgType);
                break;
            case 4:
                intent = new Intent(context, NoticeActivity.class);
                break;
            case 6:
                intent = ZhiyinActivity.getNewIntent(context, uid, msgType);
                break;
            case 7:
                intent = NearActivity.getNewIntent(context, uid, msgType);
                break;
        }

        if (intent != null) {
            // NEW_TASK is needed because the context may not be an Activity. Starting an activity
            // from outside an Activity task requires this flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            showNotification(context, uid, title, content, intent);
        }
    }

    public static void showVideoNotification(Context context, String ticker, String msg) {
        Intent intent = VideoActivity.getNewIntent(context);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        showNotification(context, NOTIFICATION_LIVE_ID, ticker, msg, intent);
    }

    /**
     * Takes the same id that was posted with, for example NOTIFICATION_LIVE_ID for the video
     * notification or the uid for a chat.
     */
    public static void dismissNotification(Context context, int id) {
        android.app.NotificationManager notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }

    public static void dismissAllNotification(Context context) {
        android.app.NotificationManager notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * Drops alerts that come less than a second apart. Calls at t=0 ms and t=600 ms play once, and
     * a call at t=1200 ms plays again. The check is only on elapsed time, so alerts are skipped
     * even when they come from different chats.
     */
    public static void startAlarm(Context context) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - mLastNotifyTime < 1000) {
            return;
        }
        mLastNotifyTime = currentTime;
        Uri mNotificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(context, mNotificationSound);
        if (r != null && !r.isPlaying()) {
            r.play();
        }

        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // The pattern waits 0 ms, vibrates 180 ms, pauses 80 ms and vibrates 120 ms. A repeat
        // index of -1 plays it once.
        vibrator.vibrate(new long[]{0, 180, 80, 120}, -1);
    }
}
