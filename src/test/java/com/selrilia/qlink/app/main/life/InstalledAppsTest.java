/*
 * Tests the life tab's installed-apps grid against robot ROBOT1's state, read through
 * LifeTab.robot. The second app is opened and then closed on the robot after a confirm dialog,
 * checked by the toast and the robot's open field. The first app starts an activity on the phone,
 * and the more button lists the robot's apps.
 */
package com.selrilia.qlink.app.main.life;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;

import com.selrilia.qlink.AppHost;
import com.selrilia.qlink.R;
import com.selrilia.qlink.app.main.life.moreinstalled.InstalledMoreActivity;
import com.selrilia.qlink.app.main.life.ximalaya.XimalayaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InstalledAppsTest {

    @Test
    public void theRobotsOwnAppsOpenAndCloseOnItAfterAConfirm() throws Exception {
        Activity main = LifeTab.open();
        View installed = main.findViewById(R.id.ll_already_installed);
        assertTrue(AppHost.waitFor(() -> installed.isShown() && installed.findViewById(R.id.hot_app_grid) != null, 10000));
        GridView apps = (GridView) installed.findViewById(R.id.hot_app_grid);
        // Idling 200 ms lets the grid lay out all its children before the three are counted.
        AppHost.idle(200);
        assertEquals(3, apps.getChildCount());

        // Weather is not open on the robot: confirm opens it there
        tapAndConfirm(main, apps, 1, R.string.smartlife_open_app);
        assertTrue(AppHost.waitFor(() -> (main.getString(R.string.smartlife_open_app_success) + "Weather").equals(ShadowToast.getTextOfLatestToast()), 8000));
        // The open field holds the package of the app open on the robot; it is empty again after
        // the close.
        assertEquals("com.example.weather", LifeTab.robot(LifeTab.ROBOT1).getString("open"));
        // now it is open: confirm closes it
        tapAndConfirm(main, apps, 1, R.string.smartlife_close_app);
        assertTrue(AppHost.waitFor(() -> (main.getString(R.string.smartlife_close_app_success) + "Weather").equals(ShadowToast.getTextOfLatestToast()), 8000));
        assertEquals("", LifeTab.robot(LifeTab.ROBOT1).getString("open"));

        // Ximalaya opens its albums on the phone; "more" lists the robot's apps
        apps.performItemClick(apps.getChildAt(0), 0, 0);
        assertEquals(XimalayaActivity.class.getName(), shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.installed_findmore).performClick();
        Activity more = AppHost.next(8000);
        assertEquals(InstalledMoreActivity.class, more.getClass());
        assertTrue(AppHost.waitFor(() -> AppHost.texts(more).contains("Story time"), 10000));
    }

    /**
     * Resetting first means the wait cannot see a dialog left from the previous tap. The dialog's
     * message must match the expected string, and the positive button confirms it; position also
     * serves as the item id.
     */
    private static void tapAndConfirm(Activity main, GridView apps, int position, int message) {
        ShadowAlertDialog.reset();
        apps.performItemClick(apps.getChildAt(position), position, position);
        assertTrue(AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 8000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
