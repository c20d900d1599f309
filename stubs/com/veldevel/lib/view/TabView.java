// Stand-in for com.veldevel.lib.view.TabView from the maker's view library (not served): only
// its callback interface is used by the app (no TabView is placed on any screen).
package com.veldevel.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TabView extends LinearLayout {

    public interface Callback {
        void onCallback(android.view.View view, int position, String tag);
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
