/*
 * Drives the login screen through three submits: both fields empty, a wrong password, then the
 * right one. Each submit checks the toast it produces, and only the last one moves on to the main
 * screen. AppHost starts the service, launches the first activity and provides the polling helpers
 * the checks wait on.
 */
package com.selrilia.qlink.app.common.account.login;

import android.app.Activity;
import android.widget.EditText;

import com.selrilia.qlink.AppHost;
import com.selrilia.qlink.R;
import com.selrilia.qlink.app.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void passwordLoginChecksFieldsShowsTheServersErrorAndOpensTheMainScreen() throws Exception {
        // The service is started and storage access granted before launching, so the first
        // activity launched is the login screen that the next lines assert on.
        AppHost.startService();
        shadowOf(AppHost.app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final Activity login = AppHost.launch();
        assertEquals(LoginActivity.class, login.getClass());
        EditText account = (EditText) login.findViewById(R.id.login_account_et);
        EditText password = (EditText) login.findViewById(R.id.login_password_et);

        // This first click has both fields empty, and its account-empty toast is read at once with
        // no wait.
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(login.getString(R.string.qh_account_not_empty), ShadowToast.getTextOfLatestToast());

        account.setText("demo");
        password.setText("wrong");
        login.findViewById(R.id.login_btn).performClick();
        // The server's answer arrives asynchronously, so the error toast is polled for up to 5000
        // ms instead of being read straight away.
        assertTrue(AppHost.waitFor(new AppHost.Condition() {
            public boolean holds() {
                return login.getString(R.string.error_msg_201006).equals(ShadowToast.getTextOfLatestToast());
            }
        }, 5000));
        // A rejected password must leave the login screen open.
        assertTrue(!login.isFinishing());

        password.setText("demo123");
        login.findViewById(R.id.login_btn).performClick();
        // With the right password, the activity reached from login within 5000 ms must be
        // MainActivity.
        assertEquals(MainActivity.class, AppHost.follow(login, 5000).getClass());
    }
}
