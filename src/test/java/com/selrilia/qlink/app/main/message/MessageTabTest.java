package com.selrilia.qlink.app.main.message;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.selrilia.qlink.AppHost;
import com.selrilia.qlink.R;
import com.selrilia.qlink.app.common.qrcode.DecoderActivity;
import com.selrilia.qlink.app.main.message.friend.FriendFragment;
import com.selrilia.qlink.app.main.message.friend.add.SearchFriendActivity;
import com.selrilia.qlink.app.main.message.friend.select.SelectFriendActivity;
import com.selrilia.qlink.app.main.message.session.SessionFragment;
import com.selrilia.qlink.manager.BroadcastManager;
import com.selrilia.qlink.manager.ErrorMsgManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageTabTest {

    @Test
    public void theTabShowsItsPagesTheLoginErrorAndTheAddMenu() throws Exception {
        FragmentActivity main = (FragmentActivity) AppHost.loggedIn();
        MessageFragment tab = null;
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            tab = f instanceof MessageFragment ? (MessageFragment) f : tab;
        }
        View view = tab.getView();
        ViewPager pager = (ViewPager) view.findViewById(R.id.message_vp);
        assertTrue(tab.getChildFragmentManager().getFragments().get(0) instanceof SessionFragment);
        pager.setCurrentItem(1);
        AppHost.idle(100);
        assertTrue(tab.getChildFragmentManager().getFragments().get(1) instanceof FriendFragment);

        TextView title = (TextView) view.findViewById(R.id.header_title_tv);
        assertEquals("Chats", title.getText().toString());
        BroadcastManager.loginResponse(main, 217011);
        AppHost.idle(100);
        assertEquals("Chats(" + ErrorMsgManager.getString(main, 217011) + ")", title.getText().toString());
        BroadcastManager.loginResponse(main, 0);
        AppHost.idle(100);
        assertEquals("Chats", title.getText().toString());

        String[] entries = {"Create a group chat", "Add a friend", "Scan"};
        Class<?>[] screens = {SelectFriendActivity.class, SearchFriendActivity.class, DecoderActivity.class};
        for (int i = 0; i < entries.length; i++) {
            view.findViewById(R.id.header_add_iv).performClick();
            AppHost.idle(100);
            Chats.clickPopup(entries[i]);
            assertEquals(screens[i], AppHost.next(10000).getClass());
            assertTrue(!shadowOf(AppHost.app()).getLatestPopupWindow().isShowing());
        }
    }
}
