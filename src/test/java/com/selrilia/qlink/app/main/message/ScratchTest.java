package com.selrilia.qlink.app.main.message;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.selrilia.qlink.AppHost;
import com.selrilia.qlink.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchTest {
    @Test
    public void look() throws Exception {
        Activity main = AppHost.loggedIn();
        AppHost.idle(2000);
        System.out.println("TEXTS " + AppHost.texts(main));
        AppHost.screenshot(main, new File("target/s1.png"));
        ViewPager vp = (ViewPager) main.findViewById(R.id.message_vp);
        vp.setCurrentItem(1);
        AppHost.idle(500);
        System.out.println("TEXTS " + AppHost.texts(main));
        AppHost.screenshot(main, new File("target/s2.png"));
    }
}
