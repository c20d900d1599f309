/*
 * Binds each Near entry to an item_near row of a RecyclerView. Each row shows the avatar, a title
 * taken from the user's remark or else nickname, the last content, an unread badge and an
 * add-friend icon. Row clicks and long clicks go to the base adapter's listeners with the Near at
 * that row. The add-friend icon goes to OnAddBeFriendListener with that row's UserInfo.
 */
package com.selrilia.qlink.app.main.message.chat.near;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseAdapter;
import com.selrilia.qlink.entity.Near;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.manager.NewBitmapManager;

import java.util.List;

public class NearAdapter extends BaseAdapter<Near>{
    private static final String TAG = "NearAdapter";

    /**
     * Handed unchanged to NewBitmapManager as the first argument of every avatar load; the adapter
     * never reads it otherwise.
     */
    private Object mObject;

    public NearAdapter(Object o,List<Near> list) {
        super(list);
        mObject = o;
    }

    @Override
    public int getItemCount() {
        // Only delegates to BaseAdapter; the count is whatever the base class derives from the
        // list given to the constructor.
        return super.getItemCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = createView(parent, R.layout.item_near);
        return new NearViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final NearViewHolder nearHolder = (NearViewHolder) holder;
        Near near = mList.get(position);
        // Stores the bound position on the entity itself, so a Near knows the row it was last
        // shown in until it is rebound after a reorder.
        near.setPosition(position);

        UserInfo info = near.getUserInfo();
        // With no UserInfo the avatar and title are not set here, so a recycled row keeps what it
        // showed before.
        if(info != null){
            NewBitmapManager.loadBitmapForAvatar(mObject,info.getUid(),info.getAvatarId(), R.mipmap.icon_default_avatar,nearHolder.avatarIv);
            String name = info.getRemark();
            // An empty or null remark falls back to the nickname, so a user with remark "" shows
            // the nickname.
            if(TextUtils.isEmpty(name)){
                name = info.getNickname();
            }
            nearHolder.titleTv.setText(name);
        }

        nearHolder.contentTv.setText(near.getContent());

        int state = near.getChatState();
        // Both branches set a colour because holders are reused; a row that once had state 3 would
        // otherwise stay red.
        if(state == 3){
            nearHolder.contentTv.setTextColor(mContext.getResources().getColor(R.color.colorRed));
        }else{
            nearHolder.contentTv.setTextColor(mContext.getResources().getColor(R.color.colorTextHint));
        }

        int count = near.getUnReadCount();
        // A count of zero or below hides the badge with INVISIBLE, which keeps its layout space so
        // the row does not shift.
        if(count > 0){
            nearHolder.countTv.setText(String.valueOf(count));
            nearHolder.countTv.setVisibility(View.VISIBLE);
        }else{
            nearHolder.countTv.setVisibility(View.INVISIBLE);
        }

        // The add-friend icon is hidden once isApply() is true and shown otherwise.
        nearHolder.addFriendTv.setVisibility(near.isApply()? View.INVISIBLE:View.VISIBLE);

    }

    private class NearViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarIv,addFriendTv;
        TextView titleTv;
        TextView contentTv;
        TextView countTv;

        private NearViewHolder(View itemView) {
            super(itemView);

            avatarIv = itemView.findViewById(R.id.item_near_avatar_iv);
            titleTv = itemView.findViewById(R.id.item_near_title_tv);
            contentTv = itemView.findViewById(R.id.item_near_content_tv);
            addFriendTv = itemView.findViewById(R.id.item_near_add_friend_iv);
            countTv = itemView.findViewById(R.id.item_near_count_tv);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener != null) {
                        // getLayoutPosition is read at click time, not bind time, so the item
                        // passed is the one currently under that row.
                        mListener.onItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Returns false when no long-click listener is set, so the long press is not
                    // consumed.
                    return mLongListener != null && mLongListener.onLongItemClick(view, getLayoutPosition(), mList.get(getLayoutPosition()));
                }
            });

            addFriendTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mOnAddBeFriendListener != null){
                        int position = getLayoutPosition();
                        Near ipc = mList.get(position);
                        if(ipc != null) {
                            // The UserInfo passed may be null for a row whose info never arrived.
                            mOnAddBeFriendListener.onAdd(view, getLayoutPosition(), ipc.getUserInfo());
                        }
                    }
                }
            });
        }
    }

    public interface OnAddBeFriendListener{
        void onAdd(View view, int position, UserInfo obj);
    }

    /**
     * Public and also assignable through the setter; a null value makes the add-friend icon do
     * nothing.
     */
    public OnAddBeFriendListener mOnAddBeFriendListener;

    public void setOnAddBeFriendListener(OnAddBeFriendListener values) {
        mOnAddBeFriendListener = values;
    }
}
