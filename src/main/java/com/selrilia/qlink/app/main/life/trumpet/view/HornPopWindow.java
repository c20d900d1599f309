/*
 * Pops up a two-item menu anchored at the top end of a parent view. Tapping either item first
 * closes the menu. The horn item opens the file list for a new file horn, with an empty name and
 * edit off. The task item starts task creation for the device last passed to setDevice, or for
 * null if none was set.
 */
package com.selrilia.qlink.app.main.life.trumpet.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.main.life.trumpet.createtrumpt.mode.filelistpage.FileListActivity;
import com.selrilia.qlink.app.main.life.trumpet.task.addtask.AddTaskActivity;
import com.selrilia.qlink.entity.UserInfo;

/**
 * The "+" menu of the small horn: a new file horn (choose a robot file first) or a new horn task.
 */
public class HornPopWindow extends PopupWindow implements View.OnClickListener {
    private Activity mActivity;
    private UserInfo mDevice;

    public HornPopWindow(Activity activity) {
        // The final true makes the window focusable, and both sizes wrap the inflated menu
        // content.
        super(LayoutInflater.from(activity).inflate(R.layout.pop_horn_menu, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mActivity = activity;
        // A transparent background (colour 0) is set together with setOutsideTouchable, so a touch
        // outside the window dismisses it; without a background, older platform versions ignore
        // outside touches.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        getContentView().findViewById(R.id.pop_new_horn).setOnClickListener(this);
        getContentView().findViewById(R.id.pop_new_task).setOnClickListener(this);
    }

    public void setDevice(UserInfo device) {
        mDevice = device;
    }

    public void showPop(View parent, int yOffset) {
        // yOffset is counted down from the top of the parent's window; an x offset of 0 keeps the
        // menu flush with the end edge.
        showAtLocation(parent, Gravity.TOP | Gravity.END, 0, yOffset);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.pop_new_horn) {
            Intent intent = new Intent(mActivity, FileListActivity.class);
            // These extras tell the file list screen it is creating a new file-type horn with no
            // name yet, not editing one.
            intent.putExtra("horn_mode", mActivity.getString(R.string.create_horn_type_file));
            intent.putExtra("horn_name", "");
            intent.putExtra("edit", false);
            mActivity.startActivity(intent);
        } else if (v.getId() == R.id.pop_new_task) {
            AddTaskActivity.createTask(mActivity, mDevice);
        }
    }
}
