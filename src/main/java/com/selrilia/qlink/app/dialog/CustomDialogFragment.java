/*
 * Confirm/cancel dialog showing one message. The static Builder fills in the message and the
 * listener, and showDialog shows the dialog under a fixed tag. Either button dismisses it and then
 * calls the matching listener method.
 */
package com.selrilia.qlink.app.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.selrilia.qlink.R;

/**
 * Function: 确认/取消提示框
 */

public class CustomDialogFragment extends DialogFragment implements View.OnClickListener {

    private static final String TAG = "CustomDialogFragment";

    private String mContent;
    private DialogListener mListener;

    /**
     * Content and listener are held in plain fields, not fragment arguments. The listener must be
     * non-null because onClick calls it without a check.
     */
    public static CustomDialogFragment Builder(String content, DialogListener listener) {
        CustomDialogFragment fragment = new CustomDialogFragment();
        fragment.mContent = content;
        fragment.mListener = listener;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getDialog() != null) {
            // Removes the title bar; the window feature has to be requested before the dialog's
            // content is set, so it is done before inflating.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.dialog_custom, container, false);
        ((TextView) view.findViewById(R.id.dialog_content_tv)).setText(mContent);
        view.findViewById(R.id.dialog_cancel_btn).setOnClickListener(this);
        view.findViewById(R.id.dialog_confirm_btn).setOnClickListener(this);
        return view;
    }

    public void showDialog(FragmentManager manager) {
        show(manager, TAG);
    }

    @Override
    public void onClick(View v) {
        // Dismissing while allowing state loss lets a click that arrives after state is saved
        // still close the dialog; the listener runs after the dismiss call.
        dismissAllowingStateLoss();
        switch (v.getId()) {
            case R.id.dialog_confirm_btn:
                mListener.onConfirm(v);
                break;
            case R.id.dialog_cancel_btn:
                mListener.onCancel(v);
                break;
        }
    }

    public interface DialogListener {
        void onConfirm(View view);

        void onCancel(View view);
    }
}
