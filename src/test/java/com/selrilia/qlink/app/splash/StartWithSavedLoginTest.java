package com.selrilia.qlink.app.splash;

import com.selrilia.qlink.AppHost;
import com.selrilia.qlink.app.main.MainActivity;
import com.selrilia.qlink.app.service.QHService;
import com.selrilia.qlink.entity.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartWithSavedLoginTest {

    @Test
    public void savedLoginLogsInAutomaticallyAndShowsTheMainScreen() throws Exception {
        // the service's silent keep-alive asset, as a player finds it, and a player that keeps
        // Android's states (a call in a wrong one is an error)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        shadowOf(QHService.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        assertEquals(MainActivity.class, AppHost.loggedIn().getClass());
        assertEquals(10001, Constant.UID);
        assertEquals("demo", Constant.ACCOUNT);
        assertTrue("the keep-alive audio plays", QHService.mediaPlayer.isPlaying());
    }
}
