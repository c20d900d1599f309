/*
 * Bundles the channel, type, stream contents and device id of a video open request; only dev_id
 * can be read back.
 */
package com.veldevel.net;

/**
 * Request to open a robot's video stream.
 */
public class VideoInfo {

    private int channel;
    private int type;
    private int streamContents;
    /**
     * Names the robot whose stream is requested.
     */
    private int dev_id;

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setStreamContents(int streamContents) {
        this.streamContents = streamContents;
    }

    public int getDev_id() {
        return dev_id;
    }

    public void setDev_id(int dev_id) {
        this.dev_id = dev_id;
    }
}
