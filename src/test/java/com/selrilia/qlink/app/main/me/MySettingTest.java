/*
 * Drives the demo account's settings screen. It covers the video auto-play switch and its stored
 * preference, the phone-binding screen, About, the update check in both outcomes, and log-out. The
 * update check runs twice: first the answer is that there is no newer version, then a responder
 * registered with HttpStandIn for update.example offers 3.6.0, which must bring up the update
 * dialog. Log-out is confirmed in a dialog and must leave only the login screen running.
 */
package com.selrilia.qlink.app.main.me;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.selrilia.qlink.AppHost;
import com.selrilia.qlink.R;
import com.selrilia.qlink.app.common.account.bind.BoundActivity;
import com.selrilia.qlink.app.common.account.login.LoginActivity;
import com.selrilia.qlink.app.main.me.mysetting.MySettingActivity;
import com.selrilia.qlink.app.main.me.mysetting.aboutqlink.AboutQlinkActivity;
import com.selrilia.standin.HttpStandIn;
import com.veldevel.lib.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MySettingTest {

    @Test
    public void settingsSwitchBindAboutUpdateAndLogout() throws Exception {
        Activity main = MeHost.meTab();
        MeHost.click(main, "Settings");
        Activity settings = AppHost.next(10000);
        assertEquals(MySettingActivity.class, settings.getClass());
        assertTrue(MeHost.shows(settings, "13800000001"));

        // Robot videos play automatically until switched off.
        settings.findViewById(R.id.setting_video_switch_iv).performClick();
        // The preferences are read again on the settings context before getValue. Because getValue
        // defaults to true, a missing key fails the check just as a stored true would.
        SharedPreferencesUtil.getInstance().readSharedPreferences(settings);
        // The key ends in 10001, the same uid that CloseAccountTest expects to be posted for the
        // demo account.
        assertFalse(SharedPreferencesUtil.getInstance().getValue("video_auto_play_10001", true));
        // The state is checked through the drawable's source resource, since the switch image is
        // the only visible sign of it.
        assertEquals(R.mipmap.switch_off_controls, shadowOf(((android.widget.ImageView) settings.findViewById(R.id.setting_video_switch_iv)).getDrawable()).getCreatedFromResId());

        // The bound phone number is itself the clickable entry that opens the binding screen.
        MeHost.click(settings, "13800000001");
        Activity bound = AppHost.next(10000);
        assertEquals(BoundActivity.class, bound.getClass());
        bound.finish();

        MeHost.click(settings, "About");
        Activity about = AppHost.next(10000);
        assertEquals(AboutQlinkActivity.class, about.getClass());
        // Version 3.5.1 shown here is the one the second update check must find an older version
        // than 3.6.0.
        assertTrue(MeHost.shows(about, "Version 3.5.1"));
        about.finish();

        // The update server's newest version is this one.
        MeHost.click(settings, "Check for updates");
        // The update check answers asynchronously, so the toast is polled for up to 10 seconds.
        assertTrue(MeHost.toasted("This is the newest version"));
        // Then it has a newer one.
        HttpStandIn.register("update.example", "/getUpdateInfo", new HttpStandIn.Responder() {
            @Override
            public HttpStandIn.Answer respond(HttpStandIn.Request request) throws IOException {
                return new HttpStandIn.Answer(200, "application/json", ("{\"recordList\":[{\"version\":\"3.6.0\","
                        + "\"describ\":\"Faster calls\",\"apk\":\"http://update.example:22280/apk/qlink-3.6.0.apk\"}]}")
                        .getBytes(StandardCharsets.UTF_8));
            }
        });
        MeHost.click(settings, "Check for updates");
        // The dialog is recognised by its update_log view, because getLatestDialog may still
        // return an earlier dialog, such as a confirmation.
        assertTrue(AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.update_log) != null;
            }
        }, 10000));
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("Faster calls", ((TextView) update.findViewById(R.id.update_log)).getText().toString());
        // Besides the dialog, the settings screen marks the newer version with
        // setting_new_version_iv.
        assertTrue(settings.findViewById(R.id.setting_new_version_iv).isShown());
        update.findViewById(R.id.cancel_id).performClick();

        MeHost.click(settings, "Log out");
        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
        Activity login = AppHost.next(10000);
        assertEquals(LoginActivity.class, login.getClass());
        assertTrue(AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                // Both the settings screen and the main screen must finish, while the login screen
                // checked next stays open.
                return settings.isFinishing() && main.isFinishing();
            }
        }, 10000));
        assertFalse(login.isFinishing());
    }
}
