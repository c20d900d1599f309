/*
 * Fills a read-only detail screen from the Device in the intent. initData takes the parcel, titles
 * the screen with the robot's name and copies each field into its text view. An online value of 3
 * shows as online, and anything else as offline.
 */
package com.selrilia.qlink.app.main.me.mps.main.detail;

import android.os.Bundle;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.app.main.me.mps.entity.Device;

/**
 * One robot of an MPS robot group, handed over as the Parcelable "device".
 */
public class MpsDeviceDetailActivity extends BaseActivity {

    @Override
    protected void initView() {
        setContentView(R.layout.activity_mps_device_detail);
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initReceiver() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Holds the same Device fields that writeToParcel wrote, read back through Device.CREATOR.
        Device device = getIntent().getParcelableExtra("device");
        // Without the extra, no title is set here and the text views keep their layout text.
        if (device == null) {
            return;
        }
        setTitleText(device.getName());
        ((TextView) findViewById(R.id.mps_device_name_tv)).setText(device.getName());
        ((TextView) findViewById(R.id.mps_device_remark_tv)).setText(device.getRemark());
        ((TextView) findViewById(R.id.mps_device_devid_tv)).setText(device.getDevId());
        ((TextView) findViewById(R.id.mps_device_type_tv)).setText(device.getDevType());
        ((TextView) findViewById(R.id.mps_device_owner_tv)).setText(device.getOwner());
        ((TextView) findViewById(R.id.mps_device_role_tv)).setText(device.getRole());
        ((TextView) findViewById(R.id.mps_device_state_tv)).setText(
                device.getOnline() == 3 ? R.string.mps_robot_online : R.string.mps_robot_offline);
    }

    @Override
    protected void saveData(Bundle outState) {
    }
}
