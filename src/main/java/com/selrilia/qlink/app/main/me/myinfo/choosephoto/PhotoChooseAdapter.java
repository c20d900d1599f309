/*
 * Binds the shared ScreenShot list to grid cells, each showing the image and a check icon, and
 * forwards taps to an ItemClickLitener that owns all selection logic. The adapter only reads the
 * list and the checked flag; the listener changes them and issues the notify calls.
 */
package com.selrilia.qlink.app.main.me.myinfo.choosephoto;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.entity.ScreenShot;
import com.selrilia.qlink.manager.NewBitmapManager;

import java.util.ArrayList;

public class PhotoChooseAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private ArrayList<ScreenShot> mShotList;
    private ItemClickLitener mListener;
    private String mCacheKey;

    public void setCacheKey(String cacheKey){
        mCacheKey = cacheKey;
    }

    public interface ItemClickLitener{
        /**
         * 点击打开大图
         * @param position
         */
        void onClickPhoto(int position);

        /**
         * 点击中对号
         * @param position
         * @return
         */
        boolean onClickCheck(int position);
    }

    public void setListener(ItemClickLitener listener) {
        mListener = listener;
    }

    public PhotoChooseAdapter(Context context, ArrayList<ScreenShot> list){
        mContext = context;
        // Keeps the caller's list by reference, so edits made by the owner and followed by a
        // notify call are reflected here.
        mShotList = list;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ContentViewHolder viewHolder = new ContentViewHolder(LayoutInflater.from(mContext).
                inflate(R.layout.item_photochoose, parent, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
        // A checked value of 1 shows the selected icon; any other value shows the unselected one.
        contentViewHolder.mCheckbg.setImageResource(mShotList.get(position).isChecked() == 1?R.mipmap.selected: R.mipmap.unselected);
        // Tags the view with the key given to setCacheKey before the load starts; the tag is null
        // if setCacheKey was never called.
        contentViewHolder.mPhoto.setTag(R.id.image_cache_key, mCacheKey);
        NewBitmapManager.loadBitmap(mContext, mShotList.get(position).getFilePath(), R.mipmap.icon_chat_default_image, 0, contentViewHolder.mPhoto);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mShotList == null ? 0 : mShotList.size();
    }

    private class ContentViewHolder extends RecyclerView.ViewHolder {
        public ImageView mPhoto;
        public ImageView mCheckbg;

        public ContentViewHolder(View itemView) {
            super(itemView);
            mPhoto = (ImageView) itemView.findViewById(R.id.photo_id);
            mCheckbg = (ImageView) itemView.findViewById(R.id.check_bg);
            // Listeners are attached once per holder, not on every bind, and read the position at
            // click time through getLayoutPosition, so they stay correct after rows are removed or
            // the holder is reused.
            mPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored until setListener has been called.
                    if(mListener == null) return;
                    mListener.onClickPhoto(getLayoutPosition());
                }
            });
            mCheckbg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener == null) return;
                    mListener.onClickCheck(getLayoutPosition());
                }
            });
        }
    }
}
