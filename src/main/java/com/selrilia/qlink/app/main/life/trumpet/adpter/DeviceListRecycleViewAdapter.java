/*
 * Shows the tasks of one TaskBean as numbered rows in a RecyclerView. The row count comes from the
 * bean's content string, split on "|", and the row text comes from the bean's name list at the
 * same position. The top and delete icons are hidden in every row. setDataList swaps in a new bean
 * and redraws all rows.
 */
package com.selrilia.qlink.app.main.life.trumpet.adpter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.main.life.trumpet.util.HornTaskListBean;

public class DeviceListRecycleViewAdapter extends RecyclerView.Adapter<DeviceListRecycleViewAdapter.ViewHolder> {
    /**
     * Starts as an empty bean instead of null. setDataList ignores null, so this field only ever
     * holds a non-null bean.
     */
    HornTaskListBean.TaskBean mMTaskBean = new HornTaskListBean.TaskBean();

    /**
     * A null bean leaves the current rows and does not redraw.
     */
    public void setDataList(HornTaskListBean.TaskBean taskBean) {
        if (taskBean != null) {
            mMTaskBean = taskBean;
            notifyDataSetChanged();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.horn_play_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        holder.top.setVisibility(View.INVISIBLE);
        holder.delete.setVisibility(View.INVISIBLE);
        // The row count comes from getContent, but the text comes from the name list. A position
        // past the end of the name list shows empty text. Position 0 shows "1、 "
        // followed by the first name.
        if (mMTaskBean != null
                && mMTaskBean.getHornTaskNameListBean() != null
                && mMTaskBean.getHornTaskNameListBean().getList() != null
                && mMTaskBean.getHornTaskNameListBean().getList().size() > position) {
            String hornNameItem = (position + 1) + "、 " + mMTaskBean.getHornTaskNameListBean().getList().get(position).getName();
            holder.content.setText(hornNameItem);

        } else {
            holder.content.setText("");
        }
    }

    @Override
    public int getItemCount() {
        if (mMTaskBean == null)
            return 0;

        String content = mMTaskBean.getContent();
        // The pipe is escaped because split takes a regular expression. "a|b|c" gives 3 rows,
        // "a|b|" gives 2 because trailing empty pieces are dropped, and an empty string gives 1.
        String[] taskIds = content.split("\\|");
        return taskIds.length;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout taskItem;
        Button content;
        ImageView top, delete;

        public ViewHolder(View itemView) {
            super(itemView);
            // The root of horn_play_list_item must be a LinearLayout, or this cast throws
            // ClassCastException.
            taskItem = (LinearLayout) itemView;
            content = (Button) itemView.findViewById(R.id.content);
            top = (ImageView) itemView.findViewById(R.id.top);
            delete = (ImageView) itemView.findViewById(R.id.delete);
        }
    }
}
