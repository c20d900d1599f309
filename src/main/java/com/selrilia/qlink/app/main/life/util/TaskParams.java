package com.selrilia.qlink.app.main.life.util;

/**
 * One robot command to send: its setting type.
 */
public class TaskParams {
    private int cmd;

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }
}
