package com.selrilia.qlink.app.main;

import android.app.Activity;

import com.selrilia.qlink.AppHost;
import com.selrilia.qlink.R;
import com.selrilia.qlink.app.main.me.MeHost;
import com.veldevel.net.NetApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PCLoginTest {

    /**
     * No server push that asks for a PC login is known, so the test gives the main screen's
     * presenter the request as such a push would.
     */
    @Test
    public void aPcLoginRequestIsAllowedFromItsScreen() throws Exception {
        Activity main = AppHost.loggedIn();
        Field field = MainActivity.class.getDeclaredField("mPresenter");
        field.setAccessible(true);
        MainPresenter presenter = (MainPresenter) field.get(main);

        presenter.showAllowPCLoginPage(201001, 1);
        AppHost.idle(100);
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());

        presenter.showAllowPCLoginPage(0, 1);
        final Activity pcLogin = AppHost.next(10000);
        assertEquals(PCLoginActivity.class, pcLogin.getClass());
        pcLogin.findViewById(R.id.button).performClick();
        assertTrue(AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return pcLogin.isFinishing();
            }
        }, 10000));

        // Once the session is gone the request is refused at once and the screen stays.
        NetApi.getInstance().onLogout();
        presenter.showAllowPCLoginPage(0, 2);
        Activity again = AppHost.next(10000);
        again.findViewById(R.id.button).performClick();
        assertTrue(MeHost.toasted(main.getString(R.string.error_msg_410010)));
        assertFalse(again.isFinishing());
    }
}
