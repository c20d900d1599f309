/*
 * Opens the MPS service from the Me tab and checks its robot list against answers served through
 * HttpStandIn. The steps cover login, the group filter, a robot's detail, the three screens that
 * close MPS, paging, an empty list, a refused login and an empty token answer. Each
 * HttpStandIn.register replaces the answer for one path, and every later reopen through
 * MeHost.click sees the newest answer. The steps run in one test because each step depends on the
 * answers registered before it.
 */
package com.selrilia.qlink.app.main.me;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.selrilia.qlink.AppHost;
import com.selrilia.qlink.R;
import com.selrilia.qlink.app.main.me.mps.businesslib.push.MPSPushActivity;
import com.selrilia.qlink.app.main.me.mps.businesslib.upload.uploading.UploadingActivity;
import com.selrilia.qlink.app.main.me.mps.entity.Device;
import com.selrilia.qlink.app.main.me.mps.main.MPSMainActivity;
import com.selrilia.qlink.app.main.me.mps.main.detail.MpsDeviceDetailActivity;
import com.selrilia.qlink.app.main.me.mps.pushrecord.MPSPushRecordActivity;
import com.selrilia.standin.HttpStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MPSTest {

    @Test
    public void mpsShowsTheRobotsOfAGroupAndOpensItsScreens() throws Exception {
        Activity main = MeHost.meTab();
        MeHost.click(main, "MPS service");
        Activity mps = AppHost.next(10000);
        assertEquals(MPSMainActivity.class, mps.getClass());
        HttpStandIn.Request token = null;
        // The loop keeps the last recorded request to the token path, so the most recent login is
        // the one checked.
        for (HttpStandIn.Request request : HttpStandIn.getRequests()) {
            if (request.path.endsWith("/authorize/token")) {
                token = request;
            }
        }
        // demo, and the MD5 of demo123
        assertEquals("demo", token.params.get("user_name"));
        assertEquals("629ecde99b6124eda55916d7ee4a0ae8", token.params.get("password"));
        assertTrue(MeHost.shows(mps, "Robot 2"));
        assertTrue(AppHost.texts(mps).containsAll(java.util.Arrays.asList("All groups", "Robot 1", "1/2")));

        MeHost.click(mps, "All groups");
        Dialog groups = ShadowDialog.getLatestDialog();
        ListView names = (ListView) groups.findViewById(R.id.mps_menu_lv);
        // Entry 1 of the group menu is Not grouped, so entry 2 is the first named group, Front
        // desk.
        assertEquals("Not grouped", names.getAdapter().getItem(1));
        names.performItemClick(null, 2, 2);
        assertTrue(MeHost.shows(mps, "Front desk"));
        assertTrue(MeHost.shows(mps, "1/1"));
        // A final copy, so that the anonymous Condition can read the screen.
        final Activity shown = mps;
        // Robot 2 is not in Front desk, so the filtered list drops it.
        assertTrue(AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return MeHost.find(shown, "Robot 2") == null;
            }
        }, 10000));

        ListView robots = (ListView) mps.findViewById(R.id.mps_robot_lv);
        // Row 0 of the filtered list is robot01, which reaches the detail screen as the device
        // extra.
        robots.performItemClick(robots.getChildAt(0), 0, 0);
        Activity detail = AppHost.next(10000);
        assertEquals(MpsDeviceDetailActivity.class, detail.getClass());
        assertEquals("robot01", ((Device) detail.getIntent().getParcelableExtra("device")).getDevId());

        // Each of the three ways closes the MPS screen.
        int[] ways = {R.id.mps_push_tv, R.id.mps_push_record_tv, R.id.mps_upload_tv};
        Class<?>[] screens = {MPSPushActivity.class, MPSPushRecordActivity.class, UploadingActivity.class};
        for (int i = 0; i < ways.length; i++) {
            // From the second pass on, the MPS screen is reopened first, because the previous
            // click closed it. The shows call only waits for the list to load.
            if (i > 0) {
                MeHost.click(main, "MPS service");
                mps = AppHost.next(10000);
                MeHost.shows(mps, "Robot 2");
            }
            mps.findViewById(ways[i]).performClick();
            assertEquals(screens[i], AppHost.next(10000).getClass());
            assertTrue(mps.isFinishing());
        }

        // 25 robots come in pages of 20; the next is asked for when the last row shows.
        HttpStandIn.register(null, "/api/v1/qlink/robot/page", new HttpStandIn.Responder() {
            @Override
            public HttpStandIn.Answer respond(HttpStandIn.Request request) throws IOException {
                int page = Integer.parseInt(request.params.get("page_index"));
                StringBuilder data = new StringBuilder();
                // Page p carries robots (p - 1) * 20 + 1 to min(25, p * 20). Page 1 gives Robots 1
                // to 20 and page 2 gives 21 to 25, so the list reaches 25 after two requests.
                for (int i = (page - 1) * 20 + 1; i <= Math.min(25, page * 20); i++) {
                    data.append(data.length() == 0 ? "" : ",").append("{\"robot_name\":\"Robot ").append(i)
                            .append("\",\"robot_online\":1,\"robot_devid\":\"r").append(i).append("\"}");
                }
                String json = "{\"page_index\":" + page + ",\"total_page\":25,\"data\":[" + data + "]}";
                return new HttpStandIn.Answer(200, "application/json", json.getBytes(StandardCharsets.UTF_8));
            }
        });
        MeHost.click(main, "MPS service");
        final ListView paged = (ListView) AppHost.next(10000).findViewById(R.id.mps_robot_lv);
        assertTrue(AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                // Each poll selects the last row, which asks for the next page, and the wait ends
                // once both pages have arrived.
                paged.setSelection(paged.getCount() - 1);
                return paged.getCount() == 25;
            }
        }, 10000));

        // The robot list comes back with an empty body: the screen shows that it has no robots.
        HttpStandIn.register(null, "/api/v1/qlink/robot/page",
                request -> new HttpStandIn.Answer(200, "application/json", new byte[0]));
        MeHost.click(main, "MPS service");
        Activity empty = AppHost.next(10000);
        assertTrue(MeHost.shows(empty, "No data"));
        // With no robots the count reads 0/0, and the list is hidden behind No data.
        assertEquals("0/0", ((TextView) empty.findViewById(R.id.mps_robot_count_tv)).getText().toString());
        assertFalse(empty.findViewById(R.id.mps_robot_lv).isShown());

        // The MPS server refuses the account.
        HttpStandIn.register(null, "/api/v1/qlink/admin/authorize/token", new HttpStandIn.Responder() {
            @Override
            public HttpStandIn.Answer respond(HttpStandIn.Request request) throws IOException {
                // A 401 status with an errorCode body makes the app toast the wrong user name or
                // password message.
                return new HttpStandIn.Answer(401, "application/json", "{\"errorCode\":401}".getBytes(StandardCharsets.UTF_8));
            }
        });
        MeHost.click(main, "MPS service");
        assertTrue(MeHost.toasted("Wrong user name or password for the MPS service"));

        // The MPS server answers the account with an empty object: a message, and the app goes on.
        HttpStandIn.register(null, "/api/v1/qlink/admin/authorize/token",
                request -> new HttpStandIn.Answer(200, "application/json", "{}".getBytes(StandardCharsets.UTF_8)));
        // The main thread's handler is swapped for one that records any uncaught exception, so a
        // crash while handling {} fails the assertNull. The finally block puts back the original
        // handler.
        final Throwable[] uncaught = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.currentThread().getUncaughtExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> uncaught[0] = e);
        try {
            MeHost.click(main, "MPS service");
            assertTrue(MeHost.toasted("初始化token信息异常"));
            assertNull(uncaught[0]);
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(before);
        }
    }
}
