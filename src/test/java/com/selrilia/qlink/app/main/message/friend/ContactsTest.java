/*
 * Checks the contacts page, search and friend removal from a logged-in main screen. A message from
 * Alice sets up a conversation to search for. Search finds it by one word of its text and finds
 * Alice by part of her name, and Alice deleting the friendship removes her from the main screen.
 * The search screen stays open while each hit's chat is opened, so its key field is reused.
 */
package com.selrilia.qlink.app.main.message.friend;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.selrilia.qlink.AppHost;
import com.selrilia.qlink.app.main.message.Chats;
import com.selrilia.qlink.R;
import com.selrilia.qlink.app.main.message.chat.ChatActivity;
import com.selrilia.qlink.app.main.message.search.SearchActivity;
import com.veldevel.net.NetApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.selrilia.qlink.app.main.message.Chats.click;
import static com.selrilia.qlink.app.main.message.Chats.find;
import static com.selrilia.qlink.app.main.message.Chats.send;
import static com.selrilia.qlink.app.main.message.Chats.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    @Test
    public void contactsSearchAndRefresh() throws Exception {
        Activity main = Chats.loggedIn();
        send("alice", 10001, 0, "Lunch at noon?");
        ((ViewPager) main.findViewById(R.id.message_vp)).setCurrentItem(1);
        shown(main, "Living room");
        shown(main, "Alice");

        click(main, "Search");
        Activity search = AppHost.next(10000);
        assertEquals(SearchActivity.class, search.getClass());
        EditText key = (EditText) search.findViewById(R.id.search_et);
        key.setText("noon");
        // A message hit opens the chat that holds that message.
        click(search, "Lunch at noon?");
        Activity chat = AppHost.next(10000);
        assertEquals(ChatActivity.class, chat.getClass());
        shown(chat, "Lunch at noon?");
        key.setText("Ali");
        click(search, "Alice");
        Activity friendChat = AppHost.next(10000);
        // A friend hit opens her chat with 10002 as the room_id extra.
        assertEquals(10002, friendChat.getIntent().getIntExtra("room_id", 0));
        shown(friendChat, "Alice");

        // The delete is made from inside actAs with alice's credentials.
        NetApi.getInstance().actAs("alice", "alice123", new Runnable() {
            @Override
            public void run() {
                NetApi.getInstance().onDeleteFriend(10001, 1);
            }
        });
        // Polls until no view in the main window shows "Alice", which confirms she was removed.
        assertTrue(AppHost.waitFor(() -> find(main.getWindow().getDecorView(), "Alice") == null, 10000));
    }
}
