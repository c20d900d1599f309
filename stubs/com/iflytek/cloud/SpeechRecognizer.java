// Stand-in for the iFlytek speech SDK's com.iflytek.cloud.SpeechRecognizer (not served). There
// is no cloud recognition here: initialisation reports a failure code (posted, as the SDK
// reports it later) and listening never starts.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechRecognizer {

    /** Reported to InitListener: the recognition engine is not available. */
    private static final int INIT_FAILED = 21001;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(INIT_FAILED);
                }
            });
        }
        return recognizer;
    }

    /** Accepted and unused: nothing is recognised. */
    public boolean setParameter(String key, String value) {
        return true;
    }

    /** Returns the failure code: the engine never initialised. */
    public int startListening(RecognizerListener listener) {
        return INIT_FAILED;
    }

    public boolean isListening() {
        return false;
    }

    public void stopListening() {
    }

    public void cancel() {
    }

    public boolean destroy() {
        return true;
    }
}
