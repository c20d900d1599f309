/*
 * Binds a phone number to an account that has none. The test opens Settings, picks a country,
 * rejects a malformed number, sends a code and binds. It then checks the stored number twice: in
 * the reopened settings screen, and by a server login with that number and the account's password.
 */
package com.selrilia.qlink.app.common.account.bind;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selrilia.qlink.AppHost;
import com.selrilia.qlink.R;
import com.selrilia.qlink.app.common.account.country.CountryActivity;
import com.selrilia.qlink.app.main.me.MeHost;
import com.selrilia.qlink.entity.Country;
import com.veldevel.net.NetApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BindPhoneTest {

    @Test
    public void anAccountWithoutPhoneBindsOneFromSettings() throws Exception {
        // Opens the Me tab of an account that is logged in without a bound phone, so settings
        // offer "Not bound".
        Activity main = MeHost.meTab("carol", "carol123", "Carol");
        MeHost.click(main, "Settings");
        Activity settings = AppHost.next(10000);
        assertTrue(MeHost.shows(settings, "Not bound"));
        MeHost.click(settings, "Not bound");
        Activity bind = AppHost.next(10000);
        assertEquals(BindPhoneActivity.class, bind.getClass());
        // Before any choice, the country code shows +86.
        assertEquals("+86", ((TextView) bind.findViewById(R.id.countryCode)).getText().toString());

        bind.findViewById(R.id.country_name).performClick();
        Activity countries = AppHost.next(10000);
        assertEquals(CountryActivity.class, countries.getClass());
        ListView list = (ListView) countries.findViewById(R.id.country_lv);
        // Clicks row 0; the country list sets its result intent with the chosen Country and then
        // finishes.
        list.performItemClick(null, 0, 0);
        Country first = shadowOf(countries).getResultIntent().getParcelableExtra("country");
        // Under Robolectric the result does not flow back by itself, so it is handed to the bind
        // screen here as Android would deliver it on return.
        shadowOf(bind).receiveResult(countries.getIntent(), shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
        assertEquals("+" + first.getCode(), ((TextView) bind.findViewById(R.id.countryCode)).getText().toString());

        EditText phone = (EditText) bind.findViewById(R.id.phone);
        // A hyphenated, short number must fail validation before any code is requested.
        phone.setText("138-0000");
        bind.findViewById(R.id.btnCode).performClick();
        assertTrue(MeHost.toasted("The phone number is not valid"));

        phone.setText("13800000009");
        TextView codeButton = (TextView) bind.findViewById(R.id.btnCode);
        codeButton.performClick();
        assertTrue(MeHost.toasted("The verification code has been sent"));
        // Right after a send, the button counts down from 59 s and stays disabled until the
        // countdown ends.
        assertTrue(MeHost.shows(bind, "(59s)"));
        assertTrue(!codeButton.isEnabled());

        ((EditText) bind.findViewById(R.id.code)).setText("123456");
        bind.findViewById(R.id.btnBind).performClick();
        assertTrue(MeHost.toasted("Phone number bound"));
        assertTrue(bind.isFinishing());
        // The stored number is the country code padded to four digits, then the local number; a
        // code of 86 gives +008613800000009.
        String tel = String.format("+%04d%s", first.getCode(), "13800000009");
        // The stored tel, shown by the settings; the server knows carol by it.
        settings.finish();
        MeHost.click(main, "Settings");
        assertTrue(MeHost.shows(AppHost.next(10000), tel));
        // The test expects actAs to return 0 for the full stored number and the password, with an
        // empty callback.
        assertEquals(0, NetApi.getInstance().actAs(tel, "carol123", new Runnable() {
            @Override
            public void run() {
            }
        }));
    }
}
