/*
 * Covers the robot detail opened from the circle tab: the values shown from
 * NetApi.robotState(20001), the QR code dialog, changing the remark, and adding, refreshing,
 * renaming and deleting smart devices. The robotState JSONObject is the same object the app's data
 * comes from. The test appends a device to it directly and reads it back to check renames and
 * deletes. RemindDialogs are answered through answer, and text is awaited through waitShown.
 */
package com.selrilia.qlink.app.main.circle.detail;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selrilia.qlink.AppHost;
import com.selrilia.qlink.R;
import com.selrilia.qlink.app.common.qrcode.DecoderActivity;
import com.selrilia.qlink.app.main.robot.RobotHost;
import com.selrilia.qlink.manager.db.FriendDBManager;
import com.selrilia.qlink.view.RemindDialog;
import com.veldevel.net.NetApi;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CircleDeviceDetailTest {

    /** The robot's detail from the circle tab: its data, the remark, the QR code and its smart devices. */
    @Test
    public void showsTheRobotAndChangesItsRemarkAndSmartDevices() throws Exception {
        Activity main = RobotHost.loggedIn();
        RobotHost.click(RobotHost.circleTab(main, "Living room"), "Living room");
        final Activity detail = AppHost.next(5000);
        final View screen = detail.getWindow().getDecorView();
        // The battery text is shown only once the robot's state has arrived, so the values are
        // read after this wait.
        assertTrue(AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return detail.findViewById(R.id.battery_text).isShown();
            }
        }, 5000));
        JSONObject robot = NetApi.getInstance().robotState(20001);
        // The battery shown is the state's battery number followed by "%".
        assertEquals(robot.optInt("battery") + "%", text(detail, R.id.battery_text));
        assertEquals("Robot 1", text(detail, R.id.device_account));
        assertEquals(detail.getString(R.string.remark) + "Living room", text(detail, R.id.device_remark));
        for (int row : new int[]{R.string.erweima_text, R.string.contacts, R.string.mycenter_my_permissions}) {
            assertNotNull(RobotHost.find(screen, detail.getString(row)));
        }
        // The robot starts with no smart devices, so the section title is hidden.
        assertTrue(!detail.findViewById(R.id.smart_device_title).isShown());

        RobotHost.click(screen, detail.getString(R.string.erweima_text));
        // The QR dialog must contain robot01. Dismissing it means the next getLatestDialog returns
        // the remark dialog.
        assertNotNull(RobotHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "robot01"));
        ShadowDialog.getLatestDialog().dismiss();

        detail.findViewById(R.id.modify_remark).performClick();
        answer("Kitchen");
        waitShown(screen, detail.getString(R.string.remark) + "Kitchen");
        // The new remark must also be stored in FriendDBManager, not only shown.
        assertEquals("Kitchen", FriendDBManager.getInstance(detail).queryByUid(20001).getRemark());

        // a smart device added by its QR code
        detail.findViewById(R.id.header_add_iv).performClick();
        Activity decoder = AppHost.next(3000);
        assertEquals(DecoderActivity.class, decoder.getClass());
        // The decoder is given the detail as its caller. The detail's pending request is then
        // taken and the decoder's result code and intent are delivered to it by hand.
        shadowOf(decoder).setCallingActivity(detail.getComponentName());
        ((EditText) decoder.findViewById(R.id.decoder_text_et)).setText("2:5:Socket");
        decoder.findViewById(R.id.decoder_ok_btn).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(detail).getNextStartedActivityForResult();
        shadowOf(detail).receiveResult(scan.intent, shadowOf(decoder).getResultCode(), shadowOf(decoder).getResultIntent());
        // The dialog that follows the scan is confirmed without typing anything.
        answer(null);
        waitShown(screen, "Socket");
        assertTrue(detail.findViewById(R.id.smart_device_title).isShown());

        // one the robot got meanwhile comes with a pull on the screen
        robot.getJSONArray("smart_devices").put(new JSONObject().put("device_name", "Curtain").put("device_type", 2).put("device_sub_type", 7));
        View pull = detail.findViewById(R.id.refresh_layout);
        // A touch down at y 50, moves to 150 and then 400, and a release at 400 make a downward
        // drag of 350 px on the refresh layout.
        RobotHost.touch(pull, MotionEvent.ACTION_DOWN, 100, 50);
        RobotHost.touch(pull, MotionEvent.ACTION_MOVE, 100, 150);
        RobotHost.touch(pull, MotionEvent.ACTION_MOVE, 100, 400);
        RobotHost.touch(pull, MotionEvent.ACTION_UP, 100, 400);
        waitShown(screen, "Curtain");

        RobotHost.longClick(screen, "Socket");
        ((RemindDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.right_btn).performClick();
        answer("Wall socket");
        waitShown(screen, "Wall socket");
        // The rename must reach the robot's state: the first device now carries the new name.
        assertEquals("Wall socket", robot.getJSONArray("smart_devices").getJSONObject(0).getString("device_name"));

        RobotHost.longClick(screen, "Wall socket");
        ((RemindDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.left_btn).performClick();
        answer(null);
        assertTrue(AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return RobotHost.find(screen, "Wall socket") == null;
            }
        }, 5000));
        // After the delete only the pulled-in device remains in the state and on screen, and the
        // latest toast reports success.
        JSONArray left = robot.getJSONArray("smart_devices");
        assertEquals(1, left.length());
        assertEquals("Curtain", left.getJSONObject(0).getString("device_name"));
        assertNotNull(RobotHost.find(screen, "Curtain"));
        assertEquals(detail.getString(R.string.delete_succ), ShadowToast.getTextOfLatestToast());
    }

    /** Types the input (if any) into the dialog that shows and confirms it. */
    private static void answer(String input) {
        // Casting the latest dialog fails the test if it is not a RemindDialog. With null input
        // the dialog is only confirmed.
        RemindDialog dialog = (RemindDialog) ShadowDialog.getLatestDialog();
        if (input != null) {
            dialog.getInputBox().setText(input);
        }
        dialog.findViewById(R.id.right_btn).performClick();
    }

    /**
     * Polls for up to 5000 ms until the text is found under root; the text doubles as the failure
     * message.
     */
    private static void waitShown(final View root, final String text) {
        assertTrue(text, AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return RobotHost.find(root, text) != null;
            }
        }, 5000));
    }

    /**
     * Returns the text of the TextView with this id, and throws if that view is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
