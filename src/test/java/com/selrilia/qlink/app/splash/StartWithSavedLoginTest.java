package com.selrilia.qlink.app.splash;

import com.selrilia.qlink.AppHost;
import com.selrilia.qlink.app.main.MainActivity;
import com.selrilia.qlink.entity.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StartWithSavedLoginTest {

    @Test
    public void savedLoginLogsInAutomaticallyAndShowsTheMainScreen() throws Exception {
        assertEquals(MainActivity.class, AppHost.loggedIn().getClass());
        assertEquals(10001, Constant.UID);
        assertEquals("demo", Constant.ACCOUNT);
    }
}
