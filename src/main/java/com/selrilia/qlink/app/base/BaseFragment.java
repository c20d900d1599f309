/*
 * Base fragment that builds its view through subclass hooks in a fixed order and supplies shared
 * title, toast, loading-dialog and result handling. onCreateView calls readData, initView, looks
 * up the optional header views, then calls initListener, initReceiver and initData, and
 * onSaveInstanceState hands the bundle to saveData. onSuccess and onFailed both close the loading
 * dialog and hide the keyboard, and onFailed then shows the error as a toast.
 */
package com.selrilia.qlink.app.base;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.veldevel.lib.util.KeyboardUtil;
import com.veldevel.lib.util.ToastUtil;
import com.veldevel.lib.view.CustomProgressDialog;

/**
 * Function: Fragment基类
 */

public abstract class BaseFragment extends Fragment implements IBaseView {

    /**
     * Runtime class name of the subclass, so each fragment logs under its own name.
     */
    protected final String TAG = getClass().getSimpleName();

    protected View mBaseView;
    protected View mHeaderLayout;
    private TextView mTitleView;
    private Dialog mDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs first so restored values are ready before the view and data hooks use them; the
        // bundle is null on a fresh start.
        readData(savedInstanceState);
        mBaseView = initView(inflater, container);
        // Both header lookups give null when the layout lacks these ids; setTitleText checks for
        // that.
        mTitleView = (TextView) mBaseView.findViewById(R.id.header_title_tv);
        mHeaderLayout = mBaseView.findViewById(R.id.header_layout);
        initListener();
        initReceiver();
        // Last, so it can rely on views and listeners already being set up.
        initData();
        return mBaseView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveData(outState);
    }

    /**
     * 初始化View
     */
    protected abstract View initView(LayoutInflater inflater, ViewGroup container);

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
    protected abstract void initData();

    /**
     * 读取数据
     */
    protected abstract void readData(Bundle bundle);

    /**
     * 保存数据
     */
    protected abstract void saveData(Bundle bundle);

    /**
     * 设置标题
     */
    protected void setTitleText(CharSequence charSequence) {
        if (mTitleView != null) {
            mTitleView.setVisibility(View.VISIBLE);
            mTitleView.setText(charSequence);
        }
    }

    /**
     * 显示提示信息
     */
    protected void showToast(CharSequence charSequence) {
        // Drops the toast when the fragment is detached or hidden, so late results never reach a
        // null activity.
        if (getActivity() != null && isVisible()) {
            ToastUtil.show(getActivity(), charSequence);
        }
    }

    /**
     * 显示加载动画
     */
    public void showDialog() {
        if (getActivity() == null || getActivity().isFinishing())
            return;
        // Created once per fragment and reused by later calls.
        if (mDialog == null) {
            mDialog = CustomProgressDialog.create(getActivity(), "");
        }
        // The isShowing check makes repeated calls harmless.
        if (!mDialog.isShowing())
            mDialog.show();
    }

    /**
     * 取消动画
     */
    public void dismissDialog() {
        if (mDialog != null && mDialog.isShowing())
            mDialog.dismiss();
    }

    @Override
    public void onSuccess() {
        dismissDialog();
        if (getActivity() != null)
            KeyboardUtil.hideSoftInput(getActivity());
    }

    @Override
    public void onFailed(String error) {
        // Reuses onSuccess to close the dialog and keyboard before the message appears.
        onSuccess();
        showMsg(error);
    }

    @Override
    public void onFailed(@StringRes int resId) {
        onFailed(getString(resId));
    }

    @Override
    public void showMsg(String msg) {
        showToast(msg);
    }

    @Override
    public void showMsg(@StringRes int resId) {
        showMsg(getString(resId));
    }

    @Override
    public void onDestroyView() {
        // Closes the dialog before the view goes away so it does not outlive the fragment's
        // window.
        dismissDialog();
        super.onDestroyView();
    }
}
