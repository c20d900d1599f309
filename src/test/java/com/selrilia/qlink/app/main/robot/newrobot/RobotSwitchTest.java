/*
 * Checks that RobotMainActivity reopens a stopped video by itself and switches between the user's
 * robots. Robot 20002 is added to the demo account so two robots are saved, and robot 20001's
 * video is then broken and restored through its NetApi state. The header name's dialog picks Robot
 * 2, whose video and light command fail with the text of code 105012, and then picks Living room
 * again. waitVideo is the shared check that the video plays; it reads mRobot, which is set when
 * the robot screen opens.
 */
package com.selrilia.qlink.app.main.robot.newrobot;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.selrilia.qlink.AppHost;
import com.selrilia.qlink.R;
import com.selrilia.qlink.app.main.robot.RobotHost;
import com.selrilia.qlink.manager.ErrorMsgManager;
import com.selrilia.qlink.manager.db.FriendDBManager;
import com.selrilia.qlink.view.CircleMenu;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.net.NetApi;
import com.veldevel.net.RequestBeFriend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RobotSwitchTest {

    /**
     * The robot screen under test; it must be set before waitVideo is first called.
     */
    private Activity mRobot;

    /**
     * A broken video is opened again by itself. The robot's name opens the list of the user's
     * robots; picking the offline one shows that its video can't open (again on the retry button)
     * and that it takes no command; picking the first again brings its video back.
     */
    @Test
    public void reopensTheVideoAndSwitchesToAnOfflineRobotAndBack() throws Exception {
        Activity main = RobotHost.loggedIn();
        // the user's other device added robot02, which is offline
        NetApi.getInstance().actAs("demo", "demo123", new Runnable() {
            @Override
            public void run() {
                RequestBeFriend request = new RequestBeFriend();
                request.setUid(20002);
                NetApi.getInstance().onRequestBeFriend(request, 1);
            }
        });
        // The robot tab is opened only after both robots are saved, so the dialog later lists
        // Robot 2 as well.
        assertTrue(AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return FriendDBManager.getInstance(AppHost.app()).queryAllRobot(AppHost.app()).size() == 2;
            }
        }, 10000));
        main.findViewById(R.id.main_tab_robot).performClick();
        mRobot = AppHost.next(5000);
        waitVideo();
        TextView name = (TextView) mRobot.findViewById(R.id.header_robot_name);
        assertEquals("Living room", name.getText().toString());

        // the robot's camera stops: the broken video is opened again by itself 3 s later
        JSONObject robot = NetApi.getInstance().robotState(20001);
        // With the camera off, the screen must fall back to loading within 3 s. Turning the camera
        // back on must bring the video back with no user action.
        robot.put("camera_off", true);
        assertTrue(AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return mRobot.findViewById(R.id.loading_layout).isShown() && !mRobot.findViewById(R.id.eye_obs_avoid).isShown();
            }
        }, 3000));
        robot.put("camera_off", false);
        waitVideo();

        name.performClick();
        AppHost.idle(200);
        // The robot list is a dialog, and the current robot's row shows its check mark, found as a
        // sibling of the name text.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View chosen = RobotHost.find(dialog.getWindow().getDecorView(), "Living room");
        assertTrue(((View) chosen.getParent()).findViewById(R.id.device_item_choose_iv).isShown());
        // Cleared so the error toast awaited below comes from the switch.
        ShadowToast.reset();
        RobotHost.click(dialog.getWindow().getDecorView(), "Robot 2");
        assertFalse(dialog.isShowing());
        assertEquals("Robot 2", name.getText().toString());
        SharedPreferencesUtil.getInstance().readSharedPreferences(mRobot);
        // The choice must be stored under choosen_robot_uid.
        assertEquals(20002, SharedPreferencesUtil.getInstance().getValue("choosen_robot_uid", 0));
        // The expected toast joins the video error text, a full-width colon and the message for
        // code 105012.
        final String error = mRobot.getString(R.string.video_open_error) + "：" + ErrorMsgManager.getString(mRobot, 105012);
        assertTrue(AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return error.equals(ShadowToast.getTextOfLatestToast()) && mRobot.findViewById(R.id.retry_layout).isShown();
            }
        }, 5000));
        // The retry raises the same text again, so only a rise in the toast count proves a new
        // toast was shown.
        final int shown = ShadowToast.shownToastCount();
        mRobot.findViewById(R.id.retry_btn).performClick();
        assertTrue(AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return ShadowToast.shownToastCount() > shown && error.equals(ShadowToast.getTextOfLatestToast());
            }
        }, 3000));

        CircleMenu menu = (CircleMenu) mRobot.findViewById(R.id.circle_menu);
        // Opens the menu and taps the light. The offline robot must refuse with the 105012
        // message, and the centre button is tapped again before the name is used.
        RobotHost.tapMenu(menu, -1);
        RobotHost.tapMenu(menu, RobotMainActivity.LIGHT_SWITCH);
        final String offline = ErrorMsgManager.getString(mRobot, 105012);
        assertTrue(AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return offline.equals(ShadowToast.getTextOfLatestToast());
            }
        }, 3000));
        RobotHost.tapMenu(menu, -1);

        name.performClick();
        AppHost.idle(200);
        // Picking Living room must restore the name at once and its video within waitVideo's wait.
        RobotHost.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Living room");
        assertEquals("Living room", name.getText().toString());
        waitVideo();
    }

    /** Waits for the video to play: neither loading nor the retry button, the obstacle view over it. */
    private void waitVideo() {
        // Allows up to 8 s, the longest wait in this test, for the obstacle view to show with both
        // loading and retry hidden.
        assertTrue(AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return mRobot.findViewById(R.id.eye_obs_avoid).isShown() && !mRobot.findViewById(R.id.loading_layout).isShown()
                        && !mRobot.findViewById(R.id.retry_layout).isShown();
            }
        }, 8000));
    }
}
