/*
 * Tests the alarm screens reached from a robot's chat. robot01 sends demo a type-20 message with a
 * JSON body, demo opens the Living room session, and the alarm video entry opens
 * ShowAlarmActivity. One test checks the picture counter, the video page, and the record list with
 * opening, deleting and loading more. The other builds the alarm screen by hand, stops it at once,
 * and checks that it shows the files once it resumes.
 */
package com.selrilia.qlink.app.main.message.alarm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.selrilia.qlink.AppHost;
import com.selrilia.qlink.R;
import com.selrilia.qlink.app.main.message.Chats;
import com.selrilia.qlink.app.main.message.alarm.record.AlarmSafeRecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import static com.selrilia.qlink.app.main.message.Chats.click;
import static com.selrilia.qlink.app.main.message.Chats.send;
import static com.selrilia.qlink.app.main.message.Chats.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlarmTest {

    /** The robot reports an alarm, and the user taps it in the robot's chat. */
    private static void tapTheRobotsAlarmInItsChat() throws Exception {
        Activity main = Chats.loggedIn();
        // Sent from robot01 to uid 10001 (demo) as message type 20; the JSON carries type,
        // channel, opt and time fields.
        send("robot01", 10001, 20, "{\"type\":2,\"channel\":0,\"opt\":0,\"time\":1700000001}");
        // The robot's session row is found by the text it shows inside session_rv.
        click(main.findViewById(R.id.session_rv), "Living room");
        Activity chat = AppHost.next(10000);
        shown(chat, chat.getString(R.string.qh_alarm_video)).performClick();
    }

    @Test
    public void anAlarmShowsItsPicturesVideoAndRecords() throws Exception {
        tapTheRobotsAlarmInItsChat();
        final Activity alarm = AppHost.next(10000);
        assertEquals(ShowAlarmActivity.class, alarm.getClass());
        // Waits until the counter text 1/1 shows.
        shown(alarm, "1/1");
        // rb_1 brings up the video page; findViewById can return null, so both null and isShown
        // are checked.
        alarm.findViewById(R.id.rb_1).performClick();
        assertTrue(AppHost.waitFor(() -> {
            View page = alarm.findViewById(R.id.video_alarm_page);
            return page != null && page.isShown();
        }, 10000));

        // The right header button opens AlarmSafeRecordActivity, whose list must reach exactly 3
        // records.
        alarm.findViewById(R.id.right_imbt).performClick();
        Activity records = AppHost.next(10000);
        assertEquals(AlarmSafeRecordActivity.class, records.getClass());
        final RecyclerView list = (RecyclerView) records.findViewById(R.id.alarm_record_recycler);
        assertTrue(AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3, 10000));
        // Tapping the first record opens ShowAlarmActivity again.
        list.getChildAt(0).performClick();
        assertEquals(ShowAlarmActivity.class, AppHost.next(10000).getClass());

        // Edit mode makes the row check boxes usable; checking one shows the count (1), and delete
        // must leave 2 records.
        records.findViewById(R.id.edit_record).performClick();
        AppHost.idle(100);
        ((CheckBox) list.getChildAt(0).findViewById(R.id.mycheck)).setChecked(true);
        shown(records, "(1)");
        records.findViewById(R.id.deletebtn).performClick();
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getItemCount() == 2, 10000));
        // Pulling up asks to load more; after one second the count is still 2, so the deleted
        // record does not come back.
        Chats.pull(records.findViewById(R.id.alarm_record_refresh_layout), false);
        AppHost.idle(1000);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void anAlarmWhoseFilesComeAfterTheUserLeftShowsThemOnReturn() throws Exception {
        tapTheRobotsAlarmInItsChat();
        // the alarm screen comes up and the user leaves it at once, before the robot's file info comes
        Intent open = shadowOf(AppHost.app()).getNextStartedActivity();
        // Built step by step instead of with setup, so the test decides when the screen pauses and
        // stops.
        ActivityController<ShowAlarmActivity> alarm = Robolectric.buildActivity(ShowAlarmActivity.class, open)
                .create().start().resume();
        // State is saved and the screen stopped before the second of idle time in which the
        // robot's file info is handled.
        alarm.pause().saveInstanceState(new Bundle()).stop();
        AppHost.idle(1000);

        // The same instance restarts rather than a new build, so that instance must show the
        // counter once it is back.
        alarm.restart().start().resume().visible();
        shown(alarm.get(), "1/1");
    }
}
