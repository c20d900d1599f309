/*
 * Drives a friend request through the logged-in chat screens under Robolectric. A request raised
 * inside NetApi's actAs for bob shows up under New friends, is accepted through a confirmation
 * dialog and puts Bob on the contact page. The add-friend screen is then tried with an account
 * that fails and one that succeeds. Each step acts on the screen AppHost.next returns, so the
 * clicks must follow the order in which the screens open.
 */
package com.selrilia.qlink.app.main.message.session;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.selrilia.qlink.AppHost;
import com.selrilia.qlink.R;
import com.selrilia.qlink.app.main.message.Chats;
import com.selrilia.qlink.manager.ErrorMsgManager;
import com.veldevel.net.NetApi;
import com.veldevel.net.RequestBeFriend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.selrilia.qlink.app.main.message.Chats.click;
import static com.selrilia.qlink.app.main.message.Chats.shown;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FriendRequestTest {

    @Test
    public void requestsAreAcceptedAndSent() throws Exception {
        Activity main = Chats.loggedIn();
        NetApi.getInstance().actAs("bob", "bob123", new Runnable() {
            @Override
            public void run() {
                RequestBeFriend request = new RequestBeFriend();
                request.setUid(10001);
                request.setDesc("I am Bob");
                NetApi.getInstance().onRequestBeFriend(request, 1);
            }
        });
        click(main, "New friends");
        Activity notices = AppHost.next(10000);
        shown(notices, "I am Bob");
        click(notices, "Accept");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shown(notices, "Added");
        ((ViewPager) main.findViewById(R.id.message_vp)).setCurrentItem(1);
        shown(main, "Bob");

        main.findViewById(R.id.header_add_iv).performClick();
        // Gives the header's popup time to show before its item is clicked.
        AppHost.idle(100);
        Chats.clickPopup("Add a friend");
        Activity add = AppHost.next(10000);
        EditText account = (EditText) add.findViewById(R.id.search_friend_et);
        account.setText("nobody");
        click(add, "Add");
        // The unknown account fails at once, and the toast must equal the text ErrorMsgManager
        // gives for code 201001.
        assertEquals(ErrorMsgManager.getString(add, 201001), ShadowToast.getTextOfLatestToast());
        account.setText("robot02");
        click(add, "Add");
        // The wait's result is not asserted; the assertEquals after it fails with both texts if
        // the toast never arrives.
        AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return "Friend request sent".equals(ShadowToast.getTextOfLatestToast());
            }
        }, 10000);
        assertEquals("Friend request sent", ShadowToast.getTextOfLatestToast());
        shown(main, "Robot 2");
    }
}
