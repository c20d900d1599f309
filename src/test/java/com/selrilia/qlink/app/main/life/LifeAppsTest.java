/*
 * Checks that tapping each tile of the robot's basic and life grids starts that tile's screen, and
 * that a tile for an app the robot lacks only shows a toast. The test first writes robot 1's
 * installed app list into its kept state and then opens the tab through LifeTab.open, so the grids
 * are built from that list. For each tile it taps, waits for the started Intent through the
 * started helper, and checks the target class together with the robot name and uid extras passed
 * along.
 */
package com.selrilia.qlink.app.main.life;

import android.app.Activity;
import android.content.Intent;

import com.selrilia.qlink.AppHost;
import com.selrilia.qlink.R;
import com.selrilia.qlink.app.main.life.calendar.CalendarActivity;
import com.selrilia.qlink.app.main.life.charge.ChargeActivity;
import com.selrilia.qlink.app.main.life.devicefriends.DevFriendActivity;
import com.selrilia.qlink.app.main.life.moreinstalled.InstalledMoreActivity;
import com.selrilia.qlink.app.main.life.reception.addvoice.ReceptionVoiceActivity;
import com.selrilia.qlink.app.main.life.trumpet.SmallHornActivity;
import com.selrilia.qlink.entity.UserInfo;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LifeAppsTest {

    @Test
    public void eachRobotAppTileOpensItsScreenAndAMissingAppSaysSo() throws Exception {
        // The list is set before LifeTab.open so the grids are filled from it; the notepad is left
        // out, which is what the last tap relies on.
        LifeTab.robot(LifeTab.ROBOT1).put("apps", new JSONArray("[\"com.veldevel.schedule\",\"com.veldevel.horn\","
                + "\"com.veldevel.film\",\"com.veldevel.charge\",\"com.veldevel.contact\",\"com.veldevel.reception\"]"));
        Activity main = LifeTab.open();
        // Each row holds a grid id, a position in that grid and the activity class the tap must
        // start; life position 0 opens the more-installed screen rather than an app.
        Object[][] tiles = {
                {R.id.basic_app, 0, CalendarActivity.class}, {R.id.basic_app, 2, SmallHornActivity.class},
                {R.id.life_app, 0, InstalledMoreActivity.class}, {R.id.life_app, 6, ChargeActivity.class},
                {R.id.life_app, 7, DevFriendActivity.class}, {R.id.life_app, 8, ReceptionVoiceActivity.class}};
        for (Object[] tile : tiles) {
            LifeTab.tap(main, (Integer) tile[0], (Integer) tile[1]);
            // started takes the Intent off the application's queue, so each tile's check sees only
            // its own start.
            Intent intent = started(8000);
            assertEquals(((Class<?>) tile[2]).getName(), intent.getComponent().getClassName());
            assertEquals("Robot 1", intent.getStringExtra("robot_name"));
            assertEquals(LifeTab.ROBOT1, ((UserInfo) intent.getParcelableExtra("deviceinfo")).getUid());
        }
        // the notepad is not on the robot
        LifeTab.tap(main, R.id.basic_app, 1);
        // With the notepad missing, basic position 1 is refused with a toast, and the null check
        // confirms nothing was started.
        AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 2000);
        assertEquals(main.getString(R.string.smartlife_function_not_open), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
    }

    /**
     * Polls the started-activity queue until an Intent appears or timeoutMs passes; the
     * one-element array lets the lambda keep the Intent it removed, and it stays null on timeout.
     */
    private static Intent started(long timeoutMs) {
        final Intent[] intent = new Intent[1];
        AppHost.waitFor(() -> (intent[0] = shadowOf(AppHost.app()).getNextStartedActivity()) != null, timeoutMs);
        return intent[0];
    }
}
