/*
 * Drives the safe-home strategy editor through both of its strategy types for one robot: the
 * intrusion area and the boundary line. Each pass starts the editor with an Intent built by edit,
 * waits for the screen, saves, and then checks the robot's JSON object from LifeTab.robot. That
 * object is read only after saving, so the checks depend on the editor writing into the same
 * object.
 */
package com.selrilia.qlink.app.main.life.safehome;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;

import androidx.test.platform.app.InstrumentationRegistry;

import com.selrilia.qlink.AppHost;
import com.selrilia.qlink.R;
import com.selrilia.qlink.app.main.life.LifeTab;
import com.selrilia.qlink.app.main.life.safehome.protectstrategy.strategyedit.StrategyEditActivity;
import com.selrilia.qlink.manager.db.FriendDBManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StrategyEditTest {

    @Test
    public void theIntrusionAreaAndTheBoundaryLineAreSetOverTheVideo() throws Exception {
        Activity main = LifeTab.open();
        JSONObject robot = LifeTab.robot(LifeTab.ROBOT1);

        // the intrusion area: none kept yet, so the default box shows; saved as it is
        Activity area = AppHost.start(edit(main, "type_ruqin"));
        // Waits up to 10 seconds for the loading layer to hide before the screen's texts are read.
        assertTrue(AppHost.waitFor(() -> !area.findViewById(R.id.loading_layout).isShown(), 10000));
        assertTrue(AppHost.texts(area).contains("Robot 1"));
        AppHost.idle(500);
        area.findViewById(R.id.strategy_save).performClick();
        assertTrue(AppHost.waitFor(area::isFinishing, 8000));
        // The default box, saved untouched, spans 25 to 75 on each axis, and the 0.5 delta lets
        // small rounding pass.
        assertEquals(25.0, robot.getJSONObject("ruqin").getDouble("left_top_x"), 0.5);
        assertEquals(75.0, robot.getJSONObject("ruqin").getDouble("right_bottom_y"), 0.5);
        assertEquals(1, robot.getJSONObject("ruqin").getInt("invasion_enabled"));
        // The editor returns its strategy type in the result Intent.
        assertEquals("type_ruqin", shadowOf(area).getResultIntent().getStringExtra("type"));
        // The area editor is paused and destroyed before the line editor starts, so only one
        // editor is live at a time.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(area);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(area);

        // the boundary line: none kept yet, so the default line shows, crossed either way; one way
        // chosen, and its lower end dragged close to the upper one: too short to save
        Activity line = AppHost.start(edit(main, "type_yuejie"));
        // direction_3 is checked by default for a line crossed either way, so waiting on it also
        // waits for the default line to load.
        assertTrue(AppHost.waitFor(() -> ((RadioButton) line.findViewById(R.id.strategy_direction_3)).isChecked(), 8000));
        line.findViewById(R.id.strategy_direction_1).performClick();
        View view = line.findViewById(R.id.strategy_yuejie);
        // Every touch runs down the middle of the view. The first drag moves the lower end from
        // five sixths of the height to 5 px below one sixth, close to the upper end.
        float x = view.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, view.getHeight() * 5 / 6f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, view.getHeight() / 6f + 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, view.getHeight() / 6f + 5, 0));
        line.findViewById(R.id.strategy_save).performClick();
        // A line that short is refused: the too-short toast shows and the editor stays open.
        assertEquals(line.getString(R.string.point_distance_too_short), ShadowToast.getTextOfLatestToast());
        // Dragging the end back to five sixths of the height makes the line long enough to save.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_DOWN, x, view.getHeight() / 6f + 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, x, view.getHeight() * 5 / 6f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, x, view.getHeight() * 5 / 6f, 0));
        line.findViewById(R.id.strategy_save).performClick();
        assertTrue(AppHost.waitFor(line::isFinishing, 8000));
        // type 1 records the single direction picked with direction_1, and a start_x of 50 matches
        // drags that all ran at half the width.
        assertEquals(1, robot.getJSONObject("yuejie").getInt("type"));
        assertEquals(50.0, robot.getJSONObject("yuejie").getDouble("start_x"), 0.5);
    }

    /**
     * Carries the stored device record of ROBOT1 under deviceinfo, and the strategy type that
     * picks the area or the line editor.
     */
    private static Intent edit(Activity main, String type) {
        Intent intent = new Intent(main, StrategyEditActivity.class);
        intent.putExtra("deviceinfo", FriendDBManager.getInstance(main).queryByUid(LifeTab.ROBOT1));
        intent.putExtra("strategytype", type);
        return intent;
    }
}
