/*
 * A TextView forced to a single line, ending in an ellipsis when the text does not fit. These
 * calls run after the superclass applies XML attributes, so they override any lines or ellipsize
 * set there.
 */
package com.selrilia.qlink.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * 单行显示，超出部分以省略号结尾的TextView
 */
public class EllipsizeTextView extends AppCompatTextView {

    public EllipsizeTextView(Context context) {
        this(context, null);
    }

    public EllipsizeTextView(Context context, AttributeSet attrs) {
        // The platform textViewStyle keeps normal TextView styling from XML.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public EllipsizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
    }
}
