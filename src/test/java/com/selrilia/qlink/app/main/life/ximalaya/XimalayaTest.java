/*
 * Checks the robot's Ximalaya screens: the album grid by category, a category's full list, an
 * album's paged tracks, and a player bar that sends play, pause, next, previous, seek and volume
 * to the robot. The robot's state is read from NetApi.robotState. Album data comes from
 * stubs/ximalaya/opensdk.json. useData writes an edited copy to a temporary folder and points the
 * stubs.dir system property at it, and each test that calls it clears the property afterwards so
 * that later tests read the plain file. openAlbums reaches the screen through the Life tab, and
 * firstImage finds the tappable cover inside a grid row.
 */
package com.selrilia.qlink.app.main.life.ximalaya;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selrilia.qlink.AppHost;
import com.selrilia.qlink.R;
import com.selrilia.qlink.app.main.life.ximalaya.detail.XimalayaDetailActivity;
import com.selrilia.qlink.app.main.life.ximalaya.detail.XimalayaDetailInfoActivity;
import com.selrilia.qlink.app.main.life.ximalaya.more.XimalayaMoreActivity;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.net.NetApi;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.UnaryOperator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class XimalayaTest {

    /** The robot's Ximalaya app, opened from the Life tab's installed apps. */
    private static Activity openAlbums() throws Exception {
        // The robot uid 20001 is stored as the chosen robot before logging in, so the Life tab
        // works with the same robot that robotState(20001) reads later.
        SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance();
        sp.writeSharedPreferences(AppHost.app());
        sp.putValue("choosen_robot_uid", 20001);
        sp.commit();
        Activity main = AppHost.loggedIn();
        main.findViewById(R.id.main_tab_life).performClick();
        View installed = main.findViewById(R.id.ll_already_installed);
        // The installed-app grid is filled only after the Life tab loads, so the wait checks both
        // that the panel shows and that the grid exists.
        assertTrue(AppHost.waitFor(() -> installed.isShown() && installed.findViewById(R.id.hot_app_grid) != null, 10000));
        GridView apps = (GridView) installed.findViewById(R.id.hot_app_grid);
        // A short idle lets the grid lay out its children, because getChildAt(0) gives null while
        // there are none.
        AppHost.idle(100);
        apps.performItemClick(apps.getChildAt(0), 0, 0);
        return AppHost.next(3000);
    }

    @Test
    public void albumsOfTheRobotsXimalayaPlayOnTheRobot() throws Exception {
        Activity albums = openAlbums();
        assertEquals(XimalayaActivity.class, albums.getClass());
        RecyclerView grid = (RecyclerView) albums.findViewById(R.id.recycleview_ximalaya);
        assertTrue(AppHost.waitFor(() -> AppHost.texts(albums).contains("Novels")
                && AppHost.texts(albums).contains("Stories of the Old Town"), 10000));

        // "more" of Novels lists all its albums
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_more_item1).performClick();
        Activity more = AppHost.next(3000);
        assertEquals(XimalayaMoreActivity.class, more.getClass());
        assertTrue(AppHost.waitFor(() -> AppHost.texts(more).contains("The Lighthouse Keeper: a audiobooks album in several short episodes."), 10000));
        more.finish();

        // an album: its first page of tracks, the next page at the end of the list
        firstImage((ViewGroup) grid.findViewHolderForAdapterPosition(1).itemView).performClick();
        Activity detail = AppHost.next(3000);
        assertEquals(XimalayaDetailActivity.class, detail.getClass());
        ListView tracks = (ListView) detail.findViewById(R.id.album_track_list);
        // The adapter counts two rows besides the tracks, so 2 + 15 means a first page of 15
        // tracks.
        assertTrue(AppHost.waitFor(() -> tracks.getAdapter().getCount() == 2 + 15, 10000));
        // Selecting the second-last row and then reporting an idle scroll makes the list ask for
        // the next page. The list is its own scroll listener. The count of tracks grows from 15 to
        // 18.
        tracks.setSelection(tracks.getCount() - 2);
        AppHost.idle(200);
        ((AbsListView.OnScrollListener) tracks).onScrollStateChanged(tracks, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(AppHost.waitFor(() -> tracks.getAdapter().getCount() == 2 + 18, 10000));

        // play the first track on the robot; the robot's state shows on the player bar
        JSONObject robot = NetApi.getInstance().robotState(20001);
        tracks.setSelection(0);
        AppHost.idle(100);
        // Row 1 is the first track, since row 0 is one of the two extra rows, and 1 is passed as
        // the position as well.
        tracks.performItemClick(tracks.getChildAt(1), 1, 1);
        assertEquals(detail.getString(R.string.send_to_veldevel), ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.waitFor(() -> robot.optJSONObject("xm") != null, 8000));
        // Album id 1005 with index 0 shows that the first track of this album was sent.
        assertEquals("1005", robot.getJSONObject("xm").getString("albumId"));
        assertEquals(0, robot.getJSONObject("xm").getInt("index"));
        assertTrue(AppHost.waitFor(() -> detail.findViewById(R.id.play_layout).isShown(), 10000));

        // pause and resume
        detail.findViewById(R.id.play_btn).performClick();
        assertTrue(AppHost.waitFor(() -> robot.optJSONObject("xm").optInt("state") == 0, 8000));
        detail.findViewById(R.id.play_btn).performClick();
        assertTrue(AppHost.waitFor(() -> robot.optJSONObject("xm").optInt("state") == 1, 8000));
        // next, then back
        detail.findViewById(R.id.play_next).performClick();
        assertTrue(AppHost.waitFor(() -> robot.optJSONObject("xm").optInt("index") == 1, 8000));
        AppHost.idle(3500);
        detail.findViewById(R.id.play_pre).performClick();
        assertTrue(AppHost.waitFor(() -> robot.optJSONObject("xm").optInt("index") == 0, 8000));
        // seek and volume
        SeekBar seek = (SeekBar) detail.findViewById(R.id.play_seek);
        // Setting the progress alone sends nothing. The stop-tracking callback sends the position,
        // here 40, as currPos.
        seek.setProgress(40);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        assertTrue(AppHost.waitFor(() -> robot.optJSONObject("xm").optInt("currPos") == 40, 8000));
        SeekBar volume = (SeekBar) detail.findViewById(R.id.volume_seek);
        // Volume runs from 0 to 15, and 12 is sent on release in the same way as the seek.
        assertEquals(15, volume.getMax());
        volume.setProgress(12);
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        assertTrue(AppHost.waitFor(() -> robot.optInt("volume") == 12, 8000));

        // a track added to the album comes in with a pull on the list
        useData(data -> data.replace("\"tracks\": [",
                "\"tracks\": [\n  {\"id\": 50199, \"album_id\": 1005, \"track_title\": \"The Lighthouse Keeper, encore\", \"duration\": 200, \"play_count\": 1},"));
        // to the top, once no layout is pending that would put back the list's earlier place
        assertTrue(AppHost.waitFor(() -> {
            tracks.scrollListBy(-100000);
            return tracks.getFirstVisiblePosition() == 0 && !tracks.isLayoutRequested();
        }, 3000));
        long t = SystemClock.uptimeMillis();
        // A touch down at y 10 and up at y 400, 100 ms later, pulls the list down and reloads it.
        // The 18 tracks plus the new one give 2 + 19.
        tracks.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        tracks.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 400, 0));
        assertTrue(AppHost.waitFor(() -> tracks.getAdapter().getCount() == 2 + 19, 10000));
        // Cleared so that later tests read the unedited data.
        System.clearProperty("stubs.dir");

        // the album's info
        detail.findViewById(R.id.album_info_btn).performClick();
        Activity info = AppHost.next(3000);
        assertEquals(XimalayaDetailInfoActivity.class, info.getClass());
        assertTrue(AppHost.texts(info).contains("The Lighthouse Keeper"));
    }

    @Test
    public void aTrackWithoutATitleShowsTheAlbumName() throws Exception {
        Activity albums = openAlbums();
        RecyclerView grid = (RecyclerView) albums.findViewById(R.id.recycleview_ximalaya);
        assertTrue(AppHost.waitFor(() -> AppHost.texts(albums).contains("Stories of the Old Town"), 10000));

        // the album's first track has no title
        useData(data -> data.replace("\"tracks\": [",
                "\"tracks\": [\n  {\"id\": 50000, \"album_id\": 1005, \"duration\": 90, \"play_count\": 5},"));
        // The finally block clears stubs.dir even when an assertion fails.
        try {
            firstImage((ViewGroup) grid.findViewHolderForAdapterPosition(1).itemView).performClick();
            Activity detail = AppHost.next(3000);
            ListView tracks = (ListView) detail.findViewById(R.id.album_track_list);
            assertTrue(AppHost.waitFor(() -> tracks.getAdapter().getCount() == 2 + 15, 10000));
            AppHost.idle(200);
            // Child 1 is the first track's row, and its title text falls back to the album name.
            TextView first = (TextView) tracks.getChildAt(1).findViewById(R.id.tv_album_detail_info);
            assertEquals("The Lighthouse Keeper", first.getText().toString());
        } finally {
            System.clearProperty("stubs.dir");
        }
    }

    @Test
    public void albumsShowWhenACategoryHasFewerThanFour() throws Exception {
        // Music has three albums, so the first load gives 15, not 16
        useData(data -> data.replaceAll("  \\{\"id\": 1004,.*\n", ""));
        try {
            // opened straight, as a third test in this class through openAlbums meets the earlier
            // tests' Life tabs still listening
            Activity albums = AppHost.start(new Intent(AppHost.app(), XimalayaActivity.class));
            assertTrue(AppHost.waitFor(() -> AppHost.texts(albums).contains("Novels")
                    && AppHost.texts(albums).contains("Stories of the Old Town"), 10000));
        } finally {
            System.clearProperty("stubs.dir");
        }
    }

    /** Points the Ximalaya stand-in at a copy of its data, changed as given. */
    private static void useData(UnaryOperator<String> change) throws Exception {
        // Each call makes a fresh temporary folder. Inside it, a ximalaya subfolder gets the
        // edited copy of the project's opensdk.json, read and written as UTF-8.
        File dir = Files.createTempDirectory("stubs").toFile();
        new File(dir, "ximalaya").mkdirs();
        String data = new String(Files.readAllBytes(new File("stubs/ximalaya/opensdk.json").toPath()), StandardCharsets.UTF_8);
        Files.write(new File(dir, "ximalaya/opensdk.json").toPath(), change.apply(data).getBytes(StandardCharsets.UTF_8));
        // Later loads in the test read from this folder until the caller clears the property.
        System.setProperty("stubs.dir", dir.getPath());
    }

    /**
     * Searches depth-first and returns the first ImageView child, or the first one found inside a
     * nested ViewGroup, or null when there is none. A subgroup that holds a match is searched
     * twice: once to test it and once to return the match.
     */
    private static ImageView firstImage(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ImageView) {
                return (ImageView) child;
            } else if (child instanceof ViewGroup && firstImage((ViewGroup) child) != null) {
                return firstImage((ViewGroup) child);
            }
        }
        return null;
    }
}
