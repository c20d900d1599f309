/*
 * Draws translucent bars along the left, top and right edges for the set direction bits, blinking
 * every 500 ms. setDirection starts the blink loop when the mask goes from 0 to non-zero. The
 * runnable toggles visibility and reposts itself while the mask is non-zero, so setDirection(0)
 * ends it after one more tick and stop() ends it at once. Each bar's color comes from the matching
 * entry of the alarm-state array.
 */
package com.selrilia.qlink.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 避障提示：在视频画面的左、前、右三边闪烁显示有障碍物的方向
 */
public class EyeObsAvoidView extends View {

    /*方向掩码：1 左，2 前，4 右*/
    public static final int DIRECTION_LEFT = 1;
    public static final int DIRECTION_FRONT = 2;
    public static final int DIRECTION_RIGHT = 4;

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Bitmask of DIRECTION_* flags; for example, 5 means left and right.
     */
    private int mDirection = 0;
    /*三个方向的报警状态：0 左，1 前，2 右；2表示有障碍物*/
    private int[] mAlarmType = new int[3];
    private boolean mBlinkOn = true;

    private Runnable mBlinkRunnable = new Runnable() {
        @Override
        public void run() {
            mBlinkOn = !mBlinkOn;
            invalidate();
            if (mDirection != 0) {
                // The loop keeps itself alive only while a direction is set.
                postDelayed(this, 500);
            }
        }
    };

    public EyeObsAvoidView(Context context) {
        this(context, null);
    }

    public EyeObsAvoidView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EyeObsAvoidView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * 设置有障碍物的方向
     *
     * @param direction 方向掩码，1 左，2 前，4 右
     */
    public void setDirection(int direction) {
        boolean wasBlinking = mDirection != 0;
        mDirection = direction;
        // Only the change from idle starts a loop, so repeated non-zero calls do not stack
        // runnables. removeCallbacks covers a case such as 1, then 0, then 3 in quick succession:
        // the tick queued for 1 is still pending and would otherwise run a second loop.
        if (direction != 0 && !wasBlinking) {
            removeCallbacks(mBlinkRunnable);
            mBlinkOn = true;
            postDelayed(mBlinkRunnable, 500);
        }
        invalidate();
    }

    /**
     * 设置某一方向的报警状态
     *
     * @param side  0 左，1 前，2 右
     * @param state 状态，2表示有障碍物
     */
    public void setAlarmType(int side, int state) {
        if (side < 0 || side >= mAlarmType.length) return;
        mAlarmType[side] = state;
        invalidate();
    }

    /**
     * 停止闪烁并清除提示
     */
    public void stop() {
        // Cancels the pending tick immediately; alarm states are kept.
        removeCallbacks(mBlinkRunnable);
        mDirection = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn during the off phase of a blink.
        if (mDirection == 0 || !mBlinkOn) return;
        // Bar thickness is one twentieth of the shorter side; a 1280×720 view gives 36 px.
        float edge = Math.min(getWidth(), getHeight()) / 20f;
        if ((mDirection & DIRECTION_LEFT) != 0) {
            mPaint.setColor(getAlarmColor(mAlarmType[0]));
            canvas.drawRect(0, 0, edge, getHeight(), mPaint);
        }
        if ((mDirection & DIRECTION_FRONT) != 0) {
            mPaint.setColor(getAlarmColor(mAlarmType[1]));
            // Front is the top edge; its corners overlap the side bars.
            canvas.drawRect(0, 0, getWidth(), edge, mPaint);
        }
        if ((mDirection & DIRECTION_RIGHT) != 0) {
            mPaint.setColor(getAlarmColor(mAlarmType[2]));
            canvas.drawRect(getWidth() - edge, 0, getWidth(), getHeight(), mPaint);
        }
    }

    private int getAlarmColor(int state) {
        // State 2 gives a red tone and any other state an amber tone, both with alpha 0xB0.
        return state == 2 ? Color.argb(0xB0, 0xFF, 0x30, 0x30) : Color.argb(0xB0, 0xFF, 0xB0, 0x00);
    }
}
