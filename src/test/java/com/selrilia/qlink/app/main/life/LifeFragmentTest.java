/*
 * Walks the life tab through its main states with robot 1 chosen: the robot's name and status,
 * grid icons that mark installed and missing apps, and the banner with its link. It then changes
 * the robot's kept app list and checks that a pull-to-refresh gesture and, later, a login
 * broadcast each reload the grids. Finally another session on the demo account adds robot 2, the
 * robot chooser dialog switches to it, and the offline status and toast are checked. Every step
 * uses the same Activity and robot state, so the order of steps matters.
 */
package com.selrilia.qlink.app.main.life;

import android.app.Activity;
import android.os.SystemClock;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.selrilia.qlink.AppHost;
import com.selrilia.qlink.R;
import com.selrilia.qlink.manager.BroadcastManager;
import com.selrilia.qlink.app.main.me.smartforum.MySmartActivity;
import com.selrilia.qlink.manager.db.FriendDBManager;
import com.veldevel.net.NetApi;
import com.veldevel.net.RequestBeFriend;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LifeFragmentTest {

    @Test
    public void theLifeTabShowsTheRobotItsAppsAndBannerAndSwitchesRobots() throws Exception {
        LifeTab.robot(LifeTab.ROBOT1).put("apps", new JSONArray("[\"com.veldevel.schedule\",\"com.veldevel.horn\",\"com.veldevel.charge\"]"));
        Activity main = LifeTab.open();
        GridView basic = (GridView) main.findViewById(R.id.basic_app);
        GridView life = (GridView) main.findViewById(R.id.life_app);
        assertEquals("Robot 1", LifeTab.text(main, R.id.robot_name));
        assertEquals("Ready", LifeTab.text(main, R.id.status_tv));
        // Icons tell installed apps from missing ones: the absent notepad shows the unoperate
        // icon, while the installed horn and charge apps show their normal icons.
        assertEquals(R.mipmap.save_unoperate_icon, LifeTab.image(basic, 1));
        assertEquals(R.mipmap.laba_icon, LifeTab.image(basic, 2));
        assertEquals(R.mipmap.film_unoperate_icon, LifeTab.image(life, 0));
        assertEquals(R.mipmap.charge_icon, LifeTab.image(life, 6));
        // The banner loads asynchronously, so the test waits up to 10 s before reading its pager.
        AppHost.waitFor(() -> main.findViewById(R.id.ll_life_banner).isShown(), 10000);
        assertTrue("the banner shows", main.findViewById(R.id.ll_life_banner).isShown());
        // The pager is the first child of the banner_page_id group and is expected to hold two
        // pages.
        ViewPager banners = (ViewPager) ((ViewGroup) main.findViewById(R.id.ll_life_banner).findViewById(R.id.banner_page_id)).getChildAt(0);
        assertEquals(2, banners.getAdapter().getCount());
        // Tapping the first banner page starts the web screen with the banner's link in the url
        // extra.
        banners.getChildAt(0).performClick();
        Intent web = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(MySmartActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://oms.cloudhost.example:92/qlink/news/skills.html", web.getStringExtra("url"));

        // the robot installs the notepad; a pull on the page shows it
        LifeTab.robot(LifeTab.ROBOT1).getJSONArray("apps").put("com.veldevel.notepad");
        View scroll = main.findViewById(R.id.life_scroll);
        long t = SystemClock.uptimeMillis();
        // A down at y=10, then moves to 30, 100, 300 and 500 at 50 ms steps, then an up at 500,
        // make a 490 px downward drag from near the top, which the page treats as a pull to
        // refresh.
        int[] ys = {10, 30, 100, 300, 500};
        for (int i = 0; i < ys.length; i++) {
            scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, ys[i], 0));
        }
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 500, 0));
        // The refresh reads the kept state again, so the notepad tile switches to its installed
        // icon.
        assertTrue(AppHost.waitFor(() -> LifeTab.image(basic, 1) == R.mipmap.save_icon, 10000));

        // the notepad goes again; the next login (as after a lost connection) reloads the page
        JSONArray apps = LifeTab.robot(LifeTab.ROBOT1).getJSONArray("apps");
        // Removing the last entry drops the notepad added above.
        apps.remove(apps.length() - 1);
        // A login response with 0 acts like a reconnect, and the page is expected to reload so the
        // notepad icon returns to unoperate.
        BroadcastManager.loginResponse(AppHost.app(), 0);
        assertTrue(AppHost.waitFor(() -> LifeTab.image(basic, 1) == R.mipmap.save_unoperate_icon, 10000));

        // demo adds robot 2 (offline) from another device; switch to it in the robot list
        NetApi.getInstance().actAs("demo", "demo123", () -> {
            RequestBeFriend request = new RequestBeFriend();
            request.setUid(LifeTab.ROBOT2);
            NetApi.getInstance().onRequestBeFriend(request, 1);
        });
        assertTrue(AppHost.waitFor(() -> FriendDBManager.getInstance(main).queryAllRobot(main).size() == 2, 10000));
        // chage_robot opens the device dialog, which is reached through the LifeFragment found
        // among the support fragments.
        main.findViewById(R.id.chage_robot).performClick();
        AppHost.idle(300);
        LifeFragment fragment = (LifeFragment) ((FragmentActivity) main).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof LifeFragment).findFirst().get();
        assertTrue(fragment.getDeviceDialog().isShowing());
        RecyclerView list = (RecyclerView) fragment.getDeviceDialog().findViewById(R.id.device_list_id);
        assertEquals(2, list.getAdapter().getItemCount());
        // Position 1 is robot 2; choosing it reloads the name and the grids, where robot 2's
        // schedule tile shows as unoperate.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(AppHost.waitFor(() -> "Robot 2".equals(LifeTab.text(main, R.id.robot_name))
                && LifeTab.image(basic, 0) == R.mipmap.schedule_unoperate_icon, 10000));
        // Robot 2 is offline, so the status line shows the offline text and tapping a tile only
        // shows that text as a toast.
        assertEquals(main.getString(R.string.current_device_offline), LifeTab.text(main, R.id.status_tv));
        LifeTab.tap(main, R.id.basic_app, 0);
        assertTrue(AppHost.waitFor(() -> main.getString(R.string.current_device_offline).equals(ShadowToast.getTextOfLatestToast()), 8000));
    }
}
