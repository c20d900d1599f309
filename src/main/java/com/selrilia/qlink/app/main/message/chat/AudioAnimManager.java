/*
 * Drives one row's frame animation at a time, using static fields shared by every caller.
 * startAnim records the row position, hides the row's state view and starts its image's frame
 * animation. stopAnim halts the animation and rewinds it to frame 0. close drops the view
 * references, and getPosition reports -1 whenever no row is animating.
 */
package com.selrilia.qlink.app.main.message.chat;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.selrilia.qlink.R;

/**
 * function: 动画管理类
 */
public class AudioAnimManager {
    private static final String TAG = "AudioAnimManager";

    /** 当前播放animation的位置 */
    private static int mPosition = -1;
    private static ImageView mImageView;
    private static View mStateView;

    /**
     * A null view leaves the previous references in place, so startAnim with a null view restarts
     * the animation on the last row it was given.
     */
    public static void setView(View view) {
        if (view != null) {
            mImageView = (ImageView) view.findViewById(R.id.chat_record_iv);
            mStateView = view.findViewById(R.id.chat_record_state_view);
        }
    }

    public static void startAnim(int position, View view) {
        mPosition = position;
        setView(view);
        if (mStateView != null) {
            mStateView.setVisibility(View.GONE);
        }
        if (mImageView != null) {
            // The image's background is cast to AnimationDrawable without a check, so the row
            // layout must supply a frame animation as the background.
            AnimationDrawable frameAnimation = (AnimationDrawable) mImageView.getBackground();
            frameAnimation.start();
        }
    }

    public static void stopAnim() {
        mPosition = -1;
        if (mImageView != null) {
            AnimationDrawable frameAnimation = (AnimationDrawable) mImageView.getBackground();
            frameAnimation.stop();
            frameAnimation.selectDrawable(0);
        }
    }

    public static int getPosition() {
        return mPosition;
    }

    public static void close() {
        mPosition = -1;
        mImageView = null;
        mStateView = null;
    }
}
