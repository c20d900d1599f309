/*
 * Draws two sine waves traced as rows of small dots and animates them while recording is enabled.
 * startRecord schedules a Timer task every 16 ms that posts to a static Handler, which asks for a
 * redraw while isEnable holds. Each onDraw shifts both wave phases by a random step and rebuilds
 * the paths. stopRecord cancels the timer and redraws once, which leaves the view blank.
 */
package com.selrilia.qlink.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.selrilia.qlink.R;
import com.veldevel.lib.util.ScreenUtil;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class VoiceWaveView extends View {

    Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    Path mPath = new Path();
    Path mPath2 = new Path();
    int width, height;

    boolean isEnable = false;
    volatile float baseWaveHeight;


    private Timer mTimer;


    /**
     * Static and shared by every instance, so destoryHandler removes callbacks posted by all
     * VoiceWaveViews, not only this one.
     */
    private static final InteralHandler INTERAL_HANDLER = new InteralHandler();


    private static class InteralHandler extends Handler {
    }

    public void destoryHandler() {
        INTERAL_HANDLER.removeCallbacksAndMessages(null);
    }

    int mWaveColor;

    public VoiceWaveView(Context context) {
        this(context, null);
    }

    public VoiceWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        try {
            mWaveColor = getResources().getColor(R.color.color_67a5ef);
        } catch (NullPointerException e) {
            mWaveColor = Color.BLUE;
        }

        mPaint.setStyle(Paint.Style.FILL);

        mPaint.setStrokeWidth(ScreenUtil.dip2px(1));
        mPaint.setColor(mWaveColor);
    }

    public synchronized void startRecord() {
        isEnable = true;
        // The timer is reused, and each call schedules another 16 ms task, so two startRecord
        // calls without stopRecord double the redraw posts.
        if (mTimer == null) {
            mTimer = new Timer();
        }
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                INTERAL_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isEnable) {
                            postInvalidate();
                        }
                    }
                });
            }
        }, 0, 16);
        invalidate();//立刻显示进度
    }

    public synchronized void stopRecord() {
        isEnable = false;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        invalidate();
    }

    float currentPase = 0;
    float currentPase2 = (float) (Math.PI / 2);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        drawWave(canvas);

    }


    private void drawWave(Canvas canvas) {

        mPath.reset();
        mPath2.reset();
        if (isEnable) {
            // The first phase gains 0.10 to 0.14 radians per frame and the second loses 0.10 to
            // 0.19, so the two waves drift in opposite directions at uneven speeds.
            currentPase += (new Random().nextInt(5) + 10) * 0.01f;
            currentPase2 -= (10 + new Random().nextInt(10)) * 0.01f;
            // x runs across the full width centred on zero. With x/100 one period spans about 628
            // px, the amplitude is 17 px around the vertical centre, and each point is a 1 dp
            // circle.
            for (float x = -width / 2; x < width / 2; x++) {
                float y = (float) Math.sin(x / 100 + currentPase) * 17;
                float y2 = (float) Math.sin(x / 100 + currentPase2) * 17;
                mPath.addCircle(x + width / 2, y + height / 2, ScreenUtil.dip2px(1), Path.Direction.CCW);
                mPath2.addCircle(x + width / 2, y2 + height / 2, ScreenUtil.dip2px(1), Path.Direction.CCW);
            }
            canvas.drawPath(mPath, mPaint);
            canvas.drawPath(mPath2, mPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Width and height stay 0 until the first layout, and with width 0 drawWave traces no
        // points.
        width = this.getWidth();
        height = this.getHeight();
        baseWaveHeight = height / 40;
    }
}
