/*
 * Drives the calendar screen, opened from the basic grid's first tile, against robot 1's kept
 * schedules array. The first test creates a daily schedule, edits it from its detail, finds it on
 * a day of the next month and deletes it with a long press, checking both the screens and the
 * robot state at each step. The second test checks that a day tapped while today's reload is still
 * pending lists only its own schedules. Child screens' results are handed to the parent with
 * receiveResult, and this is what makes the parent reload.
 */
package com.selrilia.qlink.app.main.life.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.selrilia.qlink.AppHost;
import com.selrilia.qlink.R;
import com.selrilia.qlink.app.main.life.LifeTab;
import com.selrilia.qlink.app.main.life.calendar.createschedule.CreateScheduleActivity;
import com.selrilia.qlink.app.main.life.calendar.detail.ScheduleDetailActivity;
import com.selrilia.qlink.app.main.life.calendar.detail.ScheduleOtherDateActivity;
import com.selrilia.qlink.app.main.life.calendar.util.CalendarDay;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class CalendarTest {

    @Test
    public void schedulesAreCreatedShownChangedAndDeletedOnTheRobot() throws Exception {
        Activity main = LifeTab.open();
        // The array is read once; the assertions below depend on the robot's updates landing in
        // this same instance.
        JSONArray schedules = LifeTab.robot(LifeTab.ROBOT1).getJSONArray("schedules");
        LifeTab.tap(main, R.id.basic_app, 0);
        Activity calendar = AppHost.next(3000);
        assertEquals(CalendarActivity.class, calendar.getClass());
        // The create button is shown when the day's list is empty, so its appearance marks the end
        // of the first load.
        assertTrue(AppHost.waitFor(() -> calendar.findViewById(R.id.createScheduleBtn).isShown(), 8000));

        // a new daily schedule for today
        calendar.findViewById(R.id.createScheduleBtn).performClick();
        Activity create = AppHost.next(3000);
        assertEquals(CreateScheduleActivity.class, create.getClass());
        fill(create, "Water the plants");
        ((Spinner) create.findViewById(R.id.schedule_repeat)).setSelection(1);
        create.findViewById(R.id.schedule_save).performClick();
        assertTrue(AppHost.waitFor(create::isFinishing, 8000));
        assertEquals("Water the plants", schedules.getJSONObject(0).getString("des"));
        // Handing the calendar an OK result makes it reload its list.
        shadowOf(calendar).receiveResult(new Intent(calendar, CreateScheduleActivity.class), Activity.RESULT_OK, null);
        RecyclerView list = (RecyclerView) calendar.findViewById(R.id.schedule_rv);
        assertTrue(AppHost.waitFor(() -> AppHost.texts(calendar).contains("Water the plants"), 8000));

        // its detail, changed from there
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity detail = AppHost.next(3000);
        assertEquals(ScheduleDetailActivity.class, detail.getClass());
        assertTrue(AppHost.texts(detail).contains("Water the plants"));
        detail.findViewById(R.id.btn_editTask).performClick();
        Activity edit = AppHost.next(3000);
        ((EditText) edit.findViewById(R.id.schedule_des)).setText("Water the garden");
        edit.findViewById(R.id.schedule_save).performClick();
        assertTrue(AppHost.waitFor(edit::isFinishing, 8000));
        // Editing replaces the entry instead of adding one, so the array still holds a single
        // schedule, now with the new text.
        assertEquals(1, schedules.length());
        assertEquals("Water the garden", schedules.getJSONObject(0).getString("des"));
        shadowOf(detail).receiveResult(new Intent(detail, CreateScheduleActivity.class), Activity.RESULT_OK, null);
        // The detail screen closes itself on the edit screen's OK result, and the calendar then
        // receives its own result so it reloads.
        assertTrue(detail.isFinishing());
        shadowOf(calendar).receiveResult(new Intent(calendar, ScheduleDetailActivity.class), Activity.RESULT_OK, null);
        assertTrue(AppHost.waitFor(() -> AppHost.texts(calendar).contains("Water the garden"), 8000));

        // a day of the next month opens its own list, where the daily schedule is too
        ViewGroup month = (ViewGroup) calendar.findViewById(R.id.fragment_calendar).findViewById(R.id.calendar_view);
        ((ViewGroup) month.getChildAt(month.getChildCount() - 1)).getChildAt(6).performClick();
        // The last row of the month grid at column 6 is taken as a trailing day of the next month;
        // tapping it opens a separate screen for that date.
        Activity other = AppHost.next(3000);
        assertEquals(ScheduleOtherDateActivity.class, other.getClass());
        assertTrue(AppHost.waitFor(() -> AppHost.texts(other).contains("Water the garden"), 8000));
        other.finish();

        // a long press deletes it
        ShadowAlertDialog.reset();
        // The dialogs were reset just before, so the latest dialog is the delete confirmation
        // opened by this long press.
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion is complete when the robot's array is empty and the empty-list button shows
        // again.
        assertTrue(AppHost.waitFor(() -> schedules.length() == 0 && calendar.findViewById(R.id.createScheduleBtn).isShown(), 8000));
    }

    /**
     * A day tapped while the robot's answer for the day shown before is still on its way lists its
     * own schedules, not that day's.
     */
    @Test
    public void aDayTappedWhileTheLastDaysListIsOnItsWayShowsItsOwnList() throws Exception {
        Activity main = LifeTab.open();
        LifeTab.tap(main, R.id.basic_app, 0);
        Activity calendar = AppHost.next(3000);
        assertTrue(AppHost.waitFor(() -> calendar.findViewById(R.id.createScheduleBtn).isShown(), 8000));

        // a schedule for today only
        calendar.findViewById(R.id.createScheduleBtn).performClick();
        Activity create = AppHost.next(3000);
        fill(create, "Water the plants");
        create.findViewById(R.id.schedule_save).performClick();
        assertTrue(AppHost.waitFor(create::isFinishing, 8000));

        // back on the calendar, which reloads today, another day is tapped before the answer is shown
        shadowOf(calendar).receiveResult(new Intent(calendar, CreateScheduleActivity.class), Activity.RESULT_OK, null);
        // The 300 ms sleep lets today's reload go out, so the next tap lands while its answer is
        // still pending.
        Thread.sleep(300);
        ViewGroup month = (ViewGroup) calendar.findViewById(R.id.fragment_calendar).findViewById(R.id.calendar_view);
        // Taps day 1, or day 2 when today is the 1st, so the tapped day is never today.
        LifeTab.click(month, CalendarDay.today().getDay() == 1 ? "2" : "1");
        // The 1.5 s idle lets both answers arrive; the shown list must still be the tapped day's,
        // which is empty.
        AppHost.idle(1500);
        assertFalse("the other day lists nothing", AppHost.texts(calendar).contains("Water the plants"));
        assertTrue(calendar.findViewById(R.id.createScheduleBtn).isShown());

        // today, tapped again, lists its schedule
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Today's cell index counts from the first row of dates: the weekday offset of the month's
        // 1st (Sunday = 0) plus today's day minus 1. For example, a month starting on a Wednesday
        // gives offset 3, so the 10th is cell 12, found at child 2 + 12/7 = 3 and column 12%7 = 5;
        // the added 2 skips the grid's first two children.
        int cell = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + CalendarDay.today().getDay() - 1;
        ((ViewGroup) month.getChildAt(2 + cell / 7)).getChildAt(cell % 7).performClick();
        assertTrue(AppHost.waitFor(() -> AppHost.texts(calendar).contains("Water the plants"), 8000));

        // deleted again
        ShadowAlertDialog.reset();
        ((RecyclerView) calendar.findViewById(R.id.schedule_rv)).findViewHolderForAdapterPosition(0).itemView.performLongClick();
        // Confirming the delete empties today's list, and the create button shows again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitFor(() -> calendar.findViewById(R.id.createScheduleBtn).isShown(), 8000));
    }

    /**
     * Sets the description and picks 23:59 as the end time through the time picker, so the end is
     * the last minute of the day, later than the time at which the test runs.
     */
    private static void fill(Activity create, String text) {
        ((EditText) create.findViewById(R.id.schedule_des)).setText(text);
        create.findViewById(R.id.schedule_end_time).performClick();
        TimePickerDialog end = (TimePickerDialog) ShadowDialog.getLatestDialog();
        end.updateTime(23, 59);
        end.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
