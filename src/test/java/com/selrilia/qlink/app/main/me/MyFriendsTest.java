/*
 * Follows one friend through the friends list: the list and its letter index, the detail screen, a
 * chat opened from it, a new remark, and finally deletion. The friend screens hand results to each
 * other, and here the remark reaches the detail screen only through the receiveResult call the
 * test makes. The friends list opened at the start must pick up both the new remark and the
 * deletion without any help from the test.
 */
package com.selrilia.qlink.app.main.me;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.selrilia.qlink.AppHost;
import com.selrilia.qlink.R;
import com.selrilia.qlink.app.main.me.myfriends.MyFriendsActivity;
import com.selrilia.qlink.app.main.me.myfriends.frienddetail.MyFriendDetailActivity;
import com.selrilia.qlink.app.main.me.myfriends.moresetting.FriendMoreSetActivity;
import com.selrilia.qlink.app.main.message.chat.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFriendsTest {

    @Test
    public void myFriendsListDetailRemarkAndDelete() throws Exception {
        Activity main = MeHost.meTab();
        main.findViewById(R.id.mycenter_friend_layout).performClick();
        Activity friends = AppHost.next(10000);
        assertEquals(MyFriendsActivity.class, friends.getClass());
        assertTrue(MeHost.shows(friends, "Alice"));
        assertTrue(AppHost.texts(friends).contains("A"));
        View index = friends.findViewById(R.id.friend_letter_v);
        // A down touch at (1, 1), the top-left corner of the letter index, must be handled without
        // error. Nothing is asserted about where the list scrolls.
        index.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));

        MeHost.click(friends, "Alice");
        Activity detail = AppHost.next(10000);
        assertEquals(MyFriendDetailActivity.class, detail.getClass());
        // The detail screen must show the friend's name as a title and again with the "Account:"
        // and "Nickname:" labels.
        assertTrue(AppHost.texts(detail).containsAll(java.util.Arrays.asList("Alice", "Account: alice", "Nickname: Alice")));
        detail.findViewById(R.id.sendmessage_btn).performClick();
        Activity chat = AppHost.next(10000);
        assertEquals(ChatActivity.class, chat.getClass());
        // The chat is closed at once, since the test only checks that the send-message button
        // opens it.
        chat.finish();

        // On the detail screen, save_btn opens the more-settings screen, whose remark field starts
        // out holding the friend's current name.
        detail.findViewById(R.id.save_btn).performClick();
        Activity more = AppHost.next(10000);
        assertEquals(FriendMoreSetActivity.class, more.getClass());
        assertEquals("Alice", ((EditText) more.findViewById(R.id.remark_et)).getText().toString());
        ((EditText) more.findViewById(R.id.remark_et)).setText("Ally");
        more.findViewById(R.id.save_btn).performClick();
        final Activity moreScreen = more;
        // Saving may wait for a reply before the screen finishes, so the test polls isFinishing
        // instead of checking once.
        assertTrue(AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return moreScreen.isFinishing();
            }
        }, 10000));
        // The result code and intent set by the more-settings screen are passed to the detail
        // screen unchanged.
        shadowOf(detail).receiveResult(more.getIntent(), shadowOf(more).getResultCode(), shadowOf(more).getResultIntent());
        assertTrue(MeHost.shows(detail, "Ally"));
        assertTrue(MeHost.shows(friends, "Ally"));

        detail.findViewById(R.id.save_btn).performClick();
        more = AppHost.next(10000);
        more.findViewById(R.id.delete_friend_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
        assertTrue(MeHost.toasted("Deleted"));
        // After the delete, AppHost.next must return a newly started friends list.
        assertEquals(MyFriendsActivity.class, AppHost.next(10000).getClass());
        // The check uses the list activity from the start of the test, so that instance must
        // itself show the empty state.
        assertTrue(MeHost.shows(friends, "No friends yet"));
    }
}
