/*
 * Drives a two-step account through the UI. The password login hands over to the code-login
 * screen, a code is requested for a phone and entered, and the main screen follows. Each hand-over
 * is awaited with AppHost.follow.
 */
package com.selrilia.qlink.app.common.account.auth;

import android.app.Activity;
import android.widget.EditText;

import com.selrilia.qlink.AppHost;
import com.selrilia.qlink.R;
import com.selrilia.qlink.app.main.MainActivity;
import com.selrilia.qlink.app.main.me.MeHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AuthLoginTest {

    /** A two-step account's password login asks for the code login, which opens the main screen. */
    @Test
    public void aTwoStepAccountLogsInByItsCode() throws Exception {
        // No login is saved first, so the launcher's chain ends on the login form that the test
        // fills in.
        AppHost.startService();
        shadowOf(AppHost.app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity login = AppHost.launch();
        ((EditText) login.findViewById(R.id.login_account_et)).setText("dave");
        ((EditText) login.findViewById(R.id.login_password_et)).setText("dave123");
        login.findViewById(R.id.login_btn).performClick();
        // Runs the looper for up to 5000 ms while the server answers, and returns the screen that
        // stays up.
        Activity auth = AppHost.follow(login, 5000);
        assertEquals(AuthLoginActivity.class, auth.getClass());

        ((EditText) auth.findViewById(R.id.auth_phone_et)).setText("13800000005");
        auth.findViewById(R.id.auth_get_code_btn).performClick();
        // Compares against the resource string, so the check holds in any locale the resources
        // provide.
        assertTrue(MeHost.toasted(auth.getString(R.string.authcode_send_success)));
        ((EditText) auth.findViewById(R.id.auth_code_et)).setText("123456");
        auth.findViewById(R.id.auth_login_btn).performClick();
        // The code login must hand over to the main screen within 5 s.
        assertEquals(MainActivity.class, AppHost.follow(auth, 5000).getClass());
    }
}
