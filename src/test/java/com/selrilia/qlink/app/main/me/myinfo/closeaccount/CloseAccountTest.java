/*
 * Tests closing an account from the personal info screen. The first case picks two reasons, one of
 * them "Other" with typed words, and passes the security screen with a code and a password. It
 * then checks HttpStandIn's request log for what the server recorded, and checks that the next
 * launch asks for a login. The reasons are posted as one string of 64 '0'/'1' flags, one per
 * reason id. The second case serves a reason list with "Other" in the middle, so the text field
 * must follow the reason itself and not its place in the list.
 */
package com.selrilia.qlink.app.main.me.myinfo.closeaccount;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selrilia.qlink.AppHost;
import com.selrilia.qlink.R;
import com.selrilia.qlink.app.common.account.login.LoginActivity;
import com.selrilia.qlink.app.main.me.MeHost;
import com.selrilia.standin.HttpStandIn;
import com.veldevel.net.NetApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CloseAccountTest {

    @Test
    public void theAccountIsClosedWithItsReasons() throws Exception {
        final Activity main = MeHost.meTab();
        MeHost.click(main, "Demo");
        final Activity info = AppHost.next(10000);
        MeHost.click(info, "Close account");
        final Activity reasons = AppHost.next(10000);
        assertEquals(CloseAccountActivity.class, reasons.getClass());
        assertTrue(MeHost.shows(reasons, "I no longer use the robot"));
        Button next = (Button) reasons.findViewById(R.id.logoutBtn);
        // The next button stays disabled until at least one reason is chosen.
        assertFalse(next.isEnabled());

        MeHost.click(reasons, "I have another account");
        // A single chosen reason is enough to enable it.
        assertTrue(next.isEnabled());
        // "Other", at the end of the list, asks for the reason in words.
        ((RecyclerView) reasons.findViewById(R.id.session_refresh_rv)).scrollToPosition(6);
        assertTrue(MeHost.shows(reasons, "Other"));
        MeHost.click(reasons, "Other");
        assertTrue(AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return reasons.findViewById(R.id.other_reason_tv).isShown();
            }
        }, 10000));
        next.performClick();
        // Choosing "Other" and leaving its field empty blocks the next step with a toast.
        assertTrue(MeHost.toasted("Please enter the other reason"));
        ((EditText) reasons.findViewById(R.id.other_reason_tv)).setText("Moving abroad");
        next.performClick();
        final Activity security = AppHost.next(10000);
        assertEquals(SecurityActivity.class, security.getClass());
        // The phone number 13800000001 has 11 digits and is shown as 1380***0001: the first four
        // and last four digits are kept, and the middle three become asterisks.
        assertEquals("1380***0001", ((TextView) security.findViewById(R.id.tel_text_tv)).getText().toString());

        security.findViewById(R.id.sendBtn).performClick();
        // Sending the code starts a countdown whose first shown value is "(59s)".
        assertTrue(MeHost.shows(security, "(59s)"));
        ((EditText) security.findViewById(R.id.code_et)).setText("123456");
        ((EditText) security.findViewById(R.id.password_et)).setText("demo123");
        security.findViewById(R.id.logoutBtn).performClick();
        assertTrue(AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                // The closing request answers asynchronously, so the test waits for the
                // AlertDialog before reading its message.
                return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
            }
        }, 10000));
        AlertDialog closed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your account is already closed.", org.robolectric.Shadows.shadowOf(closed).getMessage().toString());
        // Dismissing the dialog must finish every screen from main to security.
        closed.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return main.isFinishing() && info.isFinishing() && reasons.isFinishing() && security.isFinishing();
            }
        }, 10000));

        // The server closed the account and got the reasons: the second and the 64th, and the words.
        assertEquals(201001, NetApi.getInstance().actAs("demo", "demo123", new Runnable() {
            @Override
            public void run() {
            }
        }));
        // After the closing, actAs run with a no-op must return 201001 for the old credentials.
        // The loop keeps the last /addAccountDelHistory request if there is more than one.
        HttpStandIn.Request posted = null;
        for (HttpStandIn.Request request : HttpStandIn.getRequests()) {
            if (request.path.endsWith("/addAccountDelHistory")) {
                posted = request;
            }
        }
        assertEquals("demo", posted.params.get("account"));
        assertEquals("10001", posted.params.get("uid"));
        // The flag string is "01" plus 61 zeros plus "1", 64 characters in all. Only index 1 and
        // index 63 are set, which are ids 2 and 64, the ids that "Another account" and "Other"
        // carry in the second case's list.
        assertEquals("01" + new String(new char[61]).replace('\0', '0') + "1", posted.params.get("deleteReason"));
        assertEquals("Moving abroad", posted.params.get("otherReason"));

        // The next start asks for a login, with no name filled in.
        Activity login = AppHost.launch();
        assertEquals(LoginActivity.class, login.getClass());
        // The account field is empty, so the closed account's name is not filled in again.
        assertEquals("", ((EditText) login.findViewById(R.id.login_account_et)).getText().toString());
    }

    /**
     * Runs the reason screen against a list of three reasons in id order 1, 64, 2, which puts
     * "Other" second instead of last.
     */
    @Test
    public void theOtherReasonAsksForWordsWhereverTheServerPutsIt() throws Exception {
        // Answers once; later requests, as in the other case, get the usual list.
        HttpStandIn.register(null, "/api/v1/ct/upload/obtainDelReason", new HttpStandIn.Responder() {
            // The flag turns true after the first answer, so that list is served only once.
            boolean answered;

            @Override
            public HttpStandIn.Answer respond(HttpStandIn.Request request) {
                if (answered) {
                    return null;
                }
                answered = true;
                return new HttpStandIn.Answer(200, "application/json", ("{\"code\":0,\"data\":[{\"id\":1,\"englishReason\":\"Unused\"},"
                        + "{\"id\":64,\"englishReason\":\"Other\"},{\"id\":2,\"englishReason\":\"Another account\"}]}").getBytes(StandardCharsets.UTF_8));
            }
        });
        Activity main = MeHost.meTab();
        MeHost.click(main, "Demo");
        MeHost.click(AppHost.next(10000), "Close account");
        final Activity reasons = AppHost.next(10000);
        assertTrue(AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                // MeHost.shows already waits up to 10 seconds on its own, and the outer wait adds
                // a further limit around it.
                return MeHost.shows(reasons, "Other");
            }
        }, 10000));
        MeHost.click(reasons, "Other");
        assertTrue(AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                // The view is checked for null before isShown, so a screen without it keeps the
                // wait polling instead of throwing.
                return reasons.findViewById(R.id.other_reason_tv) != null && reasons.findViewById(R.id.other_reason_tv).isShown();
            }
        }, 10000));
    }
}
