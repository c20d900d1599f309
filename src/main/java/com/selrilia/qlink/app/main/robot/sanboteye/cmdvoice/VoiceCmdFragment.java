/*
 * Sends typed text to the robot to be spoken. The send button reads the EditText, wraps the text
 * in JSON and hands it with the speak code to the inherited sendSettingCmd. It then clears the
 * field and, when the host is RobotMainActivity, asks the activity to clear its voice input as
 * well. mVoiceEt exists only between onCreateView and onDestroyView, so the text getter and setter
 * report null or false outside that span.
 */
package com.selrilia.qlink.app.main.robot.sanboteye.cmdvoice;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.main.robot.newrobot.RobotMainActivity;
import com.selrilia.qlink.app.main.robot.sanboteye.BaseCmdFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音控制：把输入的文字发给机器人朗读
 */
public class VoiceCmdFragment extends BaseCmdFragment {

    /*让机器人朗读文字的设置命令，params为{"text":文字}*/
    public static final int VELDEVEL_VOICE_SPEAK_CMD = 0x100820;

    /**
     * Read only in onCreateView, so setLandScape has to be called before the view is created.
     */
    private boolean mLandScape = false;
    private EditText mVoiceEt;

    public void setLandScape(boolean landScape) {
        mLandScape = landScape;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_voice_cmd, container, false);
        if (mLandScape) {
            root.setBackgroundResource(R.color.colorTransparent);
        }
        mVoiceEt = (EditText) root.findViewById(R.id.voice_cmd_edit);
        root.findViewById(R.id.voice_send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onclickSendVoice();
            }
        });
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference makes the getter and setter report that there is no view instead
        // of working on an EditText that is no longer shown.
        mVoiceEt = null;
    }

    /**
     * @return 输入框的文字，界面未创建时为null
     */
    public String getVoiceChangeText() {
        return mVoiceEt == null ? null : mVoiceEt.getText().toString();
    }

    /**
     * @return false表示界面未创建，文字没有设置进去
     */
    public boolean setVoiceChangeText(String text) {
        if (mVoiceEt == null) return false;
        mVoiceEt.setText(text);
        // Puts the cursor after the new text; for example, after setting "hello" the cursor sits
        // at index 5.
        mVoiceEt.setSelection(mVoiceEt.getText().length());
        return true;
    }

    /**
     * 发送输入框中的文字，发送后清空输入框
     */
    public void onclickSendVoice() {
        String text = getVoiceChangeText();
        // Both null (no view) and "" return here, so nothing is sent and the field keeps its
        // contents.
        if (TextUtils.isEmpty(text)) return;
        try {
            JSONObject params = new JSONObject();
            params.put("text", text);
            sendSettingCmd(VELDEVEL_VOICE_SPEAK_CMD, params.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            // When building the JSON fails, the method returns before clearing, so the typed text
            // stays in the field.
            return;
        }
        // mVoiceEt is non-null here because the text read from it was non-empty.
        mVoiceEt.setText(null);
        // The instanceof check skips the call for any other host, which avoids a failed cast.
        if (getActivity() instanceof RobotMainActivity) {
            ((RobotMainActivity) getActivity()).clearVoiceInputText();
        }
    }
}
