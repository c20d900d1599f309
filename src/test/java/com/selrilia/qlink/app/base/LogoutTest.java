/*
 * Checks that the logout local broadcast finishes the main and bound-phone screens, leaves the
 * login screen open and resets Constant.UID to -1.
 */
package com.selrilia.qlink.app.base;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.selrilia.qlink.AppHost;
import com.selrilia.qlink.app.common.account.bind.BoundActivity;
import com.selrilia.qlink.app.common.account.login.LoginActivity;
import com.selrilia.qlink.entity.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Test
    public void logoutClosesEveryScreenButLogin() throws Exception {
        Activity main = AppHost.loggedIn();
        // Both screens are built on top of the logged-in main screen, so the broadcast has three
        // live activities to act on.
        Activity bound = AppHost.start(new Intent(main, BoundActivity.class));
        Activity login = AppHost.start(new Intent(main, LoginActivity.class));
        // The action string must match the one the screens register for; LocalBroadcastManager
        // delivers it within this process only.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("com.selrilia.lib.app.logout"));
        // Runs the main looper so the broadcast is handled before the assertions read the
        // finishing state.
        AppHost.idle(100);
        assertTrue(main.isFinishing());
        assertTrue(bound.isFinishing());
        assertFalse(login.isFinishing());
        assertEquals(-1, Constant.UID);
    }
}
