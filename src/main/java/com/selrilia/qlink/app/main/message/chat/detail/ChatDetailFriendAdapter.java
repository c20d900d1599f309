/*
 * Fills the chat details member grid from a mixed list. UserInfo entries show an avatar and a
 * display name, and the strings "add" and "del" show action tiles with no visible name. The avatar
 * depends on the member's letter field. If it contains one of two fixed text markers, the cell
 * shows a robot icon chosen by type or a fixed icon. Otherwise the user's avatar is loaded by uid
 * and avatar id. ChatDetailActivity reads the same items through getItem to decide what a tap
 * does, so both rely on this item shape.
 */
package com.selrilia.qlink.app.main.message.chat.detail;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.manager.NewBitmapManager;
import com.selrilia.qlink.util.MatchUtil;

import java.util.List;

/**
 * 群聊/讨论组 好友列表的适配器
 */
public class ChatDetailFriendAdapter extends BaseAdapter {

    private static final String TAG = "ChatDetailFriendAdapter";

    private List<Object> mList;
    private Activity mActivity;

    public ChatDetailFriendAdapter(Activity activity, List<Object> list) {
        this.mList = list;
        this.mActivity = activity;
    }

    public void setList(List<Object> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null when the list is null, and the activity's instanceof checks then take no
        // action.
        return mList != null ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        // Views are inflated and looked up only for fresh cells. Recycled cells reuse the holder
        // from the view tag.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_chat_detail_friend, parent, false);
            mViewHolder.avatarIv = (ImageView) convertView.findViewById(R.id.item_chat_detail_friend_iv);
            mViewHolder.nameTv = (TextView) convertView.findViewById(R.id.item_chat_detail_friend_tv);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        Object object = getItem(position);
        if (object instanceof UserInfo) {
            UserInfo userInfo = (UserInfo) object;
            String letter = userInfo.getLetter();
            // A null letter, or one that contains neither marker, falls back to the per-user
            // avatar with the default avatar as placeholder.
            if (letter != null) {
                if (letter.contains("\u673a\u5668\u4eba")) {
                    NewBitmapManager.loadBitmap(
                            mActivity,
                            MatchUtil.getRobotIcon(userInfo.getType()),
                            mViewHolder.avatarIv);
                } else if (letter.contains("\u77e5\u97f3")) {
                    NewBitmapManager.loadBitmap(
                            mActivity,
                            R.mipmap.icon_zhiyin,
                            mViewHolder.avatarIv);
                } else {
                    NewBitmapManager.loadBitmapForAvatar(mActivity,
                            userInfo.getUid(),
                            userInfo.getAvatarId(),
                            R.mipmap.icon_default_avatar,
                            mViewHolder.avatarIv);
                }
            } else {
                NewBitmapManager.loadBitmapForAvatar(mActivity,
                        userInfo.getUid(),
                        userInfo.getAvatarId(),
                        R.mipmap.icon_default_avatar,
                        mViewHolder.avatarIv);
            }
            String nickname = userInfo.getNickname();
            String remark = userInfo.getRemark();
            // A non-empty remark takes priority over the nickname; for example, nickname "alpha"
            // with remark "beta" shows "beta".
            if (TextUtils.isEmpty(remark)) {
                mViewHolder.nameTv.setText(nickname);
            } else {
                mViewHolder.nameTv.setText(remark);
            }
            // Visibility is set back to VISIBLE because a recycled cell may have been an action
            // tile with its name hidden.
            mViewHolder.nameTv.setVisibility(View.VISIBLE);
        } else if (object instanceof String) {
            String action = (String) object;
            if ("add".equals(action)) {
                mViewHolder.avatarIv.setImageResource(R.mipmap.icon_chat_add_friend);
            } else if ("del".equals(action)) {
                mViewHolder.avatarIv.setImageResource(R.mipmap.icon_chat_del_friend);
            }
            // INVISIBLE keeps the name's space in the layout, unlike GONE, so action tiles keep
            // the same layout as member cells.
            mViewHolder.nameTv.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }


    class ViewHolder {
        ImageView avatarIv;
        TextView nameTv;
    }
}
