/*
 * Drives five direction and rotation images and an obstacle-avoidance view that are all owned
 * elsewhere; it is not a View itself. The images start hidden, and their frame animations are
 * loaded lazily from drawable resources on first use. setDirection shows one arrow and starts its
 * animation. For left or right, it also schedules the matching rotation animation 1400 ms later on
 * a handler shared by all instances, and choosing another direction cancels that pending rotation.
 * destroyHandler drops every pending post.
 */
package com.selrilia.qlink.view;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import com.selrilia.qlink.R;

public class RobotDirectionControllView {

    private ImageView mUpDirection;
    private ImageView mLeftDirection;
    private ImageView mRightDirection;
    private ImageView mLeftRotate;
    private ImageView mRightRotate;
    private EyeObsAvoidView mAvoidView;

    private AnimationDrawable mUpAnimation;
    private AnimationDrawable mLeftAnimation;
    private AnimationDrawable mRightAnimation;
    private AnimationDrawable mLeftRotateAnimation;
    private AnimationDrawable mRightRotateAnimation;
    /**
     * Static, so a single handler and its queue serve every instance. It binds to the Looper of
     * the thread that first loads this class, which must have one. Posts use the rotate ImageView
     * as their token so they can be removed per side.
     */
    private static final InternalHandler INTERNAL_HANDLER = new InternalHandler();
    public void destroyHandler() {
        // A null token removes every callback and message, including those posted by other
        // instances.
        INTERNAL_HANDLER.removeCallbacksAndMessages(null);
    }
    private static class InternalHandler extends Handler {
    }
    public RobotDirectionControllView(ImageView upDirection, ImageView leftDirection,
                                      ImageView rightDirection, ImageView leftRotate,
                                      ImageView rightRotate, EyeObsAvoidView eyeObsAvoidView) {
        mUpDirection = upDirection;
        mLeftDirection = leftDirection;
        mRightDirection = rightDirection;
        mLeftRotate = leftRotate;
        mRightRotate = rightRotate;
        mAvoidView = eyeObsAvoidView;
        mUpDirection.setVisibility(View.GONE);
        mLeftDirection.setVisibility(View.GONE);
        mRightDirection.setVisibility(View.GONE);
        mLeftRotate.setVisibility(View.GONE);
        mRightRotate.setVisibility(View.GONE);
    }

    public synchronized void initDirecitonAnimation() {
        // Reloads all five if any is missing. The casts require each resource to be an
        // animation-list drawable; otherwise a ClassCastException is thrown.
        if (mUpAnimation == null || mLeftAnimation == null || mRightAnimation == null || mLeftRotateAnimation == null || mRightRotateAnimation == null) {
            mUpDirection.setImageResource(R.drawable.bg_eye_up_direction);
            mUpAnimation = (AnimationDrawable) mUpDirection.getDrawable();
            mLeftDirection.setImageResource(R.drawable.bg_eye_left_direction);
            mLeftAnimation = (AnimationDrawable) mLeftDirection.getDrawable();
            mRightDirection.setImageResource(R.drawable.bg_eye_right_direction);
            mRightAnimation = (AnimationDrawable) mRightDirection.getDrawable();
            mLeftRotate.setImageResource(R.drawable.bg_eye_left_rotation);
            mLeftRotateAnimation = (AnimationDrawable) mLeftRotate.getDrawable();
            mRightRotate.setImageResource(R.drawable.bg_eye_right_rotation);
            mRightRotateAnimation = (AnimationDrawable) mRightRotate.getDrawable();
        }
    }


    public void setVisiable(int visibility) {
        // Loads the animations first, so the images are never shown without their animated
        // drawable. The visibility applies to all five at once.
        initDirecitonAnimation();
        mUpDirection.setVisibility(visibility);
        mLeftDirection.setVisibility(visibility);
        mRightDirection.setVisibility(visibility);
        mLeftRotate.setVisibility(visibility);
        mRightRotate.setVisibility(visibility);
    }

    public void setAvoidViewVisible(int visibility) {
        mAvoidView.setVisibility(visibility);
    }

    public EyeObsAvoidView getmAvoidView() {
        return mAvoidView;
    }

    /**
     * d: 0 停止, 1 前进, 3 左, 4 右
     */
    public void setDirection(int d) {
        initDirecitonAnimation();
        // Everything is hidden first, so each call shows only the chosen direction.
        mLeftDirection.setVisibility(View.GONE);
        mRightDirection.setVisibility(View.GONE);
        mUpDirection.setVisibility(View.GONE);
        mLeftRotate.setVisibility(View.GONE);
        mRightRotate.setVisibility(View.GONE);
        // Pending rotations are cancelled for every side except the chosen one. Repeating 3 within
        // 1400 ms keeps the scheduled left rotation, so it still appears on time.
        if (d != 3) {
            INTERNAL_HANDLER.removeCallbacksAndMessages(mLeftRotate);
        }
        if (d != 4) {
            INTERNAL_HANDLER.removeCallbacksAndMessages(mRightRotate);
        }
        // Values other than 0, 1, 3 and 4 only hide the images and cancel both pending rotations;
        // running animations keep running.
        if (d == 3) {
            mLeftDirection.setVisibility(View.VISIBLE);
            // If both are running, the rotation had already started and was just hidden above, so
            // it is shown again at once.
            if (mLeftAnimation.isRunning() && mLeftRotateAnimation.isRunning()) {
                mLeftRotate.setVisibility(View.VISIBLE);
            }
            // The arrow restarts only when it is not running. After a stop (d = 0), the next 3
            // starts it again and schedules the rotation anew.
            if (!mLeftAnimation.isRunning()) {
                mLeftAnimation.start();
                // Runs 1400 ms later unless stop or another direction is set first.
                INTERNAL_HANDLER.postAtTime(new Runnable() {
                    @Override
                    public void run() {
                        if (mLeftRotate != null && mLeftRotateAnimation != null) {
                            mLeftRotate.setVisibility(View.VISIBLE);
                            mLeftRotateAnimation.start();
                        }
                    }
                }, mLeftRotate, SystemClock.uptimeMillis() + 1400);

            }
        } else if (d == 4) {
            mRightDirection.setVisibility(View.VISIBLE);
            if (mRightAnimation.isRunning() && mRightRotateAnimation.isRunning()) {
                mRightRotate.setVisibility(View.VISIBLE);
            }
            // Same rule for the right side: a running arrow leaves any scheduled or running
            // rotation untouched.
            if (!mRightAnimation.isRunning()) {
                mRightAnimation.start();
                // Runs 1400 ms later unless stop or another direction is set first.
                INTERNAL_HANDLER.postAtTime(new Runnable() {
                    @Override
                    public void run() {
                        if (mRightRotate != null && mRightRotateAnimation != null){
                            mRightRotate.setVisibility(View.VISIBLE);
                            mRightRotateAnimation.start();
                        }
                    }
                }, mRightRotate, SystemClock.uptimeMillis() + 1400);

            }
        } else if (d == 1) {
            // Forward has no delayed rotation, and an up animation that is already running is left
            // as it is.
            mUpDirection.setVisibility(View.VISIBLE);
            if (!mUpAnimation.isRunning()) {
                mUpAnimation.start();
            }
        } else if (d == 0) {
            // Stop halts every running animation. All five images were already hidden above, so
            // nothing stays visible.
            if (mLeftAnimation != null && mRightAnimation != null && mUpAnimation != null && mLeftRotateAnimation != null && mRightRotateAnimation != null) {
                if (mLeftAnimation.isRunning()) {
                    mLeftAnimation.stop();
                }
                if (mRightAnimation.isRunning()) {
                    mRightAnimation.stop();
                }
                if (mUpAnimation.isRunning()) {
                    mUpAnimation.stop();
                }
                if (mLeftRotateAnimation.isRunning()) {
                    mLeftRotateAnimation.stop();
                }
                if (mRightRotateAnimation.isRunning()) {
                    mRightRotateAnimation.stop();
                }
            }
        }
    }
}
