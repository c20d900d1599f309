/*
 * Binds a mixed list of UserInfo friends and BaseChat records to one row layout. Both kinds show
 * an avatar and a name taken from a user. Chat records also show their text, and friend rows hide
 * the content line. A tap reports the row position and its item to the BaseAdapter listener.
 */
package com.selrilia.qlink.app.main.message.search;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseAdapter;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.entity.chat.BaseChat;
import com.selrilia.qlink.manager.NewBitmapManager;

import java.util.List;

/**
 * 搜索结果：好友(UserInfo)与聊天记录(BaseChat)
 */
public class SearchAdapter extends BaseAdapter<Object> {

    public SearchAdapter(List<Object> list) {
        super(list);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SearchViewHolder(createView(parent, R.layout.item_search_result));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SearchViewHolder viewHolder = (SearchViewHolder) holder;
        Object item = mList.get(position);
        UserInfo userInfo = null;
        String content = null;
        if (item instanceof UserInfo) {
            userInfo = (UserInfo) item;
        } else if (item instanceof BaseChat) {
            BaseChat chat = (BaseChat) item;
            // A chat row shows the user returned by getUserInfo, which is checked for null below.
            userInfo = chat.getUserInfo();
            content = chat.getData();
        }
        String name = "";
        // Without a user, the title is empty and the default avatar loads, so a recycled row keeps
        // no old name or image.
        if (userInfo != null) {
            // The remark is preferred, and the nickname is used when the remark is empty.
            name = TextUtils.isEmpty(userInfo.getRemark()) ? userInfo.getNickname() : userInfo.getRemark();
            NewBitmapManager.loadBitmapForAvatar(mContext, userInfo.getUid(), userInfo.getAvatarId(), R.mipmap.icon_default_avatar, viewHolder.avatarIv);
        } else {
            NewBitmapManager.loadBitmap(mContext, R.mipmap.icon_default_avatar, viewHolder.avatarIv);
        }
        viewHolder.titleTv.setText(name);
        // Content is set to null for friend rows and then hidden, so text from a recycled chat row
        // does not show.
        viewHolder.contentTv.setText(content);
        viewHolder.contentTv.setVisibility(content == null ? View.GONE : View.VISIBLE);
    }

    private class SearchViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarIv;
        TextView titleTv;
        TextView contentTv;

        private SearchViewHolder(View itemView) {
            super(itemView);
            avatarIv = (ImageView) itemView.findViewById(R.id.item_search_result_iv);
            titleTv = (TextView) itemView.findViewById(R.id.item_search_result_title_tv);
            contentTv = (TextView) itemView.findViewById(R.id.item_search_result_content_tv);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // getLayoutPosition indexes mList as it is currently laid out.
                        mListener.onItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                }
            });
        }
    }
}
