/*
 * Manages a single floating overlay bubble that stands in for the call screen while that screen is
 * in the background. One process-wide instance holds the application context and its
 * WindowManager; show inflates the bubble once and adds it as a phone-type overlay labelled for
 * audio or video, and hide removes it only while it is attached. Tapping the bubble relaunches
 * VideoActivity. checkAlertWindowsPermission tells callers whether the overlay may be added.
 */
package com.selrilia.qlink.app.main.message.chat.video;

import android.app.AppOpsManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.veldevel.lib.util.Log;

import java.lang.reflect.Method;

/**
 * 视频对讲浮窗管理类
 */
public class VideoManager {
    private static final String TAG = "VideoManager";
    private static VideoManager mInstance;
    private Context mContext;
    private WindowManager mWindowManager;
    private View mChildView;
    private TextView mTextView;

    private VideoManager(Context context) {
        // The application context is kept so that the singleton does not hold on to an activity.
        mContext = context.getApplicationContext();
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
    }

    public static VideoManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (VideoManager.class) {
                if (mInstance == null) {
                    mInstance = new VideoManager(context == null ? null : context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    /**
     * 创建浮窗布局
     */
    private void createView() {
        // Inflated with no parent, and this same view is reused on every show.
        mChildView = LayoutInflater.from(mContext).inflate(R.layout.pop_video_child, null);
        mTextView = (TextView) mChildView.findViewById(R.id.video_child_text_tv);
        mTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "VideoManager, Click");
                VideoActivity.startActivity(mContext);
            }
        });
    }

    /**
     * 创建浮窗
     *
     * @param type 视频通话显示 ”视频通话中“，语音通话显示 ”语音通话中“
     */
    public void show(int type) {
        Log.i(TAG, "show");
        if (mChildView == null) {
            createView();
        }
        // Type 11 shows the audio label, and any other type shows the video label.
        int resId = type == 11 ? R.string.qh_audio_chatting : R.string.qh_video_chatting;
        mTextView.setText(resId);
        // 设置浮窗参数
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        wmParams.type = WindowManager.LayoutParams.TYPE_PHONE; // 系统提示类型
        // Not focusable and not touch-modal, so key input and touches outside the bubble still
        // reach the windows beneath it.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        wmParams.format = PixelFormat.TRANSLUCENT;
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.gravity = Gravity.RIGHT;
        mWindowManager.addView(mChildView, wmParams);
    }

    /**
     * 隐藏浮窗
     */
    public void hide() {
        // Skips removal when the view was never created or is not attached, so hide can run before
        // show or more than once.
        if (mChildView != null && mChildView.getParent() != null) {
            mWindowManager.removeView(mChildView);
        }
    }

    public boolean checkAlertWindowsPermission() {
        int currentapiVersion = Build.VERSION.SDK_INT;
        // Below API 19, overlay permission is treated as granted.
        if (currentapiVersion < 19) {
            return true;
        }
        try {
            Object object = mContext.getSystemService(Context.APP_OPS_SERVICE);
            if (object == null) {
                return false;
            }
            // checkOp(int, int, String) is looked up by reflection; any lookup or invoke error
            // falls through to the final false.
            Method method = object.getClass().getMethod("checkOp", Integer.TYPE, Integer.TYPE, String.class);
            if (method == null) {
                return false;
            }
            Object uid = Binder.getCallingUid();
            // 24 为悬浮窗权限对应的操作码
            Object mode = method.invoke(object, 24, uid, mContext.getPackageName());
            // Only MODE_ALLOWED counts as permission, and every other mode returns false.
            return (int) mode == AppOpsManager.MODE_ALLOWED;

        } catch (Exception e) {

        }
        return false;
    }
}
