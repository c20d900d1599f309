/*
 * Replaces robot 20001's smart devices with five entries, opens the robot's detail from the circle
 * tab, and polls for up to 10000 ms until each of "Device 1" to "Device 5" is found in the
 * detail's view tree.
 */
package com.selrilia.qlink.app.main.circle.detail;

import android.app.Activity;
import android.view.View;

import com.selrilia.qlink.AppHost;
import com.selrilia.qlink.app.main.robot.RobotHost;
import com.veldevel.net.NetApi;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CircleDeviceSmartListTest {

    /** A robot with more smart devices than fit below the list's top lists every one on its detail. */
    @Test
    public void everySmartDeviceOfTheRobotIsListed() throws Exception {
        Activity main = RobotHost.loggedIn();
        JSONArray devices = new JSONArray();
        for (int i = 1; i <= 5; i++) {
            devices.put(new JSONObject().put("device_name", "Device " + i).put("device_type", 2).put("device_sub_type", 7));
        }
        // The state is changed before the detail opens, so its first load already sees five
        // devices.
        NetApi.getInstance().robotState(20001).put("smart_devices", devices);
        RobotHost.click(RobotHost.circleTab(main, "Living room"), "Living room");
        final View screen = AppHost.next(5000).getWindow().getDecorView();
        assertTrue(AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                // Any name not yet found makes this poll return false, and the wait tries again
                // until it times out.
                for (int i = 1; i <= 5; i++) {
                    if (RobotHost.find(screen, "Device " + i) == null) {
                        return false;
                    }
                }
                return true;
            }
        }, 10000));
    }
}
