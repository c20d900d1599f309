package com.selrilia.qlink.entity;

import android.widget.ImageButton;

/**
 * Lets the eye presenter ask the robot screen about its video and drive capture and recording.
 */
public interface onGetVideoState {
    boolean isVideoPlaying();

    boolean doRecordImage();

    boolean doRecordVideo();

    boolean isRecordingVideo();

    boolean stopRecordVideo();

    ImageButton getLandRecordBtn();

    ImageButton getLandLightBtn();
}
