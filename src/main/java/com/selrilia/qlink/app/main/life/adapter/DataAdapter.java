/*
 * Binds a list of ImageData to app tiles whose layout and view ids the caller supplies, so one
 * adapter can serve different tile layouts. Rows are recycled, so getView resets both the name and
 * the image of each row, either loading the thumbnail through Glide or cancelling any earlier load
 * and showing the placeholder.
 */
package com.selrilia.qlink.app.main.life.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.qlink.manager.GlideApp;

import java.util.ArrayList;

/**
 * App tiles: the item layout's image view shows the app logo (the placeholder until it loads) and
 * its text view the app name.
 */
public class DataAdapter extends BaseAdapter {

    public interface OnClickListener<T> {
        void onClicks(T data);
    }

    private Context mContext;
    /**
     * May be null; getCount then reports 0, so getItem is not asked for any row.
     */
    private ArrayList<ImageData> mData;
    private int mItemLayout;
    /**
     * Ids looked up inside each row inflated from mItemLayout.
     */
    private int mImageViewId;
    private int mTextViewId;
    private int mPlaceholder;
    private Resources mResources;

    public DataAdapter(Context context, ArrayList<ImageData> data, int itemLayout, int imageViewId, int textViewId,
                       int placeholder, Resources resources) {
        mContext = context;
        mData = data;
        mItemLayout = itemLayout;
        mImageViewId = imageViewId;
        mTextViewId = textViewId;
        mPlaceholder = placeholder;
        mResources = resources;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public ImageData getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with the parent for layout params but not attached, since the list attaches
            // the row itself.
            convertView = LayoutInflater.from(mContext).inflate(mItemLayout, parent, false);
        }
        ImageData data = getItem(position);
        ImageView imageView = (ImageView) convertView.findViewById(mImageViewId);
        TextView textView = (TextView) convertView.findViewById(mTextViewId);
        textView.setText(data.getAppName());
        if (TextUtils.isEmpty(data.getThumbnailUrl())) {
            // A recycled row may still have a load pending; clearing it stops that load from later
            // replacing the placeholder.
            GlideApp.with(mContext).clear(imageView);
            imageView.setImageDrawable(mResources.getDrawable(mPlaceholder));
        } else {
            // The placeholder shows until the thumbnail arrives.
            GlideApp.with(mContext).load(data.getThumbnailUrl()).placeholder(mPlaceholder).into(imageView);
        }
        return convertView;
    }
}
