package com.selrilia.qlink.app.main.life;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.selrilia.qlink.AppHost;
import com.selrilia.qlink.R;
import com.selrilia.qlink.app.main.MainActivity;
import com.selrilia.qlink.app.service.QHService;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.net.NetApi;

import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        Activity main = main("demo", "demo123");
        main.findViewById(R.id.main_tab_life).performClick();
        final GridView basic = (GridView) main.findViewById(R.id.basic_app);
        assertTrue("robot 1's apps load", AppHost.waitFor(() -> basic.getChildCount() == 3
                && image(basic, 0) == R.mipmap.schedule_icon, 10000));
        return main;
    }

    /** The main screen of a user whose earlier run saved this login (AppHost.loggedIn). */
    public static Activity main(String user, String password) throws Exception {
        AppHost.saveLogin(user, password);
        QHService service = AppHost.startService();
        shadowOf(AppHost.app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        serviceRuns(service);
        Activity main = AppHost.launch();
        for (int i = 0; i < 4 && !(main instanceof MainActivity); i++) {
            main = AppHost.follow(main, 10000);
        }
        return main;
    }

    /**
     * As Android has it for the QHService that AppHost created: listed among the running services
     * (otherwise each screen's start restarts it and sleeps 2 s on a worker, which moves the host's
     * clock on) and bound with its own binder.
     */
    public static void serviceRuns(QHService service) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(AppHost.app(), QHService.class);
        shadowOf((ActivityManager) AppHost.app().getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(info));
        shadowOf(AppHost.app()).setComponentNameAndServiceForBindService(info.service, service.onBind(null));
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

    /** The shown view with this text, or null. */
    public static View find(View root, String text) {
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view with this text, or the nearest of its parents that listens to taps. */
    public static void click(View root, String text) {
        View view = find(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The row of a list (a child of a RecyclerView or ListView) that shows this text. */
    public static View row(View root, String text) {
        View view = find(root, text);
        while (!(view.getParent() instanceof RecyclerView) && !(view.getParent() instanceof AbsListView)) {
            view = (View) view.getParent();
        }
        return view;
    }
}
