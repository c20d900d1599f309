/*
 * Binds each friend-verification notice to a row with an avatar, title, description and state
 * label. The label reports the state. For requests still waiting on the current user, it is also
 * the only clickable part of the row, and a click passes the row's notice to the listener set by
 * the activity.
 */
package com.selrilia.qlink.app.main.message.session.notice;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseAdapter;
import com.selrilia.qlink.entity.Constant;
import com.selrilia.qlink.entity.Notice;
import com.selrilia.qlink.manager.NewBitmapManager;

import java.util.List;

/**
 * 验证消息：头像、名称、附言、状态（待处理的请求显示"接受"按钮）
 */
public class NoticeAdapter extends BaseAdapter<Notice> {

    public NoticeAdapter(List<Notice> list) {
        super(list);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NoticeViewHolder(createView(parent, R.layout.item_notice));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NoticeViewHolder viewHolder = (NoticeViewHolder) holder;
        Notice notice = mList.get(position);
        // A notice whose sender is Constant.UID was sent by this user, so the avatar shows the
        // receiver; otherwise it shows the sender.
        boolean isSelf = notice.getFromId() == Constant.UID;
        int uid = isSelf ? notice.getToId() : notice.getFromId();
        NewBitmapManager.loadBitmapForAvatar(mContext, uid, notice.getAvatarId(), R.mipmap.icon_default_avatar, viewHolder.avatarIv);
        viewHolder.titleTv.setText(notice.getTitle());
        viewHolder.descTv.setText(notice.getDesc());
        // State -1 means unanswered. Only unanswered requests from someone else count as pending
        // and stay enabled, and a disabled label does not deliver clicks.
        boolean pending = !isSelf && notice.getState() == -1;
        viewHolder.stateTv.setEnabled(pending);
        int state;
        // Example: another sender with state -1 gives Accept; this user as sender with state -1
        // gives the waiting-for-verification text; state 1 gives Added; 2 or any other value gives
        // Refused.
        if (pending) {
            state = R.string.qh_accept;
        } else if (notice.getState() == -1) {
            state = R.string.qh_wait_verify;
        } else if (notice.getState() == NoticePresenter.ANSWER_ACCEPT) {
            state = R.string.qh_added;
        } else {
            state = R.string.qh_refused;
        }
        viewHolder.stateTv.setText(state);
    }

    private class NoticeViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarIv;
        TextView titleTv;
        TextView descTv;
        TextView stateTv;

        private NoticeViewHolder(View itemView) {
            super(itemView);
            avatarIv = (ImageView) itemView.findViewById(R.id.item_notice_avatar_iv);
            titleTv = (TextView) itemView.findViewById(R.id.item_notice_title_tv);
            descTv = (TextView) itemView.findViewById(R.id.item_notice_desc_tv);
            stateTv = (TextView) itemView.findViewById(R.id.item_notice_state_tv);
            stateTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // getLayoutPosition picks the row's current position, so the click hands
                        // over the notice shown there.
                        mListener.onItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                }
            });
        }
    }
}
