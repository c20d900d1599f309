/*
 * Abstract base for the app's activities. onCreate runs a fixed setup order: it refreshes the
 * language flags, lets the subclass build its views, applies the status bar, finds the shared
 * title and tip views, lets the subclass add listeners, receivers and data, and finally registers
 * a local receiver for connectivity, finish and logout actions. A visibility flag kept from
 * onStart to onStop drops toasts while the activity is hidden. The IBaseView callbacks dismiss the
 * shared loading dialog, hide the keyboard and show errors as toasts.
 */
package com.selrilia.qlink.app.base;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrilia.qlink.QHApplication;
import com.selrilia.qlink.R;
import com.selrilia.qlink.app.common.account.auth.AuthLoginActivity;
import com.selrilia.qlink.app.common.account.login.LoginActivity;
import com.selrilia.qlink.app.splash.SplashActivity;
import com.selrilia.qlink.entity.Constant;
import com.selrilia.qlink.manager.BroadcastManager;
import com.selrilia.qlink.manager.StatusBarCompat;
import com.veldevel.lib.util.KeyboardUtil;
import com.veldevel.lib.util.ToastUtil;
import com.veldevel.lib.view.CustomProgressDialog;

/**
 * Function: 基类
 */

public abstract class BaseActivity extends FragmentActivity implements IBaseView {

    /**
     * Looked up on the decor view and hidden during init; it stays null when the subclass layout
     * has no tip_layout.
     */
    protected LinearLayout mTipLayout;
    private Dialog mDialog;
    /**
     * True from onStart until onStop and again as soon as a result arrives; showToast shows
     * nothing while it is false.
     */
    private boolean mIsVisible = true;
    /**
     * Defaults to false; when set, onPause cancels any visible toast.
     */
    private boolean mIsCanCancelToast = false;
    /**
     * Read when the dialog is first created and pushed to an existing dialog by
     * setIsCanCancelDialog.
     */
    private boolean mIsCanCancelDialog = true;
    private TextView mTitleView;
    protected View mBaseView;

    public boolean isVisible() {
        return mIsVisible;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Refreshed before init so that views and data built by the subclass see the current
        // language-dependent constants.
        QHApplication.getApplication().onKoChange();
        init(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        QHApplication.getApplication().checkService();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cancelToast();
    }

    private void cancelToast() {
        if (mIsCanCancelToast) {
            ToastUtil.cancelToast();
        }
    }

    public void setIsCanCancelDialog(boolean isCanCancelDialog) {
        this.mIsCanCancelDialog = isCanCancelDialog;
        if (mDialog != null)
            mDialog.setCancelable(mIsCanCancelDialog);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mIsVisible = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mIsVisible = false;
    }

    public void setCanCancelToast(boolean isCanCancelToast) {
        this.mIsCanCancelToast = isCanCancelToast;
    }

    /**
     * 获取屏幕标题内容
     */
    public TextView getTitleView() {
        return mTitleView;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        saveData(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Marks the activity visible as soon as a result is delivered, so toasts raised while
        // handling the result are not dropped.
        mIsVisible = true;
    }

    /**
     * 初始化信息
     */
    private void init(Bundle savedInstanceState) {
        // initView must come first, because the title and tip lookups below only find views once
        // the subclass has set its content.
        initView();
        initWindow();
        mBaseView = getWindow().getDecorView();
        mTitleView = (TextView) findViewById(R.id.header_title_tv);
        mTipLayout = (LinearLayout) mBaseView.findViewById(R.id.tip_layout);
        if (mTipLayout != null)
            mTipLayout.setVisibility(View.GONE);
        initListener();
        initReceiver();
        initData(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction("com.selrilia.lib.app.finish");
        intentFilter.addAction("com.selrilia.lib.app.logout");
        // The receiver is registered only after initData, so these actions are not handled during
        // setup. Because it uses LocalBroadcastManager, the connectivity action reaches it only
        // when posted inside the app, not directly from the system.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBaseReceiver, intentFilter);
        //设置默认音量控制
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        BroadcastManager.sendNetWorkStatus(this);
    }

    public void initWindow() {
        StatusBarCompat.compat(this);
    }

    public void initWindow(@ColorRes int color) {
        StatusBarCompat.compat(this, getResources().getColor(color));
    }

    /**
     * A finish action closes every registered activity. A logout action closes all of them except
     * the splash, login and auth login screens, which stay open and reset the login, user and chat
     * room constants instead. A connectivity action updates the tip text from Constant.IS_CONNECT
     * but does not change whether the tip is visible.
     */
    private BroadcastReceiver mBaseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.selrilia.lib.app.finish".equals(action)) {
                finish();
            } else if ("com.selrilia.lib.app.logout".equals(action)) {
                if (BaseActivity.this instanceof SplashActivity || BaseActivity.this instanceof LoginActivity ||
                        BaseActivity.this instanceof AuthLoginActivity) {
                    Constant.LOGIN_STATE = 0;
                    Constant.UID = -1;
                    Constant.CHAT_ROOM_ID = -1;
                } else {
                    finish();
                }
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                TextView textView = (TextView) findViewById(R.id.tip_tv);
                if (textView != null) {
                    int titleMsg = R.string.qh_none_content;
                    if (!Constant.IS_CONNECT) {
                        titleMsg = R.string.error_msg_410010;
                    }
                    textView.setText(titleMsg);
                }
            }
        }
    };

    /**
     * 初始化View
     */
    protected abstract void initView();

    /**
     * 对控件初始化事件设置
     */
    protected abstract void initListener();

    /**
     * 初始化广播
     */
    protected abstract void initReceiver();

    /**
     * 初始化信息
     */
    protected abstract void initData(Bundle savedInstanceState);

    /**
     * 保存数据
     */
    protected abstract void saveData(Bundle outState);

    /**
     * 显示提示信息
     */
    protected void showToast(CharSequence charSequence) {
        if (mIsVisible) {
            ToastUtil.show(this, charSequence);
        }
    }

    /**
     * 显示加载动画
     */
    protected void showDialog() {
        showDialog("");
    }

    /**
     * 根据传入的内容显示加载动画内容
     */
    protected void showDialog(String msg) {
        // Returns without creating the dialog once the activity is finishing or destroyed.
        if (this == null || isFinishing() || isDestroyed())
            return;
        // The dialog is built only once, so its message comes from the first call: showDialog("A")
        // and later showDialog("B") still show A.
        if (mDialog == null) {
            mDialog = CustomProgressDialog.create(this, msg);
            mDialog.setCancelable(mIsCanCancelDialog);
        }
        if (mDialog != null && !mDialog.isShowing())
            mDialog.show();
    }

    /**
     * 取消动画
     */
    protected void dismissDialog() {
        if (mDialog != null && mDialog.isShowing())
            mDialog.dismiss();
    }


    /**
     * 快速启动Activity
     */
    public void startActivity(Class<?> clazz) {
        startActivity(new Intent(this, clazz));
    }

    /**
     * 返回上级页面
     */
    public void onBack(View view) {
        // The keyboard is hidden before finishing so it does not stay on screen over the previous
        // page.
        KeyboardUtil.hideSoftInput(this);
        finish();
    }

    /**
     * 设置标题
     */
    protected void setTitleText(CharSequence charSequence) {
        // Does nothing when the layout has no header_title_tv view; otherwise the title is also
        // made visible.
        if (mTitleView != null) {
            mTitleView.setVisibility(View.VISIBLE);
            mTitleView.setText(charSequence);
        }
    }

    /**
     * 设置标题
     */
    protected void setTitleText(@StringRes int resId) {
        setTitleText(getString(resId));
    }

    /**
     * 获取标题内容
     */
    protected String getTitleText() {
        // Returns an empty string when there is no title view.
        return mTitleView != null ? mTitleView.getText().toString() : "";
    }

    @Override
    public void onSuccess() {
        dismissDialog();
        KeyboardUtil.hideSoftInput(this);
    }

    @Override
    public void onFailed(String error) {
        // The error toast goes through showToast, so it is dropped if the activity is no longer
        // visible.
        dismissDialog();
        KeyboardUtil.hideSoftInput(this);
        showMsg(error);
    }

    @Override
    public void onFailed(@StringRes int resId) {
        onFailed(getString(resId));
    }

    @Override
    public void showMsg(String error) {
        showToast(error);
    }

    @Override
    public void showMsg(@StringRes int resId) {
        showMsg(getString(resId));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar home button behaves like the system back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed and the receiver unregistered on every destroy, so neither
        // outlives the activity.
        dismissDialog();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBaseReceiver);
        setContentView(R.layout.empty_view);
    }
}
