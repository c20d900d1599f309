// Stand-in for com.veldevel.lib.util.ToastUtil from the maker's util library (not served):
// one toast at a time.
package com.veldevel.lib.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    private static Toast sToast;

    public static void show(Context context, CharSequence text) {
        cancelToast();
        sToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        sToast.show();
    }

    public static void cancelToast() {
        if (sToast != null) {
            sToast.cancel();
            sToast = null;
        }
    }
}
