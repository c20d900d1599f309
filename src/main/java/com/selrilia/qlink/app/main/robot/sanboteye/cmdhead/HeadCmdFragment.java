/*
 * Turns five buttons into head commands. Every click sends the same part code with one of five
 * action codes through the inherited sendRobotCmd. The landscape flag is read only while
 * onCreateView builds the view, so setLandScapeMode must be called before the view is created.
 * Changing it later leaves the current background as it is.
 */
package com.selrilia.qlink.app.main.robot.sanboteye.cmdhead;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.main.robot.sanboteye.BaseCmdFragment;

/**
 * 头部控制：上下左右转动和回正；横屏时叠加在视频上，背景透明
 */
public class HeadCmdFragment extends BaseCmdFragment implements View.OnClickListener {

    /*头部的部位码与回正指令，与VideoPlayPresenter.resetHead一致*/
    public static final int VELDEVEL_CMD_TYPE_HEAD = 1001;
    /**
     * These values overlap both the head part code 1001 and the hand action codes 1001 and 1002,
     * so only the argument position in sendRobotCmd tells them apart.
     */
    public static final int VELDEVEL_CMD_HEAD_UP = 1001;
    public static final int VELDEVEL_CMD_HEAD_DOWN = 1002;
    public static final int VELDEVEL_CMD_HEAD_LEFT = 1003;
    public static final int VELDEVEL_CMD_HEAD_RIGHT = 1004;
    public static final int VELDEVEL_CMD_HEAD_RESET = 1006;

    /**
     * Defaults to false, which keeps the layout's own background.
     */
    private boolean mLandScapeMode = false;

    public void setLandScapeMode(boolean landScapeMode) {
        mLandScapeMode = landScapeMode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_head_cmd, container, false);
        // Only the landscape case touches the background; in portrait the layout's background is
        // left as inflated.
        if (mLandScapeMode) {
            root.setBackgroundResource(R.color.colorTransparent);
        }
        root.findViewById(R.id.head_up_btn).setOnClickListener(this);
        root.findViewById(R.id.head_down_btn).setOnClickListener(this);
        root.findViewById(R.id.head_left_btn).setOnClickListener(this);
        root.findViewById(R.id.head_right_btn).setOnClickListener(this);
        root.findViewById(R.id.head_reset_btn).setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View v) {
        // Each case sends the head part code with one action; reset sends 1006 rather than the
        // next free number, 1005.
        switch (v.getId()) {
            case R.id.head_up_btn:
                sendRobotCmd(VELDEVEL_CMD_TYPE_HEAD, VELDEVEL_CMD_HEAD_UP);
                break;
            case R.id.head_down_btn:
                sendRobotCmd(VELDEVEL_CMD_TYPE_HEAD, VELDEVEL_CMD_HEAD_DOWN);
                break;
            case R.id.head_left_btn:
                sendRobotCmd(VELDEVEL_CMD_TYPE_HEAD, VELDEVEL_CMD_HEAD_LEFT);
                break;
            case R.id.head_right_btn:
                sendRobotCmd(VELDEVEL_CMD_TYPE_HEAD, VELDEVEL_CMD_HEAD_RIGHT);
                break;
            case R.id.head_reset_btn:
                sendRobotCmd(VELDEVEL_CMD_TYPE_HEAD, VELDEVEL_CMD_HEAD_RESET);
                break;
        }
    }
}
