/*
 * Keeps AppListAdapter row views so recycled rows skip view lookups.
 */
package com.selrilia.qlink.app.main.life.Market.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class Holder {
    ImageView appLogo;
    TextView appName;
    TextView appVersion;
    TextView appSize;
}
