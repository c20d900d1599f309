/*
 * Draws a horizontal ruler with a tick every 20 dp, each tick standing for 10 seconds. The ruler
 * is shifted so the current time sits under a red center line labelled HH:mm:ss. setCurrentTime
 * stores a copy and redraws; every position is computed in onDraw from that stored time.
 */
package com.selrilia.qlink.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 回放时间轴：刻度随当前播放时间移动，中间的竖线和文字标出当前时间
 */
public class TimelineLayout extends View {

    /*相邻两个刻度之间的秒数*/
    private static final int SECONDS_PER_TICK = 10;

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Calendar mCurrentTime = Calendar.getInstance();
    /**
     * Formats in the default locale on a 24-hour clock.
     */
    private SimpleDateFormat mFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    public TimelineLayout(Context context) {
        this(context, null);
    }

    public TimelineLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimelineLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // scaledDensity makes the label follow the user's font scale; the stroke is 1 dp wide.
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        mPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    /**
     * 将时间轴移动到指定时间
     */
    public void setCurrentTime(Calendar time) {
        // Cloned so later changes to the caller's Calendar do not alter what is drawn.
        mCurrentTime = (Calendar) time.clone();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float tickSpace = 20 * density;
        float centerX = getWidth() / 2f;
        float baseY = getHeight() - 4 * density;
        // Ticks fall on whole multiples of 10 epoch seconds. For example, at density 2 tickSpace
        // is 40; with seconds % 10 = 7, offset = 28, so the previous tick is 28 px left of center.
        long seconds = mCurrentTime.getTimeInMillis() / 1000;
        // 当前时间距离前一个刻度的偏移
        float offset = (seconds % SECONDS_PER_TICK) * tickSpace / SECONDS_PER_TICK;
        mPaint.setColor(Color.GRAY);
        canvas.drawLine(0, baseY, getWidth(), baseY, mPaint);
        // Draws from the tick at or left of center out to x = 0; the second loop starts one tick
        // further right, so no tick is drawn twice.
        for (float x = centerX - offset; x >= 0; x -= tickSpace) {
            canvas.drawLine(x, baseY, x, baseY - 8 * density, mPaint);
        }
        for (float x = centerX - offset + tickSpace; x <= getWidth(); x += tickSpace) {
            canvas.drawLine(x, baseY, x, baseY - 8 * density, mPaint);
        }
        mPaint.setColor(Color.RED);
        canvas.drawLine(centerX, 0, centerX, getHeight(), mPaint);
        String text = mFormat.format(mCurrentTime.getTime());
        // The text baseline sits one text height below the top, 4 dp right of the center line.
        canvas.drawText(text, centerX + 4 * density, mPaint.getTextSize(), mPaint);
    }
}
