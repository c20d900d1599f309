/*
 * Shows the face names from face_cmd_names in a grid and sends the matching face command to the
 * robot when one is tapped.
 */
package com.selrilia.qlink.app.main.robot.sanboteye.cmdface;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.main.robot.sanboteye.BaseCmdFragment;

/**
 * 表情控制：点击表情让机器人显示对应的表情，第i个表情的指令码为1001+i
 */
public class FaceCmdFragment extends BaseCmdFragment implements AdapterView.OnItemClickListener {

    /**
     * Passed as the body part of the command.
     */
    public static final int VELDEVEL_CMD_TYPE_FACE = 4001;
    public static final int VELDEVEL_CMD_FACE_FIRST = 1001;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_face_cmd, container, false);
        GridView faceGrid = (GridView) root.findViewById(R.id.face_grid);
        faceGrid.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.face_cmd_names)));
        faceGrid.setOnItemClickListener(this);
        return root;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Example: position 4 sends 1005, so the order of face_cmd_names decides which code each
        // face sends.
        sendRobotCmd(VELDEVEL_CMD_TYPE_FACE, VELDEVEL_CMD_FACE_FIRST + position);
    }
}
