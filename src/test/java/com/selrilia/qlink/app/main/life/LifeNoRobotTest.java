/*
 * Covers the life tab for alice, whose login has no robot chosen. The tab shows the robot status
 * bar in place of the app grids, its add-robot button starts the QR decoder screen, and a pull on
 * the page moves it down and lets it spring back. Each test logs in through LifeTab.main and waits
 * for the status bar before acting.
 */
package com.selrilia.qlink.app.main.life;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.selrilia.qlink.AppHost;
import com.selrilia.qlink.R;
import com.selrilia.qlink.app.common.qrcode.DecoderActivity;
import com.selrilia.qlink.app.main.robot.RobotHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LifeNoRobotTest {

    @Test
    public void withoutARobotTheLifeTabOffersToAddOne() throws Exception {
        Activity main = LifeTab.main("alice", "alice123");
        main.findViewById(R.id.main_tab_life).performClick();
        assertTrue(AppHost.waitFor(() -> main.findViewById(R.id.robot_status_bar).isShown(), 10000));
        // The basic grid stays hidden while the status bar is shown.
        assertFalse(main.findViewById(R.id.basic_app).isShown());
        main.findViewById(R.id.btn_add_robot).performClick();
        assertEquals(DecoderActivity.class.getName(), shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pullingToRefreshWithoutARobotComesBack() throws Exception {
        Activity main = LifeTab.main("alice", "alice123");
        main.findViewById(R.id.main_tab_life).performClick();
        assertTrue(AppHost.waitFor(() -> main.findViewById(R.id.robot_status_bar).isShown(), 10000));
        ViewGroup scroll = (ViewGroup) main.findViewById(R.id.life_scroll);
        View page = scroll.getChildAt(0);
        // RobotHost.touch sends a single event; a down at y=50 followed by moves to 150 and 400
        // drags the page downward.
        RobotHost.touch(scroll, MotionEvent.ACTION_DOWN, 100, 50);
        RobotHost.touch(scroll, MotionEvent.ACTION_MOVE, 100, 150);
        RobotHost.touch(scroll, MotionEvent.ACTION_MOVE, 100, 400);
        assertTrue("the page follows the finger", page.getTranslationY() > 0);
        // After the up, the refresh finds no robot and ends, so the translation must return to 0
        // within 3 s.
        RobotHost.touch(scroll, MotionEvent.ACTION_UP, 100, 400);
        assertTrue("the refresh ends and the page goes back", AppHost.waitFor(() -> page.getTranslationY() == 0, 3000));

        // and a later pull moves the page again
        RobotHost.touch(scroll, MotionEvent.ACTION_DOWN, 100, 50);
        RobotHost.touch(scroll, MotionEvent.ACTION_MOVE, 100, 150);
        RobotHost.touch(scroll, MotionEvent.ACTION_MOVE, 100, 300);
        assertTrue(page.getTranslationY() > 0);
    }
}
