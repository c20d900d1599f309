/*
 * Sends an alarm from robot01 to the demo user's chat and follows it. The alarm's session row
 * opens the chat, and the chat's robot-eye link must open RobotMainActivity on the robot named
 * Living room. Each screen is awaited with AppHost.waitFor inside assertTrue, so a timeout fails
 * the test at the step that stalled.
 */
package com.selrilia.qlink.app.main.robot.newrobot;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.selrilia.qlink.AppHost;
import com.selrilia.qlink.R;
import com.selrilia.qlink.app.main.robot.RobotHost;
import com.veldevel.net.NetApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RobotAlarmEyeTest {

    /** The "robot eye" link of a robot's alarm in its chat opens the robot screen on that robot. */
    @Test
    public void theAlarmsEyeLinkOpensTheRobotScreen() throws Exception {
        final Activity main = RobotHost.loggedIn();
        NetApi.getInstance().actAs("robot01", "robot01", new Runnable() {
            @Override
            public void run() {
                // The alarm is a JSON message stamped with the current time in whole seconds; its
                // byte length is passed along with it.
                byte[] alarm = ("{\"type\":2,\"channel\":0,\"opt\":0,\"time\":" + System.currentTimeMillis() / 1000 + "}").getBytes(StandardCharsets.UTF_8);
                NetApi.getInstance().onSendMsg(10001, alarm, alarm.length, 20, 1);
            }
        });
        // Session rows live on the message tab; the alarm's row is found by its session_desc_alarm
        // text.
        main.findViewById(R.id.main_tab_message).performClick();
        assertTrue(AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return RobotHost.find(main.getWindow().getDecorView(), main.getString(R.string.session_desc_alarm)) != null;
            }
        }, 5000));
        RobotHost.click(main.getWindow().getDecorView(), main.getString(R.string.session_desc_alarm));
        final Activity chat = AppHost.next(5000);
        // The link appears only after the chat loads, so its shown state is awaited before the
        // click.
        assertTrue(AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                View eye = chat.findViewById(R.id.chat_alarm_robot_eye_tv);
                return eye != null && eye.isShown();
            }
        }, 5000));
        chat.findViewById(R.id.chat_alarm_robot_eye_tv).performClick();
        final Activity robot = AppHost.next(5000);
        assertEquals(RobotMainActivity.class, robot.getClass());
        assertTrue(AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                // The header name is filled in after the screen opens, hence the wait rather than
                // a direct check.
                return "Living room".equals(((TextView) robot.findViewById(R.id.header_robot_name)).getText().toString());
            }
        }, 3000));
    }
}
