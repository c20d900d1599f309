/*
 * Walks the robot detail through contacts, handing the admin over, and deleting the robot. Before
 * the detail opens, a second account sends a be-friend request for robot 20001 through
 * NetApi.actAs, so that account appears in both the contacts and the permission lists. Rows are
 * found and clicked by their visible text through RobotHost. After the handover the permissions
 * row must disappear while contacts stays. After deletion the robot must be gone from
 * FriendDBManager, and the circle tab must show its empty view.
 */
package com.selrilia.qlink.app.main.circle.detail;

import android.app.Activity;
import android.view.View;

import com.selrilia.qlink.AppHost;
import com.selrilia.qlink.R;
import com.selrilia.qlink.app.main.me.mypermission.permissiontransfer.DeviceFriendsActivity;
import com.selrilia.qlink.app.main.robot.RobotHost;
import com.selrilia.qlink.manager.db.FriendDBManager;
import com.veldevel.net.NetApi;
import com.veldevel.net.RequestBeFriend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CircleDetailPermissionTest {

    /**
     * The robot's contacts, shown only; its admin handed to a friend, after which the detail no
     * longer offers permission management; the robot deleted, leaving the circle tab empty.
     */
    @Test
    public void showsContactsHandsTheAdminOverAndDeletesTheRobot() throws Exception {
        Activity main = RobotHost.loggedIn();
        // actAs runs the request as the given account. Uid 20001 is the robot, and the second
        // argument, 1, is passed through unchanged.
        NetApi.getInstance().actAs("alice", "alice123", new Runnable() {
            @Override
            public void run() {
                RequestBeFriend request = new RequestBeFriend();
                request.setUid(20001);
                NetApi.getInstance().onRequestBeFriend(request, 1);
            }
        });
        RobotHost.click(RobotHost.circleTab(main, "Living room"), "Living room");
        final Activity detail = AppHost.next(5000);
        final View screen = detail.getWindow().getDecorView();
        final String permissions = detail.getString(R.string.mycenter_my_permissions);
        // The permissions row appears only after the detail has loaded, so it is polled for up to
        // 5000 ms; its presence also shows the user starts as admin.
        assertTrue(AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return RobotHost.find(screen, permissions) != null;
            }
        }, 5000));

        RobotHost.click(screen, detail.getString(R.string.contacts));
        Activity contacts = AppHost.next(3000);
        assertEquals(DeviceFriendsActivity.class, contacts.getClass());
        waitShown(contacts, "Alice");
        RobotHost.click(contacts.getWindow().getDecorView(), "Alice");
        // Tapping someone in contacts must not bring up a showing dialog.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Contacts is finished so that the next AppHost.next returns the permission screen.
        contacts.finish();

        RobotHost.click(screen, permissions);
        Activity friends = AppHost.next(3000);
        waitShown(friends, "Alice");
        RobotHost.click(friends.getWindow().getDecorView(), "Alice");
        // right_btn confirms the handover dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
        assertTrue(AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                // Once the admin has been handed over the permissions row disappears, while the
                // contacts row must remain.
                return RobotHost.find(screen, permissions) == null;
            }
        }, 5000));
        assertNotNull(RobotHost.find(screen, detail.getString(R.string.contacts)));

        detail.findViewById(R.id.delete_device_btn).performClick();
        // This confirms the delete dialog, and the detail is expected to finish once the delete is
        // done.
        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
        assertTrue(AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return detail.isFinishing();
            }
        }, 5000));
        assertNull(FriendDBManager.getInstance(main).queryByUid(20001));
        // Switching to another tab and back makes the circle tab show the robot list again, now
        // with no robots.
        main.findViewById(R.id.main_tab_message).performClick();
        AppHost.idle(100);
        main.findViewById(R.id.main_tab_circle).performClick();
        final View tab = main.findViewById(R.id.horn_list_null);
        assertTrue(AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return tab.isShown();
            }
        }, 5000));
        assertNotNull(RobotHost.find(tab, main.getString(R.string.data_is_null)));
        assertFalse(main.findViewById(R.id.device_list_view).isShown());
    }

    /**
     * Polls for up to 5000 ms until the text is found in the activity's window. The decor view is
     * fetched again on each poll, and the text doubles as the failure message.
     */
    private static void waitShown(final Activity activity, final String text) {
        assertTrue(text, AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return RobotHost.find(activity.getWindow().getDecorView(), text) != null;
            }
        }, 5000));
    }
}
