package com.selrilia.qlink.app.main.me;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrilia.qlink.AppHost;
import com.selrilia.qlink.R;
import com.selrilia.qlink.manager.db.FriendDBManager;

import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** Steps the tests of the "me" screens share: open the tab, find and click what a user sees. */
public final class MeHost {

    private MeHost() {
    }

    /** The main screen of the demo account with the "me" tab shown and its data read. */
    public static Activity meTab() throws Exception {
        Activity main = AppHost.loggedIn();
        // The tab counts what the login has stored by then: alice and robot01.
        final FriendDBManager friends = FriendDBManager.getInstance(main);
        AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return friends.getCount(true) == 1 && friends.getCount(false) == 1;
            }
        }, 30000);
        return meTab(main, "Demo");
    }

    /** As meTab(), for an account of the server stand-in whose nickname is alias. */
    public static Activity meTab(String user, String password, String alias) throws Exception {
        AppHost.saveLogin(user, password);
        AppHost.startService();
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return meTab(AppHost.launch(), alias);
    }

    private static Activity meTab(final Activity main, final String alias) {
        main.findViewById(R.id.main_tab_me).performClick();
        AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return find(main, alias) != null;
            }
        }, 10000);
        return main;
    }

    /** The shown TextView whose text is exactly text, or null. */
    public static TextView find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    private static TextView find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the text, or the nearest view around it that listens for clicks (a list row). */
    public static void click(Activity activity, String text) {
        View view = find(activity, text);
        if (view == null) {
            throw new AssertionError("\"" + text + "\" is not shown in " + AppHost.texts(activity));
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Long-clicks the nearest view around the text that listens for long clicks. */
    public static void longClick(Activity activity, String text) {
        View view = find(activity, text);
        if (view == null) {
            throw new AssertionError("\"" + text + "\" is not shown in " + AppHost.texts(activity));
        }
        while (!view.isLongClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performLongClick();
    }

    /** Waits until the text is shown on the screen. */
    public static boolean shows(final Activity activity, final String text) {
        return AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return find(activity, text) != null;
            }
        }, 10000);
    }

    /** Waits until a toast with the text has been shown. */
    public static boolean toasted(final String text) {
        return AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return ShadowToast.showedToast(text);
            }
        }, 10000);
    }
}
