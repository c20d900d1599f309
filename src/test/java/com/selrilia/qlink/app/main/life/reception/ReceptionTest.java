/*
 * Covers reception for robot 1. The steps are the replies list opened from life grid position 8,
 * adding a reply through the edit screen, deleting one through a confirm dialog, and a visitor
 * message sent as the robot, which opens the video screen. They continue with accept, the reason
 * screen that offers map points and replies, and the robot's end message, which closes both
 * screens. Robot-side messages are injected with NetApi.actAs and onSendMsg, and the robot's kept
 * state is checked for the reception it was sent.
 */
package com.selrilia.qlink.app.main.life.reception;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.selrilia.qlink.AppHost;
import com.selrilia.qlink.R;
import com.selrilia.qlink.app.main.life.LifeTab;
import com.selrilia.qlink.app.main.life.reception.addvoice.ReceptionVoiceActivity;
import com.selrilia.qlink.app.main.life.reception.edit.ReceptionEditVoiceActivity;
import com.selrilia.qlink.app.main.life.reception.reason.ReceptionReasonActivity;
import com.selrilia.qlink.app.main.life.reception.video.ReceptionVideoActivity;
import com.veldevel.net.NetApi;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReceptionTest {

    @Test
    public void repliesAreKeptAndAVisitorIsReceivedAtAMapPoint() throws Exception {
        Activity main = LifeTab.open();
        LifeTab.tap(main, R.id.life_app, 8);
        Activity voices = AppHost.next(3000);
        assertEquals(ReceptionVoiceActivity.class, voices.getClass());
        // The initial list holds the welcome reply but not the nobody-at-home one.
        assertTrue(AppHost.waitFor(() -> AppHost.texts(voices).contains("Welcome, please come in."), 8000));
        assertTrue(!AppHost.texts(voices).contains("Sorry, nobody is at home."));

        // a new accept reply
        voices.findViewById(R.id.add_btn).performClick();
        Activity edit = AppHost.next(3000);
        assertEquals(ReceptionEditVoiceActivity.class, edit.getClass());
        ((EditText) edit.findViewById(R.id.reception_edit_text)).setText("Come in, the door is open.");
        edit.findViewById(R.id.reception_save_btn).performClick();
        assertTrue(AppHost.waitFor(edit::isFinishing, 8000));
        // Pausing and resuming the list screen by hand makes it load the list again now that the
        // edit screen has closed.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(voices);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(voices);
        assertTrue(AppHost.waitFor(() -> AppHost.texts(voices).contains("Come in, the door is open."), 8000));
        // delete the first one
        LifeTab.row(voices.getWindow().getDecorView(), "Welcome, please come in.").findViewById(R.id.btn_delete).performClick();
        AppHost.idle(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_btn).performClick();
        assertTrue(AppHost.waitFor(() -> !AppHost.texts(voices).contains("Welcome, please come in."), 8000));
        voices.finish();

        // a visitor at robot 1: its video, "receive", a map point
        NetApi.getInstance().actAs("robot01", "robot01", () -> {
            // The message body is JSON naming the visitor, sent as bytes together with its length;
            // the other arguments are passed as they stand.
            byte[] data = "{\"custom_name\":\"A visitor\",\"file_id\":0}".getBytes(StandardCharsets.UTF_8);
            NetApi.getInstance().onSendMsg(10001, data, data.length, 23, 7);
        });
        // The visitor message starts the video screen, which may take up to 5 s.
        Activity video = AppHost.next(5000);
        assertEquals(ReceptionVideoActivity.class, video.getClass());
        video.findViewById(R.id.reception_accept).performClick();
        Activity reason = AppHost.next(3000);
        assertEquals(ReceptionReasonActivity.class, reason.getClass());
        // The reason screen lists the map point along with the reply added earlier, so this step
        // depends on the steps above.
        assertTrue(AppHost.waitFor(() -> AppHost.texts(reason).contains("Living room")
                && AppHost.texts(reason).contains("Come in, the door is open."), 8000));
        ShadowAlertDialog.reset();
        LifeTab.click(reason.getWindow().getDecorView(), "Living room");
        AppHost.idle(100);
        // Confirming the map point sends the reception to the robot, whose kept state then holds a
        // reception object with the values checked below.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_btn).performClick();
        JSONObject robot = LifeTab.robot(LifeTab.ROBOT1);
        assertTrue(AppHost.waitFor(() -> robot.optJSONObject("reception") != null, 8000));
        assertEquals(1050718, robot.getJSONObject("reception").getInt("type"));
        assertEquals(1, robot.getJSONObject("reception").getInt("index"));

        // the robot ends the reception: both screens close
        NetApi.getInstance().actAs("robot01", "robot01", () -> NetApi.getInstance().onSendMsg(10001, new byte[0], 0, 27, 8));
        // The robot's empty end message must close both the reason screen and the video screen.
        assertTrue(AppHost.waitFor(() -> reason.isFinishing() && video.isFinishing(), 8000));
    }
}
