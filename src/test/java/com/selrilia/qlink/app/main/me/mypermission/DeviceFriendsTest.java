/*
 * Checks the robot's contact list, reached from the circle tab. The list loads page by page, jumps
 * to a letter through its side index, and filters by a search word. Setup goes straight through
 * NetApi: alice and bob befriend the robot's uid 20001, and fifteen more accounts are registered
 * with a code and befriend it too. The demo account logs in only after all of this setup, and then
 * reaches the list through the circle tab and the robot's detail screen.
 */
package com.selrilia.qlink.app.main.me.mypermission;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.selrilia.qlink.AppHost;
import com.selrilia.qlink.R;
import com.selrilia.qlink.app.main.circle.detail.CircleDeviceDetailActivity;
import com.selrilia.qlink.app.main.me.MeHost;
import com.selrilia.qlink.app.main.me.mypermission.permissiontransfer.DeviceFriendsActivity;
import com.veldevel.net.AccountIdentify;
import com.veldevel.net.AccountRegister;
import com.veldevel.net.NetApi;
import com.veldevel.net.RequestBeFriend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeviceFriendsTest {

    @Test
    public void aRobotsContactsLoadPageByPageAndAreFound() throws Exception {
        // robot01's friends: demo, alice, bob and user01..user15, 18 in all.
        befriendRobot("alice", "alice123");
        befriendRobot("bob", "bob123");
        // These fifteen accounts are named user01 to user15 by zero-padding i to two digits.
        for (int i = 1; i <= 15; i++) {
            String name = String.format("user%02d", i);
            AccountIdentify identify = new AccountIdentify();
            identify.setAccount(name);
            // Each phone number is "1390000" plus i padded to four digits: user01 gets 13900000001
            // and user15 gets 13900000015.
            identify.setTel("1390000" + String.format("%04d", i));
            // The code request comes first for the same account and phone. Registration then uses
            // code 123456 and must return 0 before the account befriends the robot.
            NetApi.getInstance().onGetRegistIdentify(identify);
            AccountRegister register = new AccountRegister();
            register.setAccount(name);
            register.setTel(identify.getTel());
            register.setPassword("secret");
            register.setIdentify("123456");
            assertEquals(0, NetApi.getInstance().onRegistAccount(register));
            befriendRobot(name, "secret");
        }

        Activity main = AppHost.loggedIn();
        main.findViewById(R.id.main_tab_circle).performClick();
        AppHost.idle(200);
        assertTrue(MeHost.shows(main, "Living room"));
        MeHost.click(main, "Living room");
        Activity detail = AppHost.next(10000);
        assertEquals(CircleDeviceDetailActivity.class, detail.getClass());
        MeHost.click(detail, "Contacts");
        final Activity contacts = AppHost.next(10000);
        assertEquals(DeviceFriendsActivity.class, contacts.getClass());
        assertTrue(MeHost.shows(contacts, "Alice"));
        // The first 15, by letter, with the search box; the rest come when the list's end shows.
        assertTrue(contacts.findViewById(R.id.search_layout).isShown());
        final RecyclerView list = (RecyclerView) contacts.findViewById(R.id.friend_refresh_rv);
        // The list holds 16 items, one more than the 15 contacts of the first page, just as the 19
        // below is one more than all 18 contacts.
        assertEquals(16, list.getAdapter().getItemCount());
        list.scrollToPosition(15);
        assertTrue(AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                // Each poll scrolls again to the current last item, so every newly appended page
                // is scrolled past and the next one is asked for, until "No more" appears.
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                return MeHost.find(contacts, "No more") != null;
            }
        }, 10000));
        assertEquals(19, list.getAdapter().getItemCount());

        // At the list's end, the index's "A" brings Alice back.
        assertTrue(MeHost.find(contacts, "Alice") == null);
        View index = contacts.findViewById(R.id.friend_letter_v);
        // The touch lands at y = height × 0.5 / 27, half of one 27th of the index's height. That
        // is the middle of its topmost slice out of 27, the slice the test expects for "A".
        index.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, index.getHeight() * 0.5f / 27, 0));
        assertTrue(MeHost.shows(contacts, "Alice"));

        ((EditText) contacts.findViewById(R.id.search_device)).setText("bob");
        assertTrue(AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                // The search "bob" must narrow the list to a single item.
                return list.getAdapter().getItemCount() == 1;
            }
        }, 10000));
        ((EditText) contacts.findViewById(R.id.search_device)).setText("");
        assertTrue(AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                // Clearing the search brings the full 19 items back.
                return list.getAdapter().getItemCount() == 19;
            }
        }, 10000));
    }

    /**
     * NetApi acts as the given account while the runnable sends a befriend request to uid 20001.
     * The second argument, 1, is passed on as it is.
     */
    private static void befriendRobot(String account, String password) {
        NetApi.getInstance().actAs(account, password, new Runnable() {
            @Override
            public void run() {
                RequestBeFriend request = new RequestBeFriend();
                request.setUid(20001);
                NetApi.getInstance().onRequestBeFriend(request, 1);
            }
        });
    }
}
