package com.selrilia.qlink.app.main.life;

import android.app.Activity;

import com.selrilia.qlink.AppHost;
import com.selrilia.qlink.R;
import com.selrilia.qlink.app.common.qrcode.DecoderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LifeNoRobotTest {

    @Test
    public void withoutARobotTheLifeTabOffersToAddOne() throws Exception {
        Activity main = LifeTab.main("alice", "alice123");
        main.findViewById(R.id.main_tab_life).performClick();
        assertTrue(AppHost.waitFor(() -> main.findViewById(R.id.robot_status_bar).isShown(), 10000));
        assertFalse(main.findViewById(R.id.basic_app).isShown());
        main.findViewById(R.id.btn_add_robot).performClick();
        assertEquals(DecoderActivity.class.getName(), shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
    }
}
