package com.selrilia.qlink.app.main.message.chat.zhiyin;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.selrilia.qlink.AppHost;
import com.selrilia.qlink.R;
import com.selrilia.qlink.app.main.message.Chats;
import com.selrilia.qlink.entity.chat.BaseChat;
import com.selrilia.standin.HttpStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;

import static com.selrilia.qlink.app.main.message.Chats.click;
import static com.selrilia.qlink.app.main.message.Chats.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ZhiyinTest {

    private static final String ADD_ROBOT = "How do I add a robot?";
    private static final String ADD_ROBOT_ANSWER = "Open the circle tab, tap + and scan the code on the robot's screen.";

    private static volatile boolean sDown;

    @Test
    public void questionsGetAnswersFromTheFaqServer() throws Exception {
        Activity main = Chats.loggedIn();
        HttpStandIn.register("faq.server.example", "/faq/answer", request -> sDown
                ? new HttpStandIn.Answer(503, "text/plain", "down".getBytes(StandardCharsets.UTF_8)) : null);
        click(main, "Assistant");
        ActivityController<? extends Activity> screen = Chats.next(10000);
        final ZhiyinActivity zhiyin = (ZhiyinActivity) screen.get();
        // the assistant's greeting
        assertTrue(AppHost.waitFor(() -> zhiyin.getList() != null && zhiyin.getList().size() == 1, 10000));

        ask(zhiyin, ADD_ROBOT);
        shown(zhiyin, ADD_ROBOT_ANSWER);
        assertTrue(HttpStandIn.getRequests().stream().anyMatch(r -> ADD_ROBOT.equals(r.params.get("question"))));

        ask(zhiyin, "Can it sing?");
        click(zhiyin, "Why is my robot offline?");
        shown(zhiyin, "Check that the robot is switched on and connected to Wi-Fi.");
        zhiyin.findViewById(R.id.zhiyin_faq_tv).performClick();
        assertTrue(AppHost.waitFor(() -> zhiyin.getList().size() == 7, 10000));

        sDown = true;
        ask(zhiyin, "Is anybody there?");
        assertTrue(AppHost.waitFor(() -> last(zhiyin).getState() == 3, 10000));
        sDown = false;
        RecyclerView list = (RecyclerView) zhiyin.findViewById(R.id.zhiyin_rv);
        View row = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView;
        // Tapping the row's state icon resends the question now that the server is back up.
        row.findViewById(R.id.chat_state_iv).performClick();
        // Nine rows: the resent question stays at index 7, now in state 2, and its answer is added
        // after it.
        assertTrue(AppHost.waitFor(() -> zhiyin.getList().size() == 9, 10000));
        assertEquals(2, zhiyin.getList().get(7).getState());
        ask(zhiyin, ADD_ROBOT);
        // A repeated question still adds its own question and answer rows, making 11.
        assertTrue(AppHost.waitFor(() -> zhiyin.getList().size() == 11, 10000));

        zhiyin.finish();
        // The old screen is taken through the rest of its lifecycle before the assistant is opened
        // again.
        screen.pause().stop().destroy();
        click(main, "Assistant");
        final ZhiyinActivity again = (ZhiyinActivity) AppHost.next(10000);
        // The reopened screen first holds 10 of the 11 rows, and the pull at the top of the list
        // brings the count to 11.
        assertTrue(AppHost.waitFor(() -> again.getList() != null && again.getList().size() == 10, 10000));
        ((RecyclerView) again.findViewById(R.id.zhiyin_rv)).scrollToPosition(0);
        AppHost.idle(100);
        Chats.pull(again.findViewById(R.id.zhiyin_refresh_layout), true);
        assertTrue(AppHost.waitFor(() -> again.getList().size() == 11, 10000));
    }

    private static void ask(ZhiyinActivity zhiyin, String question) {
        ((EditText) zhiyin.findViewById(R.id.zhiyin_content_et)).setText(question);
        zhiyin.findViewById(R.id.zhiyin_send_iv).performClick();
        // Idling after the send lets the question row be added before the caller's next check.
        AppHost.idle(300);
    }

    private static BaseChat last(ZhiyinActivity zhiyin) {
        return zhiyin.getList().get(zhiyin.getList().size() - 1);
    }
}
