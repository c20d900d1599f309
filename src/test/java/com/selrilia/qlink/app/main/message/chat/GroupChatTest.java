/*
 * Drives the app under Robolectric from a logged-in main screen through three steps: creating a
 * group with one friend, receiving a group message sent as that friend, and picking a member for
 * an @ mention. Each step takes the screen that the step before opened from AppHost and checks the
 * text shown there, so the steps must run in this order.
 */
package com.selrilia.qlink.app.main.message.chat;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.selrilia.qlink.AppHost;
import com.selrilia.qlink.R;
import com.selrilia.qlink.app.main.message.Chats;
import com.selrilia.qlink.app.main.message.chat.detail.manager.groupmember.GroupMemberActivity;
import com.veldevel.net.NetApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;

import static com.selrilia.qlink.app.main.message.Chats.click;
import static com.selrilia.qlink.app.main.message.Chats.shown;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

    @Test
    public void aNewGroupShowsMembersSendersAndMentions() throws Exception {
        Activity main = Chats.loggedIn();
        main.findViewById(R.id.header_add_iv).performClick();
        AppHost.idle(100);
        Chats.clickPopup("Create a group chat");
        Activity select = AppHost.next(10000);
        click(select, "Alice");
        click(select, "OK");
        ChatActivity group = (ChatActivity) AppHost.next(10000);
        // Kept final so the anonymous Runnable below can send to this room.
        final int groupId = group.getRoomId();
        assertEquals(2, group.getRoomType());
        // The count is two, the logged-in user plus Alice, who is the one friend picked.
        assertEquals("(2)", ((TextView) group.findViewById(R.id.chat_name_count_tv)).getText().toString());
        shown(group, "You invited \"Alice\" to join the group chat");

        final byte[] hello = "Hello group".getBytes(StandardCharsets.UTF_8);
        // The group message is pushed from inside actAs with alice's credentials, and the check
        // that "Alice" is shown afterwards expects her as its sender.
        NetApi.getInstance().actAs("alice", "alice123", new Runnable() {
            @Override
            public void run() {
                NetApi.getInstance().onSendGroupMsg(groupId, hello, hello.length, 0, 1);
            }
        });
        shown(group, "Hello group");
        shown(group, "Alice");

        EditText content = (EditText) group.findViewById(R.id.chat_content_et);
        // Typing a lone @ is expected to start the member picker for a result, and the next line
        // takes that request instead of a real launch.
        content.setText("@");
        ShadowActivity.IntentForResult picker = shadowOf(group).getNextStartedActivityForResult();
        Activity members = AppHost.start(picker.intent);
        assertEquals(GroupMemberActivity.class, members.getClass());
        click(members, "Alice");
        // The picker's result is handed back by hand because the picker was started from the
        // intent rather than by the chat. The chat then completes the mention as "@Alice " with a
        // trailing space.
        shadowOf(group).receiveResult(picker.intent, shadowOf(members).getResultCode(), shadowOf(members).getResultIntent());
        assertEquals("@Alice ", content.getText().toString());
    }
}
