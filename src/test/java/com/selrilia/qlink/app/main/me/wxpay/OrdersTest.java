/*
 * Drives the member-center order flow under Robolectric, from the order list to one order's
 * detail, through the pay test screen, and back to the list. Screens are opened by MeHost clicks
 * and taken with AppHost.next. Each step checks both the texts shown and the requests that
 * HttpStandIn recorded. The order of steps matters: the reply that marks an order paid is
 * registered only after every unpaid check has run.
 */
package com.selrilia.qlink.app.main.me.wxpay;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrilia.qlink.AppHost;
import com.selrilia.qlink.R;
import com.selrilia.qlink.app.main.me.MeHost;
import com.selrilia.qlink.app.main.me.PayActivity;
import com.selrilia.standin.HttpStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    @Test
    public void ordersListDetailAndPayStayUnpaid() throws Exception {
        // meTab returns the main screen; the order list is whatever activity starts next after the
        // click, awaited for up to 10000 ms.
        Activity main = MeHost.meTab();
        MeHost.click(main, "Member center");
        Activity orders = AppHost.next(10000);
        assertEquals(OrderListActivity.class, orders.getClass());
        // robot02 is no friend of demo: its name comes from the server afterwards.
        assertTrue(MeHost.shows(orders, "Robot 2"));
        // rows gives three texts per row, so two orders make six entries, and order
        // 2019071512000002 is listed above 2019061012000001.
        assertEquals(Arrays.asList("Order no. 2019071512000002", "Robot 2", "Unpaid", "Order no. 2019061012000001", "Robot 1", "Unpaid"),
                rows(orders));
        // last picks the most recent matching request recorded so far, so these parameters belong
        // to the query that filled this list.
        HttpStandIn.Request query = last("/order/queryAllOrder");
        assertEquals("10001", query.params.get("uid"));
        assertEquals("en", query.params.get("lang"));

        MeHost.click(orders, "Order no. 2019061012000001");
        Activity detail = AppHost.next(10000);
        assertEquals(OrderDetailActivity.class, detail.getClass());
        // containsAll ignores order and any extra texts; besides the name, the detail also shows
        // the device id robot01.
        assertTrue(AppHost.texts(detail).containsAll(Arrays.asList("Robot 1", "robot01", "2019061012000001",
                "199.00(yuan)", "WeChat Pay", "Unpaid", "Membership, 12 months")));
        detail.finish();
        orders.finish();

        // The pay test screen asks the pay server and hands the request to WeChat, which pays nothing.
        Activity pay = AppHost.start(new Intent(main, PayActivity.class));
        // The pay request starts from this click.
        pay.findViewById(R.id.appay_btn).performClick();
        // Polls for up to 10000 ms until WXConstants.APP_ID holds the expected id, instead of
        // asserting right after the click.
        assertTrue(AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return "wx0000000000000000".equals(WXConstants.APP_ID);
            }
        }, 10000));
        // last returns null when no recorded path ends with the suffix, so this checks that the
        // click reached app_pay.php.
        assertTrue(last("/pub_v2/app/app_pay.php") != null);
        pay.finish();
        MeHost.click(main, "Member center");
        orders = AppHost.next(10000);
        assertTrue(MeHost.shows(orders, "Robot 2"));
        // Index 5 is the state text of the second row, which is order 2019061012000001 (indices 3,
        // 4 and 5); no paid reply exists yet.
        assertEquals("Unpaid", rows(orders).get(5));

        // Only here, in the test, does the server report the first order paid.
        HttpStandIn.register(null, "/order/queryAllOrder", new HttpStandIn.Responder() {
            @Override
            public HttpStandIn.Answer respond(HttpStandIn.Request request) throws IOException {
                return new HttpStandIn.Answer(200, "application/json", ("{\"errcode\":0,\"data\":[{\"order_sn\":\"2019061012000001\","
                        + "\"devid\":\"robot01\",\"did\":20001,\"pay_name\":\"WeChat Pay\",\"buy_goods_en\":\"Membership, 12 months\","
                        + "\"order_status\":1,\"pay_status\":1,\"order_amount\":19900,\"pay_time\":1560139200}]}").getBytes(StandardCharsets.UTF_8));
            }
        });
        // The old list is finished and a new one opened, so the list queries again after the new
        // reply is registered.
        orders.finish();
        MeHost.click(main, "Member center");
        orders = AppHost.next(10000);
        assertTrue(MeHost.shows(orders, "Paid"));
        MeHost.click(orders, "Order no. 2019061012000001");
        detail = AppHost.next(10000);
        // find returns null when no view shows Unpaid; if the check fails, its message lists every
        // text on the detail screen.
        assertTrue(AppHost.texts(detail).toString(), MeHost.find(detail, "Unpaid") == null);
    }

    /**
     * Walks every recorded request and keeps overwriting found, so the last request whose path
     * ends with the suffix wins; it returns null if none match.
     */
    private static HttpStandIn.Request last(String path) {
        HttpStandIn.Request found = null;
        for (HttpStandIn.Request request : HttpStandIn.getRequests()) {
            if (request.path.endsWith(path)) {
                found = request;
            }
        }
        return found;
    }

    /** The texts of the order rows, top to bottom. */
    private static java.util.List<String> rows(Activity orders) {
        // Only rows that exist as child views of the list are read.
        ViewGroup list = (ViewGroup) orders.findViewById(R.id.session_refresh_rv);
        java.util.List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Each row adds its name, content and state texts in that order, which here are the
            // order number, the robot name and the pay state.
            for (int id : new int[]{R.id.item_session_name_tv, R.id.item_session_content_tv, R.id.item_state_tv}) {
                texts.add(((TextView) row.findViewById(id)).getText().toString());
            }
        }
        return texts;
    }
}
