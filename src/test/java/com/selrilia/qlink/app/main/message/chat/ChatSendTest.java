/*
 * Drives ChatActivity as demo (uid 10001) in a chat opened from alice's message. It judges what
 * demo sent by the type and state of demo's messages in the activity's list. The first test sends
 * text, a face, a picture, a file, a short video and a voice clip. It then fails a send by logging
 * out, resends it once the app is logged in again, and checks paging by ten from the session list
 * and from a given date. The second test sends text bytes named .jpg, which fail, and a rotated
 * JPEG at full size. waitTypes and types do all the counting.
 */
package com.selrilia.qlink.app.main.message.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.selrilia.qlink.AppHost;
import com.selrilia.qlink.R;
import com.selrilia.qlink.app.common.file.FileSystemActivity;
import com.selrilia.qlink.app.common.picture.PictureActivity;
import com.selrilia.qlink.app.main.message.Chats;
import com.selrilia.qlink.app.main.message.chat.shortvideo.RecordActivity;
import com.selrilia.qlink.entity.chat.BaseChat;
import com.selrilia.qlink.entity.chat.ImageChat;
import com.selrilia.qlink.manager.RecordManager;
import com.veldevel.net.NetApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.selrilia.qlink.app.main.message.Chats.click;
import static com.selrilia.qlink.app.main.message.Chats.send;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatSendTest {

    @Test
    public void everyKindGoesOutAndAFailedOneIsResent() throws Exception {
        Activity main = Chats.loggedIn();
        // alice's message shows on demo's main screen, and clicking its text opens the chat.
        send("alice", 10001, 0, "Hi demo");
        click(main, "Hi demo");
        final ChatActivity chat = (ChatActivity) AppHost.next(10000);

        ((EditText) chat.findViewById(R.id.chat_content_et)).setText("Hello Alice");
        // Sends the text, then opens the face panel and sends its first face by clicking the cell.
        chat.findViewById(R.id.chat_send_iv).performClick();
        chat.findViewById(R.id.chat_face_iv).performClick();
        AppHost.idle(100);
        RecyclerView faces = (RecyclerView) chat.findViewById(R.id.chat_more_detail_face_rv);
        faces.getChildAt(0).performClick();

        // An 8x8 PNG is written to the public pictures folder and returned as the picker's result;
        // PictureActivity itself never runs, and select_list carries the chosen paths.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        File png = new File(pictures, "cat.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        chat.findViewById(R.id.chat_more_picture_iv).performClick();
        // Takes the intent the chat started for a result, so receiveResult answers that same
        // request.
        ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(PictureActivity.class.getName(), picker.intent.getComponent().getClassName());
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_list", new ArrayList<>(Arrays.asList(png.getPath()))));

        // notes.txt is picked by really running FileSystemActivity, and its own result code and
        // intent are handed back to the chat.
        File doc = new File(Environment.getExternalStorageDirectory(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(doc)) {
            out.write("notes".getBytes());
        }
        chat.findViewById(R.id.chat_more_file_iv).performClick();
        picker = shadowOf(chat).getNextStartedActivityForResult();
        Activity files = AppHost.start(picker.intent);
        assertEquals(FileSystemActivity.class, files.getClass());
        Chats.click(files, "notes.txt");
        shadowOf(chat).receiveResult(picker.intent, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());

        chat.findViewById(R.id.chat_more_short_video_iv).performClick();
        picker = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(RecordActivity.class.getName(), picker.intent.getComponent().getClassName());
        File mp4 = new File(pictures, "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(mp4)) {
            out.write(new byte[64]);
        }
        // The recorder's result is given directly: iv_path is the PNG, path is a 64-byte clip.mp4,
        // and total_time is 3.
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("iv_path", png.getPath()).putExtra("path", mp4.getPath()).putExtra("total_time", 3));

        // Voice needs RECORD_AUDIO. The mic is held down through 1100 ms of idle time, and 32
        // bytes are written to the record path before the finger lifts.
        shadowOf(AppHost.app()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        chat.findViewById(R.id.chat_audio_iv).performClick();
        AppHost.idle(100);
        View mic = chat.findViewById(R.id.chat_more_detail_record_iv);
        float x = mic.getWidth() / 2f;
        float y = mic.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        mic.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        AppHost.idle(1100);
        try (FileOutputStream out = new FileOutputStream(RecordManager.getInstance(chat).getRecordPath())) {
            out.write(new byte[32]);
        }
        mic.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));

        // Waits for six messages from demo in state 2; their types are sorted so the check does
        // not depend on list order.
        waitTypes(chat, 2, 6);
        assertEquals(Arrays.asList(0, 2, 3, 4, 8, 24), sorted(types(chat, 2)));

        // While logged out, the next text ends in state 3.
        NetApi.getInstance().onLogout();
        ((EditText) chat.findViewById(R.id.chat_content_et)).setText("Are you there?");
        chat.findViewById(R.id.chat_send_iv).performClick();
        waitTypes(chat, 3, 1);
        // The connectivity broadcast is followed by a wait of up to 10000 ms for login status 1
        // before the resend.
        AppHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(AppHost.waitFor(() -> NetApi.getInstance().getLoginStatus() == 1, 10000));
        View row = Chats.shown(chat, "Are you there?");
        // Climbs from the text view to the row that holds chat_state_iv; clicking it and
        // confirming the dialog moves the message to state 2, giving seven sent and none in state
        // 3.
        while (row.findViewById(R.id.chat_state_iv) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.chat_state_iv).performClick();
        Chats.confirm(chat);
        waitTypes(chat, 2, 7);
        assertEquals(0, types(chat, 3).size());

        // Three more texts bring demo's sent messages to ten, and with alice's message the chat
        // holds eleven.
        for (String text : new String[]{"One", "Two", "Three"}) {
            ((EditText) chat.findViewById(R.id.chat_content_et)).setText(text);
            chat.findViewById(R.id.chat_send_iv).performClick();
        }
        waitTypes(chat, 2, 10);
        // 11 messages: the newest 10 open, the oldest comes on pulling down at the top
        Chats.click(main.findViewById(R.id.session_rv), "Alice");
        final ChatActivity again = (ChatActivity) AppHost.next(10000);
        // The list must first reach 10; scrolling to position 0 lets the downward pull load the
        // eleventh.
        assertTrue(AppHost.waitFor(() -> again.getList() != null && again.getList().size() == 10, 10000));
        ((RecyclerView) again.findViewById(R.id.chat_refresh_rv)).scrollToPosition(0);
        AppHost.idle(100);
        Chats.pull(again.findViewById(R.id.chat_refresh_layout), true);
        assertTrue(AppHost.waitFor(() -> again.getList().size() == 11, 10000));
        // found by a search, the chat opens at that message; the newer ones come on pulling up
        ChatActivity.startActivity(main, 10002, 1, again.getList().get(0).getDate());
        final ChatActivity found = (ChatActivity) AppHost.next(10000);
        assertTrue(AppHost.waitFor(() -> found.getList() != null && found.getList().size() == 10, 10000));
        ((RecyclerView) found.findViewById(R.id.chat_refresh_rv)).scrollToPosition(9);
        AppHost.idle(100);
        Chats.pull(found.findViewById(R.id.chat_refresh_layout), false);
        assertTrue(AppHost.waitFor(() -> found.getList().size() == 11, 10000));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes and turns pictures as Android does: text bytes are no picture
    public void aPictureThatCannotBeReadEndsFailedAndATurnedOneGoesWhole() throws Exception {
        Activity main = Chats.loggedIn();
        send("alice", 10001, 0, "Hi demo");
        click(main, "Hi demo");
        final ChatActivity chat = (ChatActivity) AppHost.next(10000);

        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // Text bytes named .jpg cannot be decoded, so there is one type-2 message in state 3 and
        // none in state 1.
        File jpg = new File(pictures, "broken.jpg");
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            out.write("not a picture".getBytes());
        }
        chat.findViewById(R.id.chat_more_picture_iv).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_list", new ArrayList<>(Arrays.asList(jpg.getPath()))));

        waitTypes(chat, 3, 1);
        assertEquals(Arrays.asList(2), types(chat, 3));
        assertEquals(0, types(chat, 1).size());

        // a photo taken turned, sent at full size: it goes whole, and the user's file stays as it was
        File turned = new File(pictures, "turned.jpg");
        // A 40x20 JPEG tagged ORIENTATION_ROTATE_90 must leave the file byte for byte unchanged
        // and be sent with width 20 and height 40.
        try (FileOutputStream out = new FileOutputStream(turned)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(turned.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        byte[] original = Files.readAllBytes(turned.toPath());
        chat.findViewById(R.id.chat_more_picture_iv).performClick();
        picker = shadowOf(chat).getNextStartedActivityForResult();
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("full_image", true)
                .putStringArrayListExtra("select_list", new ArrayList<>(Arrays.asList(turned.getPath()))));
        waitTypes(chat, 2, 1);
        // The last message in the list is the picture just sent.
        ImageChat sent = (ImageChat) chat.getList().get(chat.getList().size() - 1);
        assertArrayEquals(original, Files.readAllBytes(turned.toPath()));
        assertEquals(20, sent.getWidth());
        assertEquals(40, sent.getHeight());
    }

    /**
     * Polls for up to 10000 ms until demo's messages in the state number exactly count.
     */
    private static void waitTypes(final ChatActivity chat, final int state, final int count) {
        assertTrue(AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return types(chat, state).size() == count;
            }
        }, 10000));
    }

    /**
     * Sorts in place and returns the same list.
     */
    private static List<Integer> sorted(List<Integer> list) {
        Collections.sort(list);
        return list;
    }

    /** The types of the messages that demo sent in a state, in their order. */
    private static List<Integer> types(ChatActivity chat, int state) {
        // Only messages from uid 10001 (demo) are counted, so alice's message is skipped.
        List<Integer> types = new ArrayList<>();
        for (BaseChat c : chat.getList()) {
            if (c.getFromId() == 10001 && c.getState() == state) {
                types.add(c.getType());
            }
        }
        return types;
    }
}
