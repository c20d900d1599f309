// Stand-in for the Peergine live video SDK class com.peergine.android.livemulti.pgLibLive (not
// served): only its event listener type is used by the app, through LiveManager.
package com.peergine.android.livemulti;

public class pgLibLive {

    public interface OnEventListener {
        void event(String sAct, String sData, String sRender);
    }
}
