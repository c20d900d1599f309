/*
 * Tests the message tab of the main screen and the scan screen under Robolectric. The first test
 * finds the MessageFragment, pages its ViewPager, drives the header title with login broadcasts,
 * and opens each entry of the add menu. The second test has alice create a group through NetApi,
 * then types texts into DecoderActivity and presses OK. It checks what each text leads to: a
 * friend's detail, a card chat, an error toast, or a group that is joined and stored.
 */
package com.selrilia.qlink.app.main.message;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selrilia.qlink.AppHost;
import com.selrilia.qlink.R;
import com.selrilia.qlink.app.common.qrcode.DecoderActivity;
import com.selrilia.qlink.app.main.message.chat.ChatActivity;
import com.selrilia.qlink.app.main.message.friend.FriendFragment;
import com.selrilia.qlink.app.main.message.friend.add.SearchFriendActivity;
import com.selrilia.qlink.app.main.message.friend.detail.FriendDetailActivity;
import com.selrilia.qlink.app.main.message.friend.select.SelectFriendActivity;
import com.selrilia.qlink.app.main.message.session.SessionFragment;
import com.selrilia.qlink.app.main.robot.RobotHost;
import com.selrilia.qlink.manager.BroadcastManager;
import com.selrilia.qlink.manager.ErrorMsgManager;
import com.selrilia.qlink.manager.db.GroupChatInfoDBManager;
import com.veldevel.net.NetApi;
import com.veldevel.net.GroupInfo;
import com.veldevel.net.GroupMember;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageTabTest {

    @Test
    public void theTabShowsItsPagesTheLoginErrorAndTheAddMenu() throws Exception {
        // The cast is needed to reach the support fragment manager.
        FragmentActivity main = (FragmentActivity) AppHost.loggedIn();
        MessageFragment tab = null;
        // Keeps the last fragment that is a MessageFragment; if there is none, tab stays null and
        // tab.getView() then throws.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            tab = f instanceof MessageFragment ? (MessageFragment) f : tab;
        }
        View view = tab.getView();
        ViewPager pager = (ViewPager) view.findViewById(R.id.message_vp);
        // The session page is child fragment 0; the friend page at index 1 is checked only after
        // paging to it and idling for 100 ms.
        assertTrue(tab.getChildFragmentManager().getFragments().get(0) instanceof SessionFragment);
        pager.setCurrentItem(1);
        AppHost.idle(100);
        assertTrue(tab.getChildFragmentManager().getFragments().get(1) instanceof FriendFragment);

        TextView title = (TextView) view.findViewById(R.id.header_title_tv);
        assertEquals("Chats", title.getText().toString());
        // Login code 217011 appends that code's error text in parentheses to the title, and code 0
        // restores the plain "Chats"; each idle lets the broadcast arrive before the title is
        // read.
        BroadcastManager.loginResponse(main, 217011);
        AppHost.idle(100);
        assertEquals("Chats(" + ErrorMsgManager.getString(main, 217011) + ")", title.getText().toString());
        BroadcastManager.loginResponse(main, 0);
        AppHost.idle(100);
        assertEquals("Chats", title.getText().toString());

        // The two arrays pair up by index: entries[i] must open screens[i].
        String[] entries = {"Create a group chat", "Add a friend", "Scan"};
        Class<?>[] screens = {SelectFriendActivity.class, SearchFriendActivity.class, DecoderActivity.class};
        for (int i = 0; i < entries.length; i++) {
            // The add menu is opened again in every round, because choosing an entry leaves the
            // popup closed, as the last assertion of the loop checks.
            view.findViewById(R.id.header_add_iv).performClick();
            AppHost.idle(100);
            Chats.clickPopup(entries[i]);
            assertEquals(screens[i], AppHost.next(10000).getClass());
            assertTrue(!shadowOf(AppHost.app()).getLatestPopupWindow().isShowing());
        }
    }

    @Test
    public void aScannedTextOpensTheFriendTheLinksCardOrJoinsTheGroupOfItsCode() throws Exception {
        final Activity main = AppHost.loggedIn();
        // The group Walkers has one member, bob, with uid 10003 and remark "Bob".
        final GroupInfo walkers = new GroupInfo();
        walkers.setGroupName("Walkers");
        GroupMember bob = new GroupMember();
        bob.setMemberUid(10003);
        bob.setMemberRemarks("Bob");
        walkers.addMember(bob);
        // actAs runs createGroup under alice's account and password, not demo's.
        NetApi.getInstance().actAs("alice", "alice123", new Runnable() {
            @Override
            public void run() {
                NetApi.getInstance().createGroup(walkers, 1);
            }
        });

        // A bare account name opens that friend's detail screen within 3000 ms.
        scan(main, "alice");
        assertEquals(FriendDetailActivity.class, AppHost.next(3000).getClass());

        // A card link opens a ChatActivity; the card's content, "Today's weather", is polled for
        // up to 5000 ms.
        scan(main, "http://xiaodu.example/card?id=weather");
        Activity card = AppHost.next(10000);
        assertEquals(ChatActivity.class, card.getClass());
        final View cardScreen = card.getWindow().getDecorView();
        assertTrue(AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return RobotHost.find(cardScreen, "Today's weather") != null;
            }
        }, 5000));

        // group:1 raises a toast with the same text ErrorMsgManager gives for 217011, and the
        // decoder stays open.
        final Activity decoder = scan(main, "group:1");
        assertTrue(AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return ErrorMsgManager.getString(main, 217011).equals(ShadowToast.getTextOfLatestToast());
            }
        }, 5000));
        assertTrue(!decoder.isFinishing());

        // group:50001 finishes the decoder, and the group is stored locally under id 50001.
        final Activity joining = scan(main, "group:50001");
        assertTrue(AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return joining.isFinishing();
            }
        }, 5000));
        assertNotNull(GroupChatInfoDBManager.getInstance(main).queryByGroupId(50001));
    }

    /**
     * Opens DecoderActivity, puts the text into its text field and presses OK; it returns the
     * decoder so callers can check whether it finished.
     */
    private static Activity scan(Activity main, String text) {
        Activity decoder = AppHost.start(new Intent(main, DecoderActivity.class));
        ((EditText) decoder.findViewById(R.id.decoder_text_et)).setText(text);
        decoder.findViewById(R.id.decoder_ok_btn).performClick();
        return decoder;
    }
}
