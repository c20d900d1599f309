/*
 * Checks that each tab of the main screen's bar shows its own fragment. The test clicks the tabs
 * in turn and, after each click, asks the support fragment manager which BaseFragment is not
 * hidden. The message tab is expected first, right after login.
 */
package com.selrilia.qlink.app.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.selrilia.qlink.AppHost;
import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseFragment;
import com.selrilia.qlink.app.main.circle.CircleFragment;
import com.selrilia.qlink.app.main.life.LifeFragment;
import com.selrilia.qlink.app.main.me.MyCenterFragment;
import com.selrilia.qlink.app.main.message.MessageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void theTabBarSwitchesBetweenTheFourTabs() throws Exception {
        FragmentActivity main = (FragmentActivity) AppHost.loggedIn();
        assertEquals(MessageFragment.class, shown(main));
        // These are parallel arrays: index i pairs a tab id with the fragment class it must show.
        // Message comes last, so the loop also checks going back to the starting tab.
        int[] tabs = {R.id.main_tab_circle, R.id.main_tab_life, R.id.main_tab_me, R.id.main_tab_message};
        Class<?>[] fragments = {CircleFragment.class, LifeFragment.class, MyCenterFragment.class, MessageFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            // Idling 100 ms lets the tab's fragment change run before the visible fragment is
            // checked.
            AppHost.idle(100);
            assertEquals(fragments[i], shown(main));
        }
    }

    /**
     * Returns the class of the only visible BaseFragment and fails the test when none, or more
     * than one, is visible. This catches a switch that leaves the old tab showing; fragments that
     * are not BaseFragment are ignored.
     */
    private static Class<?> shown(FragmentActivity activity) {
        List<Class<?>> shown = new ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseFragment && !fragment.isHidden()) {
                shown.add(fragment.getClass());
            }
        }
        assertEquals(1, shown.size());
        return shown.get(0);
    }
}
