/*
 * Base for presenters. It holds the context, the shared preferences helper, a map from request
 * sequence numbers to caller objects, and a CompositeDisposable for subscriptions. Subclasses tag
 * a request with getSeq, then use getObject, containKey and removeKey when the reply arrives.
 * close clears both the map and the subscriptions and releases the bitmap entries for this
 * context.
 */
package com.selrilia.qlink.app.base;

import android.app.Activity;
import android.content.Context;

import com.selrilia.qlink.manager.NewBitmapManager;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.SharedPreferencesUtil;

import io.reactivex.disposables.CompositeDisposable;

import java.util.HashMap;
import java.util.Map;

/**
 * Function: page interaction with background
 */

public abstract class BasePresenter {
    public static final String TAG = "BasePresenter";
    protected Context mContext;
    /**
     * A plain HashMap with no synchronization, filled by getSeq.
     */
    protected Map<Long, Object> mSeqMap;
    //Data storage interface
    protected SharedPreferencesUtil mPreference;
    protected CompositeDisposable mDisposable;

    public BasePresenter(Context context) {
        mContext = context;
        mPreference = SharedPreferencesUtil.getInstance();
        mSeqMap = new HashMap<>();
        mDisposable = new CompositeDisposable();
    }

    /**
     * Back button
     */
    public void doBack(Activity activity) {
        activity.finish();
    }

    public boolean isFinishing() {
        // Always returns false for contexts that are not activities, such as the application
        // context.
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            return activity.isFinishing() || activity.isDestroyed();
        }
        return false;
    }

    /**
     * Get seq
     */
    protected long getSeq() {
        // Stores a boxed Integer 0 as the object, so getObject returns 0 for this seq rather than
        // null.
        return getSeq(0);
    }

    /**
     * Get seq according the object value
     */
    protected long getSeq(Object object) {
        long seq = AndroidUtil.getSEQ();
        // If AndroidUtil.getSEQ returns a number already in the map, the older object is
        // overwritten.
        mSeqMap.put(seq, object);
        return seq;
    }

    /**
     * Get object according seq
     */
    protected Object getObject(long seq) {
        // Returns null both for an unknown seq and for a seq stored with a null object.
        if (mSeqMap != null && mSeqMap.containsKey(seq)) {
            return mSeqMap.get(seq);
        }
        return null;
    }

    /**
     * Remove seq value
     */
    protected void removeKey(long seq) {
        if (mSeqMap != null && mSeqMap.containsKey(seq)) {
            mSeqMap.remove(seq);
        }
    }

    public Map<Long, Object> getSeqMap() {
        return mSeqMap;
    }

    /**
     * Determine whether containing seq
     */
    protected boolean containKey(long seq) {
        return mSeqMap != null && mSeqMap.containsKey(seq);
    }

    /**
     * Clears pending seqs and subscriptions and releases bitmap references
     * held for this context
     */
    public void close() {
        if (mSeqMap != null)
            mSeqMap.clear();
        // clear disposes the current subscriptions but, unlike dispose, lets the same
        // CompositeDisposable accept new ones afterwards.
        if (mDisposable != null)
            mDisposable.clear();
        NewBitmapManager.removeObject(mContext);
    }
}
