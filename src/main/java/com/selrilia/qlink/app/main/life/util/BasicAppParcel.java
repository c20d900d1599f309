package com.selrilia.qlink.app.main.life.util;

import android.content.Intent;

/**
 * One app grid cell of the life page with the screen its tap opens.
 */
public class BasicAppParcel {
    private Intent mIntent;

    public BasicAppParcel(Intent intent) {
        mIntent = intent;
    }

    public Intent getmIntent() {
        return mIntent;
    }

    @Override
    public String toString() {
        return "BasicAppParcel{" + (mIntent == null ? null : mIntent.getComponent()) + "}";
    }
}
