/*
 * Opens the robot screen from the main robot tab and drives it. The video must load with the robot
 * named Living room, and the sound button must switch to its open icon. The circle menu is then
 * tapped by position through RobotHost.tapMenu for volume, light, picture and recording. Each menu
 * step is checked by the toast it shows and, where NetApi's state for robot 20001 records it, by
 * that state. External storage is mounted first so the picture can be written.
 */
package com.selrilia.qlink.app.main.robot.newrobot;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.qlink.AppHost;
import com.selrilia.qlink.R;
import com.selrilia.qlink.app.main.robot.RobotHost;
import com.selrilia.qlink.view.CircleMenu;
import com.veldevel.net.NetApi;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RobotMainActivityTest {

    /**
     * The robot tab opens the robot's screen with its live video; sound on; the circle menu sets
     * the volume (not past the robot's maximum) and the light, takes a picture once the storage
     * permission is granted, and records a video.
     */
    @Test
    public void showsTheVideoAndRunsTheCircleMenu() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity main = RobotHost.loggedIn();
        main.findViewById(R.id.main_tab_robot).performClick();
        final Activity robot = AppHost.next(5000);
        assertEquals(RobotMainActivity.class, robot.getClass());
        assertTrue(AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                // The video counts as loaded once the loading layout hides and the obstacle view
                // over the video shows.
                return !robot.findViewById(R.id.loading_layout).isShown() && robot.findViewById(R.id.eye_obs_avoid).isShown();
            }
        }, 5000));
        assertFalse(robot.findViewById(R.id.retry_layout).isShown());
        assertEquals("Living room", ((TextView) robot.findViewById(R.id.header_robot_name)).getText().toString());

        robot.findViewById(R.id.slience_btn).performClick();
        assertTrue(AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                // The sound button's state is read from the resource its drawable was created
                // from.
                return shadowOf(((ImageView) robot.findViewById(R.id.slience_btn)).getDrawable()).getCreatedFromResId() == R.mipmap.eye_sound_open;
            }
        }, 3000));

        CircleMenu menu = (CircleMenu) robot.findViewById(R.id.circle_menu);
        // Index -1 taps the centre button, which must open the menu and show its mask.
        RobotHost.tapMenu(menu, -1);
        assertTrue(menu.isOpened() && robot.findViewById(R.id.circle_menu_mask).isShown());
        JSONObject state = NetApi.getInstance().robotState(20001);
        tap(menu, RobotMainActivity.VOLUMN_ADD, robot.getString(R.string.volumn_add));
        // One tap of volume up must leave the robot's volume at 9.
        assertEquals(9, state.getInt("volume"));
        // The volume is set to 15 on the robot directly. The next volume up must then be refused
        // with the maximum toast, and volume down must give 14.
        state.put("volume", 15);
        tap(menu, RobotMainActivity.VOLUMN_ADD, robot.getString(R.string.volumn_is_max));
        tap(menu, RobotMainActivity.VOLUMN_REDUCE, robot.getString(R.string.volumn_reduce));
        assertEquals(14, state.getInt("volume"));
        // Each tap toggles the light, on and then off, and each state is read back from the robot.
        tap(menu, RobotMainActivity.LIGHT_SWITCH, robot.getString(R.string.light_is_up));
        assertTrue(state.getBoolean("light"));
        tap(menu, RobotMainActivity.LIGHT_SWITCH, robot.getString(R.string.light_is_off));
        assertFalse(state.getBoolean("light"));

        RobotHost.tapMenu(menu, RobotMainActivity.CAPTURE_VIDEO);
        // Taking a picture first asks for storage permission with request code 1005. The test
        // grants it and delivers the result to the activity by hand.
        assertEquals(1005, shadowOf(robot).getLastRequestedPermission().requestCode);
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Cleared so only a toast raised after the grant can match.
        ShadowToast.reset();
        robot.onRequestPermissionsResult(1005, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        waitToast(robot.getString(R.string.capture_success));
        // Exactly one picture must be saved under files/qhlink/10001/capture, with a name starting
        // with the robot's uid 20001.
        File[] pictures = new File(robot.getFilesDir(), "qhlink/10001/capture").listFiles();
        assertEquals(1, pictures.length);
        assertTrue(pictures[0].getName().startsWith("20001_"));

        RobotHost.tapMenu(menu, RobotMainActivity.RECORD_VIDEO);
        final TextView time = (TextView) robot.findViewById(R.id.record_time_text);
        assertTrue(AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                // Recording has started once the timer shows non-empty text. A second tap stops it
                // with the success toast and hides the timer.
                return time.isShown() && time.getText().length() > 0;
            }
        }, 3000));
        tap(menu, RobotMainActivity.RECORD_VIDEO, robot.getString(R.string.record_success));
        assertFalse(time.isShown());
    }

    /**
     * Clears earlier toasts, taps the menu item at index and fails unless toast appears within 3
     * s.
     */
    private static void tap(CircleMenu menu, int index, String toast) {
        ShadowToast.reset();
        RobotHost.tapMenu(menu, index);
        waitToast(toast);
    }

    private static void waitToast(final String toast) {
        // The expected text doubles as the failure message, so a timeout names the toast that
        // never came.
        assertTrue(toast, AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return toast.equals(ShadowToast.getTextOfLatestToast());
            }
        }, 3000));
    }
}
