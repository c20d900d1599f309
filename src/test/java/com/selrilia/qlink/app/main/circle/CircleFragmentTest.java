/*
 * Tests the circle tab's banner carousel and robot list against the banner endpoint registered
 * with HttpStandIn. Each test writes the chosen robot uid, and in the first test a cached banner
 * list, into SharedPreferencesUtil. It then registers a responder whose answer depends on a
 * one-element array, logs in through RobotHost and opens the tab. Changing the array between two
 * visits to the tab makes the next banner request get a different answer. The checks read the
 * ViewPager inside BannerLayout, the saved banner_offline_data, the recorded requests, and the
 * intents a banner click starts.
 */
package com.selrilia.qlink.app.main.circle;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.selrilia.qlink.AppHost;
import com.selrilia.qlink.R;
import com.selrilia.qlink.app.common.qrcode.DecoderActivity;
import com.selrilia.qlink.app.main.me.smartforum.MySmartActivity;
import com.selrilia.qlink.app.main.robot.RobotHost;
import com.selrilia.qlink.view.BannerLayout;
import com.selrilia.standin.HttpStandIn;
import com.veldevel.lib.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CircleFragmentTest {

    /**
     * The circle tab lists the user's robots under the banners of the chosen robot's type: cached
     * ones while the banner service is down, the service's when it answers again; a banner opens
     * its web page or video; the header button opens the QR code scanner.
     */
    @Test
    public void listsTheRobotsUnderTheBannersOfTheirType() throws Exception {
        // The preferences are written and committed before login, so the tab's first load sees
        // robot 20001 as chosen and exactly one cached banner.
        SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance();
        sp.writeSharedPreferences(AppHost.app());
        sp.putValue("choosen_robot_uid", 20001);
        sp.putValue("banner_offline_data", "[{\"banner_image\":\"http://oms.banner.example:92/qlink/images/robot-1.png\","
                + "\"describ\":\"Cached\",\"type\":\"web\",\"url\":\"http://oms.banner.example:92/qlink/pages/cached.html\"}]");
        sp.commit();
        // A one-element array lets the anonymous responder read a flag the test flips later. While
        // it holds true, every banner request gets a 503 with an empty body.
        final boolean[] down = {true};
        HttpStandIn.register("oms.banner.example", "/qlink/interface/getBannerPicInfo", new HttpStandIn.Responder() {
            @Override
            public HttpStandIn.Answer respond(HttpStandIn.Request request) throws IOException {
                // When the flag is false this returns null, so this responder supplies no answer
                // of its own.
                return down[0] ? new HttpStandIn.Answer(503, "text/plain", new byte[0]) : null;
            }
        });
        Activity main = RobotHost.loggedIn();
        RecyclerView list = (RecyclerView) RobotHost.circleTab(main, "Living room");
        // With the service down, the list holds one robot and the pager holds one page, which is
        // the single cached banner.
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(circle(main).findViewById(R.id.robot_list_text).isShown());
        assertFalse(circle(main).findViewById(R.id.horn_list_null).isShown());
        // The ViewPager is the BannerLayout's first child.
        final ViewPager pager = (ViewPager) ((BannerLayout) circle(main).findViewById(R.id.banner_page_id)).getChildAt(0);
        assertEquals(1, pager.getAdapter().getCount());

        // The flag now lets the service answer; leaving the tab and coming back makes it ask for
        // banners again.
        down[0] = false;
        main.findViewById(R.id.main_tab_message).performClick();
        AppHost.idle(100);
        RobotHost.circleTab(main, "Living room");
        assertTrue(AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                // The wait passes only when the pager has two pages and two child views and the
                // first page's image has been set. Two is the number of banners the service
                // returns, a web one and a video one, as the later checks show.
                return pager.getAdapter().getCount() == 2 && pager.getChildCount() == 2
                        && ((ImageView) pager.getChildAt(0)).getDrawable() != null;
            }
        }, 10000));
        // The preferences are read back from storage so the singleton sees what the app saved, and
        // that cache must now hold the service's video URL.
        sp.readSharedPreferences(AppHost.app());
        assertTrue(sp.getValue("banner_offline_data", "").contains("videos/robot.mp4"));
        // Keeps the last banner request in recorded order, which is the one made when the tab was
        // shown again. Its type must be robot and its lang must be en.
        HttpStandIn.Request last = null;
        for (HttpStandIn.Request request : HttpStandIn.getRequests()) {
            last = request.path.endsWith("getBannerPicInfo") ? request : last;
        }
        assertEquals("robot", last.params.get("type"));
        assertEquals("en", last.params.get("lang"));

        List<String> opened = new ArrayList<>();
        // Clicks both pages. A view intent is recorded as its mime type plus data; any other
        // intent as its target class plus the url extra. Because the checks use contains, page
        // order does not matter.
        for (int i = 0; i < 2; i++) {
            pager.getChildAt(i).performClick();
            Intent intent = shadowOf(AppHost.app()).getNextStartedActivity();
            opened.add(Intent.ACTION_VIEW.equals(intent.getAction()) ? intent.getType() + " " + intent.getDataString()
                    : intent.getComponent().getClassName() + " " + intent.getStringExtra("url"));
        }
        // The web banner must open MySmartActivity with its page URL, and the video banner must
        // open an ACTION_VIEW intent typed video/mp4.
        assertTrue(opened.toString(), opened.contains(MySmartActivity.class.getName() + " http://oms.banner.example:92/qlink/pages/robot.html"));
        assertTrue(opened.toString(), opened.contains("video/mp4 http://oms.banner.example:92/qlink/videos/robot.mp4"));

        // The header's add button must open DecoderActivity within 3000 ms.
        circle(main).findViewById(R.id.header_add_iv).performClick();
        assertEquals(DecoderActivity.class, AppHost.next(3000).getClass());
    }

    /**
     * Banners that the service gives without a description are shown and cached; when the tab is
     * shown again they are compared with the cached ones, and the service's changed page is shown.
     */
    @Test
    public void bannersWithoutADescriptionAreUpdatedWhenTheTabIsShownAgain() throws Exception {
        SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance();
        sp.writeSharedPreferences(AppHost.app());
        sp.putValue("choosen_robot_uid", 20001);
        sp.commit();
        // Holds the file name of the first banner's page URL; the test changes it between the two
        // visits. This responder always answers 200 with two banners that carry no describ field.
        final String[] page = {"robot.html"};
        HttpStandIn.register("oms.banner.example", "/qlink/interface/getBannerPicInfo", new HttpStandIn.Responder() {
            @Override
            public HttpStandIn.Answer respond(HttpStandIn.Request request) throws IOException {
                return new HttpStandIn.Answer(200, "application/json", ("{\"data\":["
                        + "{\"banner_image\":\"http://oms.banner.example:92/qlink/images/robot-1.png\",\"type\":\"web\","
                        + "\"url\":\"http://oms.banner.example:92/qlink/pages/" + page[0] + "\"},"
                        + "{\"banner_image\":\"http://oms.banner.example:92/qlink/images/robot-2.png\",\"type\":\"video\","
                        + "\"url\":\"http://oms.banner.example:92/qlink/videos/robot.mp4\"}]}").getBytes(StandardCharsets.UTF_8));
            }
        });
        Activity main = RobotHost.loggedIn();
        RobotHost.circleTab(main, "Living room");
        final ViewPager pager = (ViewPager) ((BannerLayout) circle(main).findViewById(R.id.banner_page_id)).getChildAt(0);
        // The adapter is checked for null first, because it may not exist until the first answer
        // has been shown.
        assertTrue(AppHost.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2, 10000));

        page[0] = "robot-new.html";
        main.findViewById(R.id.main_tab_message).performClick();
        AppHost.idle(100);
        RobotHost.circleTab(main, "Living room");
        // The preferences are re-read on every poll. The wait passes only once the cache holds the
        // changed page URL and the pager again has two children.
        assertTrue("the changed banners are shown and cached", AppHost.waitFor(() -> {
            sp.readSharedPreferences(AppHost.app());
            return sp.getValue("banner_offline_data", "").contains("pages/robot-new.html") && pager.getChildCount() == 2;
        }, 10000));
        List<String> opened = new ArrayList<>();
        // The changed URL must be among those the pages open, which shows the pager displays the
        // new list rather than the first one.
        for (int i = 0; i < 2; i++) {
            pager.getChildAt(i).performClick();
            opened.add(String.valueOf(shadowOf(AppHost.app()).getNextStartedActivity().getStringExtra("url")));
        }
        assertTrue(opened.toString(), opened.contains("http://oms.banner.example:92/qlink/pages/robot-new.html"));
    }

    /**
     * Returns the root view of the first CircleFragment in the support fragment manager, or null
     * if there is none. It is looked up again on every call.
     */
    private static View circle(Activity main) {
        for (Fragment fragment : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CircleFragment) {
                return fragment.getView();
            }
        }
        return null;
    }
}
