/*
 * Checks the demo account's "me" tab from end to end. MeHost.meTab logs in and opens the tab, and
 * the test then reads the friend and device counters and clicks each menu entry by its visible
 * text. Each click is paired with AppHost.next, which hands back the activity the click started,
 * so the entries are clicked strictly one after another. At the end a permission result is fed
 * into the main screen, and the test expects a toast in reply.
 */
package com.selrilia.qlink.app.main.me;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.selrilia.qlink.AppHost;
import com.selrilia.qlink.R;
import com.selrilia.qlink.app.main.me.mps.main.MPSMainActivity;
import com.selrilia.qlink.app.main.me.mysetting.MySettingActivity;
import com.selrilia.qlink.app.main.me.smartforum.MySmartActivity;
import com.selrilia.qlink.app.main.me.wxpay.OrderListActivity;
import com.selrilia.qlink.entity.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyCenterTest {

    @Test
    public void theMeTabShowsTheUserAndOpensEachMenuEntry() throws Exception {
        Activity main = MeHost.meTab();
        assertTrue(MeHost.shows(main, "Demo"));
        // alice, and robot01
        final TextView friends = (TextView) main.findViewById(R.id.mycenter_friend_num_tv);
        final TextView devices = (TextView) main.findViewById(R.id.mycenter_device_num_tv);
        // meTab has already waited for one friend and one device in the database, but the counters
        // are written to their views later, so the test polls them for up to 10 seconds.
        assertTrue(AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return "1".equals(friends.getText().toString()) && "1".equals(devices.getText().toString());
            }
        }, 10000));

        MeHost.click(main, "Settings");
        Activity settings = AppHost.next(10000);
        assertEquals(MySettingActivity.class, settings.getClass());
        // The settings screen gets the user record as the "device_info" extra, and its uid must be
        // 20001, the uid the other tests use for the robot.
        assertEquals(20001, ((UserInfo) settings.getIntent().getParcelableExtra("device_info")).getUid());

        MeHost.click(main, "My forum");
        Activity forum = AppHost.next(10000);
        assertEquals(MySmartActivity.class, forum.getClass());
        // The forum page is checked by the last URL the WebView loaded, which must carry the
        // language and the demo account as query parameters.
        assertEquals("http://bbs-zh.forum.example:88/?language=en&account=demo",
                shadowOf((WebView) forum.findViewById(R.id.smart_web_view)).getLastLoadedUrl());

        MeHost.click(main, "Member center");
        assertEquals(OrderListActivity.class, AppHost.next(10000).getClass());

        MeHost.click(main, "MPS service");
        assertEquals(MPSMainActivity.class, AppHost.next(10000).getClass());

        // The storage permission result reaches the tab through the main screen.
        main.onRequestPermissionsResult(MyCenterPresenter.CODE_MYCENTER_PERMISSION,
                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        // toasted polls ShadowToast for up to 10 seconds, so the toast may appear after
        // onRequestPermissionsResult returns.
        assertTrue(MeHost.toasted("Permission denied"));
    }
}
