package com.selrilia.qlink.app.main;

import android.app.Activity;
import android.content.Intent;

import com.selrilia.qlink.AppHost;
import com.selrilia.qlink.R;
import com.selrilia.qlink.app.main.me.MeHost;
import com.veldevel.net.NetApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PCLoginTest {

    /** A PC asks to log in to the account shown on the main screen, and the phone allows it. */
    @Test
    public void aPcAskOpensItsScreenAndIsAllowedOnce() throws Exception {
        Activity main = AppHost.loggedIn();
        assertEquals(0, NetApi.getInstance().pcLogin("demo", "demo123"));
        final Activity pcLogin = AppHost.next(10000);
        assertEquals(PCLoginActivity.class, pcLogin.getClass());
        pcLogin.findViewById(R.id.button).performClick();
        assertTrue(AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return pcLogin.isFinishing();
            }
        }, 10000));

        // Nothing is pending any more: the server's error shows and the screen stays.
        Activity again = AppHost.start(new Intent(main, PCLoginActivity.class));
        again.findViewById(R.id.button).performClick();
        assertTrue(MeHost.toasted(main.getString(R.string.error_msg_410007)));
        assertFalse(again.isFinishing());

        // Once the session is gone the request is refused at once.
        NetApi.getInstance().onLogout();
        again.findViewById(R.id.button).performClick();
        assertTrue(MeHost.toasted(main.getString(R.string.error_msg_410010)));
    }
}
