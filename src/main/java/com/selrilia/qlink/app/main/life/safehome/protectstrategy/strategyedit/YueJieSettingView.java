/*
 * Lets the user place a two-point line on the view by touch, draws it, and converts it to and from
 * percent of the view size in a DefenceCrossBoundaryBean along with a direction value. Taps fill
 * mPoints up to two ends, and later touches drag whichever end is nearest. onDraw paints the
 * current ends, while getPathBean and setPath translate between pixels and percent.
 */
package com.selrilia.qlink.app.main.life.safehome.protectstrategy.strategyedit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selrilia.qlink.entity.DefenceCrossBoundaryBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The boundary line over the video: two ends, placed by tapping and moved by dragging the nearest
 * one (in percent of the view), and the crossing direction it guards.
 */
public class YueJieSettingView extends View implements IStrategyEditView.YueJieEditor {
    /**
     * Pixel positions of the line ends, never more than two. getPathList returns this same list,
     * so callers see later drags.
     */
    private final List<PointF> mPoints = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One bean reused by every getPathBean call, so each call overwrites and returns the same
     * object.
     */
    private final DefenceCrossBoundaryBean mBean = new DefenceCrossBoundaryBean();
    /**
     * End being moved by the current gesture; null after ACTION_UP and before the first touch.
     */
    private PointF mDragged;
    /**
     * Copied into the bean's type by getPathBean; -1 until setDirection is called.
     */
    private int mDirection = -1;

    public YueJieSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.RED);
        mPaint.setStrokeWidth(4);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_DOWN has no break and falls into ACTION_MOVE, so the chosen end jumps to the
        // finger at once.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The first two taps each add an end; from the third on, a tap only picks an
                // existing end.
                if (mPoints.size() < 2) {
                    mPoints.add(new PointF(event.getX(), event.getY()));
                }
                mDragged = null;
                // Picks the end with the smallest straight-line distance to the touch, and ties
                // keep the earlier end; a just-added end lies at distance zero, so it is the one
                // picked.
                for (PointF point : mPoints) {
                    if (mDragged == null || Math.hypot(point.x - event.getX(), point.y - event.getY())
                            < Math.hypot(mDragged.x - event.getX(), mDragged.y - event.getY())) {
                        mDragged = point;
                    }
                }
            case MotionEvent.ACTION_MOVE:
                if (mDragged != null) {
                    mDragged.set(event.getX(), event.getY());
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Clears the drag so a MOVE without a new DOWN moves nothing.
                mDragged = null;
                break;
        }
        // Consumes every event so the view keeps receiving MOVE and UP for the gesture.
        return true;
    }

    public int getDirection() {
        return mDirection;
    }

    public void setDirection(int direction) {
        mDirection = direction;
    }

    /**
     * The view's own bean, set from the line as it is now.
     */
    @Override
    public DefenceCrossBoundaryBean getPathBean() {
        DefenceCrossBoundaryBean bean = mBean;
        // Coordinates are written only with both ends set and a non-zero size, so there is no
        // division by zero; otherwise the bean keeps its earlier values. Example: an end at x=270
        // in a 540 px wide view gives start_x 50.
        if (mPoints.size() == 2 && getWidth() > 0 && getHeight() > 0) {
            bean.setStart_x(mPoints.get(0).x * 100 / getWidth());
            bean.setStart_y(mPoints.get(0).y * 100 / getHeight());
            bean.setEnd_x(mPoints.get(1).x * 100 / getWidth());
            bean.setEnd_y(mPoints.get(1).y * 100 / getHeight());
        }
        bean.setType(mDirection);
        return bean;
    }

    @Override
    public List<PointF> getPathList() {
        return mPoints;
    }

    /**
     * Shows the line kept on the robot.
     */
    public void setPath(DefenceCrossBoundaryBean bean) {
        // Inverse of getPathBean, scaled by the current size: start_x 50 in a 540 px wide view
        // gives x=270.
        mPoints.clear();
        mPoints.add(new PointF(bean.getStart_x() * getWidth() / 100f, bean.getStart_y() * getHeight() / 100f));
        mPoints.add(new PointF(bean.getEnd_x() * getWidth() / 100f, bean.getEnd_y() * getHeight() / 100f));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each end is a 10 px radius circle; the connecting line is drawn only once both ends
        // exist.
        for (PointF point : mPoints) {
            canvas.drawCircle(point.x, point.y, 10, mPaint);
        }
        if (mPoints.size() == 2) {
            canvas.drawLine(mPoints.get(0).x, mPoints.get(0).y, mPoints.get(1).x, mPoints.get(1).y, mPaint);
        }
    }
}
