/*
 * Checks the session list of the logged-in chat screen. A message from alice and a friend request
 * from bob each add a row. Tapping the Alice, New friends, Assistant and People nearby rows must
 * open ChatActivity, NoticeActivity, ZhiyinActivity and NearActivity in turn. Each is checked on
 * the activity AppHost.next returns.
 */
package com.selrilia.qlink.app.main.message.session;

import android.app.Activity;

import com.selrilia.qlink.AppHost;
import com.selrilia.qlink.app.main.message.Chats;
import com.selrilia.qlink.app.main.message.chat.ChatActivity;
import com.selrilia.qlink.app.main.message.chat.near.NearActivity;
import com.selrilia.qlink.app.main.message.chat.zhiyin.ZhiyinActivity;
import com.selrilia.qlink.app.main.message.session.notice.NoticeActivity;
import com.veldevel.net.NetApi;
import com.veldevel.net.RequestBeFriend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.selrilia.qlink.app.main.message.Chats.click;
import static com.selrilia.qlink.app.main.message.Chats.send;
import static com.selrilia.qlink.app.main.message.Chats.shown;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SessionListTest {

    @Test
    public void sessionsShowTheLastChatAndOpenTheirRoom() throws Exception {
        Activity main = Chats.loggedIn();
        // The Alice row must show this message as her last chat.
        send("alice", 10001, 0, "Hello from Alice");
        shown(main, "Hello from Alice");
        NetApi.getInstance().actAs("bob", "bob123", new Runnable() {
            @Override
            public void run() {
                RequestBeFriend request = new RequestBeFriend();
                request.setUid(10001);
                request.setDesc("I am Bob");
                NetApi.getInstance().onRequestBeFriend(request, 1);
            }
        });
        // A pending request adds the New friends row before any notice is opened.
        shown(main, "New friends");

        click(main, "Alice");
        Activity chat = AppHost.next(10000);
        assertEquals(ChatActivity.class, chat.getClass());
        // The opened room must hold the same message that its row showed.
        shown(chat, "Hello from Alice");
        click(main, "New friends");
        assertEquals(NoticeActivity.class, AppHost.next(10000).getClass());
        click(main, "Assistant");
        assertEquals(ZhiyinActivity.class, AppHost.next(10000).getClass());
        click(main, "People nearby");
        assertEquals(NearActivity.class, AppHost.next(10000).getClass());
    }
}
