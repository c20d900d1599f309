/*
 * Shows a full-screen splash layout and, while a cached welcome picture is enabled and the current
 * time falls inside its stored start/end window, draws that picture in place of the default. The
 * picture and its window come from shared preferences that SplashPresenter fills in. initView sets
 * up the window, clears all notifications and closes itself when the task was only brought to the
 * front. initData creates the presenter and starts it once storage permission is held, and
 * permission results are passed back to it. The presenter calls onSuccess after it opens the next
 * screen, and the splash then finishes.
 */
package com.selrilia.qlink.app.splash;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.app.main.life.util.DateUtil;
import com.selrilia.qlink.util.FileUtil;
import com.selrilia.qlink.util.PermissionRequestUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.lib.util.SharedPreferencesUtil;

import java.io.File;

/**
 * 启动界面
 */
public class SplashActivity extends BaseActivity {

    private static final String TAG = "SplashActivity";

    private SplashPresenter mPresenter;//presenter

    private ImageView imageView;

    @Override
    public void initView() {
        Log.i(TAG, "initView-start");

        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        // Only on KitKat is the status bar made translucent and covered by a white view.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            setStatusBarColor();
        }
        initWindow(R.color.white);

        // This runs after setContentView because checkDate looks up the image view in this layout.
        checkDate();

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        manager.cancelAll();

        // If the task was only brought back to the front, the splash closes instead of running the
        // startup flow again over it.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        }
        Log.i(TAG, "initView-end");
    }

    /**
     * Dates are stored as three '-'-separated numbers. An empty default splits into one part, so
     * the length check fails and null is returned. A path is returned only when enabled is 1, the
     * current time is strictly between the start and end midnights, and the file exists.
     */
    public String getWelcomImage() {
        SharedPreferencesUtil sharedPreferencesUtil = SharedPreferencesUtil.getInstance();
        sharedPreferencesUtil.readSharedPreferences(this);
        int enabled = sharedPreferencesUtil.getValue("welcome_enabled", 0);
        String start = sharedPreferencesUtil.getValue("welcome_start", "");
        String[] startTime = start.split("-");
        String end = sharedPreferencesUtil.getValue("welcome_end", "");
        String[] endTime = end.split("-");
        if (endTime.length > 2 && startTime.length > 2) {
            long currentTime = System.currentTimeMillis();
            long startTimeStamp = DateUtil.date2TimeStamp(Integer.parseInt(startTime[0]), Integer.parseInt(startTime[1]), Integer.parseInt(startTime[2]), 0, 0);
            long endTimeStamp = DateUtil.date2TimeStamp(Integer.parseInt(endTime[0]), Integer.parseInt(endTime[1]), Integer.parseInt(endTime[2]), 0, 0);
            if (enabled == 1 && currentTime > startTimeStamp && currentTime < endTimeStamp) {
                // The file is named from the start value, so it resolves to the same file the
                // presenter downloaded for that window.
                String path = FileUtil.getWelcomPage(this, start);
                if (new File(path).exists()) {
                    return path;
                }
            }
        }
        return null;
    }

    public void checkDate() {
        String path = getWelcomImage();
        if (path != null) {
            Bitmap bitmap = null;
            imageView = (ImageView) findViewById(R.id.imageView7);
            if (imageView != null) {
                bitmap = decodeBitmap(path,this);
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * Decodes in two passes, first reading only the size and then decoding with a subsample
     * factor.
     */
    public static Bitmap decodeBitmap(String path, Context context) {
        BitmapFactory.Options op = new BitmapFactory.Options();
        // inJustDecodeBounds如果设置为true,仅仅返回图片实际的宽和高,宽和高是赋值给opts.outWidth，opts.outHeight;
        op.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, no pixels are loaded and only outWidth and outHeight are
        // filled in.
        BitmapFactory.decodeFile(path, op); // 获取尺寸信息
        // 获取比例大小
        int screenHeight = ScreenUtil.getScreenHeight(context);
        // Integer division truncates, so an image 1.9 times the screen width gives a ratio of 1
        // and is not reduced.
        int wRatio = op.outWidth / ScreenUtil.getScreenWidth(context);
        int hRatio = op.outHeight / screenHeight;
        // 如果超出屏幕大小，则按较大的比例缩小
        int sampleSize = 1;
        // The larger ratio wins when it is above 1. For example, a 2160x3840 image on a 1080x1920
        // screen gives ratios 2 and 2, so sampleSize is 2.
        if (hRatio >= wRatio && hRatio > 1) {
            sampleSize = hRatio;
        } else if (wRatio >= hRatio && wRatio > 1) {
            sampleSize = wRatio;
        }
        op.inJustDecodeBounds = false;
        op.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, op);
    }

    /**
     * The translucent flag lets the content draw under the status bar. A white view of the status
     * bar's height, pinned to the top of the decor view, then colours that strip.
     */
    private void setStatusBarColor() {
        Window window = getWindow();
        //透明状态栏
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        //在状态栏位置添加一个白色的视图
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        View statusBarView = new View(window.getContext());
        int statusBarHeight = getStatusBarHeight(window.getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        params.gravity = Gravity.TOP;
        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(getResources().getColor(R.color.white));//通知栏所需颜色
        decorView.addView(statusBarView);
    }

    // 获取系统状态栏高度
    private static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource is missing, and the height then falls back to
        // 0.
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Log.i(TAG, "initView");
        // The presenter is created before the permission check so that onRequestPermissionsResult
        // can always forward to it.
        mPresenter = new SplashPresenter(this, this);

        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        //版本
        if (PermissionRequestUtil.judgePermissionOver23(this, permissions, 1002)) {
            mPresenter.init();
        }
    }

    @Override
    public void initReceiver() {
    }

    @Override
    public void initListener() {
    }

    @Override
    protected void saveData(Bundle outState) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mPresenter.solvePermissionRequest(requestCode, grantResults);
    }

    @Override
    public void onSuccess() {
        super.onSuccess();
        // Removes the splash from the back stack once the presenter has chosen the next screen or
        // reported a denial.
        finish();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
        System.gc();
    }

}
