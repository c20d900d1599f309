/*
 * Checks the people-nearby screen with fine location granted. The screen lists Alice and Bob, and
 * a friend request is sent to Bob from his row. The test then chats with Alice and deletes that
 * conversation by long-pressing her row. row climbs from a text view that was found up to its list
 * row.
 */
package com.selrilia.qlink.app.main.message.chat.near;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.selrilia.qlink.AppHost;
import com.selrilia.qlink.R;
import com.selrilia.qlink.app.main.message.Chats;
import com.selrilia.qlink.app.main.message.chat.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.selrilia.qlink.app.main.message.Chats.click;
import static com.selrilia.qlink.app.main.message.Chats.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NearTest {

    @Test
    public void nearbyPeopleAreListedAddedAndChattedWith() throws Exception {
        Activity main = Chats.loggedIn();
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        click(main, "People nearby");
        Activity near = AppHost.next(10000);
        shown(near, "Alice");
        View bob = row(shown(near, "Bob"));
        bob.findViewById(R.id.item_near_add_friend_iv).performClick();
        // A sent request is recognised by the toast text, which is polled until it appears or the
        // wait ends.
        assertTrue(AppHost.waitFor(() -> "Friend request sent".equals(ShadowToast.getTextOfLatestToast()), 10000));

        click(near, "Alice");
        ChatActivity chat = (ChatActivity) AppHost.next(10000);
        // 7 is the room type this test expects for a chat opened from the nearby list.
        assertEquals(7, chat.getRoomType());
        ((EditText) chat.findViewById(R.id.chat_content_et)).setText("Hi neighbour");
        chat.findViewById(R.id.chat_send_iv).performClick();
        // This waits until the one sent message reaches state 2, and the null check covers a list
        // that has not loaded yet.
        assertTrue(AppHost.waitFor(() -> chat.getList() != null && chat.getList().size() == 1 && chat.getList().get(0).getState() == 2, 10000));
        // The sent line must then appear on the nearby screen inside a list row.
        row(shown(near, "Hi neighbour"));

        row(shown(near, "Alice")).performLongClick();
        Chats.confirm((FragmentActivity) near);
        // Polling until the text is gone from the whole window shows that the confirmed delete
        // removed the conversation.
        assertTrue(AppHost.waitFor(() -> Chats.find(near.getWindow().getDecorView(), "Hi neighbour") == null, 10000));
    }

    private static View row(View view) {
        // The loop stops at the near_rv list itself or at a view whose parent is a RecyclerView,
        // which is a row.
        while (view.getId() != R.id.near_rv && !(view.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }
}
