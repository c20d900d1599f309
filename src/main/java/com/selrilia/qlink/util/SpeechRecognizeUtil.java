/*
 * Wraps the iFlytek SpeechRecognizer so a caller can start and stop cloud dictation and receive
 * its events through one SpeechListener. startRecord creates the recognizer; only when its init
 * callback reports success are the parameters set and listening started, and the listener's onInit
 * then receives the init code in either case. Each recognizer callback is forwarded only if a
 * listener is set at that moment. stopRecord ends the session and releases the recognizer, leaving
 * mRecognizer null.
 */
package com.selrilia.qlink.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.selrilia.qlink.R;


public class SpeechRecognizeUtil {

    private Context mContext;
    private SpeechRecognizer mRecognizer;
    private SpeechListener mSpeechListener;

    public SpeechRecognizeUtil(Context content) {
        this.mContext = content;
    }

    public void setSpeechListener(SpeechListener mSpeechListener) {
        this.mSpeechListener = mSpeechListener;
    }

    /**
     * Applies the session settings to the current recognizer and does nothing if there is none; it
     * is called from onInit just before startListening.
     */
    private void setRecognizerParam() {
        if (mRecognizer == null) {
            return;
        }
        mRecognizer.setParameter(SpeechConstant.PARAMS, null);
        mRecognizer.setParameter(SpeechConstant.ENGINE_TYPE, "cloud");
        mRecognizer.setParameter(SpeechConstant.LANGUAGE, "en_us");
        mRecognizer.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
        mRecognizer.setParameter(SpeechConstant.ACCENT, "mandarin");

        mRecognizer.setParameter(SpeechConstant.VAD_BOS, "2000");
        mRecognizer.setParameter(SpeechConstant.VAD_EOS, "1800000");

        mRecognizer.setParameter(SpeechConstant.ASR_PTT, "1");
        mRecognizer.setParameter(SpeechConstant.ASR_AUDIO_PATH, Environment.getExternalStorageDirectory() + "/iflytek/wavaudio.pcm");
    }

    /**
     * Creation is asynchronous: mRecognizer holds the returned object at once, but listening
     * begins only when onInit arrives with ErrorCode.SUCCESS.
     */
    public void startRecord() {
        mRecognizer = SpeechRecognizer.createRecognizer(mContext, new InitListener() {
            @Override
            public void onInit(int code) {
                if (code == ErrorCode.SUCCESS) {
                    setRecognizerParam();
                    // stopRecord may have nulled the field between creation and this callback, so
                    // listening starts only if a recognizer is still held.
                    if (mRecognizer == null) {
                        return;
                    }
                    mRecognizer.startListening(new RecognizerListener() {
                        @Override
                        public void onVolumeChanged(int volume, byte[] data) {
                            if (mSpeechListener != null) {
                                mSpeechListener.onVolumnChange(volume);
                            }
                        }

                        @Override
                        public void onBeginOfSpeech() {
                            if (mSpeechListener != null) {
                                mSpeechListener.onBegin();
                            }
                        }

                        @Override
                        public void onEndOfSpeech() {
                            if (mSpeechListener != null) {
                                mSpeechListener.onEnd();
                            }
                        }

                        @Override
                        public void onResult(RecognizerResult results, boolean isLast) {
                            if (mSpeechListener != null) {
                                mSpeechListener.onResult(results.getResultString(), isLast);
                            }
                        }
                        @Override
                        public void onError(SpeechError error) {
                            if (mSpeechListener != null) {
                                // The SDK's numeric code is passed through, but the text is always
                                // the same string resource, whatever the error.
                                mSpeechListener.onError(error.getErrorCode(), mContext.getString(R.string.error_msg_410010));
                            }
                        }
                        @Override
                        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
                            if (mSpeechListener != null) {
                                mSpeechListener.getEventType(eventType);
                            }
                        }
                    });
                }
                // Reported after listening has started on success, and also on failure, when
                // nothing was started.
                if (mSpeechListener != null) {
                    mSpeechListener.onInit(code);
                }
            }
        });
    }

    /**
     * Stops listening if a session is active, then cancels and destroys the recognizer. Setting
     * the field to null makes a second call do nothing and lets the check in onInit skip a pending
     * start.
     */
    public void stopRecord() {
        if (mRecognizer != null) {
            if (mRecognizer.isListening()) {
                mRecognizer.stopListening();
            }
            mRecognizer.cancel();
            mRecognizer.destroy();
            mRecognizer = null;
        }
    }

    /**
     * The callbacks mirror the recognizer's events; in onResult, isLast marks the final part of a
     * result.
     */
    public interface SpeechListener {
        void onInit(int code);

        void onBegin();

        void onResult(String result, boolean isLast);

        void onEnd();

        void onError(int code, String errorDescribe);

        void onVolumnChange(int volume);

        void getEventType(int eventType);
    }
}
