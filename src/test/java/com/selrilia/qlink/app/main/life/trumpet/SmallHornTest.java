/*
 * Walks the small-horn screens of the Life tab end to end against the robot's JSON record from
 * LifeTab.robot. A horn is made from a robot file, played and put in a task, and that task's
 * playback, mode, detail, edit and deletion are then driven in turn. Each step is checked by
 * waiting on the record or the screen. Screens that open are picked up with AppHost.next, and the
 * horn list is paused and resumed by hand so that it reloads. A second test turns the network off
 * and on around opening today's tasks, then checks that a pull still reaches the robot and shows
 * its empty answer.
 */
package com.selrilia.qlink.app.main.life.trumpet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.selrilia.qlink.AppHost;
import com.selrilia.qlink.R;
import com.selrilia.qlink.app.main.life.LifeTab;
import com.selrilia.qlink.app.main.life.trumpet.createtrumpt.detail.file.NewFileTrumpetActivity;
import com.selrilia.qlink.app.main.life.trumpet.createtrumpt.mode.filelistpage.FileListActivity;
import com.selrilia.qlink.app.main.life.trumpet.task.addtask.AddTaskActivity;
import com.selrilia.qlink.app.main.life.trumpet.task.detail.HornTaskDetailActivity;
import com.selrilia.qlink.app.main.message.Chats;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Gives every run the same 360 by 780 dp screen, on which the rows and the player bar are laid out
 * and clicked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class SmallHornTest {

    @Test
    public void hornsAndHornTasksAreMadeAndPlayedOnTheRobot() throws Exception {
        Activity main = LifeTab.open();
        JSONObject robot = LifeTab.robot(LifeTab.ROBOT1);
        // Index 2 of the installed apps opens the horn list.
        LifeTab.tap(main, R.id.basic_app, 2);
        Activity horn = AppHost.next(3000);
        assertEquals(SmallHornActivity.class, horn.getClass());
        // The empty-list view shows because the robot has no horns yet.
        assertTrue(AppHost.waitFor(() -> horn.findViewById(R.id.horn_list_null).isShown(), 8000));

        // "+", new horn: a file of the robot, named
        horn.findViewById(R.id.right_imbt).performClick();
        // The "+" button opens a popup window, and its new-horn item is reached through the shadow
        // of the latest popup.
        shadowOf(AppHost.app()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_new_horn).performClick();
        // The horn list is paused by hand while the next screens run over it. It is resumed after
        // the save, so that its resume reloads the list with the new horn.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(horn);
        Activity files = AppHost.next(3000);
        assertEquals(FileListActivity.class, files.getClass());
        assertTrue(AppHost.waitFor(() -> LifeTab.find(files.getWindow().getDecorView(), "welcome.mp3") != null, 8000));
        LifeTab.click(files.getWindow().getDecorView(), "welcome.mp3");
        Activity create = AppHost.next(3000);
        assertEquals(NewFileTrumpetActivity.class, create.getClass());
        ((EditText) create.findViewById(R.id.horn_name_et)).setText("Greeting");
        create.findViewById(R.id.horn_save_btn).performClick();
        assertTrue(AppHost.waitFor(create::isFinishing, 8000));
        // The new horn is the first entry of horns, named as typed and pointing at the chosen file
        // under /sdcard/horn.
        JSONObject made = robot.getJSONArray("horns").getJSONObject(0);
        assertEquals("Greeting", made.getString("name"));
        assertEquals("/sdcard/horn/welcome.mp3", made.getString("path"));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(horn);
        assertTrue(AppHost.waitFor(() -> LifeTab.find(horn.getWindow().getDecorView(), "Greeting") != null, 8000));
        // play it on the robot
        LifeTab.row(horn.getWindow().getDecorView(), "Greeting").findViewById(R.id.horn_play).performClick();
        // state 1 on the horn's record means the robot is playing it.
        assertTrue(AppHost.waitFor(() -> made.optInt("state") == 1, 8000));

        // "+", new task playing that horn
        horn.findViewById(R.id.right_imbt).performClick();
        shadowOf(AppHost.app()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_new_task).performClick();
        Activity add = AppHost.next(3000);
        assertEquals(AddTaskActivity.class, add.getClass());
        add.findViewById(R.id.add_layout).performClick();
        // The chooser dialog is read only once it is showing and its rows, found by content_name,
        // have been built.
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.content_name) != null, 8000));
        Dialog choose = ShadowDialog.getLatestDialog();
        // Rows are numbered, so the only horn reads with the prefix 1 and a list mark before its
        // name.
        assertEquals("1、Greeting", ((TextView) choose.findViewById(R.id.content_name)).getText().toString());
        choose.findViewById(R.id.item_layout).performClick();
        choose.findViewById(R.id.dialog_ok).performClick();
        assertTrue(AppHost.waitFor(() -> AppHost.texts(add).stream().anyMatch(text -> text.contains("Greeting")), 8000));
        add.findViewById(R.id.add_btn).performClick();
        assertTrue(AppHost.waitFor(add::isFinishing, 8000));
        JSONArray tasks = robot.getJSONArray("tasks");
        assertEquals(1, tasks.length());
        JSONObject task = tasks.getJSONObject(0);
        // A task stores the horn it plays as that horn's id, written as a string.
        assertEquals(String.valueOf(made.getInt("id")), task.getString("content"));

        // the task runs early today and the robot has started it
        Calendar day = Calendar.getInstance();
        // The start is 00:10 today and the end is 1,800,000 ms, or 30 minutes, later, so the task
        // falls in today's list.
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 10);
        task.put("start_time", day.getTimeInMillis()).put("end_time", day.getTimeInMillis() + 1800000L);
        // The robot's play record names the task by id, with state 1 for playing and offset 1. The
        // player bar is expected to show it from there.
        robot.put("play", new JSONObject().put("id", task.getInt("id")).put("state", 1).put("name", "Greeting").put("offset", 1));
        // the library's player shows it: play mode, detail
        assertTrue(AppHost.waitFor(() -> horn.findViewById(R.id.play_layout).isShown(), 10000));
        assertEquals("Greeting", LifeTab.text(horn, R.id.tv_horn_task_name));
        horn.findViewById(R.id.play_mode).performClick();
        // Clicking the play mode moves the task's offset from 1 to 2.
        assertTrue(AppHost.waitFor(() -> task.optInt("offset") == 2, 8000));
        horn.findViewById(R.id.curr_play_detail).performClick();
        Activity detail = AppHost.next(3000);
        assertEquals(HornTaskDetailActivity.class, detail.getClass());
        assertTrue(AppHost.texts(detail).stream().anyMatch(text -> text.contains("Greeting")));
        detail.finish();

        // today's tasks: pause and resume the one playing, then delete it
        horn.findViewById(R.id.action_btn_right).performClick();
        assertTrue(AppHost.waitFor(() -> LifeTab.find(horn.getWindow().getDecorView(), "Greeting") != null
                && horn.findViewById(R.id.task_play_img) != null && horn.findViewById(R.id.task_play_img).isShown(), 10000));
        horn.findViewById(R.id.task_play_img).performClick();
        // The first click on the toggle pauses the robot (state 0), and the second click resumes
        // it (state 1).
        assertTrue(AppHost.waitFor(() -> robot.optJSONObject("play").optInt("state") == 0, 8000));
        AppHost.idle(500);
        horn.findViewById(R.id.task_play_img).performClick();
        assertTrue(AppHost.waitFor(() -> robot.optJSONObject("play").optInt("state") == 1, 8000));
        // open the task and change its play mode from there
        LifeTab.row(horn.getWindow().getDecorView(), "Greeting").performClick();
        Activity taskDetail = AppHost.next(3000);
        assertEquals(HornTaskDetailActivity.class, taskDetail.getClass());
        taskDetail.findViewById(R.id.task_detail_edit).performClick();
        Activity edit = AppHost.next(3000);
        assertEquals(AddTaskActivity.class, edit.getClass());
        edit.findViewById(R.id.play_mode_layout).performClick();
        Dialog modes = ShadowDialog.getLatestDialog();
        AppHost.idle(100);
        ((ViewGroup) modes.findViewById(R.id.dialog_list)).getChildAt(0).findViewById(R.id.item_layout).performClick();
        modes.findViewById(R.id.dialog_ok).performClick();
        edit.findViewById(R.id.add_btn).performClick();
        assertTrue(AppHost.waitFor(edit::isFinishing, 8000));
        // Saving from the edit screen changes the existing task instead of adding a second one.
        assertEquals(1, tasks.length());
        assertEquals(1, tasks.getJSONObject(0).getInt("offset"));
        taskDetail.finish();

        View row = LifeTab.row(horn.getWindow().getDecorView(), "Greeting");
        // A long press asks for confirmation. Pressing ok removes the task from the robot and its
        // row from the list.
        row.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertTrue(AppHost.waitFor(() -> tasks.length() == 0
                && LifeTab.find(horn.getWindow().getDecorView(), "Greeting") == null, 8000));
    }

    @Test
    public void todaysTasksOpenedOfflineRefreshOnceTheNetworkIsBack() throws Exception {
        Activity main = LifeTab.open();
        LifeTab.tap(main, R.id.basic_app, 2);
        Activity horn = AppHost.next(3000);
        // the network goes off, and the user opens the tasks of today
        ConnectivityManager connectivity = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept here so that it can be put back after the offline step.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, the broadcast tells the app's listeners that the connection is
        // gone, and today's tasks are then opened offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.idle(500);
        horn.findViewById(R.id.action_btn_right).performClick();
        AppHost.idle(500);
        // it comes back, and the user pulls today's list down: the robot answers that there is no task
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The same broadcast after restoring the network reports it back.
        AppHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.idle(500);
        // The parent of refresh_task holds the whole today panel, which is searched for the
        // empty-data text.
        View today = (View) horn.findViewById(R.id.refresh_task).getParent();
        // Chats.pull drags the list down to start a refresh. The robot has no task, so the
        // data_is_null text appears.
        Chats.pull(today.findViewById(R.id.refresh_task), true);
        assertTrue(AppHost.waitFor(() -> LifeTab.find(today, horn.getString(R.string.data_is_null)) != null, 8000));
    }
}
