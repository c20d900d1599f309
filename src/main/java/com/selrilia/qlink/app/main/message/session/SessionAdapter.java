/*
 * Shows one session per row: avatar, title, last message, time and unread badge. All of it comes
 * from a prepared Item, so binding does no lookups except image loading. A tap reports the row's
 * Item to the BaseAdapter listener.
 */
package com.selrilia.qlink.app.main.message.session;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseAdapter;
import com.selrilia.qlink.entity.Session;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.manager.NewBitmapManager;
import com.veldevel.lib.util.DateUtil;

import java.util.List;

/**
 * 会话列表：头像、名称、最后一条消息、时间、未读数
 */
public class SessionAdapter extends BaseAdapter<SessionAdapter.Item> {

    public SessionAdapter(List<Item> list) {
        super(list);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SessionViewHolder(createView(parent, R.layout.item_session));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SessionViewHolder viewHolder = (SessionViewHolder) holder;
        Item item = mList.get(position);
        // A non-zero avatarRes always wins; otherwise a known user's avatar loads; otherwise the
        // default image. For example, a group row has icon_group set and never loads a user
        // avatar.
        if (item.avatarRes == 0 && item.userInfo != null) {
            NewBitmapManager.loadBitmapForAvatar(mContext, item.userInfo.getUid(), item.userInfo.getAvatarId(), R.mipmap.icon_default_avatar, viewHolder.avatarIv);
        } else {
            NewBitmapManager.loadBitmap(mContext, item.avatarRes == 0 ? R.mipmap.icon_default_avatar : item.avatarRes, viewHolder.avatarIv);
        }
        viewHolder.titleTv.setText(item.title);
        viewHolder.contentTv.setText(item.content);
        // A date of 0 or less shows no time.
        viewHolder.dateTv.setText(item.date > 0 ? DateUtil.getTimeText(mContext, item.date, false) : "");
        viewHolder.countTv.setText(String.valueOf(item.unread));
        // A count of 0 hides the badge, and INVISIBLE keeps its space in the row.
        viewHolder.countTv.setVisibility(item.unread > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 会话列表的一行
     */
    public static class Item {
        /**
         * Source session; the click handler reads room id and type from it.
         */
        public Session session;
        public UserInfo userInfo;
        /**
         * Drawable id of a fixed avatar; 0 means use userInfo or the default image.
         */
        public int avatarRes;
        public String title;
        public String content;
        /**
         * Sort key and shown time; 0 hides the time.
         */
        public long date;
        /**
         * Badge count, shown only when above 0.
         */
        public int unread;
    }

    private class SessionViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarIv;
        TextView titleTv;
        TextView contentTv;
        TextView dateTv;
        TextView countTv;

        private SessionViewHolder(View itemView) {
            super(itemView);
            avatarIv = (ImageView) itemView.findViewById(R.id.item_session_avatar_iv);
            titleTv = (TextView) itemView.findViewById(R.id.item_session_title_tv);
            contentTv = (TextView) itemView.findViewById(R.id.item_session_content_tv);
            dateTv = (TextView) itemView.findViewById(R.id.item_session_date_tv);
            countTv = (TextView) itemView.findViewById(R.id.item_session_count_tv);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                }
            });
        }
    }
}
