/*
 * Follows the app market under the zh qualifier, from the life tab's market button to the category
 * list, the banner and its link, one category's apps and an app's detail. Pressing back from the
 * apps list brings the categories back. Finally the HTTP service is stopped and the market is
 * opened again, to check that the banners kept from the previous visit are still shown and still
 * open their link.
 */
package com.selrilia.qlink.app.main.life.Market;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;

import com.selrilia.qlink.AppHost;
import com.selrilia.qlink.R;
import com.selrilia.qlink.app.main.life.hotapp.HotAppDetailActivity;
import com.selrilia.qlink.app.main.me.smartforum.MySmartActivity;
import com.selrilia.standin.HttpStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class AppMarketTest {

    @Test
    public void theMarketShowsBannersCategoriesTheirAppsAndAnAppsDetail() throws Exception {
        Activity main = AppHost.loggedIn();
        main.findViewById(R.id.main_tab_life).performClick();
        // A short idle lets the tab switch settle before the market button is tapped.
        AppHost.idle(200);
        main.findViewById(R.id.tv_app_market_btn).performClick();
        Activity market = AppHost.next(3000);
        assertEquals(AppMarketActivity.class, market.getClass());
        ListView list = (ListView) market.findViewById(R.id.market_list);
        // Three categories are expected; position 2 is tapped later as the Study category.
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 3, 10000));
        AppHost.idle(100);
        assertTrue(AppHost.texts(market).contains("Study"));

        // the banner from the market service; a tap opens its link
        ViewGroup banner = (ViewGroup) market.findViewById(R.id.banner_market);
        // The banner's first child is a ViewPager, and once it has pages the banner data has
        // arrived.
        assertTrue(AppHost.waitFor(() -> ((android.support.v4.view.ViewPager) banner.getChildAt(0)).getChildCount() > 0, 10000));
        ((ViewGroup) banner.getChildAt(0)).getChildAt(0).performClick();
        assertEquals(MySmartActivity.class.getName(), shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());

        // the "Study" category's apps, and an app's detail
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertTrue(AppHost.waitFor(() -> AppHost.texts(market).contains("Word cards"), 10000));
        // Position 0 of the category's list is Word cards, whose detail shows its description.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity detail = AppHost.next(3000);
        assertEquals(HotAppDetailActivity.class, detail.getClass());
        assertTrue(AppHost.texts(detail).contains("Learn new words."));
        // back from the list shows the categories again
        detail.finish();
        // Back on the market while it shows a category's apps returns to the categories instead of
        // closing the screen.
        market.onBackPressed();
        AppHost.idle(100);
        assertTrue(AppHost.texts(market).contains("Social"));

        // with the market service out of reach the banners kept from the last visit still open
        market.finish();
        // With the HTTP service stopped, the banners can only come from what the earlier visit
        // kept.
        HttpStandIn.stop();
        main.findViewById(R.id.tv_app_market_btn).performClick();
        Activity again = AppHost.next(3000);
        ViewGroup cached = (ViewGroup) ((ViewGroup) again.findViewById(R.id.banner_market)).getChildAt(0);
        assertTrue(AppHost.waitFor(() -> cached.getChildCount() > 0, 8000));
        cached.getChildAt(0).performClick();
        // The url extra carries the kept banner's image address.
        assertEquals("http://appmarket.example:22280/market/images/week.png",
                shadowOf(AppHost.app()).getNextStartedActivity().getStringExtra("url"));
    }
}
