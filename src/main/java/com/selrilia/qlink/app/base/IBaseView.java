package com.selrilia.qlink.app.base;

import android.support.annotation.StringRes;

/**
 * Function: Declare the operation result(Mainly reflects to presenter)
 */

public interface IBaseView {
    /**
     * Presenters report results through these; the view decides how to show them.
     */
    void onSuccess();

    void onFailed(@StringRes int errorResId);

    void onFailed(String error);

    void showMsg(@StringRes int msgResId);

    void showMsg(String msg);
}
