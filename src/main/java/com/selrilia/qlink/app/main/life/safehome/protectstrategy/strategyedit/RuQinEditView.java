/*
 * Keeps up to four corner points in view pixels. Each of the first four touches adds a point;
 * after that a touch moves whichever point is closest, and the view redraws as it goes.
 * getPointBean turns the points into percentages of the view size, and setPath turns a saved bean
 * back into pixels. Before layout the width and height are 0, so setPath then puts every point at
 * the origin.
 */
package com.selrilia.qlink.app.main.life.safehome.protectstrategy.strategyedit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.selrilia.qlink.entity.DefenceIntrudeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The intrusion area over the video: four corners, placed by tapping and moved by dragging the
 * nearest one (left top, right top, right bottom, left bottom; in percent of the view).
 */
public class RuQinEditView extends View implements IStrategyEditView.RuQinEditor {
    private final List<PointF> mPoints = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DefenceIntrudeBean mBean = new DefenceIntrudeBean();
    /**
     * Point being dragged; null between touches.
     */
    private PointF mDragged;

    public RuQinEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.RED);
        mPaint.setStrokeWidth(4);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void onDown(float x, float y) {
        // A corner is added only while fewer than four exist. The touch then grabs its nearest
        // point, which for a new corner is that corner itself at distance 0.
        if (mPoints.size() < 4) {
            mPoints.add(new PointF(x, y));
        }
        mDragged = nearest(x, y);
        onMove(x, y);
    }

    @Override
    public void onMove(float x, float y) {
        if (mDragged != null) {
            mDragged.set(x, y);
            invalidate();
        }
    }

    @Override
    public void onUp() {
        mDragged = null;
    }

    private PointF nearest(float x, float y) {
        PointF nearest = null;
        for (PointF point : mPoints) {
            // Strict less-than keeps the earlier point on a tie. An empty list gives null, and
            // onMove then does nothing.
            if (nearest == null || Math.hypot(point.x - x, point.y - y) < Math.hypot(nearest.x - x, nearest.y - y)) {
                nearest = point;
            }
        }
        return nearest;
    }

    @Override
    public List<?> getPointList() {
        return mPoints;
    }

    /**
     * The view's own bean, set from the corners as they are now.
     */
    @Override
    public DefenceIntrudeBean getPointBean() {
        // Missing corners read as 0. Example: in a view 200 px wide, corner 0 at x 50 gives
        // left_top_x 50 * 100 / 200 = 25.
        DefenceIntrudeBean bean = mBean;
        bean.setLeft_top_x(percentX(0));
        bean.setLeft_top_y(percentY(0));
        bean.setRight_top_x(percentX(1));
        bean.setRight_top_y(percentY(1));
        bean.setRight_bottom_x(percentX(2));
        bean.setRight_bottom_y(percentY(2));
        bean.setLeft_bottom_x(percentX(3));
        bean.setLeft_bottom_y(percentY(3));
        return bean;
    }

    private float percentX(int index) {
        return mPoints.size() > index && getWidth() > 0 ? mPoints.get(index).x * 100 / getWidth() : 0;
    }

    private float percentY(int index) {
        return mPoints.size() > index && getHeight() > 0 ? mPoints.get(index).y * 100 / getHeight() : 0;
    }

    /**
     * Shows the area kept on the robot.
     */
    public void setPath(DefenceIntrudeBean bean) {
        mPoints.clear();
        // Percent back to pixels: 25 in a view 200 px wide becomes 25 * 2 = 50.
        float w = getWidth() / 100f;
        float h = getHeight() / 100f;
        mPoints.add(new PointF(bean.getLeft_top_x() * w, bean.getLeft_top_y() * h));
        mPoints.add(new PointF(bean.getRight_top_x() * w, bean.getRight_top_y() * h));
        mPoints.add(new PointF(bean.getRight_bottom_x() * w, bean.getRight_bottom_y() * h));
        mPoints.add(new PointF(bean.getLeft_bottom_x() * w, bean.getLeft_bottom_y() * h));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mPoints.isEmpty()) {
            return;
        }
        Path path = new Path();
        // The path starts at the first point and the loop lines to it again, then closes back.
        // With fewer than four points it draws a line or a triangle, and every point gets a circle
        // of radius 10.
        path.moveTo(mPoints.get(0).x, mPoints.get(0).y);
        for (PointF point : mPoints) {
            path.lineTo(point.x, point.y);
            canvas.drawCircle(point.x, point.y, 10, mPaint);
        }
        path.close();
        canvas.drawPath(path, mPaint);
    }
}
