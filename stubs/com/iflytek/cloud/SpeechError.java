// Stand-in for the iFlytek speech SDK's com.iflytek.cloud.SpeechError (not served).
package com.iflytek.cloud;

public class SpeechError {

    private final int mErrorCode;

    public SpeechError(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
