/*
 * Runs with the zh qualifier and opens the life tab through LifeTab. It waits until the hot apps
 * grid holds one child, checks that the section shows and contains Chess, and checks that tapping
 * the app opens HotAppDetailActivity showing that name.
 */
package com.selrilia.qlink.app.main.life;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;

import com.selrilia.qlink.AppHost;
import com.selrilia.qlink.R;
import com.selrilia.qlink.app.main.life.hotapp.HotAppDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class HotAppsTest {

    @Test
    public void theLifeTabListsTheMarketsHotAppsAndATapOpensItsDetail() throws Exception {
        Activity main = LifeTab.open();
        View hot = main.findViewById(R.id.fl_recommand);
        // The grid may not exist yet, so the wait checks for null before casting and counting
        // children, for up to 10000 ms.
        assertTrue("the hot apps load", AppHost.waitFor(() -> hot.findViewById(R.id.hot_app_grid) != null
                && ((GridView) hot.findViewById(R.id.hot_app_grid)).getChildCount() == 1, 10000));
        assertTrue(main.findViewById(R.id.hotAPP).isShown());
        assertTrue(LifeTab.find(hot, "Chess") != null);
        GridView grid = (GridView) hot.findViewById(R.id.hot_app_grid);
        // A click on position 0 with id 0 must start the detail activity, which is picked up
        // within 3000 ms.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Activity detail = AppHost.next(3000);
        assertEquals(HotAppDetailActivity.class, detail.getClass());
        assertTrue(AppHost.texts(detail).contains("Chess"));
    }
}
