package com.selrilia.qlink.app.main.life.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row views of an album list row.
 */
public class MyHolder {
    ImageView albumImg;
    TextView albumTitle;
    TextView albumInfo;
    TextView albumCount;
    TextView albumTime;
}
