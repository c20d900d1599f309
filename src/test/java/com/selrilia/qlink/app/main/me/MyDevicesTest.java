/*
 * Walks the robot list under "my devices". It opens the list from the tab, opens the robot's
 * detail, deletes one of the robot's smart devices, renames the robot, and then deletes the robot
 * itself. The smart devices are put straight into NetApi's state for uid 20001 before the detail
 * screen is started. Each confirmation dialog is accepted through its right_btn, and the detail
 * screen's result is passed to the list by hand with receiveResult.
 */
package com.selrilia.qlink.app.main.me;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.selrilia.qlink.AppHost;
import com.selrilia.qlink.R;
import com.selrilia.qlink.app.main.me.mydevices.MyDeviceActivity;
import com.selrilia.qlink.app.main.me.mydevices.devicedetail.MyDeviceDetailActivity;
import com.veldevel.net.NetApi;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyDevicesTest {

    @Test
    public void myDevicesListRenamesAndDeletesARobot() throws Exception {
        Activity main = MeHost.meTab();
        main.findViewById(R.id.mycenter_device_layout).performClick();
        Activity devices = AppHost.next(10000);
        assertEquals(MyDeviceActivity.class, devices.getClass());
        assertTrue(MeHost.shows(devices, "Living room"));

        // the robot's smart devices are listed and one is deleted
        final JSONArray smart = new JSONArray().put(new JSONObject().put("device_name", "Socket").put("device_type", 2).put("device_sub_type", 5));
        // The array object itself is stored, so a deletion on the server side empties this same
        // smart array, which is what the first wait below checks.
        NetApi.getInstance().robotState(20001).put("smart_devices", smart);
        MeHost.click(devices, "Living room");
        final Activity detail = AppHost.next(10000);
        assertEquals(MyDeviceDetailActivity.class, detail.getClass());
        assertTrue(MeHost.shows(detail, "Living room"));
        assertTrue(MeHost.shows(detail, "Socket"));
        MeHost.longClick(detail, "Socket");
        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
        // There are two separate waits: first the server's copy loses the entry, then the row
        // leaves the detail screen. Either one may lag behind the confirm click.
        assertTrue(AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return smart.length() == 0;
            }
        }, 5000));
        assertTrue(AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return MeHost.find(detail, "Socket") == null;
            }
        }, 5000));
        detail.findViewById(R.id.modify_btn).performClick();
        EditText remark = (EditText) detail.findViewById(R.id.remark_et);
        remark.setText("Kitchen by the back door");
        // "Kitchen by the back door" has 24 characters but only 20 are kept, so the remark field
        // cuts its input off at 20.
        assertEquals(20, remark.length());
        remark.setText("Kitchen");
        detail.findViewById(R.id.save_btn).performClick();
        assertTrue(MeHost.toasted(detail.getString(R.string.circle_modify_success)));
        assertEquals("Kitchen", ((TextView) detail.findViewById(R.id.device_name)).getText().toString());
        detail.finish();
        // Robolectric does not pass a result back when an activity finishes, so it is handed over
        // here. Even a cancelled result with no data must be enough for the list to show
        // "Kitchen".
        shadowOf(devices).receiveResult(detail.getIntent(), Activity.RESULT_CANCELED, null);
        assertTrue(MeHost.shows(devices, "Kitchen"));

        MeHost.longClick(devices, "Kitchen");
        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
        assertTrue(MeHost.toasted("Deleted"));
        // With its only robot deleted, the list falls back to the no_device text.
        assertTrue(MeHost.shows(devices, devices.getString(R.string.no_device)));
    }
}
