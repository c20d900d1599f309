package com.veldevel.net;

/**
 * Move status pushed by a robot: the foot state (0/5 stop, 1, 3, 4 directions), the raw infrared
 * readings of the front, left and right sensors (state 2 = obstacle) and the front fall/low flags.
 */
public class RobotStatus {

    public int forwardIr;
    public int leftIr;
    public int rightIr;
    private int foot_status;
    private boolean obsFrontFall;
    private boolean obsFrontLow;

    public int getFoot_status() {
        return foot_status;
    }

    void setFoot_status(int foot_status) {
        this.foot_status = foot_status;
    }

    public int getForwardState(int ir) {
        return ir;
    }

    public int getState(int ir) {
        return ir;
    }

    public boolean isObsFrontFall() {
        return obsFrontFall;
    }

    public boolean isObsFrontLow() {
        return obsFrontLow;
    }
}
