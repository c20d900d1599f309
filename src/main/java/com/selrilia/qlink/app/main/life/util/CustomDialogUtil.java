/*
 * Builds an AlertDialog, shows it and returns it so callers can dismiss it later. Cancel goes on
 * the negative button, the first other label on the positive and the second on the neutral. Every
 * tap is reported to one listener, which tells the other buttons apart only by their label.
 */
package com.selrilia.qlink.app.main.life.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * Alert dialogs with a cancel button and up to two other buttons.
 */
public class CustomDialogUtil {

    /**
     * Callback for showAlertView. If both other buttons share a label, confirm cannot tell which
     * was tapped.
     */
    public interface OnAlertViewClickListener {
        /**
         * One of the other buttons was tapped; text is its label.
         */
        void confirm(String text);

        void cancel();
    }

    /**
     * Shows an alert. style is the dialog kind; every caller uses 0, the plain alert.
     */
    public static AlertDialog showAlertView(Context context, int style, String title, String message, String cancelText,
                                            final String[] otherButtons, final OnAlertViewClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A null or empty title leaves the dialog with no title area at all.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        // The listener is checked on each tap, so a null listener still gives buttons that simply
        // close the dialog.
        builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.cancel();
                }
            }
        });
        // Labels past the second are ignored. A null or empty array leaves only the cancel button.
        if (otherButtons != null && otherButtons.length > 0) {
            builder.setPositiveButton(otherButtons[0], new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        // otherButtons is final so this handler can report the label it was built
                        // for.
                        listener.confirm(otherButtons[0]);
                    }
                }
            });
        }
        if (otherButtons != null && otherButtons.length > 1) {
            builder.setNeutralButton(otherButtons[1], new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.confirm(otherButtons[1]);
                    }
                }
            });
        }
        AlertDialog dialog = builder.create();
        // The dialog is shown before it is returned, so the caller gets a visible dialog.
        dialog.show();
        return dialog;
    }
}
