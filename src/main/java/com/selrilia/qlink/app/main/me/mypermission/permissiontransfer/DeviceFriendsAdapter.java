/*
 * Renders a mixed list of UserInfo rows, marker strings and an optional trailing load-more footer,
 * choosing each row's type from the element's class and value. Binding the footer starts the
 * loading animation and, unless a load is already running or no more data remains, calls the
 * ReloadMoreListener once. setIsLoading and setLoadStatus are how the caller clears the busy flag
 * and reports the outcome, and the most recently created footer holder is kept so those status
 * changes can update it. StringToPosition maps an index letter or search text to the first
 * matching friend row, and friend rows draw a letter header only where the letter changes.
 */
package com.selrilia.qlink.app.main.me.mypermission.permissiontransfer;

import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseAdapter;
import com.selrilia.qlink.entity.ReloadMoreListener;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.manager.NewBitmapManager;
import com.selrilia.qlink.util.LogUtils;

import java.util.List;

public class DeviceFriendsAdapter extends BaseAdapter<Object> {
    public static final int TYPE_SEARCH = 1;
    public static final int TYPE_FAVORITE = 2;
    public static final int TYPE_FRIEND = 3;
    public static final int TYPE_FOOTER = 4;
    /**
     * When true, the last position is typed as the footer whatever element it holds.
     */
    private boolean mIsShowFooter = false;
    private ReloadMoreListener mReloadMoreListener;
    /**
     * Set before onReloadMore is called and cleared here only through setIsLoading; until the
     * caller resets it, no further load is requested.
     */
    private boolean mIsLoading = false;
    /**
     * Once false, the footer shows the no-more text and neither the footer bind nor the retry
     * click requests data.
     */
    private boolean mHasMore = true;
    /**
     * Only the most recently created footer holder; setLoadStatus and the retry click update this
     * one.
     */
    private FooterViewHolder mFootViewHolder;
    /**
     * Tagged onto each avatar view under R.id.image_cache_key; the activity removes the cache
     * under the same key when it is destroyed.
     */
    private String mCacheKey;

    public DeviceFriendsAdapter(List<Object> list) {
        super(list);
    }

    public void setCacheKey(String cacheKey) {
        this.mCacheKey = cacheKey;
    }

    public void setReLoadMoreListener(ReloadMoreListener listener) {
        this.mReloadMoreListener = listener;
    }

    public void setShowFooter(boolean showFooter) {
        this.mIsShowFooter = showFooter;
    }

    public void setIsLoading(boolean isLoading) {
        this.mIsLoading = isLoading;
    }

    public void setLoadStatus(boolean isLoadSuccess, boolean hasMore) {
        this.mHasMore = hasMore;
        // A success that still has more data changes nothing visible; the next footer bind
        // restarts the spinner.
        if (isLoadSuccess) {
            //加载成功时停止加载动画或显示已经加载完成无更多数据信息
            if (!mHasMore) {
                if (HolderIsNull()) {
                    return;
                }
                mFootViewHolder.loadAnim.setVisibility(View.GONE);
                mFootViewHolder.loadText.setText(mContext.getString(R.string.no_more));
            }
        } else {//加载失败时显示失败和重新加载信息
            // A failure shows the error text; tapping it goes to mReloadClickListener, which
            // retries only while mHasMore, and mHasMore was already set from hasMore above.
            if (HolderIsNull()) {
                return;
            }
            mFootViewHolder.loadAnim.setVisibility(View.GONE);
            mFootViewHolder.loadText.setText(mContext.getString(R.string.load_error));
        }
    }

    /**
     * True when no footer has been created yet or its two views were not found in the layout, so
     * status updates are skipped.
     */
    private boolean HolderIsNull() {
        if (mFootViewHolder == null) {
            return true;
        } else {
            if (mFootViewHolder.loadAnim == null || mFootViewHolder.loadText == null) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        int count = mList.size();
        // The footer is chosen by position only. With the footer off, the "footer" string falls
        // through to TYPE_FAVORITE; with it on and 21 rows, position 20 is the footer.
        if (position == count - 1) {
            if (mIsShowFooter) {
                return TYPE_FOOTER;
            }
        }
        Object object = mList.get(position);
        if (object instanceof UserInfo) {
            type = TYPE_FRIEND;
        } else if (object instanceof String) {//收藏（新的朋友）
            // "search" gives TYPE_SEARCH; every other string, including "new_friend" and
            // "group_chat", gives TYPE_FAVORITE.
            type = "search".equals(object) ? TYPE_SEARCH : TYPE_FAVORITE;
        } else {
            // -1 matches no case in onCreateViewHolder, which then returns null.
            type = -1;
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case TYPE_SEARCH:
                view = createView(parent, R.layout.item_search);
                holder = new SearchViewHolder(view);
                break;
            case TYPE_FAVORITE:
                view = createView(parent, R.layout.item_friend_favorite);
                holder = new FavoriteViewHolder(view);
                break;
            case TYPE_FRIEND:
                view = createView(parent, R.layout.item_friend);
                holder = new FriendViewHolder(view);
                break;
            case TYPE_FOOTER:
                view = createView(parent, R.layout.activity_reload_more_layout);
                // Kept so setLoadStatus and the retry click can reach the footer after it is
                // bound.
                mFootViewHolder = new FooterViewHolder(view);
                holder = mFootViewHolder;
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders are handled entirely by isAddFooter and get no data binding.
        if (isAddFooter(holder)) {
            return;
        }
        Object entry = mList.get(position);
        if (holder instanceof FriendViewHolder && entry instanceof UserInfo) {//friend
            FriendViewHolder friendViewHolder = (FriendViewHolder) holder;
            UserInfo friendInfo = (UserInfo) entry;
            // Records the row's current adapter position on the UserInfo itself.
            friendInfo.setPosition(position);
            String name = friendInfo.getRemark();
            if (TextUtils.isEmpty(name)) {
                name = friendInfo.getNickname();
            }

            friendViewHolder.nameIv.setText(name);
            friendViewHolder.avatarIv.setTag(R.id.image_cache_key, mCacheKey);
            // The last argument forces an avatar refresh when needUpdateAvatar is 1; it is then
            // reset to 0, so later binds of the same friend load it normally.
            NewBitmapManager.loadBitmapForAvatar(mContext, friendInfo.getUid(), friendInfo
                    .getAvatarId(), R.mipmap.avatar_default_icon, friendViewHolder.avatarIv, friendInfo.isNeedUpdateAvatar() == 1);
            friendInfo.setNeedUpdateAvatar(0);
            String currentLetter = friendInfo.getLetter();
            friendViewHolder.letterTv.setText(currentLetter);
            // The header shows on the first row, after a non-UserInfo row, or when the letter
            // differs from the previous one or is empty; letters A, A, B show, hide, show.
            if (position == 0) {
                friendViewHolder.letterTv.setVisibility(View.VISIBLE);
            } else {
                Object preEntry = mList.get(position - 1);
                if (preEntry instanceof UserInfo) {
                    String preLetter = ((UserInfo) preEntry).getLetter();
                    if (!TextUtils.isEmpty(currentLetter) && currentLetter.equals(preLetter)) {//首字母相同不显示
                        friendViewHolder.letterTv.setVisibility(View.GONE);
                    } else {
                        friendViewHolder.letterTv.setVisibility(View.VISIBLE);
                    }
                } else {
                    friendViewHolder.letterTv.setVisibility(View.VISIBLE);
                }
            }
        } else if (entry instanceof String) {//favorite
            String favoriteText = (String) entry;
            // Strings other than "new_friend" and "group_chat" leave the holder's text and icon
            // unchanged.
            if (holder instanceof FavoriteViewHolder) {
                FavoriteViewHolder favoriteViewHolder = (FavoriteViewHolder) holder;
                if ("new_friend".equals(favoriteText)) {
                    favoriteViewHolder.textTv.setText("新的朋友");
                    favoriteViewHolder.avatarIv.setImageResource(R.mipmap.icon_new_friend);
                } else if ("group_chat".equals(favoriteText)) {
                    favoriteViewHolder.textTv.setText("群聊");
                    favoriteViewHolder.avatarIv.setImageResource(R.mipmap.icon_group);
                }
            }
        }
    }

    private boolean isAddFooter(RecyclerView.ViewHolder holder) {
        if (holder != null && holder instanceof FooterViewHolder) {
            FooterViewHolder viewHolder = (FooterViewHolder) holder;
            //设置加载动画
            doLoadingAnim(viewHolder);
            // Binding the footer is what triggers load-more as it scrolls into view; mIsLoading
            // stops repeated binds from firing again before the caller resets it.
            if (!mIsLoading && mReloadMoreListener != null && mHasMore) {
                mIsLoading = true;
                mReloadMoreListener.onReloadMore();
            }
            //加载失败时点击再次尝试加载
            viewHolder.loadText.setOnClickListener(mReloadClickListener);
            return true;
        }
        return false;
    }

    private void doLoadingAnim(FooterViewHolder viewHolder) {
        if (viewHolder == null) {
            return;
        }
        if (!mHasMore) {
            viewHolder.loadAnim.setVisibility(View.GONE);
            viewHolder.loadText.setText(mContext.getString(R.string.no_more));
        } else {
            viewHolder.loadText.setVisibility(View.VISIBLE);
            viewHolder.loadAnim.setVisibility(View.VISIBLE);
            viewHolder.loadText.setText(mContext.getString(R.string.is_loading_a));
            // Casting to AnimationDrawable throws ClassCastException unless the load_anim view's
            // drawable is an animation list.
            AnimationDrawable animationDrawable = (AnimationDrawable) viewHolder.loadAnim.getDrawable();
            animationDrawable.start();
        }
    }

    public int StringToPosition(String letter) {
        // An empty letter or null list returns 0, the top, rather than -1, so the activity scrolls
        // to the top instead of ignoring the touch.
        if (TextUtils.isEmpty(letter) || mList == null) {
            return 0;
        }
        int position;
        int size = mList.size();
        for (int i = 0; i < size; i++) {
            Object object = mList.get(i);
            if (object instanceof UserInfo) {
                UserInfo userInfo = (UserInfo) object;
                String nickLetter = userInfo.getLetter();
                String name = userInfo.getRemark();//备注
                if (TextUtils.isEmpty(name)) {
                    name = userInfo.getNickname();
                }

                // Rows are scanned in order, and the first UserInfo whose letter equals the query
                // ignoring case, or whose shown name contains it, wins. For "b" over Abby (letter
                // A) then Bob (letter B), Abby's name contains "b", so index 0 is returned.
                int pNick = letter.compareToIgnoreCase(nickLetter);
                if (pNick == 0) {
                    position = i;
                    return position;
                }
                if (name != null && name.toLowerCase().contains(letter.toLowerCase())) {
                    position = i;
                    return position;
                }
            }
        }
        // -1 only when no UserInfo row matches either test.
        return -1;
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        ImageView loadAnim;
        TextView loadText;

        private FooterViewHolder(View itemView) {
            super(itemView);
            loadAnim = (ImageView) itemView.findViewById(R.id.load_anim);
            loadText = (TextView) itemView.findViewById(R.id.load_text);
        }
    }

    private class FriendViewHolder extends RecyclerView.ViewHolder {
        TextView letterTv;
        RelativeLayout friendLayout;
        ImageView avatarIv;
        TextView nameIv;

        private FriendViewHolder(View itemView) {
            super(itemView);
            letterTv = (TextView) itemView.findViewById(R.id.item_friend_letter_tv);
            friendLayout = (RelativeLayout) itemView.findViewById(R.id.item_friend_layout);
            avatarIv = (ImageView) itemView.findViewById(R.id.item_friend_iv);
            nameIv = (TextView) itemView.findViewById(R.id.item_friend_name_tv);
            friendLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is -1 when the holder is not laid out, so a tap at that
                    // moment is ignored.
                    if (getLayoutPosition() == -1) {
                        return;
                    }
                    if (mListener == null) {
                        return;
                    }
                    mListener.onItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                }
            });
            friendLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mLongListener != null) {
                        mLongListener.onLongItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                    // The long press is always consumed, whether or not a listener is set.
                    return true;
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
                    if (mListener != null) {
                        mListener.onItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                }
            });
        }
    }

    private class FavoriteViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarIv;
        TextView textTv;

        private FavoriteViewHolder(View itemView) {
            super(itemView);
            avatarIv = (ImageView) itemView.findViewById(R.id.item_friend_favorite_iv);
            textTv = (TextView) itemView.findViewById(R.id.item_friend_favorite_tv);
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

    private View.OnClickListener mReloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same guard as the automatic trigger on footer bind; the spinner restarts on the
            // stored footer before the load is requested.
            if (!mIsLoading && mReloadMoreListener != null && mHasMore) {
                LogUtils.e(null, "重新加载");
                doLoadingAnim(mFootViewHolder);
                mIsLoading = true;
                mReloadMoreListener.onReloadMore();
            }
        }
    };
}
