/*
 * Holds one robot move order: the move command, body part, target device uid, send type and speed.
 */
package com.veldevel.net;

/**
 * A move command for a robot part.
 */
public class RobotCmd {

    private int moveCmd;
    private int bodyPart;
    private int devUid;
    private int sendType;
    private int speed;

    public void setMoveCmd(int moveCmd) {
        this.moveCmd = moveCmd;
    }

    public void setBodyPart(int bodyPart) {
        this.bodyPart = bodyPart;
    }

    public void setDevUid(int devUid) {
        this.devUid = devUid;
    }

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    /**
     * Package-private, so only classes in com.veldevel.net can read the command, the body part and
     * the device uid.
     */
    int getMoveCmd() {
        return moveCmd;
    }

    int getBodyPart() {
        return bodyPart;
    }

    int getDevUid() {
        return devUid;
    }
}
