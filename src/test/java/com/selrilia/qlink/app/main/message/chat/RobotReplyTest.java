/*
 * Checks how a chat shows incoming messages of several kinds, each pushed through Chats.send as
 * robot01 or alice with a type number and a JSON or text body. The first test sends them all, then
 * opens the Living room chat and Alice's chat. It finds each expected row and clicks the linked
 * ones, reading the address of the web page that each click opened. The second test sends bodies
 * that carry no usable content and checks that the chat still opens and keeps them as they were
 * sent. The helpers build the bodies, in which several layers are strings of serialized JSON
 * rather than nested objects.
 */
package com.selrilia.qlink.app.main.message.chat;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.selrilia.qlink.AppHost;
import com.selrilia.qlink.R;
import com.selrilia.qlink.app.common.web.WebViewActivity;
import com.selrilia.qlink.app.main.life.reception.video.ReceptionVideoActivity;
import com.selrilia.qlink.app.main.message.Chats;
import com.selrilia.qlink.entity.chat.BaseChat;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.selrilia.qlink.app.main.message.Chats.click;
import static com.selrilia.qlink.app.main.message.Chats.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RobotReplyTest {

    @Test
    public void robotRepliesAndOtherKindsShowAndOpenTheirLinks() throws Exception {
        Activity main = Chats.loggedIn();
        // The inner objects are turned into strings with toString, so answer and initialData hold
        // JSON text rather than JSON objects, and the body has to be parsed layer by layer.
        send("robot01", 10001, 25, new JSONObject().put("engine", 0).put("initialData",
                new JSONObject().put("service", "chat").put("answer", new JSONObject().put("text", "Nice to see you").toString()).toString()).toString());
        // This body has one view with one item, whose summary is found as a row and whose url is
        // expected when that row is clicked.
        send("robot01", 10001, 25, duer("duer_weather", new JSONArray().put(view(null, "Sunny today",
                item("Weather", "Sunny, 25 degrees", "http://weather.example/today")))));
        // Two items share one view, and the click below uses the second, so the page opened must
        // be that item's own url rather than the first one's.
        send("robot01", 10001, 25, duer("audio_news", new JSONArray().put(view(null, null,
                item("Robots win the cup", "A team of robots won", "http://news.example/1"),
                item("Rain tomorrow", "Take an umbrella", "http://news.example/2")))));
        // Two views each carry their own url and one item, and clicking "Robot movie B" must open
        // the second view's address.
        send("robot01", 10001, 25, duer("movie_satisfy", new JSONArray()
                .put(view("http://movie.example/a", "A", item("Robot movie A", "First", "http://movie.example/a")))
                .put(view("http://movie.example/b", "B", item("Robot movie B", "Second", "http://movie.example/b")))));
        send("robot01", 10001, 6, new JSONObject().put("title", "Today's tip").put("describ", "Water the plants")
                .put("link", "http://dumi.example/tip").toString());
        send("robot01", 10001, 100, "Robot 1 has a new software version");
        send("alice", 10001, 5, new JSONObject().put("mps_name", "Garden shop").put("company", "Alice")
                .put("app_data", new JSONObject().put("name", "Spring sale").put("html", "http://mps.example/sale")).toString());

        // This body opens ReceptionVideoActivity at once, which the next line checks before the
        // chat list is visited.
        send("robot01", 10001, 23, new JSONObject().put("custom_name", "A visitor").put("file_id", 900001).toString());
        assertEquals(ReceptionVideoActivity.class, AppHost.next(10000).getClass());

        click(main.findViewById(R.id.session_rv), "Living room");
        Activity robot = AppHost.next(10000);
        RecyclerView rows = (RecyclerView) robot.findViewById(R.id.chat_refresh_rv);
        Chats.row(rows, "Nice to see you");
        Chats.row(rows, "Robot 1 has a new software version");
        // The row text comes from the reception_tell_you string with the visitor name wrapped in
        // spaced quotes, so a change to that format must change this line too.
        Chats.row(rows, robot.getString(R.string.reception_tell_you, " \" A visitor \" "));
        // Each click is followed by web(), which takes that click's started activity off the
        // queue, so the next click's intent is not read in its place.
        Chats.click(Chats.row(rows, "Sunny, 25 degrees"));
        assertEquals("http://weather.example/today", web());
        Chats.click(Chats.row(rows, "Rain tomorrow"));
        assertEquals("http://news.example/2", web());
        Chats.click(Chats.row(rows, "Robot movie B"));
        assertEquals("http://movie.example/b", web());
        Chats.click(Chats.row(rows, "Today's tip"));
        assertEquals("http://dumi.example/tip", web());

        click(main.findViewById(R.id.session_rv), "Alice");
        Activity alice = AppHost.next(10000);
        Chats.click(Chats.row((RecyclerView) alice.findViewById(R.id.chat_refresh_rv), "Garden shop"));
        assertEquals("http://mps.example/sale", web());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // runs in a sandbox of its own: the app's singletons keep the context of the test run first
    public void robotRepliesWithNoUsableDataAreKeptAndTheChatStillOpens() throws Exception {
        Activity main = Chats.loggedIn();
        // These are two bodies with nothing to show: an engine number the other test never uses
        // with an empty initialData, and a weather body whose result array is empty.
        String unknown = new JSONObject().put("engine", 2).put("initialData", "{}").toString();
        String noWeather = new JSONObject().put("engine", 0).put("initialData", new JSONObject().put("service", "weather")
                .put("data", new JSONObject().put("result", new JSONArray()).toString()).toString()).toString();
        send("robot01", 10001, 25, unknown);
        send("robot01", 10001, 25, noWeather);
        // Waiting below for this later plain message to appear is what lets the list check see the
        // two earlier bodies.
        send("robot01", 10001, 100, "Robot 1 is charging");

        click(main.findViewById(R.id.session_rv), "Living room");
        ChatActivity robot = (ChatActivity) AppHost.next(10000);
        Chats.shown(robot, "Robot 1 is charging");
        List<String> shown = new ArrayList<>();
        // The checks expect getData to return each row's raw body, so the unusable bodies are
        // matched against the exact strings that were sent.
        for (BaseChat chat : robot.getList()) {
            shown.add(chat.getData());
        }
        assertTrue(shown.containsAll(Arrays.asList(unknown, noWeather)));
    }

    /** The address of the web page that was opened last. */
    private static String web() {
        // Idling first lets the click's handler start its activity before the started-activity
        // queue is read.
        AppHost.idle(100);
        // getNextStartedActivity removes the intent from Robolectric's queue, so each call returns
        // the next screen that was started.
        Intent intent = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("url");
    }

    private static String duer(String bot, JSONArray views) throws Exception {
        String result = new JSONObject().put("bot_id", bot).put("views", views).toString();
        // The result is JSON text nested inside initialData, which is itself JSON text inside the
        // outer body.
        return new JSONObject().put("engine", 1).put("initialData", new JSONObject().put("result", result).toString()).toString();
    }

    private static JSONObject view(String url, String content, JSONObject... items) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject item : items) {
            list.put(item);
        }
        // putOpt skips null values, so view(null, null, ...) leaves url and content out instead of
        // writing them as null.
        return new JSONObject().putOpt("url", url).putOpt("content", content).put("list", list);
    }

    private static JSONObject item(String title, String summary, String url) throws Exception {
        return new JSONObject().put("title", title).put("summary", summary).put("url", url).put("image", "");
    }
}
