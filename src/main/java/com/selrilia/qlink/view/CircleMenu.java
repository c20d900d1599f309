/*
 * A custom View that draws a central button and, when opened, a ring of evenly spaced sub-buttons
 * around it. All geometry is derived on each draw and touch from the current width and height. A
 * touch is hit-tested against the buttons. Releasing on the main button toggles open and closed,
 * and releasing on a visible sub-button reports its index to OnMenuSelectedListener. Touches
 * outside all buttons are not consumed. Sub-button colors and icons live in two parallel lists
 * filled by addSubMenu.
 */
package com.selrilia.qlink.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selrilia.qlink.entity.OnMenuSelectedListener;
import com.selrilia.qlink.entity.OnMenuStatusChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 圆形菜单：中间一个主按钮，点击后子按钮环绕主按钮展开，子按钮下标即addSubMenu的添加顺序
 */
public class CircleMenu extends View {

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int mMainColor;
    private Drawable mOpenIcon;
    private Drawable mCloseIcon;
    /**
     * mSubColors and mSubIcons grow together in addSubMenu, so index i in both is the i-th added
     * sub-menu. repleaseIcon changes only the icon.
     */
    private List<Integer> mSubColors = new ArrayList<>();
    private List<Drawable> mSubIcons = new ArrayList<>();

    private boolean mIsOpened = false;
    private OnMenuSelectedListener mSelectedListener;
    private OnMenuStatusChangeListener mStatusListener;

    public CircleMenu(Context context) {
        this(context, null);
    }

    public CircleMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * 设置主菜单的背景色、展开图标和收起图标
     */
    public CircleMenu setMainMenu(int mainColor, int openIconRes, int closeIconRes) {
        mMainColor = mainColor;
        mOpenIcon = ContextCompat.getDrawable(getContext(), openIconRes);
        mCloseIcon = ContextCompat.getDrawable(getContext(), closeIconRes);
        invalidate();
        return this;
    }

    /**
     * 添加一个子菜单
     */
    public CircleMenu addSubMenu(int color, int iconRes) {
        mSubColors.add(color);
        mSubIcons.add(ContextCompat.getDrawable(getContext(), iconRes));
        invalidate();
        return this;
    }

    /**
     * 替换某个子菜单的图标
     */
    public void repleaseIcon(int iconRes, int index) {
        // An out-of-range index is ignored.
        if (index < 0 || index >= mSubIcons.size()) {
            return;
        }
        mSubIcons.set(index, ContextCompat.getDrawable(getContext(), iconRes));
        invalidate();
    }

    public void setOnMenuSelectedListener(OnMenuSelectedListener listener) {
        mSelectedListener = listener;
    }

    public void setOnMenuStatusChangeListener(OnMenuStatusChangeListener listener) {
        mStatusListener = listener;
    }

    public boolean isOpened() {
        return mIsOpened;
    }

    /**
     * Reached only by releasing on the main button. The early return keeps listeners from firing
     * twice. Start and end are both called synchronously around the state change, because opening
     * is not animated.
     */
    private void openMenu() {
        if (mIsOpened) return;
        if (mStatusListener != null) mStatusListener.onMenuOpenedStart();
        mIsOpened = true;
        invalidate();
        if (mStatusListener != null) mStatusListener.onMenuOpenedEnd();
    }

    public void closeMenu() {
        // Does nothing when already closed, so onMenuClosed fires once per close.
        if (!mIsOpened) return;
        mIsOpened = false;
        invalidate();
        if (mStatusListener != null) mStatusListener.onMenuClosed();
    }

    private float getMainRadius() {
        // One eighth of the shorter side; a 400×300 view gives 37.5 px.
        return Math.min(getWidth(), getHeight()) / 8f;
    }

    private float getSubRadius() {
        return getMainRadius() * 0.8f;
    }

    private float getSubDistance() {
        // Places each sub-button so it just touches the edge on the shorter side. With a 300 px
        // shorter side, the distance is 150 − 30 = 120.
        return Math.min(getWidth(), getHeight()) / 2f - getSubRadius();
    }

    private float getSubX(int index) {
        // Angles run clockwise from straight up, so x uses sine and y subtracts cosine, because
        // screen y grows downward.
        return getWidth() / 2f + (float) (getSubDistance() * Math.sin(getSubAngle(index)));
    }

    private float getSubY(int index) {
        return getHeight() / 2f - (float) (getSubDistance() * Math.cos(getSubAngle(index)));
    }

    private double getSubAngle(int index) {
        // With 4 sub-menus the angles are 0, π/2, π and 3π/2, which is top, right, bottom, left.
        // It is called only from loops over a non-empty list.
        return 2 * Math.PI * index / mSubIcons.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Sub-buttons are drawn first so the main button paints over any overlap.
        if (mIsOpened) {
            for (int i = 0; i < mSubIcons.size(); i++) {
                drawButton(canvas, getSubX(i), getSubY(i), getSubRadius(), mSubColors.get(i), mSubIcons.get(i));
            }
        }
        drawButton(canvas, getWidth() / 2f, getHeight() / 2f, getMainRadius(), mMainColor, mIsOpened ? mCloseIcon : mOpenIcon);
    }

    private void drawButton(Canvas canvas, float x, float y, float radius, int color, Drawable icon) {
        mPaint.setColor(color);
        canvas.drawCircle(x, y, radius, mPaint);
        if (icon != null) {
            // The icon is a centered square 1.2 × radius wide. For example, radius 37.5 gives half
            // = 22, a 44 px square.
            int half = (int) (radius * 0.6f);
            icon.setBounds((int) x - half, (int) y - half, (int) x + half, (int) y + half);
            icon.draw(canvas);
        }
    }

    private boolean isInside(float x, float y, float centerX, float centerY, float radius) {
        // Compares squared distances to avoid a square root; points on the rim count as inside.
        return (x - centerX) * (x - centerX) + (y - centerY) * (y - centerY) <= radius * radius;
    }

    /**
     * Returns −1 for the main button, the sub-button index, or −2 for no button. The main button
     * is tested first so it wins any overlap, and sub-buttons are tested only while the menu is
     * open.
     */
    private int findTouched(float x, float y) {
        if (isInside(x, y, getWidth() / 2f, getHeight() / 2f, getMainRadius())) {
            return -1;
        }
        if (mIsOpened) {
            for (int i = 0; i < mSubIcons.size(); i++) {
                if (isInside(x, y, getSubX(i), getSubY(i), getSubRadius())) {
                    return i;
                }
            }
        }
        return -2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // If ACTION_DOWN lands outside every button, returning false means the rest of that
        // gesture is not delivered here.
        int touched = findTouched(event.getX(), event.getY());
        if (touched == -2) {
            // 按钮以外的区域不消费事件，交给下面的视图
            return false;
        }
        // Action happens only on ACTION_UP, tested at the release point; DOWN and MOVE are
        // consumed so the UP arrives. For example, pressing the main button and releasing on
        // sub-button 2 selects index 2.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (touched == -1) {
                if (mIsOpened) {
                    closeMenu();
                } else {
                    openMenu();
                }
            } else if (mSelectedListener != null) {
                mSelectedListener.onMenuSelected(touched);
            }
        }
        return true;
    }
}
