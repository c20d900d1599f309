package com.selrilia.qlink.app.main.robot;

import android.app.Activity;
import android.content.ComponentName;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrilia.qlink.AppHost;
import com.selrilia.qlink.R;
import com.selrilia.qlink.app.service.QHService;
import com.selrilia.qlink.manager.db.FriendDBManager;
import com.selrilia.qlink.view.CircleMenu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The demo user's main screen once the robots of the contacts are saved, and touches on its screens. */
public final class RobotHost {

    private RobotHost() {
    }

    /** AppHost.loggedIn with QHService bound as Android binds it; returns when the contacts' robots are saved. */
    public static Activity loggedIn() throws Exception {
        AppHost.saveLogin("demo", "demo123");
        QHService service = AppHost.startService();
        shadowOf(AppHost.app()).setComponentNameAndServiceForBindService(new ComponentName(AppHost.app(), QHService.class), service.onBind(null));
        shadowOf(AppHost.app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity main = AppHost.launch();
        assertTrue(AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return !FriendDBManager.getInstance(AppHost.app()).queryAllRobot(AppHost.app()).isEmpty();
            }
        }, 40000));
        return main;
    }

    /** Shows the circle tab and returns its robot list once it shows the robot named name. */
    public static View circleTab(final Activity main, final String name) {
        main.findViewById(R.id.main_tab_circle).performClick();
        assertTrue(AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                View list = main.findViewById(R.id.device_list_view);
                return list != null && find(list, name) != null;
            }
        }, 5000));
        return main.findViewById(R.id.device_list_view);
    }

    /** The shown view under root whose text is text. */
    public static View find(View root, String text) {
        if (root.isShown() && root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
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

    /** Taps the row or button showing text: the nearest view that listens to clicks. */
    public static void click(View root, String text) {
        View view = find(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Presses the row showing text long. */
    public static void longClick(View root, String text) {
        View view = find(root, text);
        while (!view.isLongClickable()) {
            view = (View) view.getParent();
        }
        view.performLongClick();
    }

    /** Taps the circle menu's main button (index -1) or its sub-button index, as a finger does. */
    public static void tapMenu(CircleMenu menu, int index) {
        float size = Math.min(menu.getWidth(), menu.getHeight());
        float distance = size / 2f - size / 8f * 0.8f;
        double angle = 2 * Math.PI * index / 5;
        float x = index < 0 ? menu.getWidth() / 2f : (float) (menu.getWidth() / 2f + distance * Math.sin(angle));
        float y = index < 0 ? menu.getHeight() / 2f : (float) (menu.getHeight() / 2f - distance * Math.cos(angle));
        touch(menu, MotionEvent.ACTION_DOWN, x, y);
        touch(menu, MotionEvent.ACTION_UP, x, y);
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
