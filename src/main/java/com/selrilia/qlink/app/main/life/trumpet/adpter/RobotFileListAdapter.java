/*
 * Shows robot file entries, each a map with a "name", as numbered rows in a RecyclerView built on
 * the app's BaseAdapter. It declares its own mList, which takes the place of the base class field
 * within this class. Counting, lookup and binding all read that field, which setData replaces. The
 * list passed to the constructor goes to the base class. A click on a row passes its bind position
 * and map to the base class's mListener.
 */
package com.selrilia.qlink.app.main.life.trumpet.adpter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RobotFileListAdapter extends BaseAdapter {
    /**
     * Starts empty, so the adapter shows no rows until setData is called.
     */
    private List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
    private Context mContext;

    /**
     * Stores the caller's list itself and does not notify the RecyclerView, so the caller has to
     * refresh it.
     */
    public void setData(List<Map<String, String>> dataList) {
        this.mList = dataList;
    }

    public RobotFileListAdapter(List list, Context context) {
        super(list);
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Returns null when the list is null. An out-of-range position throws from List.get.
     */
    public Map<String, String> getItem(int postion) {
        return mList == null ? null : mList.get(postion);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RobotFileListViewHolder(createView(parent, R.layout.trumpet_file_list_item));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // With an empty list the holder is left untouched.
        if (mList.size() == 0) {
            return;
        }
        Object object = mList.get(position);
        if (holder instanceof RobotFileListViewHolder && object instanceof Map) {
            RobotFileListViewHolder viewHolder = (RobotFileListViewHolder) holder;
            final Map<String, String> map = getItem(position);
            if (map != null) {
                String fileName = map.get("name");
                viewHolder.title.setText(fileName);
                // Numbering is 1-based, so position 0 shows "1".
                viewHolder.index.setText(String.valueOf(position+1));

            }
            // A new listener is set on every bind. It captures the position and map from bind
            // time, so the click reports the row as it was last bound.
            viewHolder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onItemClick(view, position, map);
                }
            });


        }
    }


    private class RobotFileListViewHolder extends RecyclerView.ViewHolder {
        private TextView title, index;
        private LinearLayout item;
        private View line;

        public RobotFileListViewHolder(View itemView) {
            super(itemView);
            // These views are looked up by id under the root of trumpet_file_list_item.
            item = (LinearLayout) itemView.findViewById(R.id.item);
            index = (TextView) itemView.findViewById(R.id.item_index);
            title = (TextView) itemView.findViewById(R.id.item_title);
            line = itemView.findViewById(R.id.line);

        }
    }
}
