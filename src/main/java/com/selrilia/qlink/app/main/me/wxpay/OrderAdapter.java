/*
 * Backs a RecyclerView of payment orders whose list mixes OrderItem rows with an optional "search"
 * string row. getItemViewType maps each entry to a view type, onCreateViewHolder inflates the
 * matching row layout, and onBindViewHolder fills order rows from the item and the UserInfo
 * attached to it. The hide flag is set from outside and read on each bind to hide the paid/unpaid
 * label. Row taps and long presses go to the listeners held by BaseAdapter, together with the
 * entry at the row's current position.
 */
package com.selrilia.qlink.app.main.me.wxpay;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseAdapter;
import com.selrilia.qlink.app.main.message.search.SearchActivity;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.util.DataStatisticsUtil;
import com.selrilia.qlink.util.MatchUtil;

import java.util.List;

public class OrderAdapter extends BaseAdapter<Object> {

    private static final String TAG = "RobotAdapter";

    /**
     * View type for the "search" sentinel string; the type below is for OrderItem entries.
     */
    public static final int TYPE_SEARCH = -1;
    public static final int TYPE_USER = 1;
    private Object mObject;
    private boolean isHide = false;

    public OrderAdapter(Object obj, List<Object> mList) {
        super(mList);
        this.mObject = obj;
    }

    @Override
    public int getItemViewType(int position) {
        Object object = mList.get(position);
        // OrderItem entries are checked first; a String other than "search", or any other object,
        // gets the base class's type.
        if (object instanceof OrderItem) {
            return TYPE_USER;
        } else if (object instanceof String) {
            String str = (String) object;
            if ("search".equals(str)) {
                return TYPE_SEARCH;
            }
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_SEARCH:
                return new SearchViewHolder(createView(parent, R.layout.item_search));
            case TYPE_USER:
                return new RobotViewHolder(createView(parent, R.layout.item_order_info));
        }
        return null;
    }

    public boolean isHide() {
        return isHide;
    }

    public void setHide(boolean hide) {
        isHide = hide;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object object = mList.get(position);
        if (object != null && object instanceof  OrderItem) {
            OrderItem orderItem = (OrderItem) object;
            // Stores the adapter position on the item at every bind, so it always holds the row's
            // latest position.
            orderItem.setPosition(position);
            if (holder instanceof RobotViewHolder) {
                RobotViewHolder robotViewHolder = (RobotViewHolder) holder;
                robotViewHolder.nameTv.setText(String.format("%s%s",
                        mContext.getString(R.string.pay_order_no), orderItem.getOrderNo()));
                // The generic robot icon goes on first. When the order has UserInfo, the
                // type-specific icon replaces it; OrderPresenter attaches that UserInfo from the
                // friend database or from a later user-info response.
                robotViewHolder.avatarIv.setImageResource(R.mipmap.a_robot_icon);
                // With no UserInfo the content line is set to empty, so a recycled row does not
                // keep the previous row's nickname.
                String name = "";
                UserInfo userInfo = orderItem.getUserInfo();
                if (userInfo != null) {
                    name = userInfo.getNickname();
                    robotViewHolder.avatarIv.setImageResource(MatchUtil.getRobotIcon(userInfo.getType()));
                }
                robotViewHolder.contextTv.setText(name);
                int status = orderItem.getOrderStatus();
                // Only status 1 counts as paid. Every other value shows the unpaid label,
                // including 0 when the JSON field was missing.
                robotViewHolder.statusIv.setText(String.format("%s", status == 1 ?mContext.getString(R.string.pay_order_status_pay) :mContext.getString(R.string.pay_order_status_unpay)));

                // While the flag is set, the status label is hidden on every order row bound from
                // then on.
                if (isHide() ) {
                    robotViewHolder.statusIv.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    private class RobotViewHolder extends RecyclerView.ViewHolder  {
        ImageView avatarIv;
        TextView nameTv;
        TextView contextTv;
        TextView statusIv;

        private RobotViewHolder(View itemView) {
            super(itemView);
            avatarIv = (ImageView) itemView.findViewById(R.id.item_session_iv);
            nameTv = (TextView) itemView.findViewById(R.id.item_session_name_tv);
            contextTv = (TextView) itemView.findViewById(R.id.item_session_content_tv);
            statusIv = (TextView) itemView.findViewById(R.id.item_state_tv);

            // getLayoutPosition is read when the click happens, so the listener gets the entry now
            // at that row, not the one it was first bound to.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onItemClick(view, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // With no long-click listener the event is reported as unhandled (false), so
                    // the system goes on with its normal handling.
                    if (mLongListener != null) {
                        return mLongListener.onLongItemClick(view, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                    return false;
                }
            });
        }
    }

    private class SearchViewHolder extends RecyclerView.ViewHolder {
        TextView searchTv;
        private SearchViewHolder(View itemView) {
            super(itemView);
            searchTv = (TextView) itemView.findViewById(R.id.item_search_tv);
            searchTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   // Logs the feature use through DataStatisticsUtil and then opens
                   // SearchActivity, each with fixed codes.
                   DataStatisticsUtil.writeFunctionToDB(4, 1028, mContext);
                   SearchActivity.startActivity(mContext, 3);
                }
            });
        }
    }
}
