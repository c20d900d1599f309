package com.selrilia.qlink.app.main.life.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * A scroll view whose first content row is a header that can be shown (scrolled to the top) or
 * hidden (scrolled past it).
 */
public class LifeScrollView extends ScrollView {

    public interface OnPullListener {
        void onPull(int progress, int action);
    }

    private boolean mIsDown;

    public LifeScrollView(Context context) {
        super(context);
    }

    public LifeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        mIsDown = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
        return super.onTouchEvent(ev);
    }

    public void showTop() {
        smoothScrollTo(0, 0);
    }

    /**
     * True while a finger is on the view.
     */
    public boolean isDown() {
        return mIsDown;
    }

    public void smoothHide() {
        View content = getChildAt(0);
        if (content instanceof ViewGroup && ((ViewGroup) content).getChildCount() > 0) {
            smoothScrollTo(0, ((ViewGroup) content).getChildAt(0).getHeight());
        }
    }
}
