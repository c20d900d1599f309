/*
 * Draws the close-account reasons from ReasonItem rows. Items of type 64, and the string "search",
 * use the free-text layout; every other ReasonItem uses the check-icon row. Rows report taps to
 * the BaseAdapter listeners. The free-text row writes typed text back into its ReasonItem, so the
 * list itself carries the check flags and the text to CloseAccountPresenter.
 */
package com.selrilia.qlink.app.main.me.myinfo.closeaccount;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseAdapter;
import com.veldevel.lib.util.Log;

import java.util.List;

public class ReasonAdapter extends BaseAdapter<Object>{
    private static final String TAG = "RobotAdapter";

    public static final int TYPE_REASON = 1;
    public static final int TYPE_OTHER_REASON = -1;

    private boolean isHide = false;
    private Object mObject;

    public ReasonAdapter(Object object, List<Object> list) {
        super(list);
        this.mObject = object;
    }

    @Override
    public int getItemViewType(int position) {
        Object object = mList.get(position);
        if (object instanceof ReasonItem) {
            ReasonItem reasonItem = (ReasonItem) object;
            if (reasonItem.getType() == 64) {
                return TYPE_OTHER_REASON;
            }
            return TYPE_REASON;
        }

        if (object instanceof String) {
            if ("search".equals(object)) {
                return TYPE_OTHER_REASON;
            }
        }

        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        switch (viewType) {
            case TYPE_OTHER_REASON:
                view = createView(parent, R.layout.item_reason_others);
                viewHolder = new OtherReasonViewHolder(view);
                break;
            case TYPE_REASON:
                view = createView(parent, R.layout.item_reason_info);
                viewHolder = new ReasonViewHolder(view);
                break;
        }
        return viewHolder;
    }

    public boolean isHide() {
        return isHide;
    }

    public void setHide(boolean hide) {
        isHide = hide;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null entry is skipped, so the recycled holder keeps whatever it showed before.
        Object object = mList.get(position);
        if (object == null) {
            return;
        }

        if (object instanceof ReasonItem) {
            ReasonItem reasonItem = (ReasonItem) object;
            // Stores the current adapter position on the item each time it is bound.
            reasonItem.setPosition(position);
            if (holder instanceof ReasonViewHolder) {
                ReasonViewHolder viewHolder = (ReasonViewHolder) holder;
                viewHolder.reasonTv.setText(reasonItem.getText());
                viewHolder.checkIm.setImageResource(reasonItem.isChecked() ? R.mipmap.mps_robot_checked : R.mipmap.mps_robot_not_checked);
                // The hide flag makes the check icon invisible; this bind never sets it visible
                // again.
                if (isHide()) {
                    viewHolder.checkIm.setVisibility(View.INVISIBLE);
                }
            } else if (holder instanceof OtherReasonViewHolder) {
                OtherReasonViewHolder viewHolder = (OtherReasonViewHolder) holder;
                // The free-text box is visible only while its item is checked.
                // CloseAccountActivity sets that flag together with the reason at index 5.
                viewHolder.otherLayout.setVisibility(reasonItem.isChecked() ? View.VISIBLE : View.GONE);
                Log.d(TAG, "text:" + reasonItem.getText());
            }
        }
    }

    /**
     * Holder for ordinary reasons. Clicks and long clicks pass the holder's layout position and
     * that item to mListener and mLongListener from BaseAdapter; a long click with no listener
     * returns false.
     */
    private class ReasonViewHolder extends RecyclerView.ViewHolder {
        TextView reasonTv;
        ImageView checkIm;

        private ReasonViewHolder(View itemView) {
            super(itemView);
            reasonTv = (TextView) itemView.findViewById(R.id.item_reason_tv);
            checkIm = (ImageView) itemView.findViewById(R.id.item_session_mute_iv);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null)
                        mListener.onItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mLongListener != null)
                        return mLongListener.onLongItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    return false;
                }
            });
        }
    }

    /**
     * Holder for the free-text row. Its TextWatcher is attached once per holder. Each edit is
     * stored with setText on the item at the holder's layout position at that moment, and
     * getParams later reads that text as otherReason.
     */
    private class OtherReasonViewHolder extends RecyclerView.ViewHolder {
        EditText otherReasonTv;
        RelativeLayout otherLayout;
        private OtherReasonViewHolder(View itemView) {
            super(itemView);
            otherReasonTv = (EditText) itemView.findViewById(R.id.other_reason_tv);
            otherLayout = (RelativeLayout) itemView.findViewById(R.id.other_reason_layout);

            otherReasonTv.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    ReasonItem info = (ReasonItem) mList.get(getLayoutPosition());
                    info.setText(s.toString());
                }
            });
        }
    }
}
