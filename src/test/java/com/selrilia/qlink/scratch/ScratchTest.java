package com.selrilia.qlink.scratch;

import android.app.Activity;

import com.selrilia.qlink.AppHost;
import com.selrilia.qlink.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchTest {
    @Test
    public void look() throws Exception {
        Activity main = AppHost.loggedIn();
        main.findViewById(R.id.main_tab_life).performClick();
        AppHost.idle(3000);
        System.out.println("TEXTS " + AppHost.texts(main));
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        AppHost.screenshot(main, new File("target/scratch1.png"));
    }
}
