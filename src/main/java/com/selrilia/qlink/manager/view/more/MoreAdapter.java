/*
 * Binds a list of MoreText entries into horizontal menu rows. Each row shows the entry's string
 * resource, hides its divider only on the first row, and reports taps through the listener held by
 * BaseAdapter. MoreManager supplies the list and that listener.
 */
package com.selrilia.qlink.manager.view.more;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseAdapter;
import com.selrilia.qlink.entity.MoreText;

import java.util.List;

public class MoreAdapter extends BaseAdapter<MoreText> {
    private static final String TAG = "MoreAdapter";

    public MoreAdapter(List<MoreText> list) {
        super(list);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MoreViewHolder(createView(parent, R.layout.item_more_text));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MoreViewHolder viewHolder = (MoreViewHolder) holder;

        MoreText item = mList.get(position);
        viewHolder.textView.setText(item.getResId());
        // The divider sits between items, so the first row (position 0) has none and every later
        // row shows one.
        viewHolder.dividerView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
    }

    private class MoreViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        View dividerView;

        private MoreViewHolder(View view) {
            super(view);

            textView = (TextView) view.findViewById(R.id.item_more_text_tv);
            dividerView = view.findViewById(R.id.item_more_divider);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // The position is read at click time from the current layout rather than
                        // captured at bind time, so the item passed on matches what is on screen
                        // after a rebind.
                        int position = getLayoutPosition();
                        mListener.onItemClick(v, position, mList.get(position));
                    }
                }
            });
        }
    }
}
