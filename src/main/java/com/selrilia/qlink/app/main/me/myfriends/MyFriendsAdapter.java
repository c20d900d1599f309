/*
 * Binds a list of UserInfo friends into RecyclerView rows and reports row taps through a listener.
 * Each row shows the friend's remark or nickname, an avatar, and a letter header.
 * ContentViewHolder finds each row's views once and wires click and long-click to the listener,
 * passing the row's current layout position. onBindViewHolder compares each friend's letter with
 * the previous entry's, so a header appears only where the letter changes. StringToPosition maps a
 * letter to the index of the first friend carrying it. The list is kept by reference, so outside
 * changes to it show once the adapter is notified.
 */
package com.selrilia.qlink.app.main.me.myfriends;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.manager.NewBitmapManager;

import java.util.ArrayList;

public class MyFriendsAdapter extends RecyclerView.Adapter
{
    /**
     * Callback for taps on a row; both methods receive the position from getLayoutPosition at the
     * moment of the tap.
     */
    public interface onItemClickListener
    {
        void onItemClick(int position);

        void onItemLongClick(int position);
    }

    private Context mContext;

    private onItemClickListener mListener;

    /**
     * May be null, in which case getItemCount reports zero rows. Friends sharing a letter must sit
     * next to each other, because header visibility only compares each entry with the one before
     * it.
     */
    private ArrayList<UserInfo> mFriendList;

    /**
     * Can be set at any time, since the click handlers read mListener only when a tap happens;
     * with no listener set, taps do nothing.
     */
    public void setOnItemClickListener(onItemClickListener listener)
    {
        this.mListener = listener;
    }

    public MyFriendsAdapter(Context context, ArrayList<UserInfo> friends)
    {
        this.mFriendList = friends;
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Passing attachToRoot false lets RecyclerView attach the row itself, while the inflated
        // view still gets the parent's layout params.
        return new ContentViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_friend, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        if (holder == null)
        {
            return;
        }

        if (holder instanceof ContentViewHolder)
        {
            ContentViewHolder contentHolder = (ContentViewHolder) holder;
            UserInfo friend = mFriendList.get(position);
            // Records the bound index on the shared UserInfo object, so the value is overwritten
            // whenever the row is bound again at another position.
            friend.setPosition(position);

            // An empty or null remark falls back to the nickname; otherwise the remark wins.
            if (TextUtils.isEmpty(friend.getRemark()))
            {
                contentHolder.nameIv.setText(friend.getNickname());
            } else
            {
                contentHolder.nameIv.setText(friend.getRemark());
            }

            //从bmp取数据
            NewBitmapManager.loadBitmapForAvatar(mContext, friend.getUid(), friend.getAvatarId(), R.mipmap.avatar_default_icon, contentHolder.avatarIv);

            String letter = friend.getLetter();

            // The letter text is set on every bind, even when it ends up hidden, so a recycled row
            // never keeps the previous friend's letter.
            contentHolder.letterTv.setText(letter);

            // Only the first item of each letter group shows its letter header
            if (position == 0)
            {
                contentHolder.letterTv.setVisibility(View.VISIBLE);

            } else
            {
                // Compares with the previous entry; for example, letters A, A, B give headers
                // visible, gone, visible.
                Object object = mFriendList.get(position - 1);
                if (object instanceof UserInfo)
                {
                    UserInfo preFriend = (UserInfo) object;
                    String preLetter = preFriend.getLetter();

                    // An empty letter never counts as a match, so each friend without a letter
                    // shows its own empty header.
                    if (!TextUtils.isEmpty(letter) && letter.equals(preLetter))
                    {
                        contentHolder.letterTv.setVisibility(View.GONE);
                    } else
                    {
                        contentHolder.letterTv.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    // If the previous entry is not a UserInfo, the header is shown.
                    contentHolder.letterTv.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public int getItemCount()
    {
        if (mFriendList == null)
        {
            return 0;
        }
        return mFriendList.size();
    }

    /**
     * Declared as an inner (non-static) class so its click handlers can read the adapter's current
     * mListener.
     */
    private class ContentViewHolder extends RecyclerView.ViewHolder
    {
        TextView letterTv;

        RelativeLayout friendLayout;

        ImageView avatarIv;
        TextView nameIv;

        private ContentViewHolder(View itemView)
        {
            super(itemView);

            this.letterTv = (TextView) itemView.findViewById(R.id.item_friend_letter_tv);
            this.friendLayout = (RelativeLayout) itemView.findViewById(R.id.item_friend_layout);
            this.avatarIv = (ImageView) itemView.findViewById(R.id.item_friend_iv);
            this.nameIv = (TextView) itemView.findViewById(R.id.item_friend_name_tv);

            friendLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (mListener != null)
                    {
                        // getLayoutPosition gives the position as currently laid out, which can
                        // differ from the bound index while adapter updates are still pending.
                        mListener.onItemClick(getLayoutPosition());
                    }
                }
            });

            friendLayout.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    if (mListener != null)
                    {
                        mListener.onItemLongClick(getLayoutPosition());
                    }
                    // Returning true consumes the long press, so no ordinary click follows it,
                    // even when no listener is set.
                    return true;
                }
            });
        }
    }

    /**
     * Returns the index of the first friend whose letter equals s ignoring case; for example, "b"
     * finds the first entry with letter "B". An empty s or a null list gives 0, and a letter no
     * friend has gives -1.
     */
    public int StringToPosition(String s)
    {
        if (TextUtils.isEmpty(s) || mFriendList == null)
        {
            return 0;
        }
        int length = mFriendList.size();
        // The scan runs from the start, so when the list is grouped by letter the match is the
        // head of its group.
        for (int i = 0; i < length; i++)
        {
            Object object = mFriendList.get(i);
            if (object instanceof UserInfo)
            {
                UserInfo myFriend = (UserInfo) object;
                if (s.compareToIgnoreCase(myFriend.getLetter()) == 0)
                {
                    return i;
                }
            }
        }
        return -1;
    }
}
