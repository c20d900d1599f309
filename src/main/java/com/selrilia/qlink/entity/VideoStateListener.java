package com.selrilia.qlink.entity;

/**
 * Told about the state of a played video and its capture and recording.
 */
public interface VideoStateListener {
    void onVideoStart();

    void onVideoEnd();

    void onVideoPlayError();

    void onVideoPause();

    void onVideoRestart();

    void onRecordCheck();

    void onCaptureFinish(boolean isSuccess);

    void onPlayPosition(int position);
}
