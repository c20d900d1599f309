/*
 * Shows a full-width popup at the bottom of the screen with a video choice, an audio choice and a
 * cancel choice, and starts VideoActivity for the chosen call. The constructor inflates the layout
 * and makes this object the click listener of all three buttons. showPop and dismissPop check
 * isShowing first, so calling either twice does nothing extra. onClick always closes the popup
 * first and then launches with whatever uid is held at that moment, which setUid can change
 * between shows.
 */
package com.selrilia.qlink.manager.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.main.message.chat.video.VideoActivity;

/**
 * 聊天界面底部弹出的视频通话/语音通话选择框
 */
public class VideoManager implements View.OnClickListener {
    private static final String TAG = "VideoManager";

    private Activity mActivity;
    private PopupWindow mVideoPop;
    private int mUid;

    public VideoManager(Activity activity, int uid) {
        mActivity = activity;
        mUid = uid;
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_video_call, null);
        view.findViewById(R.id.pop_video_call_video_tv).setOnClickListener(this);
        view.findViewById(R.id.pop_video_call_audio_tv).setOnClickListener(this);
        view.findViewById(R.id.pop_video_call_cancel_tv).setOnClickListener(this);

        // The popup has match-parent width and wrap-content height; setting a background drawable
        // together with outside-touchable lets a tap outside close it, and focusable lets it
        // receive key input such as back.
        mVideoPop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mVideoPop.setBackgroundDrawable(activity.getResources().getDrawable(R.color.colorTransparent));
        mVideoPop.setFocusable(true);
        mVideoPop.setOutsideTouchable(true);
    }

    public void setUid(int uid) {
        mUid = uid;
    }

    public void showPop(View parent) {
        if (!mVideoPop.isShowing()) {
            mVideoPop.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        }
    }

    public void dismissPop() {
        if (mVideoPop.isShowing()) {
            mVideoPop.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        dismissPop();
        // The cancel button has no case of its own, so tapping it only closes the popup; the two
        // call buttons pass 10 and 11 respectively.
        switch (v.getId()) {
            case R.id.pop_video_call_video_tv:
                VideoActivity.startActivity(mActivity, mUid, 10);
                break;
            case R.id.pop_video_call_audio_tv:
                VideoActivity.startActivity(mActivity, mUid, 11);
                break;
        }
    }
}
