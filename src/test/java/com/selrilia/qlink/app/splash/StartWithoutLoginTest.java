/*
 * Checks that on a fresh start, launching the app ends on the login screen. The storage permission
 * is granted before the launch because the splash asks for it, as the denied-permission test
 * shows.
 */
package com.selrilia.qlink.app.splash;

import com.selrilia.qlink.AppHost;
import com.selrilia.qlink.app.common.account.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartWithoutLoginTest {

    @Test
    public void startWithNoSavedLoginShowsTheLoginScreen() throws Exception {
        AppHost.startService();
        shadowOf(AppHost.app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(LoginActivity.class, AppHost.launch().getClass());
    }
}
