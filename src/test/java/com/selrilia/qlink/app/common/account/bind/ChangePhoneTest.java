/*
 * Changes a bound phone number from the settings chain. It opens the bound-number screen, sends a
 * code to the new number and submits the change. It then expects a forced return to login, with
 * old screens closed, and a server login that accepts the new number.
 */
package com.selrilia.qlink.app.common.account.bind;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.selrilia.qlink.AppHost;
import com.selrilia.qlink.R;
import com.selrilia.qlink.app.common.account.login.LoginActivity;
import com.selrilia.qlink.app.main.me.MeHost;
import com.veldevel.net.NetApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChangePhoneTest {

    @Test
    public void theBoundPhoneIsChangedAndTheUserLogsInAgain() throws Exception {
        // Uses the default account, whose bound number 13800000001 is what settings show.
        Activity main = MeHost.meTab();
        MeHost.click(main, "Settings");
        Activity settings = AppHost.next(10000);
        MeHost.shows(settings, "13800000001");
        MeHost.click(settings, "13800000001");
        Activity bound = AppHost.next(10000);
        assertEquals(BoundActivity.class, bound.getClass());
        assertTrue(MeHost.shows(bound, "13800000001"));

        // The text click goes through MeHost.click, so the label must match the shown English text
        // exactly.
        MeHost.click(bound, "Change phone number");
        Activity change = AppHost.next(10000);
        assertEquals(ChangePhoneActivity.class, change.getClass());
        assertTrue(MeHost.shows(change, "Current phone number:13800000001"));
        ((EditText) change.findViewById(R.id.new_phone_et)).setText("13800000008");
        TextView codeButton = (TextView) change.findViewById(R.id.get_auth_btn);
        codeButton.performClick();
        assertTrue(MeHost.toasted("The verification code has been sent"));
        // The code button starts its countdown at 59 s and is disabled meanwhile.
        assertTrue(MeHost.shows(change, "(59s)"));
        assertFalse(codeButton.isEnabled());

        ((EditText) change.findViewById(R.id.auth_et)).setText("123456");
        change.findViewById(R.id.change_btn).performClick();
        // A successful change toasts a request to log in again.
        assertTrue(MeHost.toasted("Your phone number has been changed. Please log in again."));
        assertEquals(LoginActivity.class, AppHost.next(10000).getClass());
        // The main and change screens close asynchronously after the login screen starts, so their
        // state is polled for up to 10 s instead of read once.
        assertTrue(AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return main.isFinishing() && change.isFinishing();
            }
        }, 10000));
        // The test expects actAs with the new number and the account's unchanged password to
        // return 0.
        assertEquals(0, NetApi.getInstance().actAs("13800000008", "demo123", new Runnable() {
            @Override
            public void run() {
            }
        }));
    }
}
