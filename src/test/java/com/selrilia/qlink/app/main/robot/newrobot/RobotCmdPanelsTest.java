/*
 * Drives RobotMainActivity's command panels against the state NetApi keeps for robot 20001,
 * checking each command by waiting until a move_ key of that state holds the expected code.
 * Portrait panels come first. The test then turns the screen to landscape and back by hand, and
 * finally switches to the voice tab and back to the eye tab. mRobot and mState are set at the
 * start of the test and read by waitShown and waitMove, so neither helper may run before them.
 * Native graphics mode lets drawnAt read real pixels of the obstacle view.
 */
package com.selrilia.qlink.app.main.robot.newrobot;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.selrilia.qlink.AppHost;
import com.selrilia.qlink.R;
import com.selrilia.qlink.app.main.robot.RobotHost;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.net.NetApi;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RobotCmdPanelsTest {

    /**
     * The robot screen opened from the robot tab, through which every view lookup here goes.
     */
    private Activity mRobot;
    /**
     * Live state of robot 20001: written by the test (obstacles) and read for the commands the
     * screen sends.
     */
    private JSONObject mState;

    /**
     * The command panels send their commands to the robot: in portrait foot (held), head, hand,
     * face and voice; in landscape a swipe moves the robot with arrows and the obstacle sides of
     * its move status, and the face panel opens over the video; the voice tab replaces the video.
     */
    @Test
    public void panelsSwipeAndTabsCommandTheRobot() throws Exception {
        Activity main = RobotHost.loggedIn();
        main.findViewById(R.id.main_tab_robot).performClick();
        mRobot = AppHost.next(5000);
        waitShown(R.id.eye_obs_avoid, true);
        mState = NetApi.getInstance().robotState(20001);
        // An obstacle on the left side only, so the obstacle view must draw at its left edge and
        // not its right, and the left arrow must stay hidden.
        mState.put("obstacles", new JSONObject().put("left", 2));
        View panel = mRobot.findViewById(R.id.menu_fragment_layout);

        View up = panel.findViewById(R.id.foot_up_btn);
        // The foot button acts while held: DOWN must set move_3001 to 1001, and the UP below must
        // set it to 1005.
        RobotHost.touch(up, MotionEvent.ACTION_DOWN, 5, 5);
        waitMove("move_3001", 1001);
        waitShown(R.id.direction_left_anim, false);
        assertTrue(mRobot.findViewById(R.id.direction_up_anim).isShown());
        assertTrue(AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                // On a 200×100 view, drawnAt(view, 0, 0.5f) reads pixel (0, 49), since (int)(0.5 ×
                // 99) = 49.
                return drawnAt(mRobot.findViewById(R.id.eye_obs_avoid), 0, 0.5f);
            }
        }, 3000));
        assertFalse(drawnAt(mRobot.findViewById(R.id.eye_obs_avoid), 1, 0.5f));
        RobotHost.touch(up, MotionEvent.ACTION_UP, 5, 5);
        waitShown(R.id.direction_up_anim, false);
        waitMove("move_3001", 1005);

        // Each tab image swaps the panel's buttons; the short idle lets the new panel show before
        // its button is clicked.
        mRobot.findViewById(R.id.head_image_id).performClick();
        AppHost.idle(100);
        panel.findViewById(R.id.head_up_btn).performClick();
        waitMove("move_1001", 1001);
        mRobot.findViewById(R.id.hand_image_id).performClick();
        AppHost.idle(100);
        panel.findViewById(R.id.right_hand_up_btn).performClick();
        waitMove("move_2002", 1001);
        mRobot.findViewById(R.id.face_image_id).performClick();
        AppHost.idle(100);
        GridView faces = (GridView) panel.findViewById(R.id.face_grid);
        // Picks the third face in the grid, which must send 1003 on move_4001.
        faces.performItemClick(faces.getChildAt(2), 2, 2);
        waitMove("move_4001", 1003);
        mRobot.findViewById(R.id.voice_image_id).performClick();
        AppHost.idle(100);
        ((EditText) panel.findViewById(R.id.voice_cmd_edit)).setText("Hello there");
        panel.findViewById(R.id.voice_send_btn).performClick();
        assertTrue(AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return "Hello there".equals(mState.optString("said"));
            }
        }, 3000));
        // Sending the voice text must also clear the field.
        assertEquals("", ((TextView) panel.findViewById(R.id.voice_cmd_edit)).getText().toString());

        // landscape (the screen turns itself): full screen video, the introduction once, a swipe to
        // the right moves the robot
        int turns = ActivityInfo.CONFIG_ORIENTATION | ActivityInfo.CONFIG_SCREEN_SIZE;
        // With both bits in configChanges, Android hands the turn to this activity instead of
        // recreating it. The test therefore calls onConfigurationChanged on the same instance
        // after changing the qualifiers.
        assertEquals(turns, mRobot.getPackageManager().getActivityInfo(mRobot.getComponentName(), 0).configChanges & turns);
        RuntimeEnvironment.setQualifiers("+land");
        mRobot.onConfigurationChanged(mRobot.getResources().getConfiguration());
        AppHost.idle(100);
        assertFalse(mRobot.findViewById(R.id.header_layout).isShown());
        assertTrue(mRobot.findViewById(R.id.land_function_bar).isShown());
        // The introduction mask shows the first time; tapping it hides it and stores first_mask as
        // false, which is read back below.
        mRobot.findViewById(R.id.land_introduce_mask).performClick();
        assertFalse(mRobot.findViewById(R.id.land_introduce_mask).isShown());
        SharedPreferencesUtil.getInstance().readSharedPreferences(mRobot);
        assertFalse(SharedPreferencesUtil.getInstance().getValue("first_mask", true));
        View surface = mRobot.findViewById(R.id.video_surface);
        RobotHost.touch(surface, MotionEvent.ACTION_DOWN, 60, 100);
        // A move from (60,100) to (260,110) goes 200 px right and 10 px down, so it reads as a
        // swipe right. The right arrow and animation show while the finger stays down.
        RobotHost.touch(surface, MotionEvent.ACTION_MOVE, 260, 110);
        assertTrue(mRobot.findViewById(R.id.land_foot_right_direction).isShown());
        waitShown(R.id.direction_right_anim, true);
        // While the swipe is held, move_1001 must have gone from the earlier 1001 to 1006 and
        // move_3001 must hold 1004. Lifting the finger then ends the move with 1005.
        assertEquals(1006, mState.getInt("move_1001"));
        assertEquals(1004, mState.getInt("move_3001"));
        RobotHost.touch(surface, MotionEvent.ACTION_UP, 260, 110);
        waitMove("move_3001", 1005);
        waitShown(R.id.direction_right_anim, false);
        assertFalse(mRobot.findViewById(R.id.land_foot_right_direction).isShown());

        mRobot.findViewById(R.id.land_face_cmd).performClick();
        AppHost.idle(100);
        View land = mRobot.findViewById(R.id.land_cmd_layout);
        assertTrue(land.isShown() && land.findViewById(R.id.face_grid).isShown());
        // A touch on the video must close the landscape command panel.
        RobotHost.touch(surface, MotionEvent.ACTION_DOWN, 60, 100);
        assertFalse(land.isShown());

        RuntimeEnvironment.setQualifiers("+port");
        mRobot.onConfigurationChanged(mRobot.getResources().getConfiguration());
        AppHost.idle(100);
        assertTrue(mRobot.findViewById(R.id.header_layout).isShown());

        // the voice tab: speech recognition in place of the video, which comes back on the eye tab
        mRobot.findViewById(R.id.right_btn).performClick();
        AppHost.idle(200);
        assertFalse(mRobot.findViewById(R.id.eye_container).isShown());
        View speak = RobotHost.find(mRobot.findViewById(R.id.voice_container), mRobot.getString(R.string.smart_voice_start));
        // The permission is granted before the tap so the button gets past the check. The
        // recogniser must then report that it is unavailable, and the button text returns to its
        // start label.
        org.robolectric.Shadows.shadowOf(AppHost.app()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        speak.performClick();
        assertTrue(AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return mRobot.getString(R.string.smart_voice_unavailable).equals(ShadowToast.getTextOfLatestToast());
            }
        }, 3000));
        assertEquals(mRobot.getString(R.string.smart_voice_start), ((TextView) speak).getText().toString());
        // The eye tab brings the video back: the obstacle view shows again and the voice container
        // hides.
        mRobot.findViewById(R.id.left_btn).performClick();
        waitShown(R.id.eye_obs_avoid, true);
        assertFalse(mRobot.findViewById(R.id.voice_container).isShown());
    }

    /**
     * Fails the test unless the view with that id reaches the given shown state within 5 s.
     */
    private void waitShown(final int id, final boolean shown) {
        assertTrue(AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return mRobot.findViewById(id).isShown() == shown;
            }
        }, 5000));
    }

    /**
     * Fails, naming the part and code, unless the state's value for part equals cmd within 3 s.
     * optInt gives 0 for a missing key, so an absent key never matches a non-zero code.
     */
    private void waitMove(final String part, final int cmd) {
        assertTrue(part + " " + cmd, AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return mState.optInt(part) == cmd;
            }
        }, 3000));
    }

    /** Whether the view draws anything at the point (x, y), given as fractions of its size. */
    private static boolean drawnAt(View view, float x, float y) {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The new bitmap starts fully transparent, so any non-zero ARGB value counts as drawn.
        return bitmap.getPixel((int) (x * (view.getWidth() - 1)), (int) (y * (view.getHeight() - 1))) != 0;
    }
}
