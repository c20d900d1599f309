package com.selrilia.qlink.app.main.message;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selrilia.qlink.AppHost;
import com.selrilia.qlink.R;
import com.selrilia.qlink.app.service.QHService;
import com.selrilia.qlink.manager.db.FriendDBManager;
import com.veldevel.net.NetApi;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the message tests share: the other party's sending, and finding what a screen shows. */
public final class Chats {

    private Chats() {
    }

    /** The main screen of demo, once the friends fetched at login are stored. */
    public static Activity loggedIn() throws Exception {
        AppHost.saveLogin("demo", "demo123");
        QHService service = AppHost.startService();
        // the binder that Android hands to the screens that bind QHService
        shadowOf(AppHost.app()).setComponentNameAndServiceForBindService(new ComponentName(AppHost.app(), QHService.class), service.onBind(null));
        shadowOf(AppHost.app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity main = AppHost.launch();
        assertTrue(AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return FriendDBManager.getInstance(AppHost.app()).queryByUid(10002) != null;
            }
        }, 10000));
        // What a player finds in the files that tests write: two seconds of sound.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(2000, 0);
            }
        });
        return main;
    }

    /**
     * As AppHost.next, keeping the screen's controller, so that a test can end a screen that
     * finished as Android does (pause, stop, destroy).
     */
    public static ActivityController<? extends Activity> next(long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            AppHost.idle(20);
            Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                try {
                    Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    return Robolectric.buildActivity(cls, next).setup();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new AssertionError("no screen was started");
    }

    /** Waits until the screen finishes, and destroys it as Android does. */
    public static void closed(final ActivityController<? extends Activity> screen) {
        assertTrue(AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return screen.get().isFinishing();
            }
        }, 10000));
        screen.pause().stop().destroy();
    }

    /** Pulls a pull-to-refresh list down (refresh) or up (load more) with the finger. */
    public static void pull(View layout, boolean down) {
        float x = layout.getWidth() / 2f;
        float from = layout.getHeight() / 2f;
        float to = from + (down ? 300 : -300);
        long time = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 5; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 5, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 60, MotionEvent.ACTION_UP, x, to, 0));
    }

    /** account (alice, bob, robot01) sends a private message of a type to uid through the server stand-in. */
    public static void send(String account, final int toUid, final int type, String data) {
        final byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
        String password = account.startsWith("robot") ? account : account + "123";
        NetApi.getInstance().actAs(account, password, new Runnable() {
            @Override
            public void run() {
                NetApi.getInstance().onSendMsg(toUid, bytes, bytes.length, type, 1);
            }
        });
    }

    /** Waits until the screen shows a view with exactly this text, and returns it. */
    public static View shown(Activity activity, String text) {
        return shown(activity.getWindow().getDecorView(), text);
    }

    /** Waits until a view with exactly this text shows inside root, and returns it. */
    public static View shown(final View root, final String text) {
        final View[] found = new View[1];
        AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                found[0] = find(root, text);
                return found[0] != null;
            }
        }, 10000);
        assertTrue("not shown: " + text, found[0] != null);
        return found[0];
    }

    /** Scrolls the list through its rows until one shows the text, and returns that view. */
    public static View row(final RecyclerView list, String text) {
        assertTrue(AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return list.getAdapter() != null;
            }
        }, 10000));
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            AppHost.idle(50);
            View found = find(list, text);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("no row shows: " + text);
    }

    /** Clicks the clickable view (a list row) holding the text. */
    public static void click(Activity activity, String text) {
        click(shown(activity, text));
    }

    /** Clicks the row holding the text inside a view (a list of a screen that shows several). */
    public static void click(View root, String text) {
        click(shown(root, text));
    }

    /** Confirms the app's confirm dialog (CustomDialogFragment) shown on the screen. */
    public static void confirm(FragmentActivity activity) {
        AppHost.idle(100);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CustomDialogFragment");
        dialog.getDialog().findViewById(R.id.dialog_confirm_btn).performClick();
    }

    /** Clicks the entry of the popup window shown last. */
    public static void clickPopup(String text) {
        PopupWindow pop = shadowOf(AppHost.app()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        View view = find(pop.getContentView(), text);
        assertTrue("no popup entry " + text, view != null);
        click(view);
    }

    public static void click(View view) {
        while (!view.isClickable() && view.getParent() instanceof View) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return;
            }
            view = (View) view.getParent();
        }
        view.performClick();
    }

    public static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
