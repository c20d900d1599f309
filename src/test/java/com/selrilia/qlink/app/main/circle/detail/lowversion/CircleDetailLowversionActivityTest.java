/*
 * Opens CircleDetailLowversionActivity directly, after giving robot 20001 two smart devices. The
 * test checks the rows, the remark and the battery. It then long-presses the second device and
 * deletes it, renames the one left, and checks that the delete-device row asks for confirmation.
 * Both edits are checked against the robot's state from NetApi.
 */
package com.selrilia.qlink.app.main.circle.detail.lowversion;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.selrilia.qlink.AppHost;
import com.selrilia.qlink.R;
import com.selrilia.qlink.app.main.robot.RobotHost;
import com.selrilia.qlink.manager.db.FriendDBManager;
import com.selrilia.qlink.view.RemindDialog;
import com.veldevel.net.NetApi;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CircleDetailLowversionActivityTest {

    /**
     * The detail as the circle tab opens it on old Android versions: one list of rows, smart
     * devices and the delete button; a long press acts on the device pressed, whatever rows come
     * before it.
     */
    @Test
    public void actsOnTheSmartDevicePressedInTheMixedList() throws Exception {
        Activity main = RobotHost.loggedIn();
        JSONObject robot = NetApi.getInstance().robotState(20001);
        // Socket is at index 0 and Curtain at index 1. Pressing Curtain, which sits after the info
        // rows, checks that the press is mapped to the right device.
        robot.put("smart_devices", new JSONArray()
                .put(new JSONObject().put("device_name", "Socket").put("device_type", 2).put("device_sub_type", 5))
                .put(new JSONObject().put("device_name", "Curtain").put("device_type", 2).put("device_sub_type", 7)));
        Intent intent = new Intent(main, CircleDetailLowversionActivity.class);
        // The extra is the robot's stored FriendDBManager record, so it must already exist after
        // login.
        intent.putExtra("deviceinfo", FriendDBManager.getInstance(main).queryByUid(20001));
        final Activity detail = AppHost.start(intent);
        final View screen = detail.getWindow().getDecorView();
        waitShown(screen, "Curtain");
        // The expected rows include outter_device, which the other detail test does not check for.
        for (int row : new int[]{R.string.erweima_text, R.string.contacts, R.string.mycenter_my_permissions, R.string.outter_device}) {
            assertNotNull(RobotHost.find(screen, detail.getString(row)));
        }
        assertEquals(detail.getString(R.string.remark) + "Living room", ((TextView) detail.findViewById(R.id.device_remark)).getText().toString());
        assertTrue(detail.findViewById(R.id.battery_text).isShown());

        RobotHost.longClick(screen, "Curtain");
        ((RemindDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.left_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
        assertTrue(AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return RobotHost.find(screen, "Curtain") == null;
            }
        }, 5000));
        // Only Socket must remain, which shows the deleted device was the one pressed.
        assertEquals(1, robot.getJSONArray("smart_devices").length());
        assertEquals("Socket", robot.getJSONArray("smart_devices").getJSONObject(0).getString("device_name"));

        RobotHost.longClick(screen, "Socket");
        ((RemindDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.right_btn).performClick();
        RemindDialog rename = (RemindDialog) ShadowDialog.getLatestDialog();
        rename.getInputBox().setText("Plug");
        rename.findViewById(R.id.right_btn).performClick();
        waitShown(screen, "Plug");
        assertEquals("Plug", robot.getJSONArray("smart_devices").getJSONObject(0).getString("device_name"));

        // The delete row only opens its confirmation dialog here; the dialog is checked but never
        // confirmed.
        RobotHost.click(screen, detail.getString(R.string.circle_delete_device));
        assertEquals(detail.getString(R.string.delete_device_confirm_message),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_text_id)).getText().toString());
    }

    /**
     * Polls for up to 5000 ms until the text is found under root.
     */
    private static void waitShown(final View root, final String text) {
        assertTrue(text, AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return RobotHost.find(root, text) != null;
            }
        }, 5000));
    }
}
