/*
 * Records speech, turns it into text with SpeechRecognizeUtil and sends the text to the robot with
 * VoiceCmdFragment's speak code. One button toggles: a click while idle checks the record
 * permission, asks for it if needed, then starts listening. A click while listening stops and
 * sends. Recognized pieces arrive through onResult and build up in mResult. Only finishListening
 * sends, reached by that click or by the last result. Errors, hiding and pausing stop without
 * sending. mIsListening guards every stop, so the recorder and wave view are never stopped twice.
 */
package com.selrilia.qlink.app.main.robot.smartvoice;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.main.robot.sanboteye.BaseCmdFragment;
import com.selrilia.qlink.app.main.robot.sanboteye.cmdvoice.VoiceCmdFragment;
import com.selrilia.qlink.util.PermissionRequestUtil;
import com.selrilia.qlink.util.SpeechRecognizeUtil;
import com.selrilia.qlink.view.VoiceWaveView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音界面：说话内容经语音识别转成文字后发给机器人朗读
 */
public class SmartVoiceFragment extends BaseCmdFragment implements View.OnClickListener, SpeechRecognizeUtil.SpeechListener,
        PermissionRequestUtil.PermissionRequestListener {

    /**
     * Request code for the record permission; onPermissionReqResult ignores results that carry any
     * other code.
     */
    public static final int CODE_SMART_VOICE_PERMISSION = 1010;

    private VoiceWaveView mWaveView;
    private TextView mResultTv;
    private Button mSpeakBtn;
    private SpeechRecognizeUtil mSpeechUtil;
    /**
     * True from startListening until stopListening, and it decides whether a click stops or
     * starts.
     */
    private boolean mIsListening = false;
    /**
     * Text recognized in the current session, emptied at each start.
     */
    private StringBuilder mResult = new StringBuilder();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_smart_voice, container, false);
        mWaveView = (VoiceWaveView) root.findViewById(R.id.smart_voice_wave);
        mResultTv = (TextView) root.findViewById(R.id.smart_voice_result);
        mSpeakBtn = (Button) root.findViewById(R.id.smart_voice_btn);
        mSpeakBtn.setOnClickListener(this);
        // A new recognizer is made each time the view is created, with this fragment as its
        // listener.
        mSpeechUtil = new SpeechRecognizeUtil(getContext());
        mSpeechUtil.setSpeechListener(this);
        return root;
    }

    @Override
    public void onClick(View v) {
        if (mIsListening) {
            finishListening();
            return;
        }
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // The fragment's own requestPermissions routes the answer to
            // onRequestPermissionsResult below, and listening starts from there once permission is
            // granted.
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, CODE_SMART_VOICE_PERMISSION);
            return;
        }
        startListening();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes this fragment as the listener, so the outcome comes back through
        // onPermissionReqResult.
        PermissionRequestUtil.solvePermissionRequest(this, requestCode, grantResults);
    }

    @Override
    public void onPermissionReqResult(int requestCode, boolean granted) {
        if (requestCode != CODE_SMART_VOICE_PERMISSION) return;
        if (granted) {
            startListening();
        } else {
            show(getString(R.string.permission_is_deny));
        }
    }

    private void startListening() {
        mIsListening = true;
        // Clearing before recording keeps text from an earlier session out of the new one.
        mResult.setLength(0);
        mResultTv.setText(null);
        mSpeakBtn.setText(R.string.smart_voice_stop);
        mWaveView.startRecord();
        mSpeechUtil.startRecord();
    }

    private void stopListening() {
        // Returns when already stopped, for example on onPause after a session that has ended, so
        // stopRecord is not called a second time.
        if (!mIsListening) return;
        mIsListening = false;
        mSpeechUtil.stopRecord();
        mWaveView.stopRecord();
        mSpeakBtn.setText(R.string.smart_voice_start);
    }

    @Override
    public void onInit(int code) {
        // Any nonzero code counts as failure. A running session is stopped without sending, and
        // stopListening ignores the call when nothing runs.
        if (code != 0) {
            stopListening();
            show(getString(R.string.smart_voice_unavailable));
        }
    }

    @Override
    public void onBegin() {

    }

    @Override
    public void onResult(String result, boolean isLast) {
        // Pieces are appended in order; for example, "he" then "llo" shows "hello". A piece that
        // fails to parse adds only the words read before the failure.
        mResult.append(parseResult(result));
        mResultTv.setText(mResult.toString());
        // The last piece ends the session the same way a second click does, text included.
        if (isLast) {
            finishListening();
        }
    }

    /**
     * 结束识别，把已识别的文字发给机器人
     */
    private void finishListening() {
        // When a last result comes after a click has already stopped the session, it is shown but
        // not sent again.
        if (!mIsListening) return;
        stopListening();
        // Sends the whole accumulated text; sendText drops it when it is empty.
        sendText(mResult.toString());
    }

    /**
     * 识别结果为{"ws":[{"cw":[{"w":"词"}]}]}，取出每段的第一个词拼起来
     */
    private String parseResult(String json) {
        StringBuilder text = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                // Only the first candidate of each segment is taken. For example,
                // {"ws":[{"cw":[{"w":"ni"}]},{"cw":[{"w":"hao"}]}]} gives "nihao". A missing key
                // or an empty cw array throws and ends the loop.
                text.append(words.getJSONObject(i).getJSONArray("cw").getJSONObject(0).getString("w"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return text.toString();
    }

    private void sendText(String text) {
        if (TextUtils.isEmpty(text)) return;
        try {
            JSONObject params = new JSONObject();
            params.put("text", text);
            sendSettingCmd(VoiceCmdFragment.VELDEVEL_VOICE_SPEAK_CMD, params.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEnd() {
        // Only the wave stops here. mIsListening stays true, so the button still shows stop until
        // a click or the last result ends the session.
        mWaveView.stopRecord();
    }

    @Override
    public void onError(int code, String errorDescribe) {
        // Stops without sending the partial text and shows the recognizer's description unchanged.
        stopListening();
        show(errorDescribe);
    }

    @Override
    public void onVolumnChange(int volume) {

    }

    @Override
    public void getEventType(int eventType) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding the fragment ends recording but does not send what was recognized so far.
        if (hidden) stopListening();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen stops recording without sending; a later click starts a fresh
        // session.
        stopListening();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the wave view's handler is released here; the recognizer is replaced in the next
        // onCreateView.
        mWaveView.destoryHandler();
    }
}
