/*
 * Walks one long flow through the chat details screen. Bob asks to be friends and is accepted, and
 * Alice's chat becomes a three-person group when Bob is added. The group is then muted, renamed,
 * given an announcement and a nickname, and shown as a QR code. After that it is shrunk back to
 * two members, handed to Alice as admin, cleared and left. Later steps reuse screens opened
 * earlier (main, group, details), so the order matters. tile clicks the member grid's add or
 * delete tile, and edit fills and confirms the latest text dialog.
 */
package com.selrilia.qlink.app.main.message.chat.detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.selrilia.qlink.AppHost;
import com.selrilia.qlink.R;
import com.selrilia.qlink.app.main.message.Chats;
import com.selrilia.qlink.app.main.message.chat.ChatActivity;
import com.selrilia.qlink.app.main.message.chat.detail.qrcode.GroupQRCodeActivity;
import com.selrilia.qlink.manager.db.SessionDBManager;
import com.veldevel.net.NetApi;
import com.veldevel.net.RequestBeFriend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.selrilia.qlink.app.main.message.Chats.click;
import static com.selrilia.qlink.app.main.message.Chats.send;
import static com.selrilia.qlink.app.main.message.Chats.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatDetailTest {

    @Test
    public void detailsMakeAndChangeAGroup() throws Exception {
        Activity main = Chats.loggedIn();
        // The request is sent from inside actAs with bob's credentials, so that a New friends
        // notice exists to accept below.
        NetApi.getInstance().actAs("bob", "bob123", new Runnable() {
            @Override
            public void run() {
                RequestBeFriend request = new RequestBeFriend();
                request.setUid(10001);
                NetApi.getInstance().onRequestBeFriend(request, 1);
            }
        });
        click(main, "New friends");
        Activity notices = AppHost.next(10000);
        click(notices, "Accept");
        // Accepting asks for confirmation in an alert, and its positive button has to be pressed
        // before "Added" appears.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shown(notices, "Added");
        // A message from Alice puts her chat on the main screen so it can be opened by its text.
        send("alice", 10001, 0, "Shall we make a group?");
        click(main, "Shall we make a group?");
        ChatActivity chat = (ChatActivity) AppHost.next(10000);
        chat.findViewById(R.id.chat_detail_iv).performClick();
        Activity details = AppHost.next(10000);
        shown(details, "Alice");
        // Adding Bob from a one-to-one chat's details opens a new group chat rather than returning
        // to the same chat, so the next screen is taken as a new ChatActivity.
        tile(details, "add");
        Activity select = AppHost.next(10000);
        click(select, "Bob");
        click(select, "OK");
        ChatActivity group = (ChatActivity) AppHost.next(10000);
        int groupId = group.getRoomId();
        // The count (3) is the user, Alice and Bob.
        assertEquals("(3)", ((TextView) group.findViewById(R.id.chat_name_count_tv)).getText().toString());

        group.findViewById(R.id.chat_detail_iv).performClick();
        details = AppHost.next(10000);
        shown(details, "Details(3)");
        // the group's info that the screen asks the server for on resume has come back
        AppHost.idle(1000);
        details.findViewById(R.id.chat_detail_mute_notification_switch).performClick();
        details.findViewById(R.id.chat_detail_group_name_layout).performClick();
        edit("Family");
        shown(details, "Family");
        // The new name must also appear in the group chat that is still open, not only on the
        // details screen.
        shown(group, "Family");
        details.findViewById(R.id.chat_detail_group_announcement_layout).performClick();
        edit("Dinner at seven");
        shown(details, "Dinner at seven");
        details.findViewById(R.id.chat_detail_group_nickname_layout).performClick();
        edit("Dad");
        shown(details, "Dad");
        // The 2 passed here matches the room type that GroupChatTest asserts for a newly created
        // group.
        assertTrue(SessionDBManager.getInstance(main).queryByRoomId(groupId, 2).isMuteNotification());

        details.findViewById(R.id.chat_detail_group_qrcode_layout).performClick();
        Activity code = AppHost.next(10000);
        assertEquals(GroupQRCodeActivity.class, code.getClass());
        // The QR screen shows the text "group:" followed by the room id.
        shown(code, "group:" + groupId);

        tile(details, "del");
        select = AppHost.next(10000);
        click(select, "Bob");
        click(select, "OK");
        // Removing Bob drops the title count from 3 to 2.
        shown(details, "Details(2)");

        details.findViewById(R.id.chat_detail_group_manager_layout).performClick();
        Activity manager = AppHost.next(10000);
        manager.findViewById(R.id.group_manager_transfer_tv).performClick();
        // The transfer picker is started for a result, so it is launched from its intent and its
        // result is passed back by hand.
        ShadowActivity.IntentForResult picker = shadowOf(manager).getNextStartedActivityForResult();
        Activity members = AppHost.start(picker.intent);
        click(members, "Alice");
        shadowOf(manager).receiveResult(picker.intent, shadowOf(members).getResultCode(), shadowOf(members).getResultIntent());
        Chats.confirm((android.support.v4.app.FragmentActivity) manager);
        // Once the transfer is confirmed, the manager screen is finishing and the group shows a
        // line built from qh_change_group_admin with Alice's name.
        assertTrue(manager.isFinishing());
        shown(group, String.format(group.getString(R.string.qh_change_group_admin), "Alice"));

        details.findViewById(R.id.chat_detail_clear_tv).performClick();
        Chats.confirm((android.support.v4.app.FragmentActivity) details);
        // The group's list is expected to be empty only after the clear is confirmed and a second
        // of idling has passed.
        AppHost.idle(1000);
        assertEquals(0, group.getList().size());
        details.findViewById(R.id.chat_detail_quit_tv).performClick();
        Chats.confirm((android.support.v4.app.FragmentActivity) details);
        assertTrue(AppHost.waitFor(details::isFinishing, 10000));
        // Quitting deletes the stored session, so the same lookup that found it muted now returns
        // null.
        assertNull(SessionDBManager.getInstance(main).queryByRoomId(groupId, 2));
    }

    /** Clicks the member grid's action tile ("add" or "del"). */
    private static void tile(Activity details, String action) {
        // Idling lets the grid lay out its children. getChildAt(i) then stands for item i only
        // while the grid starts at its first item.
        AppHost.idle(300);
        GridView grid = (GridView) details.findViewById(R.id.chat_detail_friend_gv);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each action tile's adapter item is the action string itself, so the tile is found
            // with equals rather than by its label.
            if (action.equals(grid.getAdapter().getItem(i))) {
                grid.performItemClick(grid.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError("no tile " + action);
    }

    /** Types into the edit dialog shown last and confirms it. */
    private static void edit(String text) {
        // getLatestAlertDialog returns the alert shown last, so this must run right after the
        // click that opened the edit dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(300);
    }
}
