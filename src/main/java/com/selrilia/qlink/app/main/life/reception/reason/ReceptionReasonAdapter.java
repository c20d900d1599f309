/*
 * Shows reception reasons as two kinds of rows, headers and selectable reasons, picked for each
 * item by its title flag. Both kinds display the item's description. Only reason rows get a click
 * handler, and it passes the clicked item to the listener the screen set.
 */
package com.selrilia.qlink.app.main.life.reception.reason;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseAdapter;
import com.veldevel.net.ReceptionMap;

import java.util.List;

public class ReceptionReasonAdapter extends BaseAdapter<ReceptionMap> {

    private static final String TAG = "ReceptionReasonAdapter";
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_ITEM = 1;
    private onItemClickListener mListener;
    private Boolean ISREFUSE = false; // 是否是拒绝原因

    public ReceptionReasonAdapter(List<ReceptionMap> list, Boolean isRefuse) {
        super(list);
        ISREFUSE = isRefuse;
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        this.mListener = listener;
    }


    @Override
    public int getItemViewType(int position) {
        // The presenter builds its headers with the title flag true, so they get TYPE_TITLE and
        // the header layout.
        if (mList.get(position).getIsTitle()) {
            return TYPE_TITLE;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // viewType is the value getItemViewType returned for this position.
        if (viewType == TYPE_TITLE) {
            return new ReceptionReasonViewTitleHolder(createView(viewGroup, R.layout.reception_title_item));
        } else {
            return new ReceptionReasonViewItemHolder(createView(viewGroup, R.layout.reception_reason_item_list));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Branches on the holder's class rather than on the view type; both branches set the same
        // description text.
        if (viewHolder instanceof ReceptionReasonViewItemHolder) {
            ReceptionReasonViewItemHolder itemHolder = (ReceptionReasonViewItemHolder) viewHolder;
            String description = mList.get(position).getDescription();
            itemHolder.mDescriptionText.setText(description);
        } else if (viewHolder instanceof ReceptionReasonViewTitleHolder) {
            ReceptionReasonViewTitleHolder titleHolder = (ReceptionReasonViewTitleHolder) viewHolder;
            String description = mList.get(position).getDescription();
            titleHolder.mDescriptionTitle.setText(description);
        }
    }

    private class ReceptionReasonViewItemHolder extends RecyclerView.ViewHolder {
        LinearLayout mDescription;
        TextView mDescriptionText;

        private ReceptionReasonViewItemHolder(View itemView) {
            super(itemView);
            mDescription = (LinearLayout) itemView.findViewById(R.id.description);
            mDescriptionText = (TextView) itemView.findViewById(R.id.description_text);
            // The handler is attached once per holder and holders are reused for other rows, so
            // the item is looked up at click time through getLayoutPosition rather than captured
            // at bind time.
            mDescription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null || !ISREFUSE) {
                        mListener.onItemClick(mList.get(getLayoutPosition()));
                    }
                }
            });
        }
    }

    /**
     * No click listener is attached here, so header rows are never passed to the item listener.
     */
    private class ReceptionReasonViewTitleHolder extends RecyclerView.ViewHolder {
        TextView mDescriptionTitle;

        private ReceptionReasonViewTitleHolder(View itemView) {
            super(itemView);
            mDescriptionTitle = (TextView) itemView.findViewById(R.id.description_title);
        }
    }

    public interface onItemClickListener {
        void onItemClick(ReceptionMap reception);
    }
}
