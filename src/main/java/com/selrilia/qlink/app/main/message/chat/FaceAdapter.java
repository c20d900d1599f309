/*
 * Binds a list of Face entries to a RecyclerView, showing one image and one caption per item.
 * Taps, long presses and touch releases on an item go to listeners. The backing list and the click
 * and long-click listeners come from BaseAdapter, while the touch listener belongs to this
 * adapter. While no touch listener is set, the item's touch handler consumes every event, so click
 * and long-click callbacks do not fire.
 */
package com.selrilia.qlink.app.main.message.chat;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseAdapter;
import com.veldevel.net.Face;

import java.util.List;

public class FaceAdapter extends BaseAdapter<Face> {
    private static final String TAG = "FaceAdapter";
    /**
     * This optional listener is told through onTouch(true) when a touch on an item ends or is
     * cancelled.
     */
    private onTouchListener mTouchListener;

    public FaceAdapter(List<Face> list) {
        super(list);
    }

    public interface onTouchListener {
        void onTouch(boolean flag);
    }

    public void setOnTouchListener(onTouchListener listener) {
        this.mTouchListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FaceViewHolder(createView(parent, R.layout.chat_face_list_item));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates FaceViewHolder.
        FaceViewHolder faceViewHolder = (FaceViewHolder) holder;
        Face face = mList.get(position);
        faceViewHolder.faceImage.setImageResource(face.getResId());
        faceViewHolder.textView.setText(face.getText());
    }

    private class FaceViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout faceRL;
        ImageView faceImage;
        TextView textView;

        private FaceViewHolder(final View itemView) {
            super(itemView);
            faceImage = (ImageView) itemView.findViewById(R.id.face_item_image_iv);
            textView = (TextView) itemView.findViewById(R.id.face_item_text_tv);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // The position is read when the click happens, so the reported item
                        // matches the current layout rather than the one bound earlier.
                        mListener.onItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                    Log.i(TAG, "onClick: ");
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Even without a long-click listener the press is consumed by returning true,
                    // so no click follows it on release.
                    if (mLongListener != null) {
                        return mLongListener.onLongItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                    Log.i(TAG, "onLongClick: ");
                    return true;
                }
            });

            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // When no touch listener is set, returning true consumes the event, which
                    // keeps the view's own handling, including click and long-click detection,
                    // from running.
                    if (mTouchListener == null) {
                        return true;
                    }

                    // With a listener set, a release or cancel reports onTouch(true). Returning
                    // false then lets the view keep processing the event, so clicks still work.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            Log.i(TAG, "onTouch: down");
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            mTouchListener.onTouch(true);
                            break;

                    }
                    return false;
                }
            });
        }
    }
}
