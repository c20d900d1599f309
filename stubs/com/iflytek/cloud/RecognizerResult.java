// Stand-in for the iFlytek speech SDK's com.iflytek.cloud.RecognizerResult (not served).
package com.iflytek.cloud;

public class RecognizerResult {

    private final String mResultString;

    public RecognizerResult(String resultString) {
        mResultString = resultString;
    }

    public String getResultString() {
        return mResultString;
    }
}
