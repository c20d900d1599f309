/*
 * Presenter for the message screen; it only passes the context on to BasePresenter.
 */
package com.selrilia.qlink.app.main.message;

import android.content.Context;

import com.selrilia.qlink.app.base.BasePresenter;

/**
 * 消息Presenter
 */

public class MessagePresenter extends BasePresenter {

    private static final String TAG = "MessagePresenter";

    public MessagePresenter(Context context) {
        super(context);
    }
}
