/*
 * Binds a day's horn task beans to rows showing the start and end time and the joined horn names.
 * The time of the task whose id equals mCurrentPlayId is coloured. Taps and long taps pass the
 * row's bean to the BaseAdapter listeners.
 */
package com.selrilia.qlink.app.main.life.trumpet.adpter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseAdapter;
import com.selrilia.qlink.app.main.life.trumpet.util.HornTaskListBean;
import com.selrilia.qlink.app.main.life.trumpet.util.HornTaskNameListBean;
import com.selrilia.qlink.app.main.life.util.DateUtil;

import java.util.List;
import java.util.Map;

/**
 * Rows of a day's horn tasks: time span and horn names; the task now playing is marked. A tap
 * or long tap hands the row's TaskBean to the listeners.
 */
public class TaskFragmentAdapter extends BaseAdapter<HornTaskListBean.TaskBean> {
    /**
     * -1 until setCurrentPlayId; only binding reads it, so rows already bound keep their colour
     * until they are bound again.
     */
    private int mCurrentPlayId = -1;

    @SuppressWarnings("unchecked")
    public TaskFragmentAdapter(List<Map<String, String>> list, Context context) {
        super((List) list);
        mContext = context;
    }

    public void setData(List<HornTaskListBean.TaskBean> list) {
        setList(list);
    }

    public void setCurrentPlayId(int id) {
        mCurrentPlayId = id;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(createView(parent, R.layout.item_horn_task)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        HornTaskListBean.TaskBean task = mList.get(position);
        TextView time = (TextView) holder.itemView.findViewById(R.id.task_time);
        TextView names = (TextView) holder.itemView.findViewById(R.id.task_horns);
        // Start and end are each formatted by DateUtil.timeStamp2Date and joined with "-".
        time.setText(DateUtil.timeStamp2Date(task.getStart_time()) + "-" + DateUtil.timeStamp2Date(task.getEnd_time()));
        StringBuilder text = new StringBuilder();
        for (HornTaskNameListBean.HornBean horn : task.getHornTaskNameListBean().getList()) {
            // Names are joined with "、" and none comes before the first: A, B, C gives A、B、C.
            text.append(text.length() == 0 ? "" : "、").append(horn.getName());
        }
        names.setText(text);
        boolean playing = task.getId() == mCurrentPlayId;
        time.setTextColor(ContextCompat.getColor(mContext, playing ? R.color.activity_actionbar_color : R.color.text_color));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The position is read at click time through getLayoutPosition, so the bean
                    // matches the row even after rows move.
                    mListener.onItemClick(v, holder.getLayoutPosition(), mList.get(holder.getLayoutPosition()));
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Without a long listener the long tap is not consumed; otherwise the listener's
                // result decides.
                return mLongListener != null && mLongListener.onLongItemClick(v, holder.getLayoutPosition(),
                        mList.get(holder.getLayoutPosition()));
            }
        });
    }
}
