package com.selrilia.qlink.app.main.life;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.selrilia.qlink.AppHost;
import com.selrilia.qlink.R;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.net.NetApi;

import org.json.JSONObject;

import java.util.Map;

import static org.junit.Assert.assertTrue;

/** The life tab as a user reaches it: logged in as demo, the tab clicked, robot 1's apps loaded. */
public final class LifeTab {
    public static final int ROBOT1 = 20001;
    public static final int ROBOT2 = 20002;

    private LifeTab() {
    }

    public static Activity open() throws Exception {
        // robot 1 is the one chosen on the life page in an earlier run
        SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance();
        sp.writeSharedPreferences(AppHost.app());
        sp.putValue("choosen_robot_uid", ROBOT1);
        sp.commit();
        Activity main = AppHost.loggedIn();
        main.findViewById(R.id.main_tab_life).performClick();
        final GridView basic = (GridView) main.findViewById(R.id.basic_app);
        assertTrue("robot 1's apps load", AppHost.waitFor(() -> basic.getChildCount() == 3
                && image(basic, 0) == R.mipmap.schedule_icon, 10000));
        return main;
    }

    /** The robot's kept state (its installed apps, charge, schedules, horns, ...). */
    public static JSONObject robot(int uid) {
        return NetApi.getInstance().robotState(uid);
    }

    public static int image(GridView grid, int position) {
        Map<?, ?> item = (Map<?, ?>) grid.getAdapter().getItem(position);
        return item == null ? 0 : (Integer) item.get("image");
    }

    /** Taps a tile of the basic (R.id.basic_app) or life (R.id.life_app) grid. */
    public static void tap(Activity main, int gridId, int position) {
        GridView grid = (GridView) main.findViewById(gridId);
        View item = grid.getChildAt(position);
        grid.performItemClick(item, position, position);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
