/*
 * Plays four calls with Alice in order: an incoming call that is answered and then closed by her,
 * an incoming call that is refused, an outgoing video call she connects that the user hangs up,
 * and an outgoing voice call nobody answers. It then checks the four call records in the chat. A
 * fifth incoming call starts with camera and microphone denied, to check that a chat line arriving
 * while permission is requested leaves the call working. Each call screen is held as an
 * ActivityController so it can be handed to Chats.closed or destroyed.
 */
package com.selrilia.qlink.app.main.message.chat.video;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.selrilia.qlink.AppHost;
import com.selrilia.qlink.R;
import com.selrilia.qlink.app.main.message.Chats;
import com.selrilia.qlink.app.main.message.chat.ChatActivity;
import com.selrilia.qlink.entity.chat.BaseChat;
import com.selrilia.qlink.manager.BroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static com.selrilia.qlink.app.main.message.Chats.click;
import static com.selrilia.qlink.app.main.message.Chats.send;
import static com.selrilia.qlink.app.main.message.Chats.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {

    /**
     * Each call message sent below carries this JSON body with a P2P server address.
     */
    private static final String ADDRESS = "{\"P2PSvrAddr\":\"p2p.server.example:22281\"}";

    @Test
    public void callsAreAnsweredRefusedAndHungUp() throws Exception {
        Activity main = Chats.loggedIn();
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);

        send("alice", 10001, 10, ADDRESS);
        // Chats.next returns the controller rather than just the activity, so the screen can later
        // be passed to Chats.closed.
        ActivityController<? extends Activity> call = Chats.next(10000);
        Activity incoming = call.get();
        shown(incoming, "Alice");
        shown(incoming, incoming.getString(R.string.qh_invite_you_for_video_chat));
        incoming.findViewById(R.id.video_connect_iv).performClick();
        // "00:01" shows once the call timer has run for a second after connecting.
        shown(incoming, "00:01");
        send("alice", 10001, 15, "close");
        Chats.closed(call);

        send("alice", 10001, 11, ADDRESS);
        call = Chats.next(10000);
        // Refusing this call is expected to produce the second record, qh_refuse.
        call.get().findViewById(R.id.video_cancel_iv).performClick();
        Chats.closed(call);

        click(main.findViewById(R.id.session_rv), "Alice");
        ChatActivity chat = (ChatActivity) AppHost.next(10000);
        chat.findViewById(R.id.chat_more_video_iv).performClick();
        AppHost.idle(100);
        Chats.clickPopup("Video call");
        call = Chats.next(10000);
        Activity outgoing = call.get();
        shown(outgoing, outgoing.getString(R.string.qh_waiting));
        send("alice", 10001, 12, "connect");
        shown(outgoing, "00:01");
        // another message that fails to go out does not end the call
        BroadcastManager.sendMsgRequest(chat, 99999, 1, "To nobody", 0);
        AppHost.idle(500);
        assertFalse(outgoing.isFinishing());
        outgoing.findViewById(R.id.video_cancel_iv).performClick();
        Chats.closed(call);

        // a call nobody answers ends after 40 s
        chat.findViewById(R.id.chat_more_video_iv).performClick();
        AppHost.idle(100);
        Chats.clickPopup("Voice call");
        call = Chats.next(10000);
        // waitFor is given 50 seconds so that the 40 second timeout has room to fire.
        assertTrue(AppHost.waitFor(call.get()::isFinishing, 50000));
        // A finished activity still has to be driven through pause, stop and destroy by its
        // controller.
        call.pause().stop().destroy();

        // The result of this wait is not asserted; the size check right after it reports the
        // failure instead.
        AppHost.waitFor(() -> calls(chat).size() == 4, 10000);
        List<String> calls = calls(chat);
        assertEquals(4, calls.size());
        assertEquals(chat.getString(R.string.qh_close_talking), calls.get(0));
        assertEquals(chat.getString(R.string.qh_refuse), calls.get(1));
        // The connected call is recorded by its length, so only the leading "00:0" is fixed.
        assertTrue(calls.get(2).startsWith("00:0"));
        assertEquals(chat.getString(R.string.qh_cancel), calls.get(3));

        // a line alice writes while the camera is being asked for does not break her call
        shadowOf(AppHost.app()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        send("alice", 10001, 10, ADDRESS);
        call = Chats.next(10000);
        incoming = call.get();
        // With the permissions denied, the call screen asks for them, and camera is the first one
        // requested.
        ShadowActivity.PermissionsRequest request = shadowOf(incoming).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        send("alice", 10001, 0, "Can you see me?");
        shown(chat, "Can you see me?");
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // The grant is fed back through onRequestPermissionsResult with the request's own code, as
        // the system would deliver it.
        incoming.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        incoming.findViewById(R.id.video_connect_iv).performClick();
        shown(incoming, "00:01");
        send("alice", 10001, 15, "close");
        Chats.closed(call);
    }

    /** The call records in the chat (types 10 and 11), oldest first. */
    private static List<String> calls(ChatActivity chat) {
        // Keeps the call records' data text in list order, which is what the checks compare.
        List<String> calls = new ArrayList<>();
        for (BaseChat c : chat.getList()) {
            if (c.getType() == 10 || c.getType() == 11) {
                calls.add(c.getData());
            }
        }
        return calls;
    }
}
