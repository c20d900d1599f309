/*
 * Plays raw PCM (8 kHz, mono, 16-bit) through a streaming AudioTrack: play builds and starts the
 * track, then each write pushes one received chunk into it. Both methods are synchronized on the
 * instance, so a write never sees a track that is half built.
 */
package com.selrilia.qlink.util;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * 播放视频通话/监控中收到的PCM音频（8kHz、单声道、16位）
 */
public class AudioTrackPlayer {
    private static final String TAG = "AudioTrackPlayer";
    private static final int SAMPLE_RATE = 8000;
    private AudioTrack mAudioTrack;

    /**
     * 开始播放
     *
     * @param sessionId 音频会话id，0表示新建
     */
    public synchronized void play(int sessionId) {
        int bufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        try {
            // The buffer is never smaller than 2048 bytes, even when getMinBufferSize returns a
            // smaller value or a negative error code; for example, a result of -2 still gives
            // 2048.
            mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, 2048), AudioTrack.MODE_STREAM, sessionId);
            mAudioTrack.play();
        } catch (Exception e) {
            LogUtils.e(TAG, "play," + e.getMessage());
            // After a failure the track stays null, so every later write is skipped silently until
            // play succeeds.
            mAudioTrack = null;
        }
    }

    /**
     * 写入一段PCM数据
     */
    public synchronized void write(byte[] data, int len) {
        if (mAudioTrack != null) {
            mAudioTrack.write(data, 0, len);
        }
    }
}
