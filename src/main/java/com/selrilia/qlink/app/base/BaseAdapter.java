/*
 * Generic RecyclerView adapter base that holds the item list, the context and the click listeners
 * for subclasses, which still supply onCreateViewHolder and onBindViewHolder. createView inflates
 * rows and records the parent's context, while setList and addList change the data and redraw
 * every row with notifyDataSetChanged.
 */
package com.selrilia.qlink.app.base;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Function: RecyclerView适配器基类
 */

public abstract class BaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * May be null; getCount then reports zero items.
     */
    protected List<T> mList;
    /**
     * Null until createView has run for the first row.
     */
    protected Context mContext;
    protected OnItemClickListener<T> mListener;
    protected OnLongItemClickListener<T> mLongListener;

    public BaseAdapter(List<T> list) {
        mList = list;
    }

    /**
     * 加载布局，同时记录上下文
     */
    protected View createView(ViewGroup parent, @LayoutRes int layoutId) {
        mContext = parent.getContext();
        // attachToRoot is false because RecyclerView attaches the row itself.
        return LayoutInflater.from(mContext).inflate(layoutId, parent, false);
    }

    public void setList(List<T> list) {
        // Keeps the caller's list object itself, so later edits by the caller appear after the
        // next notify.
        mList = list;
        notifyDataSetChanged();
    }

    public void addList(List<T> list) {
        // Appends into the current list object, so mList must already be non-null here.
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public T get(int position) {
        return mList.get(position);
    }

    public List<T> getList() {
        return mList;
    }

    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public int getItemCount() {
        return getCount();
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        mListener = listener;
    }

    public void setOnLongItemClickListener(OnLongItemClickListener<T> listener) {
        mLongListener = listener;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(View view, int position, T item);
    }

    public interface OnLongItemClickListener<T> {
        boolean onLongItemClick(View view, int position, T item);
    }
}
