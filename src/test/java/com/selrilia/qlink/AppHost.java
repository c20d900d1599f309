package com.selrilia.qlink;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrilia.qlink.app.service.QHService;
import com.selrilia.standin.HttpStandIn;
import com.veldevel.lib.util.SharedPreferencesUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of running the app under Robolectric, as Android does it: the stand-in servers,
 * QHService created with the network up, the manifest's launcher started, and each screen that
 * a screen starts brought up in its turn.
 */
public final class AppHost {

    private AppHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The HTTP stand-in, QHService created, and the connectivity broadcast that Android sends. */
    public static QHService startService() throws Exception {
        HttpStandIn.start();
        QHService service = Robolectric.buildService(QHService.class).create().get();
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(100);
        return service;
    }

    /** What an earlier run with a finished login leaves in the preferences. */
    public static void saveLogin(String user, String password) {
        SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance();
        sp.writeSharedPreferences(app());
        sp.putValue("user", user);
        sp.putValue("password", password);
        sp.putValue("first_launch", false);
        sp.commit();
    }

    /** Starts the manifest's MAIN/LAUNCHER activity and follows the screens it hands over to. */
    public static Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        Intent intent = new Intent(main).setClassName(app(), app().getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name);
        return follow(start(intent), 10000);
    }

    /** Brings up the activity an intent names. */
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper until the screen hands over to another one, which is brought up and
     * followed in its turn; returns the screen that stays, or the first one when it just closes.
     */
    public static Activity follow(Activity first, long timeoutMs) {
        Activity current = first;
        long end = System.currentTimeMillis() + timeoutMs;
        long closed = 0;
        while (System.currentTimeMillis() < end) {
            idle(50);
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                current = start(next);
            } else if (current != first && !current.isFinishing()) {
                idle(500);
                if (!current.isFinishing()) {
                    return current;
                }
            } else if (current.isFinishing()) {
                closed = closed == 0 ? System.currentTimeMillis() : closed;
                if (System.currentTimeMillis() - closed > 1000) {
                    return current;
                }
            }
        }
        return current;
    }

    /** Runs the main looper until a screen is started, and brings that screen up. */
    public static Activity next(long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            idle(20);
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return start(next);
            }
        }
        throw new AssertionError("no screen was started");
    }

    /** The main screen of a user whose earlier run saved the demo account's login. */
    public static Activity loggedIn() throws Exception {
        saveLogin("demo", "demo123");
        startService();
        shadowOf(app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return launch();
    }

    /** Runs the main looper until the condition holds, or the time is up. */
    public static boolean waitFor(Condition condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            idle(20);
        }
        return true;
    }

    public interface Condition {
        boolean holds();
    }

    /** Lets real time pass while the main looper runs what is posted to it, its clock kept in step. */
    public static void idle(long ms) {
        long last = System.currentTimeMillis() - 10;
        long end = last + 10 + ms;
        do {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, now - last)));
            last = now;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
    }

    /** The texts of the screen's TextViews that are shown. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws Exception {
        View v = activity.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        file.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }
}
