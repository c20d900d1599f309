/*
 * Checks the charge screen, opened from life grid position 6, against robot 1's kept state. The
 * screen shows 60% battery, the idle status and the robot's name; its button sends the robot to
 * charge and then stops it; and with no pile the button turns off. The test changes the robot
 * state object directly and waits for the screen to follow.
 */
package com.selrilia.qlink.app.main.life.charge;

import android.app.Activity;
import android.widget.Button;

import com.selrilia.qlink.AppHost;
import com.selrilia.qlink.R;
import com.selrilia.qlink.app.main.life.LifeTab;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChargeTest {

    @Test
    public void theChargeScreenShowsTheBatteryAndSendsTheRobotToCharge() throws Exception {
        Activity main = LifeTab.open();
        JSONObject robot = LifeTab.robot(LifeTab.ROBOT1);
        LifeTab.tap(main, R.id.life_app, 6);
        Activity charge = AppHost.next(3000);
        assertEquals(ChargeActivity.class, charge.getClass());
        assertTrue(AppHost.waitFor(() -> AppHost.texts(charge).contains("60%"), 8000));
        assertTrue(AppHost.texts(charge).contains(charge.getString(R.string.charge_status_idle)));
        assertTrue(AppHost.texts(charge).contains("Robot 1"));

        // start: the robot goes to its pile, then charges; the button now stops it
        Button button = (Button) charge.findViewById(R.id.charge_btn);
        assertEquals(charge.getString(R.string.charge_start), button.getText().toString());
        // Start first gives a success toast, then the status turns to charging and the button text
        // switches to stop.
        button.performClick();
        assertTrue(AppHost.waitFor(() -> charge.getString(R.string.charge_start_success).equals(ShadowToast.getTextOfLatestToast()), 8000));
        assertTrue(AppHost.waitFor(() -> AppHost.texts(charge).contains(charge.getString(R.string.charge_status_charging)), 10000));
        assertEquals(charge.getString(R.string.charge_stop), button.getText().toString());
        button.performClick();
        // Stopping is confirmed both in the robot state (charge_status 0) and by the button text
        // going back to start.
        assertTrue(AppHost.waitFor(() -> robot.optInt("charge_status") == 0
                && AppHost.texts(charge).contains(charge.getString(R.string.charge_start)), 10000));

        // without a pile found the button is off and says so
        robot.put("pile", 0);
        // Setting pile to 0 in the robot state reaches the screen, which disables the button and
        // shows the not-found text.
        assertTrue(AppHost.waitFor(() -> !button.isEnabled(), 8000));
        assertTrue(AppHost.texts(charge).contains(charge.getString(R.string.charge_tool_can_not_find)));
        // performClick runs the listener even on a disabled view, so this checks that the handler
        // itself refuses: it shows the not-found toast and charge_status stays 0.
        button.performClick();
        assertEquals(charge.getString(R.string.charge_tool_can_not_find), ShadowToast.getTextOfLatestToast());
        assertFalse(robot.optInt("charge_status") != 0);
    }
}
