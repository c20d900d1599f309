/*
 * Turns four buttons into arm commands. Each click maps the button id to a pair of codes: a part
 * code (left or right arm) and an action code (up or down). The pair goes to sendRobotCmd, which
 * this class inherits from BaseCmdFragment. The fragment keeps no state of its own, and clicks
 * reach it only after onCreateView has attached it as the listener.
 */
package com.selrilia.qlink.app.main.robot.sanboteye.cmdhand;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.main.robot.sanboteye.BaseCmdFragment;

/**
 * 手臂控制：左右手臂抬起、放下
 */
public class HandCmdFragment extends BaseCmdFragment implements View.OnClickListener {

    /**
     * Part codes go first in sendRobotCmd and action codes go second, so swapping them would send
     * an action value as a part.
     */
    public static final int VELDEVEL_CMD_TYPE_LEFT_HAND = 2001;
    public static final int VELDEVEL_CMD_TYPE_RIGHT_HAND = 2002;
    public static final int VELDEVEL_CMD_HAND_UP = 1001;
    public static final int VELDEVEL_CMD_HAND_DOWN = 1002;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_hand_cmd, container, false);
        root.findViewById(R.id.left_hand_up_btn).setOnClickListener(this);
        root.findViewById(R.id.left_hand_down_btn).setOnClickListener(this);
        root.findViewById(R.id.right_hand_up_btn).setOnClickListener(this);
        root.findViewById(R.id.right_hand_down_btn).setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View v) {
        // Only the four ids bound in onCreateView can reach this switch, and any other id sends
        // nothing.
        switch (v.getId()) {
            case R.id.left_hand_up_btn:
                sendRobotCmd(VELDEVEL_CMD_TYPE_LEFT_HAND, VELDEVEL_CMD_HAND_UP);
                break;
            case R.id.left_hand_down_btn:
                sendRobotCmd(VELDEVEL_CMD_TYPE_LEFT_HAND, VELDEVEL_CMD_HAND_DOWN);
                break;
            case R.id.right_hand_up_btn:
                sendRobotCmd(VELDEVEL_CMD_TYPE_RIGHT_HAND, VELDEVEL_CMD_HAND_UP);
                break;
            case R.id.right_hand_down_btn:
                sendRobotCmd(VELDEVEL_CMD_TYPE_RIGHT_HAND, VELDEVEL_CMD_HAND_DOWN);
                break;
        }
    }
}
