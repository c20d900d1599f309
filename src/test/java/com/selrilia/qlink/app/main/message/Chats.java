package com.selrilia.qlink.app.main.message;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selrilia.qlink.AppHost;
import com.selrilia.qlink.manager.db.FriendDBManager;
import com.veldevel.net.NetApi;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the message tests share: the other party's sending, and finding what a screen shows. */
public final class Chats {

    private Chats() {
    }

    /** The main screen of demo, once the friends fetched at login are stored. */
    public static Activity loggedIn() throws Exception {
        Activity main = AppHost.loggedIn();
        AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return FriendDBManager.getInstance(AppHost.app()).queryByUid(10002) != null;
            }
        }, 5000);
        return main;
    }

    /** account (alice, bob) sends a private message of a type to uid through the server stand-in. */
    public static void send(String account, final int toUid, final int type, String data) {
        final byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
        NetApi.getInstance().actAs(account, account + "123", new Runnable() {
            @Override
            public void run() {
                NetApi.getInstance().onSendMsg(toUid, bytes, bytes.length, type, 1);
            }
        });
    }

    /** Waits until the screen shows a view with exactly this text, and returns it. */
    public static View shown(final Activity activity, final String text) {
        final View[] found = new View[1];
        AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                found[0] = find(activity.getWindow().getDecorView(), text);
                return found[0] != null;
            }
        }, 5000);
        assertTrue("not shown: " + text + " in " + AppHost.texts(activity), found[0] != null);
        return found[0];
    }

    /** Clicks the clickable view (a list row) holding the text. */
    public static void click(Activity activity, String text) {
        click(shown(activity, text));
    }

    /** Clicks the entry of the popup window shown last. */
    public static void clickPopup(String text) {
        PopupWindow pop = shadowOf(AppHost.app()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        View view = find(pop.getContentView(), text);
        assertTrue("no popup entry " + text, view != null);
        click(view);
    }

    private static void click(View view) {
        while (!view.isClickable() && view.getParent() instanceof View) {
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
