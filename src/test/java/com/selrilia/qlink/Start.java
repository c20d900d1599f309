package com.selrilia.qlink;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): runs the app in its host, prints the screen that shows and saves
 * a picture of it to target/screen.png. -Dstart.login=user:password starts it with that login
 * saved, as a finished login leaves it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        String login = System.getProperty("start.login", "");
        if (login.contains(":")) {
            AppHost.saveLogin(login.substring(0, login.indexOf(':')), login.substring(login.indexOf(':') + 1));
        }
        AppHost.startService();
        shadowOf(AppHost.app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity screen = AppHost.launch();
        System.out.println("Screen: " + screen.getClass().getName() + (screen.isFinishing() ? " (closed)" : ""));
        System.out.println("Texts: " + AppHost.texts(screen));
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        AppHost.screenshot(screen, new File("target/screen.png"));
        System.out.println("Picture: target/screen.png");
    }
}
