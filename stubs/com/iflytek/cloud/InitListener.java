// Stand-in for the iFlytek speech SDK's com.iflytek.cloud.InitListener (not served).
package com.iflytek.cloud;

public interface InitListener {

    void onInit(int code);
}
